package hob.phone.core.crypto.aes;

import hob.phone.common.c_debug;
import hob.phone.core.crypto.ci_cryptosuite;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.rtp.exception.c_rtpexception;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SRTP (RFC 3711) with AES_CM_128 and HMAC-SHA1, key_derivation_rate 0.
 * The subclasses set the suite name and the tag length in bytes.
 * Send side uses the local master key, receive side the remote one (SDES, RFC 4568).
 */
public abstract class ca_aesxxsuite implements ci_cryptosuite {

	static final int IM_KEYLEN = 16; // master and session key
	static final int IM_SALTLEN = 14; // master and session salt
	static final int IM_AUTHLEN = 20; // HMAC-SHA1 session key

	protected String str_name;
	protected int im_length; // auth tag length in bytes

	private final c_context ds_send; // local keys and send ROC
	private c_context ds_receive; // remote keys and receive ROC, null until known
	private final String str_localmaster; // base64 of local key||salt

	/** Session keys and rollover state of one direction. */
	private static final class c_context {
		final byte[] byr_master; // key||salt, 30 bytes
		final byte[] byr_salt; // session salt k_s
		final SecretKeySpec ds_key; // session key k_e
		final Cipher ds_cipher;
		final Mac ds_mac; // keyed with k_a
		long il_roc; // rollover counter
		int im_s_l = -1; // highest sequence number seen, -1 before the first packet

		c_context(final byte[] byrp_master) throws GeneralSecurityException {
			byr_master = byrp_master.clone();
			final byte[] byrl_mkey = Arrays.copyOf(byrp_master, IM_KEYLEN);
			final byte[] byrl_msalt = Arrays.copyOfRange(byrp_master, IM_KEYLEN, IM_KEYLEN + IM_SALTLEN);
			ds_key = new SecretKeySpec(m_prf(byrl_mkey, byrl_msalt, 0, IM_KEYLEN), "AES");
			byr_salt = m_prf(byrl_mkey, byrl_msalt, 2, IM_SALTLEN);
			ds_mac = Mac.getInstance("HmacSHA1");
			ds_mac.init(new SecretKeySpec(m_prf(byrl_mkey, byrl_msalt, 1, IM_AUTHLEN), "HmacSHA1"));
			ds_cipher = Cipher.getInstance("AES/CTR/NoPadding");
		}
	}

	protected ca_aesxxsuite() {
		final byte[] byrl_master = new byte[IM_KEYLEN + IM_SALTLEN];
		new SecureRandom().nextBytes(byrl_master);
		try {
			ds_send = new c_context(byrl_master);
		} catch (GeneralSecurityException dsl_e) {
			throw new IllegalStateException("AES/HmacSHA1 not available", dsl_e);
		}
		str_localmaster = c_base64coding.m_chr_to_str(c_base64coding.m_encode_to_chars(byrl_master));
	}

	@Override
	public String m_get_name() {
		return str_name;
	}

	@Override
	public String m_encodebase64_masters() {
		return str_localmaster;
	}

