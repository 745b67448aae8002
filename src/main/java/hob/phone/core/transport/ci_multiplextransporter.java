/*
 * Transporter to which packet receivers are added under a type and byte id, and removed by that
 * pair.
 */
package hob.phone.core.transport;

import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.transport.ci_transporter;

public interface ci_multiplextransporter<t_type> extends ci_transporter
{

    void add(ci_packetreceiver ardp_tp, t_type tp_type, byte id);

    void remove(t_type tp_type, byte b_id);

}
