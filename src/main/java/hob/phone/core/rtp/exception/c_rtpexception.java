/*
 * Wraps a message or a cause, copying the cause's stack trace onto the new exception.
 */
package hob.phone.core.rtp.exception;

public final class c_rtpexception extends Exception
	{

	public c_rtpexception( String strp_message )
		{
		super( strp_message );
		}

	public c_rtpexception( Throwable ds_throwable )
		{
		super( ds_throwable );
		setStackTrace( ds_throwable.getStackTrace() );
		}

	}
