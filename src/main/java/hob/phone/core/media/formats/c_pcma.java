/*
 * Configures the shared G.711 coder for A-law: the constructor loads the tables the base class
 * works from, and the two hooks add the A-law bit handling around each encoded and decoded byte.
 */
package hob.phone.core.media.formats;

import hob.phone.common.utils.pu;
import hob.phone.core.audio.c_manager;
import hob.phone.core.c_mediamanager;
import hob.phone.core.sdp.c_sdpsession;

import javax.sound.sampled.AudioFormat;

public class c_pcma extends ca_g711
{
	public c_pcma()
	{
		//as defined by RFC3551 and RFC3261
		imc_id = 8;
		str_encoding = c_mediamanager.PCMA;
		ds_protocol = c_sdpsession.c_protocol.RTP_AVP;
		im_rate = 8000;
		byr_encoding_parameters = byrc_encparams;
		ds_format = c_manager.get_format (8);

		/*
		 * Constants for encoding
		 */
		im_normalization_factor = 8;
		imr_segment_base = new int[]{0, 0, 64, 128, 256, 512, 1024, 2048};
		imr_interval_size = new int[]{0, 2, 4, 8, 16, 32, 64, 128};
		imr_output_value_base = new int[]{0, 1, 33, 49, 65, 81, 97, 113};
		imr_quantization_base = new int[]{0, 1, 66, 132, 264, 528, 1056, 2112, 4032};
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
		// Accepts only A-law over RTP/AVP or RTP/SAVP at 8000 Hz, with encoding parameters absent,
		// empty or equal to the class default.
		bo_result = pu.m_compare (str_encoding, c_mediamanager.PCMA)
			&& (ds_protocol == c_sdpsession.c_protocol.RTP_AVP 
				|| ds_protocol == c_sdpsession.c_protocol.RTP_SAVP)
			&& im_rate == 8000 && (byr_encoding_parameters == null || byr_encoding_parameters.length == 0 
					|| pu.m_compare (byr_encoding_parameters, byrc_encparams));
		return bo_result;
	}
	@Override
	protected int postprocess_encode (int imp_rawvalue, int imp_quantizationlevel,
									  int imp_interval)
	{
		int im_raw_value = imr_output_value_base[imp_quantizationlevel] + imp_interval;
		// Subtracts one and flips alternate bits; e.g. level 2, interval 3 gives 33+3=36, then
		// 35^0x55=0x76, and a non-negative sample sets bit 7 for 0xF6.
		im_raw_value = (im_raw_value - 1) ^ 0x55;
		if (imp_rawvalue >= 0)
		{
			return (im_raw_value | 0x80);
		}
		return im_raw_value;
	}
	@Override
	protected int preprocess_decode(int imp_inputvalue)
	{
		// Reverses the encode step: 0xF6^0x55=0xA3, masking to 0x23 and adding one gives 36 again.
		int im_value = imp_inputvalue ^ 0x55;
		return (im_value & 0x7F) + 1;
	}
}
