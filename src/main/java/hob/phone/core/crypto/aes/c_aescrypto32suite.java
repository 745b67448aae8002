/*
 * Sets the inherited suite name and sets the inherited length field to 4.
 */
package hob.phone.core.crypto.aes;

public final class c_aescrypto32suite extends ca_aesxxsuite {

	public c_aescrypto32suite() {
		super();
		str_name = "AES_CM_128_HMAC_SHA1_32";
		im_length = 4;
	}
}
