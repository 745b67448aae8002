package hob.phone.core.crypto.aes;

/**
 * Standard Base64 codec on char arrays; decoding accepts input with or without trailing '='
 * padding.
 */
final class c_base64coding {

	private static final char[] chr_enc = new char[64];
	private static final byte[] byr_decr = new byte[128];

	static {

		int iml_counter = 0;
		// load up the encoding array...

		for (char ch = 'A'; ch <= 'Z'; ch++) {
			chr_enc[iml_counter++] = ch;
		}

		for (char ch = 'a'; ch <= 'z'; ch++) {
			chr_enc[iml_counter++] = ch;
		}

		for (char ch = '0'; ch <= '9'; ch++) {
			chr_enc[iml_counter++] = ch;
		}

		chr_enc[iml_counter++] = '+';
		chr_enc[iml_counter] = '/';

		// load up the decoding array: unknown characters map to -1,
		// then every encoding character maps back to its index

		for (int imd = 0; imd < byr_decr.length; imd++) {
			byr_decr[imd] = -1;
		}

		for (int imd = 0; imd < 64; imd++) {
			byr_decr[chr_enc[imd]] = (byte) imd;
		}
	}

	static char[] m_str_to_chr(final String str_in) {
		// trim removes only leading and trailing whitespace; decoding assumes no spaces remain
		// inside.
		return str_in.trim().toCharArray();
	}

	static String m_chr_to_str(final char[] chr_in) {
		return new String(chr_in);
	}

	static byte[] m_decode_from_chars(final char[] chr_in) {
		// strip off the padding chars to get the true length

		int im_len;
		// Precondition: chr_in holds at least one character before any trailing '='.
		for (im_len = chr_in.length; chr_in[im_len - 1] == '='; im_len--) {
			// remove the '='
		}

		// assumes that there are no spaces

		final int im_bytelen = (im_len * 3) >> 2; // get byte count
		final byte[] byr_out = new byte[im_bytelen];

		int im_ch = 0; // position in the char array
		int im_byr = 0; // position in the byte array

		while (im_ch < im_len) {
			final int im_0 = chr_in[im_ch++];
			final int im_1 = chr_in[im_ch++];

			// A missing third or fourth character becomes the filler 99; its bits only reach bytes
			// that the im_bytelen checks below never write.
			final int im_2 = im_ch < im_len ? chr_in[im_ch++]
					: 99;
			final int im_3 = im_ch < im_len ? chr_in[im_ch++]
					: 99;

			if (im_0 > 127 || im_1 > 127 || im_2 > 127) {
				throw new IllegalArgumentException(
						"Illegal character in the byte 64 data");
			}

			final int in_b1 = byr_decr[im_0];
			final int in_b2 = byr_decr[im_1];
			final int in_b3 = byr_decr[im_2];
			final int in_b4 = byr_decr[im_3];

			// Four 6-bit values make three bytes, split 6+2, 4+4 and 2+6 bits.
			final int in_byte1 = ((in_b1 << 2) | (in_b2 >>> 4));
			final int in_byte2 = (((in_b2 & 0x0F) << 4) | (in_b3 >>> 2));
			final int in_byte3 = (((in_b3 & 0x03) << 6) | in_b4);

			byr_out[im_byr++] = (byte) in_byte1;

			// These checks stop at im_bytelen, so a final partial group writes only 1 or 2 bytes.
			if (im_byr < im_bytelen) {
				byr_out[im_byr++] = (byte) in_byte2;
			}

			if (im_byr < im_bytelen) {
				byr_out[im_byr++] = (byte) in_byte3;
			}
		}

		return byr_out;
	}

	static char[] m_encode_to_chars(final byte[] byr_encode) {
		int im_count = byr_encode.length;
		int im_fillbytes = 0;
		// e.g. 5 input bytes need 1 fill byte and give ((5+1)*4)/3 = 8 chars.
		if ((im_count % 3) > 0) {
			im_fillbytes = 3 - (im_count % 3);
		}

		final int im_slen = ((im_count + im_fillbytes) << 2) / 3;
		final char[] chr_out = new char[im_slen];

		int im_index = 0;
		int im_chars = 0;

		// Only full 3-byte groups here; the 1 or 2 leftover bytes are padded below.
		while (im_count > 2) {
			final int im_0 = byr_encode[im_index] & 0xFF;
			final int im_1 = byr_encode[im_index + 1] & 0xFF;
			final int im_2 = byr_encode[im_index + 2] & 0xFF;

			final int im_ch0 = im_0 >>> 2; // 6 high bits
			final int im_ch1 = ((im_0 & 0x03) << 4) | // 2 low bits
					(im_1 >>> 4); // 4 high bits

			final int im_ch2 = ((im_1 & 0x0f) << 2) | // 4 low bits
					(im_2 >>> 6); // 2 high bits

			final int im_ch3 = im_2 & 0x3F; // 6 low bits

			im_index += 3;

			chr_out[im_chars++] = chr_enc[im_ch0];
			chr_out[im_chars++] = chr_enc[im_ch1];
			chr_out[im_chars++] = chr_enc[im_ch2];
			chr_out[im_chars++] = chr_enc[im_ch3];
			im_count -= 3;
		}

		// Two bytes left: three chars then one '='.
		if (im_fillbytes == 1) {
			final int im_0 = byr_encode[im_index] & 0xFF;
			final int im_1 = byr_encode[im_index + 1] & 0xFF;

			final int im_c0 = im_0 >>> 2; // 6 high bits
			final int im_c1 = ((im_0 & 0x03) << 4) | // 2 low bits
					(im_1 >>> 4); // 4 high bits

			final int im_c2 = (im_1 & 0x0f) << 2; // 4 low bits

			chr_out[im_chars++] = chr_enc[im_c0];
			chr_out[im_chars++] = chr_enc[im_c1];
			chr_out[im_chars++] = chr_enc[im_c2];
			chr_out[im_chars] = '=';
		} else if (im_fillbytes == 2) {
			final int im_0 = byr_encode[im_index] & 0xFF;

			final int im_c0 = im_0 >>> 2; // 6 high bits
			final int im_c1 = (im_0 & 0x03) << 4; // 2 low bits

			chr_out[im_chars++] = chr_enc[im_c0];
			chr_out[im_chars++] = chr_enc[im_c1];
			chr_out[im_chars++] = '=';
			chr_out[im_chars] = '=';
		}

		return chr_out;
	}
}
