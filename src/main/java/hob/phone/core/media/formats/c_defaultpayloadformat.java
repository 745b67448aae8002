/*
 * Placeholder format. It is never compatible, read returns null, and write discards the packet.
 * The constructor fills the fields with unknown markers, no id, rate 0 and an empty parameter
 * list.
 */
package hob.phone.core.media.formats;

import hob.phone.core.c_mediamanager;
import hob.phone.core.media.ca_payloadformat;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.sdp.c_sdpsession;

import java.util.ArrayList;

public final class c_defaultpayloadformat extends ca_payloadformat {

	@Override
	public boolean is_compatible() {
		return false;
	}

	@Override
	public c_rtppacket read(final Object ds_key, final int im_packet_time) {
		return null;
	}

	@Override
	public void write(final c_rtppacket ds_packet, final Object ds_key) {
	}

	public c_defaultpayloadformat() {
		super();
		imc_id = -1;
		str_encoding = c_mediamanager.UNKNOWN;
		ds_protocol = c_sdpsession.c_protocol.UNKNOWN;
		byr_encoding_parameters = c_mediamanager.UNKNOWN;
		// A non-null list lets set_format_parameters add entries without failing.
		dsc_parameterlist = new ArrayList<byte[]>();
		im_rate = 0;
	}
}
