package hob.phone.core.media.formats;

import hob.phone.common.c_debug;
import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.pcmprocessors.c_converter;
import hob.phone.core.media.ca_payloadformat;

import javax.sound.sampled.AudioFormat;

/**
 * Opus with an 8000 Hz codec rate and payload type 125. Audio is converted between the internal
 * format and 8 kHz 16-bit mono little-endian PCM.
 */
public final class c_opus_narrowband extends c_opus
{


	 /*
	 * used for mapping of javax.sound.sampled.AudioFormat.Encoding to types of PayloadFormat
	 */
	final protected static AudioFormat.Encoding dsc_encoding = c_opusencoding.OPUS;

	/** Basic property. @return the {@link AudioFormat.Encoding} of this format */
	public static AudioFormat.Encoding m_getencoding()
	{
		return dsc_encoding;
	}

	private c_opus_narrowband(boolean bo_init)
	{
		super (bo_init, 8000);
		imc_mode = 0;
		imc_id = 125;
		//initialize encoder with a samplerate that the framework can possibly provide to us
		ds_format = c_manager.get_format (imc_id);

		dsc_pcmequivalent = new AudioFormat (AudioFormat.Encoding.PCM_SIGNED, 8000f, 16, 1, 2,
				8000f, false);
		// The message is only logged when the internal rate is above 8000. The converters are
		// created either way.
		if (dsc_pcmequivalent.getSampleRate() < c_manager.m_internalaudioformat().getSampleRate())
		{
			c_debug.m_writetolog (800, "Internal sampling set to "+c_manager.m_internalaudioformat().getSampleRate());
		}
		ds_in_postprocessor = new c_converter (dsc_pcmequivalent, c_manager.m_internalaudioformat());
		ds_out_prepocessor = new c_converter (c_manager.m_internalaudioformat(), dsc_pcmequivalent);

	}
	/**
	 * simple factory method. Returns a new initialized instance.
	 */
	@Override
	public ca_payloadformat m_getinstance()
	{	
		// Passing true creates the native codec for the new instance.
		return new c_opus_narrowband (true);
	}

}
