/*
 * Checked exception that either carries its own message or wraps another throwable. A wrapping
 * instance takes over that throwable's stack trace.
 */
package hob.phone.common;

public class c_phoneexception extends Exception {
	

	
	private final String str_message;
	
	public c_phoneexception ( String strp_message ){
		super(strp_message);
		str_message = strp_message;
	}
	
	public c_phoneexception( Throwable dsp_throwable) {
		super (dsp_throwable);
		setStackTrace(dsp_throwable.getStackTrace());
		str_message = null;
	}
	
	
	/**
	 * Returns the assigned exception message or <code>super.toString()</code>
	 * @see {@link Exception#toString()}
	 */
	@Override
	public String toString() {
		// Returns only the plain message when one was given; wrapping instances use Exception's
		// toString.
		if (null != str_message) {
			return str_message;
		}
		else {
			return super.toString();
		}
			
	}

}
