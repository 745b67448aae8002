/*
 * Media exception for video failures, always carrying the message "video error".
 */
package hob.phone.core.video;

import hob.phone.core.media.c_mediaexception;

public final class c_videoexception extends c_mediaexception {
	public c_videoexception() {
		super("video error");
	}
}
