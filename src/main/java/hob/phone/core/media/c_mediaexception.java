/*
 * Checked media exception built from a message or a cause. The cause form also copies the cause's
 * stack trace onto this exception.
 */
package hob.phone.core.media;

@SuppressWarnings("serial")
public class c_mediaexception extends Exception {

	public c_mediaexception(final String str_message) {
		super(str_message);
	}

	public c_mediaexception(final Throwable ds_cause) {
		super(ds_cause);
		setStackTrace(ds_cause.getStackTrace());
	}
}
