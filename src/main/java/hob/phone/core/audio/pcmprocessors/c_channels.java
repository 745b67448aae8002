/*
 * Converts int sample arrays between mono and stereo, choosing one strategy in the constructor.
 * Equal channel counts pass through unchanged, and any count other than 1 or 2 throws.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;
import hob.phone.core.c_runtimeexception;

final class c_channels implements ci_pcmprocessor
{
	private final ci_pcmprocessor ds_processor;

	private final static class c_mono_to_stereo implements ci_pcmprocessor
	{
		@Override
		public c_packet process(c_packet dsp_packet)
		{
			final int[] imr_source = dsp_packet.get_int();
			final int im_length = imr_source.length;
			// Each sample is written twice, so [a, b] becomes [a, a, b, b].
			final int[] imr_target = new int[im_length << 1];
			for (int im_i = 0, im_j = 0; im_i < im_length;)
			{
				final int im_value = imr_source[im_i++];
				imr_target[im_j++] = im_value;
				imr_target[im_j++] = im_value;
			}
			dsp_packet.set_int(imr_target);
			return dsp_packet;
		}
	}

	private final static class c_stereo_to_mono implements ci_pcmprocessor
	{
		@Override
		public c_packet process(c_packet dsp_packet)
		{
			final int[] imr_source = dsp_packet.get_int();
			// Input is read as interleaved left/right pairs, and the output holds one value per
			// pair.
			final int[] imr_target = new int[imr_source.length >> 1];
			for (int im_i = 0, im_j = 0; im_i < imr_source.length;)
			{
				final int im_left = imr_source[im_i++];
				final int im_right = imr_source[im_i++];
				// Pairs are summed, not averaged: [3, 5, -2, 4] gives [8, 2]. The sum can exceed
				// the 16-bit range, and no clamping is done here.
				imr_target[im_j++] = im_left + im_right;
			}
			dsp_packet.set_int(imr_target);
			return dsp_packet;
		}
	}

	c_channels(int imp_source, int imp_target)
	{
		if ((imp_source == 1 || imp_source == 2) && (imp_target == 1 || imp_target == 2))
		{
			if ((imp_source == 2) && (imp_target == 1))
			{
				ds_processor = new c_stereo_to_mono();
			}
			else if ((imp_source == 1) && (imp_target == 2))
			{
				ds_processor = new c_mono_to_stereo();
			}
			else
			{
				ds_processor = new c_passby();
			}
		}
		else
		{
			throw new c_runtimeexception(String.format("Unsupported channel conversion: %d -> %d", imp_source, imp_target));
		}
	}

	@Override
	public c_packet process(c_packet dsp_packet)
	{
		return ds_processor.process(dsp_packet);
	}
}
