/*
 * Stands in for a video module that does nothing: camera start and stop, shutdown and both
 * close_channel overloads are empty, and opening either kind of channel gives null instead of a
 * channel. Code that opens channels through ci_videomodule must handle a null channel while this
 * module is in use.
 */
package hob.phone.core.modules;

import hob.phone.core.abstractions.ci_jmfplaybackchannel;
import hob.phone.core.abstractions.ci_jmfrecordingchannel;
import hob.phone.core.abstractions.ci_videomodule;
import hob.phone.core.media.ca_payloadformat;
import hob.phone.core.video.ci_playbackchannel;
import hob.phone.core.video.ci_recordingchannel;

public final class c_videodummy implements ci_videomodule {

	/*
	 * close_channel
	 * @see hob.phone.core.abstractions.ci_videomodule#close_channel(hob.phone.core.video.ci_playbackchannel)
	 */
	@Override
	public void close_channel(ci_playbackchannel dsp_playbackchannel) {
	}

	/**
	 * Recording-channel overload, picked by the argument's static type; like the playback
	 * overload, it ignores the channel.
	 */
	@Override
	public void close_channel(ci_recordingchannel dsp_playbackchannel) {
	}

	/*
	 * open_playbackchannel
	 * @see hob.phone.core.abstractions.ci_videomodule#open_playbackchannel(java.lang.Object, hob.phone.core.media.ca_payloadformat, boolean)
	 */
	@Override
	public ci_jmfplaybackchannel open_playbackchannel(Object dsp_key,
			ca_payloadformat dsp_format, boolean bop_conference) {
		// No playback channel is created; the key, format and conference flag are unused.
		return null;
	}

	/*
	 * open_recordingchannel
	 * @see hob.phone.core.abstractions.ci_videomodule#open_recordingchannel(hob.phone.core.media.ca_payloadformat, int, boolean)
	 */
	@Override
	public ci_jmfrecordingchannel open_recordingchannel(
			ca_payloadformat dsp_payloadformat, int imp_timestamp,
			boolean bop_ptt) {
		// No recording channel is created, whatever the format, timestamp or bop_ptt value.
		return null;
	}

	/*
	 * shutdown
	 * @see hob.phone.core.abstractions.ci_videomodule#shutdown()
	 */
	@Override
	public void shutdown() {
	}

	/*
	 * start_camera
	 * @see hob.phone.core.abstractions.ci_videomodule#start_camera()
	 */
	@Override
	public void start_camera() {
	}

	/*
	 * stop_camera
	 * @see hob.phone.core.abstractions.ci_videomodule#stop_camera()
	 */
	@Override
	public void stop_camera() {
	}

}
