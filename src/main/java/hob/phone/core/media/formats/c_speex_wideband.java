/*
 * Speex wideband codec format at 16000 Hz, built like the narrowband format but with mode 1,
 * payload id 100 and a 16000 Hz, 16-bit, mono, little-endian PCM format. Two converters link that
 * PCM to the internal audio format, one for each direction. The advertised encoding is a static
 * field shared by all instances of this class. m_setencoding chooses that encoding from the VBR
 * flag and the quality, and get_interfaceformat and m_getencoding return it. m_setquality re-runs
 * encoder init after the superclass call.
 */
package hob.phone.core.media.formats;

import hob.phone.common.c_debug;
import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.pcmprocessors.c_converter;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;
import org.xiph.speex.spi.SpeexEncoding;

public class c_speex_wideband extends c_speex
{
	/**
	 * Static, so one value covers all instances; it starts as the variable-bitrate level 10
	 * encoding until m_setencoding changes it.
	 */
	static AudioFormat.Encoding dsc_encoding;
	static
	{
		dsc_encoding = SpeexEncoding.SPEEX_VBR10;
	}
	
	public c_speex_wideband()
	{
		imc_mode = 1;
		dsc_enc = new SpeexEncoder();
		dsc_dec = new SpeexDecoder();
		// Mode 1 is passed to both encoder and decoder, with 16000 Hz and one channel; the
		// decoder's last argument is false.
		dsc_enc.init(imc_mode, imc_quality, 16000, 1);
		dsc_dec.init(imc_mode, 16000, 1, false);
		dsc_enc.getEncoder().setVbr(boc_vbr);
		
		imc_id = 100;
		im_rate = 16000;
		ds_format = c_manager.get_format(imc_id);
		dsc_pcmequivalent = new AudioFormat(
				AudioFormat.Encoding.PCM_SIGNED,
				16000,
				16,
				1,
				2,
				16000,
				false);
		// The warning is logged only when the internal rate is below 16000 Hz, for example 8000.
		// Construction still continues and builds both converters.
		if (dsc_pcmequivalent
				.getSampleRate() > c_manager
				.m_internalaudioformat()
				.getSampleRate())
		{
			c_debug.m_writetolog(
					800,
					"Internal sampling rate lower than required rate for Wideband!");
		}
		// The in-postprocessor pairs the 16000 Hz PCM with the internal format, and the
		// out-preprocessor takes the same pair in the opposite order.
		ds_in_postprocessor = new c_converter(
				dsc_pcmequivalent,
				c_manager.m_internalaudioformat());
		ds_out_prepocessor = new c_converter(
				c_manager.m_internalaudioformat(),
				dsc_pcmequivalent);
	}
	
	public static AudioFormat.Encoding m_getencoding()
	{
		return dsc_encoding;
	}
	
	@Override
	public void m_setencoding()
	{
		// Qualities 0 to 10 each map to one fixed or variable encoding, chosen by boc_vbr. Any
		// other value keeps the earlier encoding, while setVbr below still runs. For example, VBR
		// on with quality 7 gives SPEEX_VBR7.
		if (!boc_vbr)
		{
			switch (imc_quality)
			{
				case 0:
					dsc_encoding = SpeexEncoding.SPEEX_Q0;
				break;
				case 1:
					dsc_encoding = SpeexEncoding.SPEEX_Q1;
				break;
				case 2:
					dsc_encoding = SpeexEncoding.SPEEX_Q2;
				break;
				case 3:
					dsc_encoding = SpeexEncoding.SPEEX_Q3;
				break;
				case 4:
					dsc_encoding = SpeexEncoding.SPEEX_Q4;
				break;
				case 5:
					dsc_encoding = SpeexEncoding.SPEEX_Q5;
				break;
				case 6:
					dsc_encoding = SpeexEncoding.SPEEX_Q6;
				break;
				case 7:
					dsc_encoding = SpeexEncoding.SPEEX_Q7;
				break;
				case 8:
					dsc_encoding = SpeexEncoding.SPEEX_Q8;
				break;
				case 9:
					dsc_encoding = SpeexEncoding.SPEEX_Q9;
				break;
				case 10:
					dsc_encoding = SpeexEncoding.SPEEX_Q10;
				break;
				
				default:
				break;
			}
		}
		else
		{
			switch (imc_quality)
			{
				case 0:
					dsc_encoding = SpeexEncoding.SPEEX_VBR0;
				break;
				case 1:
					dsc_encoding = SpeexEncoding.SPEEX_VBR1;
				break;
				case 2:
					dsc_encoding = SpeexEncoding.SPEEX_VBR2;
				break;
				case 3:
					dsc_encoding = SpeexEncoding.SPEEX_VBR3;
				break;
				case 4:
					dsc_encoding = SpeexEncoding.SPEEX_VBR4;
				break;
				case 5:
					dsc_encoding = SpeexEncoding.SPEEX_VBR5;
				break;
				case 6:
					dsc_encoding = SpeexEncoding.SPEEX_VBR6;
				break;
				case 7:
					dsc_encoding = SpeexEncoding.SPEEX_VBR7;
				break;
				case 8:
					dsc_encoding = SpeexEncoding.SPEEX_VBR8;
				break;
				case 9:
					dsc_encoding = SpeexEncoding.SPEEX_VBR9;
				break;
				case 10:
					dsc_encoding = SpeexEncoding.SPEEX_VBR10;
				break;
				
				default:
				break;
			}
		}
		dsc_enc.getEncoder().setVbr(boc_vbr);
	}
	
	@Override
	public AudioFormat get_interfaceformat()
	{
		// The rate is fixed at 16000 Hz, the channel count comes from the internal format, and the
		// other sizes are left unspecified.
		return new AudioFormat(
				dsc_encoding,
				16000,
				AudioSystem.NOT_SPECIFIED,
				c_manager
						.m_internalaudioformat()
						.getChannels(),
				AudioSystem.NOT_SPECIFIED,
				AudioSystem.NOT_SPECIFIED,
				false);
	}
	
	@Override
	public boolean is_compatible()
	{
		boolean bo_result = super.is_compatible();
		// The format is accepted only if the superclass agrees and the negotiated rate is 16000.
		bo_result &= im_rate == 16000;
		return bo_result;
	}
	
	@Override
	public int m_setquality(int imp_quality)
	{
		// The encoder is re-initialised with the imc_quality left by the superclass call, and the
		// superclass's return value is passed through.
		int iml_old = super.m_setquality(imp_quality);
		dsc_enc.init(imc_mode, imc_quality, 16000, 1);
		return iml_old;
	}
}
