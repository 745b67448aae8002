package hob.phone.core.media.formats;

import hob.phone.common.c_debug;
import hob.phone.common.utils.pu;
import hob.phone.core.c_mediamanager;
import hob.phone.core.media.c_mediaexception;
import hob.phone.core.rtp.c_h264rtp;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.rtp.exception.c_rtpexception;
import hob.phone.core.sdp.c_sdpsession;
import hob.phone.core.video.ci_playbackchannel;
import hob.phone.core.video.ci_recordingchannel;

import java.util.ArrayList;

public class c_h264 extends ca_videopayloadformat {

	/**
	 * Builds the hex profile-level-id as profile, constraint byte, level; e.g. 0x420A gives
	 * "42800a". Profiles other than 0x42 and 0x4d give "".
	 */
	static String m_getprofilestring(final int imp_proflevel) {
		final int iml_profile = imp_proflevel >> 8;
		final int iml_level = imp_proflevel & 0xff;
		int iml_profileiop;
		switch (iml_profile) {
		case 0x42:
			// b10000000 = 0x80
			iml_profileiop = 0x80; // iop 0
			break;
		case 0x4d:
			// b01000000 = 0x40
			iml_profileiop = 0x40; // iop 1
			break;
		default:
			return ""; // unsupported profile
		}
		return String.format("%02x%02x%02x", iml_profile, iml_profileiop, iml_level);
	}

	/**
	 * Created once; if the native library fails to load, a c_h264null is returned instead.
	 */
	public static c_h264 m_getcodec() {
		if (null != dsc_instance) {
			return dsc_instance;
		}

		if (!boc_libinit) {
			if (m_initlib()) {
				dsc_instance = new c_h264();
			} else {
				dsc_instance = new c_h264null();
			}
		}
		return dsc_instance;
	}

	public static boolean is_available() {
		return true;
	}

	private static native c_h264rtp n_getencoded(long ill_encoder);

	private static native boolean n_decode(byte[] byr_data, int im_length, long ill_decoder);

	private static native boolean n_stop(long ill_h264ref);

	private static native long m_initencoder(long ill_h264ref);

	private static native long m_initdecoder(long ill_h264ref);

	private static native void m_closeencoder(long ill_h264ref, long ill_encoder);

	private static native void m_closedecoder(long ill_h264ref, long ill_decoder);

	private static native int n_getprofilelevel(long ill_h264ref);

	protected c_h264() {
		super();
		// Media type 7, which m_getmediatype reports as 1.
		ds_media = 7;
		// 126 is in the RTP dynamic payload range and must match the id written in the rtpmap
		// line.
		imc_id = 126;
		str_encoding = c_mediamanager.H264;
		im_rate = 90000;
		ds_protocol = c_sdpsession.c_protocol.RTP_AVP;
		// Kept empty because is_compatible requires zero encoding parameters.
		byr_encoding_parameters = new byte[] {};
		m_setparams();
	}

	private void m_setparams() {
		if (null == dsc_parameterlist) {
			dsc_parameterlist = new ArrayList<byte[]>();
		}
		dsc_parameterlist.clear();
		// Without the native library this fallback is advertised as "42800a".
		int iml_proflevel = 0x420A; // baseline profile, level 1.0
		if (boc_libinit) {
			iml_proflevel = n_getprofilelevel(ilc_h264ref);
		}
		dsc_parameterlist.add(("profile-level-id=" + m_getprofilestring(iml_proflevel)).getBytes());
		dsc_parameterlist.add("packetization-mode=0".getBytes());
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Stops the native codec reference when this object is collected, after the superclass
		// finalizer.
		n_stop(ilc_h264ref);
		ilc_h264ref = 0;
	}

	/**
	 * Returns true if the format accepts the SDP with the video format and rate
	 * information and false if not.
	 * 
	 * @return compatible
	 */
	@Override
	public boolean is_compatible() {
		// Accepts plain and secure RTP profiles; the rate must be the 90000 Hz video clock.
		final boolean bo_result = pu.m_compare(str_encoding, c_mediamanager.H264) && (ds_protocol == c_sdpsession.c_protocol.RTP_AVP || ds_protocol == c_sdpsession.c_protocol.RTP_SAVP)
				&& im_rate == 90000 && byr_encoding_parameters.length == 0;
		return bo_result;
	}

