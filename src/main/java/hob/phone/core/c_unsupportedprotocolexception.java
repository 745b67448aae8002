/*
 * Checked exception carrying only a message, declared by ci_protocolfactory.get for protocols it
 * cannot supply.
 */
package hob.phone.core;

public class c_unsupportedprotocolexception extends Exception  
{
	public c_unsupportedprotocolexception(final String strp_message)
	{
		super(strp_message);
	}
}
