package hob.phone.core.video;

/**
 * Generic interface for recording forms of a media type.
 */
public interface ci_recordingchannel {
	/**
	 * Close a recording channel.
	 */
	void close();

	/**
	 * Starts the communication with the capture device. Must always be the first call.
	 * @throws c_videoexception
	 */
	void start() throws c_videoexception;

	int m_getmediatype();

	/**
	 * Only meaningful after start has been called, which must come first.
	 */
	long m_getencoder();

}
