/*
 * Transport interface that adds no members of its own.
 */
package hob.phone.core.transport;

import hob.phone.common.transport.ci_transport;

public interface ci_udptransport extends ci_transport
{
}