	/**
	 * Passes a packet to the decoder of the playback channel for the given key.
	 * Does nothing if there is no such channel.
	 * 
	 * @param ds_packet
	 * @param ds_key
	 * @throws c_rtpexception
	 */
	@Override
	public void write(final c_rtppacket ds_packet, final Object ds_key) throws c_rtpexception {
		final ci_playbackchannel ds_channel = c_mediamanager.get_playback_channel_video(ds_key);
		if (ds_channel == null) {
			return;
		}
		final long ill_decoder = ds_channel.m_getdecoder();
		final byte[] byrl_data = ds_packet.get_data();
		// The packet data is passed whole to the native decoder selected by the channel's handle.
		n_decode(byrl_data, byrl_data.length, ill_decoder);
	}

	/**
	 * Returns a packet after encoding data.
	 * 
	 * @param ds_key
	 * @param im_packet_time
	 * @return c_rtppacket
	 * @throws c_mediaexception
	 * @throws InterruptedException
	 */
	@Override
	public c_rtppacket read(final Object ds_key, final int im_packet_time) throws InterruptedException, c_mediaexception {
		// read data from encoder
		final ci_recordingchannel ds_channel = c_mediamanager.get_recording_channel_video(ds_key);
		if (ds_channel == null) {
			return null;
		}
		final long ill_encoder = ds_channel.m_getencoder();
		c_rtppacket dsl_packet = n_getencoded(ill_encoder);

		// The payload type is set to imc_id regardless of what the native encoder returned.
		dsl_packet.set_payload_type(imc_id); // ensure this is set to video
		return dsl_packet;
	}

	static boolean boc_libinit = false;

	protected static boolean m_initlib() {
		if (!boc_libinit) {
			// A failed load leaves the flag false, so the next call tries again.
			boc_libinit = m_loadlib();
		}

		if (boc_libinit) {
			// nothing further to initialise once the library is loaded
		}

		return boc_libinit;
	}

	private static boolean m_loadlib() {

		boolean bol_ret = false;

		final String str_os = System.getProperty("os.name").toLowerCase();
		final String str_arch = System.getProperty("os.arch");

		c_debug.m_writetolog(500, "loading dll for OS: " + str_os + " " + str_arch);

		// currently only simple support for windows - no support for linux or
		// MacOS
		if (!str_os.contains("win")) {
			return bol_ret;
		}

		final String str_libpath = System.getProperty("user.dir");
		String str_system = "\\native\\win32\\";
		final String str_dllname = "winvideo";

		// if not on 32bit use path to x64 library
		if (!"x86".equals(str_arch)) {
			str_system = "\\native\\x64\\";
		}

		try {
			c_debug.m_writetolog(500, "Loading H264 Codecs from " + str_libpath + str_system);
			// First tries the absolute path under the working directory.
			System.load(str_libpath + str_system + str_dllname + ".dll");
			bol_ret = true;
		} catch (final UnsatisfiedLinkError e) {
			c_debug.m_writetolog(500, "H264 codec not available");
		}

		// Fallback: load by name from java.library.path.
		if (!bol_ret) {
			try {
				System.loadLibrary(str_dllname);
				bol_ret = true;
				c_debug.m_writetolog(500, "Loaded H264 library" + str_dllname);
			} catch (final UnsatisfiedLinkError e) {
				c_debug.m_writetolog(500, "H264 codec not available.");
			}
		}

		return bol_ret;
	}

	/**
	 * Each call creates a new native encoder; release it with m_stopencoder.
	 */
	public long m_newencoder() {
		return m_initencoder(ilc_h264ref);
	}

	public long m_newdecoder() {
		return m_initdecoder(ilc_h264ref);
	}

	public void m_stopencoder(final long ilp_encoder) {
		m_closeencoder(ilc_h264ref, ilp_encoder);
	}

	public void m_stopdecoder(final long ilp_decoder) {
		m_closedecoder(ilc_h264ref, ilp_decoder);
	}

	private static c_h264 dsc_instance;
	private static long ilc_h264ref = 0;
}