	@Override
	public byte[] m_encodebase64_masters_as_bytes() {
		return str_localmaster.getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public synchronized String get_remote_base64_masters() {
		if (ds_receive == null) {
			return null;
		}
		return c_base64coding.m_chr_to_str(c_base64coding.m_encode_to_chars(ds_receive.byr_master));
	}

	@Override
	public void m_decodebase64_masters(final String strp_encoded) {
		if (strp_encoded != null) {
			final byte[] byrl_text = strp_encoded.getBytes(StandardCharsets.ISO_8859_1);
			m_decodebase64_masters(byrl_text, 0, byrl_text.length);
		}
	}

	/** Sets the remote master key||salt from the text after "inline:", up to '|' or white space. */
	@Override
	public synchronized void m_decodebase64_masters(final byte[] byrp_encoded, final int imp_pos, final int imp_len) {
		final int iml_end = Math.min(imp_pos + imp_len, byrp_encoded.length);
		int iml_stop = imp_pos;
		while (iml_stop < iml_end && byrp_encoded[iml_stop] != '|' && byrp_encoded[iml_stop] > ' ') {
			iml_stop++;
		}
		final char[] chrl_text = new String(byrp_encoded, imp_pos, iml_stop - imp_pos, StandardCharsets.ISO_8859_1)
				.toCharArray();
		// key||salt is 30 bytes, i.e. exactly 40 base64 characters without padding
		boolean bol_valid = chrl_text.length == 40;
		for (int iml1 = 0; bol_valid && iml1 < chrl_text.length; iml1++) {
			final char chl = chrl_text[iml1];
			bol_valid = (chl < 128 && Character.isLetterOrDigit(chl)) || chl == '+' || chl == '/';
		}
		if (!bol_valid) {
			c_debug.out(c_debug.c_level.WARNING, this, "SRTP: invalid master key ignored: " + new String(chrl_text));
			return;
		}
		final byte[] byrl_master = c_base64coding.m_decode_from_chars(chrl_text);
		if (ds_receive != null && Arrays.equals(ds_receive.byr_master, byrl_master)) {
			return; // same key again (re-offer): keep the rollover state
		}
		try {
			ds_receive = new c_context(byrl_master); // new key: ROC 0
		} catch (GeneralSecurityException dsl_e) {
			throw new IllegalStateException("AES/HmacSHA1 not available", dsl_e);
		}
	}

	/** Protects the packet: encrypts the payload and appends the auth tag. */
	@Override
	public synchronized void m_for_send(final c_rtppacket dsp_packet) throws c_rtpexception {
		final int iml_offset = dsp_packet.get_payload_offset();
		final int iml_len = dsp_packet.get_length();
		if (iml_offset > iml_len) {
			throw new c_rtpexception("SRTP: invalid RTP header");
		}
		final long ill_index = m_guess_index(ds_send, dsp_packet.get_sequence_number());
		try {
			final byte[] byrl_cipher = m_crypt(ds_send, dsp_packet.get_ssrc(), ill_index,
					dsp_packet.get_bytes(), iml_offset, iml_len - iml_offset);
			dsp_packet.set_payload(Arrays.copyOf(byrl_cipher, byrl_cipher.length + im_length));
			// tag over the header as it is sent, the ciphertext and the ROC
			final byte[] byrl_data = dsp_packet.get_bytes();
			final int iml_authlen = dsp_packet.get_length() - im_length;
			final byte[] byrl_tag = m_tag(ds_send, byrl_data, iml_authlen, ill_index >>> 16);
			System.arraycopy(byrl_tag, 0, byrl_data, iml_authlen, im_length);
		} catch (GeneralSecurityException dsl_e) {
			throw new c_rtpexception(dsl_e);
		}
		m_update(ds_send, ill_index);
	}

	/** Checks the auth tag and decrypts the payload. */
	@Override
	public synchronized void m_to_receive(final c_rtppacket dsp_packet) throws c_authexception, c_rtpexception {
		final c_context dsl_ctx = ds_receive;
		if (dsl_ctx == null) {
			throw new c_authexception("SRTP: no remote master key");
		}
		final byte[] byrl_data = dsp_packet.get_bytes();
		final int iml_offset = dsp_packet.get_payload_offset();
		final int iml_authlen = dsp_packet.get_length() - im_length;
		if (iml_authlen < iml_offset) {
			throw new c_rtpexception("SRTP: packet too short");
		}
		final long ill_index = m_guess_index(dsl_ctx, dsp_packet.get_sequence_number());
		final byte[] byrl_plain;
		try {
			final byte[] byrl_tag = m_tag(dsl_ctx, byrl_data, iml_authlen, ill_index >>> 16);
			if (!MessageDigest.isEqual(Arrays.copyOf(byrl_tag, im_length),
					Arrays.copyOfRange(byrl_data, iml_authlen, iml_authlen + im_length))) {
				throw new c_authexception("SRTP: authentication failed, seq " + dsp_packet.get_sequence_number());
			}
			byrl_plain = m_crypt(dsl_ctx, dsp_packet.get_ssrc(), ill_index, byrl_data, iml_offset,
					iml_authlen - iml_offset);
		} catch (GeneralSecurityException dsl_e) {
			throw new c_rtpexception(dsl_e);
		}
		m_update(dsl_ctx, ill_index); // only authenticated packets move the ROC
		dsp_packet.set_payload(byrl_plain);
	}

	/** Packet index estimate of RFC 3711 section 3.3.1 / Appendix A: ROC guess << 16 | SEQ. */
	private static long m_guess_index(final c_context dsp_ctx, final int imp_seq) {
		long ill_v = dsp_ctx.il_roc;
		final int iml_s_l = dsp_ctx.im_s_l;
		if (iml_s_l >= 0) {
			if (iml_s_l < 0x8000) {
				if (imp_seq - iml_s_l > 0x8000) {
					ill_v = (ill_v - 1) & 0xFFFFFFFFL;
				}
			} else if (iml_s_l - 0x8000 > imp_seq) {
				ill_v = (ill_v + 1) & 0xFFFFFFFFL;
			}
		}
		return (ill_v << 16) | imp_seq;
	}

	/** Advances ROC and s_l after a packet with the given index was processed. */
	private static void m_update(final c_context dsp_ctx, final long ilp_index) {
		final long ill_v = ilp_index >>> 16;
		final int iml_seq = (int) (ilp_index & 0xFFFF);
		if (dsp_ctx.im_s_l < 0 || ill_v == ((dsp_ctx.il_roc + 1) & 0xFFFFFFFFL)) {
			dsp_ctx.il_roc = ill_v;
			dsp_ctx.im_s_l = iml_seq;
		} else if (ill_v == dsp_ctx.il_roc && iml_seq > dsp_ctx.im_s_l) {
			dsp_ctx.im_s_l = iml_seq;
		}
	}

	/** AES-CM of a payload: IV = k_s*2^16 XOR SSRC*2^64 XOR index*2^16. */
	private static byte[] m_crypt(final c_context dsp_ctx, final long ilp_ssrc, final long ilp_index,
			final byte[] byrp_data, final int imp_offset, final int imp_len) throws GeneralSecurityException {
		final byte[] byrl_iv = new byte[16];
		System.arraycopy(dsp_ctx.byr_salt, 0, byrl_iv, 0, IM_SALTLEN);
		for (int iml1 = 0; iml1 < 4; iml1++) {
			byrl_iv[4 + iml1] ^= (byte) (ilp_ssrc >>> (24 - 8 * iml1));
		}
		for (int iml1 = 0; iml1 < 6; iml1++) {
			byrl_iv[8 + iml1] ^= (byte) (ilp_index >>> (40 - 8 * iml1));
		}
		dsp_ctx.ds_cipher.init(Cipher.ENCRYPT_MODE, dsp_ctx.ds_key, new IvParameterSpec(byrl_iv));
		return dsp_ctx.ds_cipher.doFinal(byrp_data, imp_offset, imp_len);
	}

	/** Full HMAC-SHA1 over data[0..len) || ROC (big endian); the caller truncates. */
	private static byte[] m_tag(final c_context dsp_ctx, final byte[] byrp_data, final int imp_len,
			final long ilp_roc) {
		dsp_ctx.ds_mac.update(byrp_data, 0, imp_len);
		dsp_ctx.ds_mac.update(new byte[] { (byte) (ilp_roc >>> 24), (byte) (ilp_roc >>> 16),
				(byte) (ilp_roc >>> 8), (byte) ilp_roc });
		return dsp_ctx.ds_mac.doFinal();
	}

	/** SRTP key derivation PRF (rate 0): AES-CM keystream with IV = (label*2^48 XOR salt)*2^16. */
	static byte[] m_prf(final byte[] byrp_masterkey, final byte[] byrp_mastersalt, final int imp_label,
			final int imp_len) throws GeneralSecurityException {
		final byte[] byrl_iv = new byte[16];
		System.arraycopy(byrp_mastersalt, 0, byrl_iv, 0, IM_SALTLEN);
		byrl_iv[7] ^= (byte) imp_label;
		return m_keystream(byrp_masterkey, byrl_iv, imp_len);
	}

	/** AES counter mode keystream starting at the 128-bit counter block byrp_iv. */
	static byte[] m_keystream(final byte[] byrp_key, final byte[] byrp_iv, final int imp_len)
			throws GeneralSecurityException {
		final Cipher dsl_cipher = Cipher.getInstance("AES/CTR/NoPadding");
		dsl_cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(byrp_key, "AES"), new IvParameterSpec(byrp_iv));
		return dsl_cipher.doFinal(new byte[imp_len]);
	}
}
