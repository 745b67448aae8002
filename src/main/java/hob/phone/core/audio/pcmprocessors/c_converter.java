/*
 * Chains processors that convert PCM between two AudioFormats with the same sample size, applying
 * each in turn to the same packet. Resampling goes first when lowering the rate and last
 * otherwise, so signedness, channel and byte-order steps always run at the lower of the two rates.
 * With equal rates the resampler is added last and passes the packet through.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;
import hob.phone.core.c_runtimeexception;

import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

public final class c_converter implements ci_pcmprocessor
{
	final List<ci_pcmprocessor> ds_processors;

	public c_converter(AudioFormat dsp_source, AudioFormat dsp_target)
	{
		super();

		if (dsp_source.getSampleSizeInBits() != dsp_target.getSampleSizeInBits())
		{
			throw new c_runtimeexception(String.format("Unsupported samplesize conversion: %d -> %d", dsp_source.getSampleSizeInBits(), dsp_target.getSampleSizeInBits()));
		}
		ds_processors = new LinkedList<ci_pcmprocessor>();

		if (dsp_source.getSampleRate() > dsp_target.getSampleRate())
		{
			ds_processors.add(new c_linear_resampler(dsp_source.getSampleRate(), dsp_target.getSampleRate()));
		}
		ds_processors.add(new c_signedness(dsp_source.getEncoding(), dsp_target.getEncoding()));
		ds_processors.add(new c_channels(dsp_source.getChannels(), dsp_target.getChannels()));
		ds_processors.add(new c_endianess(dsp_source.isBigEndian(), dsp_target.isBigEndian()));
		if (dsp_source.getSampleRate() <= dsp_target.getSampleRate())
		{
			ds_processors.add(new c_linear_resampler(dsp_source.getSampleRate(), dsp_target.getSampleRate()));
		}
	}

	@Override
	public c_packet process(c_packet dsp_packet)
	{
		for (final ci_pcmprocessor ds_proc : ds_processors)
		{
			// Return values are ignored, so each processor must change the packet it is given.
			ds_proc.process(dsp_packet);
		}
		return dsp_packet;
	}
}
