package hob.phone.core.transport;

import hob.phone.common.transport.ci_transport;

/**
 * Interface plaatsvervanger
 */
public interface ci_tcptransport extends ci_transport
{
}
