/*
 * Resamples an int array by linear interpolation between adjacent input samples; equal rates
 * return the packet untouched.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;

final class c_linear_resampler implements ci_pcmprocessor
{
	final float fl_inrate;
	final float fl_outrate;

	c_linear_resampler(float flp_inrate, float flp_outrate)
	{
		fl_inrate = flp_inrate;
		fl_outrate = flp_outrate;
	}

	@Override
	public c_packet process(c_packet dsp_packet)
	{
		if (Float.compare(fl_inrate, fl_outrate) == 0)
		{
			return dsp_packet;
		}
		else
		{
			final int[] imr_data = dsp_packet.get_int();
			final int im_datalength = imr_data.length;
			// Output length is scaled and truncated: 160 samples from 8000 to 16000 Hz gives 320.
			final int im_length = (int) ((im_datalength * fl_outrate) / fl_inrate);
			final int[] imr_result = new int[im_length];
			imr_result[0] = imr_data[0];
			final float fll_outrate = fl_outrate;
			final float fll_inrate = fl_inrate;
			for (int im_i = 1; im_i < im_length; im_i++)
			{
				// Output index i maps to input position i*in/out. With i=3 and 8000→16000, the
				// position is 1.5, so the result is d[1] + (d[2]-d[1])*0.5.
				final float fl_outpos_time = (im_i / fll_outrate);
				final double fd_inpos_index = fl_outpos_time * fll_inrate;
				final int im_inpos_index = (int) Math.floor(fd_inpos_index);
				if ((im_inpos_index == fd_inpos_index))
				{
					imr_result[im_i] = imr_data[im_inpos_index];
				}
				else
				{
					if (im_inpos_index < (im_datalength - 1))
					{
						// The factor in*(t - idx/in) is the fractional part of the input position.
						imr_result[im_i] = imr_data[im_inpos_index] + (int) (((imr_data[im_inpos_index + 1] - imr_data[im_inpos_index]) * fll_inrate * (fl_outpos_time - (1f / fll_inrate) * im_inpos_index)));
					}
					else
					{
						// Past the last input pair, extrapolates with the slope of the final two
						// samples.
						imr_result[im_i] = imr_data[im_inpos_index] + (int) (((imr_data[im_inpos_index] - imr_data[im_inpos_index - 1]) * fll_inrate * (fl_outpos_time - (1f / fll_inrate) * im_inpos_index)));
					}
				}
			}
			dsp_packet.set_int(imr_result);
			return dsp_packet;
		}
	}

}
