/*
 * Configures the shared G.711 coder for mu-law: the constructor loads the base class tables, and
 * the overrides handle a zero value and the bit inversion of each byte.
 */
package hob.phone.core.media.formats;

import hob.phone.common.utils.pu;
import hob.phone.core.audio.c_manager;
import hob.phone.core.c_mediamanager;
import hob.phone.core.sdp.c_sdpsession;

import javax.sound.sampled.AudioFormat;

public final class c_pcmu extends ca_g711
{
	public c_pcmu()
	{
		//as defined by RFC3551 and RFC3261
		imc_id = 0;
		str_encoding = c_mediamanager.PCMU;
		ds_protocol = c_sdpsession.c_protocol.RTP_AVP;
		im_rate = 8000;
		byr_encoding_parameters = byrc_encparams;
		ds_format = c_manager.get_format (0);

		/*
		 * Constants for encoding
		 */
		im_normalization_factor = 4;
		imr_segment_base = new int[]{0, 0, 31, 95, 223, 479, 991, 2015, 4063};
		imr_interval_size = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256};
		imr_output_value_base = new int[]{0, 0, 16, 32, 48, 64, 80, 96, 112};
		imr_quantization_base = new int[]{0, 2, 33, 99, 231, 495, 1023, 2079, 4191};

	}

	@Override
	protected int get_decode_segment (int imp_value)
	{
		// Zero maps straight to segment 0 instead of going through the superclass lookup.
		if (imp_value == 0)
		{
			return 0;
		}
		else
		{
			return super.get_decode_segment (imp_value);
		}
	}
	@Override
	protected int get_encode_segment (int imp_value)
	{
		// Same shortcut for encoding: a zero value takes segment 0.
		if (imp_value == 0)
		{
			return 0;
		}
		else
		{
			return super.get_encode_segment (imp_value);
		}
	}
	@Override
	protected AudioFormat get_interfaceformat()
	{
		return new AudioFormat (AudioFormat.Encoding.PCM_SIGNED, 8000f, 16, 1, 2,
				8000f, false);
	}
	
	@Override
	public boolean is_compatible()
	{
		boolean bo_result;
		// Same acceptance rule as the A-law class, but for the PCMU encoding name.
		bo_result = pu.m_compare (str_encoding, c_mediamanager.PCMU)
			&& (ds_protocol == c_sdpsession.c_protocol.RTP_AVP 
				|| ds_protocol == c_sdpsession.c_protocol.RTP_SAVP)
			&& im_rate == 8000 && (byr_encoding_parameters == null || byr_encoding_parameters.length == 0 
					|| pu.m_compare (byr_encoding_parameters, byrc_encparams));
		return bo_result;
	}
	@Override
	protected int postprocess_encode (int imp_value, int imp_segment, int imp_interval)
	{
		if (imp_value >= 0)
		{
			// Non-negative values keep every complemented bit, so the low byte has bit 7 set; e.g.
			// segment 2, interval 5 gives 16+5=21, whose complement has low byte 0xEA, while a
			// negative value masks to 0x6A.
			return ~(imr_output_value_base[imp_segment] + imp_interval);
		}
		return ~(imr_output_value_base[imp_segment] + imp_interval)&0x7F;
	}
	@Override
	protected int preprocess_decode(int imp_inputvalue)
	{
		// Inverts and keeps seven bits, so both 0xEA and 0x6A decode to 21; the sign bit is
		// dropped here.
		return ~imp_inputvalue & 0x7F;
	}
}
