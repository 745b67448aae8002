/*
 * Audio playback contract: open, start and close, plus writes of either a byte-range frame with a
 * timestamp or a packet.
 */
package hob.phone.core.media;

import hob.phone.core.audio.c_packet;

public interface ci_audioplaybackchannel {

	boolean open();

	void close();

	void start();

	void write(byte[] byrp_audioframe, int imp_offset, int imp_length, int im_timestamp);

	void write(c_packet dsp_packet);
}
