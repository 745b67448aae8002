package hob.phone.common.transport;

import hob.phone.common.packet.ci_packet;

public interface ci_transporter {
	public boolean send(final ci_packet dsp_packet, final int imp_remotests, final String strp_conversationid);
	public boolean send(final ci_packet dsp_packet, final ie_transporterparams imp_parameters);
	/**
	 * The widest overload takes the packet kind plus imp_remotests and a conversation id; the
	 * other two each take part of that.
	 */
	public boolean send(final ci_packet dsp_packet, final ie_transporterparams imp_parameters, final int imp_remotests, final String strp_conversationid);

	public enum ie_transporterparams {
		IM_NONE,
		IM_SIP,	// Just a Session Initiation Protocol packet
		IM_RTP;	// Just a Real-Time Transport packet  /  Buffered packet
	}
}
