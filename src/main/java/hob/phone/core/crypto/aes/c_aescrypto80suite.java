/*
 * Sets the inherited suite name and sets the inherited length field to 10.
 */
package hob.phone.core.crypto.aes;

public final class c_aescrypto80suite extends ca_aesxxsuite {

	public c_aescrypto80suite() {
		super();
		str_name = "AES_CM_128_HMAC_SHA1_80";
		im_length = 10;
	}
}
