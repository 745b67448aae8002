// Stand-in for HOB's hob.ssl.hsslglib (HOB SSL library, not available): only the
// version query the phone logs at start-up.
package hob.ssl;

import java.nio.charset.StandardCharsets;

public class hsslglib {

	private static final byte[] byr_version = "hsslglib stand-in 1.0".getBytes(StandardCharsets.US_ASCII);

	/** writes the version text into byrp_buf (at most imrp_len[0] bytes) and its length into imrp_len[0] */
	public static void H5O(Object dsp_unused, byte[] byrp_buf, int[] imrp_len) {
		int im_len = Math.min(byr_version.length, Math.min(byrp_buf.length, imrp_len[0]));
		System.arraycopy(byr_version, 0, byrp_buf, 0, im_len);
		imrp_len[0] = im_len;
	}
}
