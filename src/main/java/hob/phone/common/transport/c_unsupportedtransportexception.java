/*
 * Unchecked exception carrying only a message, which ci_transportfactory.request_media declares.
 */
package hob.phone.common.transport;

public class c_unsupportedtransportexception extends RuntimeException {

	public c_unsupportedtransportexception(String strp_message) {
		super(strp_message);
	}

}
