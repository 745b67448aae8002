// Stand-in for HOB's hob.hlc.HlSet (HOB library, not available): password
// obfuscation as a reversible pair - Base64 of the UTF-8 bytes (the user is not used).
// Not HOB's format: a real HOB-encrypted "hpw" will not decode.
package hob.hlc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HlSet {

	public static String m_encrypt_password(String strp_plain, String strp_user) throws Exception {
		return Base64.getEncoder().encodeToString(strp_plain.getBytes(StandardCharsets.UTF_8));
	}

	public static String m_decrypt_password(String strp_encrypted, String strp_user) throws Exception {
		return new String(Base64.getDecoder().decode(strp_encrypted), StandardCharsets.UTF_8);
	}
}
