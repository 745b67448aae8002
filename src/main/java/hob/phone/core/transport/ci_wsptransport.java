/*
 * Transport that also receives packets and is a property-change source, and is given its
 * transporter through set_transporter.
 */
package hob.phone.core.transport;

import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.transport.ci_transport;
import hob.phone.common.transport.ci_transporter;
import hob.phone.core.util.ci_propertychangesource;

public interface ci_wsptransport extends ci_packetreceiver, ci_transport, ci_propertychangesource
{

	void set_transporter( ci_transporter dsp_transporter );

}
