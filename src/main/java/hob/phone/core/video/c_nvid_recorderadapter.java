/*
 * Adapts an encoder from the H.264 codec to the recording channel interface: start creates an
 * encoder and keeps its handle, m_getencoder returns it, and close stops that encoder.
 */
package hob.phone.core.video;

import hob.phone.core.media.formats.c_h264;

public class c_nvid_recorderadapter implements ci_recordingchannel {
	/**
	 * Stays 0 until start is called.
	 */
	private long ilc_encoderinstance;

	@Override
	public void close() {
		c_h264.m_getcodec().m_stopencoder(ilc_encoderinstance);
	}

	@Override
	public void start() throws c_videoexception {
		ilc_encoderinstance = c_h264.m_getcodec().m_newencoder();
	}

	public static c_nvid_recorderadapter create_video_record_adapter() {
		c_nvid_recorderadapter dsl_adapter = new c_nvid_recorderadapter();
		return dsl_adapter;
	}

	@Override
	public long m_getencoder() {
		return ilc_encoderinstance;
	}

	@Override
	public int m_getmediatype() {
		return 7;
	}

}
