package hob.phone.phone_book.proxy.spnego;

/**
 * Base64 (RFC 4648, standard alphabet with padding) for the SPNEGO token
 * of the "Authorization: Negotiate" header.
 */
public class Base64 {

	public static String encode(byte[] byrp_data) {
		return java.util.Base64.getEncoder().encodeToString(byrp_data);
	}

}
