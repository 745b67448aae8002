/*
 * RTP packet subtype built from a payload, with no behaviour of its own.
 */
package hob.phone.core.rtp;

public class c_h264rtp extends c_rtppacket
{
	public c_h264rtp(byte[] byrp_payload) { super(byrp_payload); }
}
