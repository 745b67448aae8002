/*
 * Audio recording contract: open, start and close, plus pulling captured packets.
 */
package hob.phone.core.media;

import hob.phone.core.audio.c_packet;

public interface ci_audiorecordingchannel {

	boolean open();

	void close();

	void start();

	c_packet get_packet();
}
