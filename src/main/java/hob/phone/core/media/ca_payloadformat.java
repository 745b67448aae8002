/*
 * Base for RTP payload formats. It holds the SDP description of one format: payload id, encoding
 * name, protocol, rate, encoding parameters and a list of fmtp parameters. Setters take raw SDP
 * bytes up to the line end, and m_add_as_bytearray writes the fields back as an rtpmap line
 * followed by an optional fmtp line. Subclasses supply the compatibility check and the packet
 * read/write, and m_getinstance makes a fresh object of the runtime subclass.
 */
package hob.phone.core.media;

import hob.phone.common.utils.c_request;
import hob.phone.common.utils.pu;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.rtp.exception.c_rtpexception;
import hob.phone.core.sdp.c_sdpsession;

import java.util.Arrays;
import java.util.List;

public abstract class ca_payloadformat {
	public int ds_media;
	public byte[] str_encoding;
	/**
	 * -1 means no payload id is assigned, and m_addrtpformat then writes '-' in its place.
	 */
	public int imc_id = -1;
	public c_sdpsession.c_protocol ds_protocol;
	public byte[] byr_encoding_parameters;
	public int im_rate;
	public List<byte[]> dsc_parameterlist;
	protected int im_last_timestamp;

	/**
	 * Zero-terminated, so m_is_televent compares against every byte except the trailing 0.
	 */
	static final byte[] STR_TELEPHONE_EVENT = { 't', 'e', 'l', 'e', 'p', 'h', 'o', 'n', 'e', '-', 'e', 'v', 'e', 'n', 't', 0 };
	static final byte[] STR_FMTP = { 'a', '=', 'f', 'm', 't', 'p', ':', 0 };
	static final byte[] STR_RTPMAP = { 'a', '=', 'r', 't', 'p', 'm', 'a', 'p', ':', 0 };

	public final String get_encoding() {
		return new String(str_encoding);
	}

	/**
	 * Copies from the offset up to the first CR or LF, or up to imp_end. An empty copy is still
	 * stored.
	 */
	public void set_encoding_parameters(final byte[] byrp_params, final int imp_offset, final int imp_end) {
		int iml_end = imp_offset;
		while (iml_end < imp_end && byrp_params[iml_end] != '\r' && byrp_params[iml_end] != '\n') {
			iml_end++;
		}
		byr_encoding_parameters = Arrays.copyOfRange(byrp_params, imp_offset, iml_end);
	}

	public void set_format_parameters(final byte[] byrp_params, final int imp_offset, final int imp_end) {
		int iml_end = imp_offset;
		while (iml_end < imp_end && byrp_params[iml_end] != '\r' && byrp_params[iml_end] != '\n') {
			iml_end++;
		}
		// An empty value is skipped. dsc_parameterlist must already be non-null when a non-empty
		// value arrives.
		if (iml_end <= imp_offset) {
			return;
		}
		dsc_parameterlist.add(Arrays.copyOfRange(byrp_params, imp_offset, iml_end));
	}

	public boolean m_is_televent() {
		final int iml_len = str_encoding.length;
		// The length check comes first so the loop can index the constant safely. Each encoding
		// byte passes through pu.m_tolower before the comparison.
		if (iml_len != STR_TELEPHONE_EVENT.length - 1) {
			return false;
		}

		for (int imli = 0; imli < iml_len; imli++) {
			if (pu.m_tolower(str_encoding[imli]) != STR_TELEPHONE_EVENT[imli]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Writes "a=rtpmap:<id> <encoding>", using '-' when the id is negative or the encoding is
	 * null.
	 */
	protected void m_addrtpformat(final c_request dsp_request) {
		dsp_request.m_addstring(STR_RTPMAP);
		if (imc_id >= 0) {
			dsp_request.m_addint(imc_id);
		} else {
			dsp_request.m_addchar('-');
		}
		dsp_request.m_addspace();
		if (str_encoding != null) {
			dsp_request.m_addstring(str_encoding);
		} else {
			dsp_request.m_addchar('-');
		}
	}

	/**
	 * Completes the rtpmap line. For example, id 0, encoding PCMU and rate 8000 give "a=rtpmap:0
	 * PCMU/8000".
	 */
	protected void m_addrtprate(final c_request dsp_request) {
		dsp_request.m_addchar('/');
		dsp_request.m_addint(im_rate);
		dsp_request.m_endline();
	}

	protected void m_addrtpparams(final c_request dsp_request) {

		int iml_count;
		if (dsc_parameterlist == null) {
			iml_count = 0;
		} else {
			iml_count = dsc_parameterlist.size();
		}

		// The loop stops one short so the last parameter gets no trailing ';'. Two entries p1 and
		// p2 with id 126 give "a=fmtp:126 p1;p2". A null or empty list writes no fmtp line.
		if (iml_count > 0) {
			dsp_request.m_addstring(STR_FMTP);
			dsp_request.m_addint(imc_id);
			dsp_request.m_addspace();
			int iml_i = 0;
			for (iml_i = 0; iml_i < iml_count - 1; iml_i++) {
				dsp_request.m_addstring(dsc_parameterlist.get(iml_i));
				dsp_request.m_addchar(';');
			}
			dsp_request.m_addstring(dsc_parameterlist.get(iml_i));
			dsp_request.m_endline();
		}
	}

	/**
	 * The rtpmap line, including its rate, must come before the fmtp line.
	 */
	public void m_add_as_bytearray(final c_request dsp_request) {
		m_addrtpformat(dsp_request);
		m_addrtprate(dsp_request);
		m_addrtpparams(dsp_request);
	}

	/**
	 * Reflection needs an accessible no-argument constructor in the subclass. Either reflective
	 * failure becomes a c_mediaexception.
	 */
	public ca_payloadformat m_getinstance() throws c_mediaexception {
		try {
			return getClass().newInstance();
		} catch (final InstantiationException e) {
			throw new c_mediaexception("Could not create payload format.");
		} catch (final IllegalAccessException e) {
			throw new c_mediaexception("Could not create payload format.");
		}
	}

	public abstract boolean is_compatible();

	public abstract c_rtppacket read(Object ds_key, int im_packet_time) throws InterruptedException, c_mediaexception;

	public abstract void write(c_rtppacket ds_packet, Object ds_key) throws c_rtpexception;

	/**
	 * Codes 1, 5 and 7 are reported as 1 while ds_media keeps the original code.
	 */
	public int m_getmediatype() {
		switch (ds_media) {
		case 1:
		case 5:
		case 7:
			return 1;
		case 2:
			return 2;
		default:
			return ds_media;
		}

	}

	public void m_setmediatype(final int imp_media) {
		ds_media = imp_media;
	}

}
