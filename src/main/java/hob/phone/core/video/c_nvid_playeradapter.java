/*
 * Adapts a decoder from the H.264 codec to the playback channel interface: start creates a decoder
 * and keeps its handle, m_getdecoder returns it, and close stops that decoder.
 */
package hob.phone.core.video;

import hob.phone.core.media.formats.c_h264;

public class c_nvid_playeradapter implements ci_playbackchannel {
	/**
	 * Stays 0 until start is called.
	 */
	private long ilc_decoderinstance;

	public c_nvid_playeradapter() {

	}

	@Override
	public void close() {
		c_h264.m_getcodec().m_stopdecoder(ilc_decoderinstance);
	}

	@Override
	public void start() {
		ilc_decoderinstance = c_h264.m_getcodec().m_newdecoder();
	}

	public static ci_playbackchannel create_video_player_adapter() {
		c_nvid_playeradapter dsl_adapter = new c_nvid_playeradapter();
		return dsl_adapter;
	}

	@Override
	public int m_getmediatype() {
		return 7;
	}

	@Override
	public long m_getdecoder() {
		return ilc_decoderinstance;
	}

}
