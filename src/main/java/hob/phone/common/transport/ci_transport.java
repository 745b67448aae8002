/*
 * Adds a transport's lifecycle to ci_transporter's send methods. It covers opening with one of the
 * ie_transporterparams kinds, closing, and the local, local listener and target locators plus a
 * proxy. It also covers registered packet receivers and two RTP send paths, of which only the
 * buffered one declares c_transportexception.
 */
package hob.phone.common.transport;

import hob.phone.common.packet.ci_packet;
import hob.phone.common.packet.ci_packetreceiver;

public interface ci_transport extends ci_transporter {
	// transport to communicate through
	// transport can also transform packets

	public void add(ci_packetreceiver dsp_receiver);

	public void close() throws c_transportexception;
	public ci_locator get_local();
	public ci_locator get_local_listener();
	public ci_locator get_target();
	public void open(ie_transporterparams imp_parameters) throws c_transportexception;

	public void set_local(ci_locator dsp_local);
	public void set_target(ci_locator dsp_virtual_target);
	public void set_proxy(ci_locator dsp_proxy);

	public void m_sendbufferedrtp(ci_packet dsp_packet) throws c_transportexception;
	public void m_sendunbufferedrtp(ci_packet dsp_packet);
}
