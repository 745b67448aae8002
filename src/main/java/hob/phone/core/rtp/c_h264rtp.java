package hob.phone.core.rtp;

public class c_h264rtp extends c_rtppacket
{
	
}
