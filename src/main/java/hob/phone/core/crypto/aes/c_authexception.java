/*
 * Checked exception that carries only a message, which it passes to Exception.
 */
package hob.phone.core.crypto.aes;

public final class c_authexception extends Exception {

	public c_authexception(final String strp_message) {
		super(strp_message);
	}
}
