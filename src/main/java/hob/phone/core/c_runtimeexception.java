/*
 * Runtime exception whose message form prints only the bare message, while the wrapping form
 * copies the cause's stack trace so traces show where the cause arose.
 */
package hob.phone.core;

final public class c_runtimeexception extends RuntimeException
{
	private final String str_message;
	
	public c_runtimeexception(String strp_message)
	{
		super(strp_message);
		str_message = strp_message;
	}
	
	public c_runtimeexception(Throwable dsp_throwable)
	{
		super(dsp_throwable);
		setStackTrace(dsp_throwable.getStackTrace());
		str_message = null; 
	}
	
	public String toString()
	{
		if (str_message != null)
		{
			return str_message;
		} else {
			return super.toString();
		}
	}
}
