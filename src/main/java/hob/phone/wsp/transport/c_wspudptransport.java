/*
 * Connects one logical channel, keyed by a type byte and a channel id, to a multiplexing
 * transporter. Outgoing packets are wrapped in a c_idexpacket tagged with that id and type, and
 * incoming packets go to every registered receiver. set_transporter must be called before any
 * send, because every send overload ends in a call on ds_transporter. Changes to the target are
 * broadcast as "target" property events, while the local locator is only stored.
 */
package hob.phone.wsp.transport;

import hob.phone.common.packet.ci_packet;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.transport.c_transportexception;
import hob.phone.common.transport.ci_locator;
import hob.phone.common.transport.ci_transporter;
import hob.phone.core.packet.c_idexpacket;
import hob.phone.core.transport.ci_multiplextransporter;
import hob.phone.core.transport.ci_udptransport;
import hob.phone.core.transport.ci_wsptransport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Set;

public class c_wspudptransport implements ci_udptransport, ci_wsptransport {

	private final byte ds_type;
	private final byte ch_id;
	private ci_locator ds_target, ds_local;
	private ci_multiplextransporter<Byte> ds_transporter;
	private final Set<ci_packetreceiver> ds_receivers;
	private final PropertyChangeSupport ds_propchange;

	public c_wspudptransport(final byte dsp_type, final byte chp_id) {
		ds_type = dsp_type;
		ch_id = chp_id;
		// Being a set, adding the same receiver twice registers it only once.
		ds_receivers = new HashSet<ci_packetreceiver>(3, 0.8f);
		ds_propchange = new PropertyChangeSupport(this);
	}

	public void add(final ci_packetreceiver dsp_receiver) {
		ds_receivers.add(dsp_receiver);
	}

	public void close() throws c_transportexception {}

	public ci_locator get_local() {
		return ds_local;
	}

	public ci_locator get_target() {
		return ds_target;
	}

	public void open(final ie_transporterparams iep_parms)
			throws c_transportexception {}

	public boolean send(final ci_packet dsp_packet, final int imp_targetport, final String strp_host)
			throws c_transportexception {
		// The port and host arguments are ignored: only the payload's data and length, tagged with
		// this channel's id and type, reach the multiplexer, whose result is returned.
		return ds_transporter.send(new c_idexpacket(dsp_packet.get_data(),
				dsp_packet.get_length(), 0, ch_id, ds_type), 0, null);
	}

	public void set_local(final ci_locator dsp_locator) {
		ds_local = dsp_locator;
	}

	public void set_target(final ci_locator dsp_locator) {
		final ci_locator ds_old = ds_target;
		ds_target = dsp_locator;

		// PropertyChangeSupport fires no event when the old and new values are equal and non-null,
		// so re-setting an equal target notifies no listener.
		ds_propchange.firePropertyChange("target", ds_old, ds_target);
	}

	public void set_transporter(final ci_transporter dsp_transporter) {
		// Passing the current transporter again returns here, so the channel is not removed and
		// re-added.
		if (ds_transporter == dsp_transporter) return;
		if (!( dsp_transporter instanceof ci_multiplextransporter ))
			throw new IllegalArgumentException(dsp_transporter.toString());

		final ci_multiplextransporter<Byte> ds_t =
			(ci_multiplextransporter<Byte>) dsp_transporter;
		// The previous multiplexer is detached under the same type and id before the switch, so
		// this object is registered with only the newest transporter.
		if (ds_transporter != null) ds_transporter.remove(ds_type, ch_id);
		ds_transporter = ds_t;
		ds_t.add(this, ds_type, ch_id);
	}

	public void add(final String strp_property, final PropertyChangeListener dsp_listener) {
		ds_propchange.addPropertyChangeListener(strp_property, dsp_listener);
	}

	public void receive(final ci_packet dsp_packet) {
		// Every receiver is handed the same packet object, and HashSet gives no fixed delivery
		// order.
		for (final ci_packetreceiver ds_receiver : ds_receivers)
			ds_receiver.receive(dsp_packet);
	}

	/**
	 * Does nothing.
	 */
	public void set_proxy(final ci_locator dsp_locator) {}

	public boolean send(ci_packet dsp_packet, final ie_transporterparams dsp_params) {
		// This and the remaining send variants all fall through to send(packet, 0, null), so their
		// params, port and host arguments have no effect.
		return send(dsp_packet, 0, null);
	}

	public void m_prepare_shutdown() {	}

	public void m_sendbufferedrtp(ci_packet dsp_packet)
			throws c_transportexception {
		send(dsp_packet, 0, null);
	}

	public void m_sendunbufferedrtp(ci_packet dsp_packet) {
		send(dsp_packet, 0, null);
	}

	public boolean send(ci_packet dsp_packet, ie_transporterparams dsp_params,
			int imp_targetport, String strp_host) {
		return send(dsp_packet, 0, null);
	}

	/**
	 * Returns the same locator as get_local, whatever set_local stored last.
	 */
	public ci_locator get_local_listener() {
		return get_local();
	}
}
