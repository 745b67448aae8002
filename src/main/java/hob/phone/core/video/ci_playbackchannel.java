package hob.phone.core.video;

/**
 * Implementations create their decoder handle in start and release it in close.
 */
public interface ci_playbackchannel {

	/**
	 * Close the playback channel.
	 */
	void close();

	/**
	 * Starts the playback channel.
	 */
	void start();

	int m_getmediatype();

	/**
	 * Only meaningful after start; the shown implementation returns 0 before it.
	 */
	long m_getdecoder();

}
