/*
 * Removes DC offset in place. It keeps an exponential moving average of packet means, subtracts it
 * from every sample and clamps to the 16-bit range.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;

public final class c_meanfinder implements ci_pcmprocessor
{
	private float fl_mean = 0f;

	@Override
	public c_packet process(c_packet dsp_packet)
	{
		int im_sum = 0;
		final int[] imr_data = dsp_packet.get_int();
		for (int im_i = 0, im_length = imr_data.length; im_i < im_length; im_i++)
		{
			im_sum += imr_data[im_i];
		}
		// The new mean gets weight 0.1: from a mean of 0, a packet averaging 100 moves it to 10.
		fl_mean = (fl_mean * 0.9f) + (0.1f * im_sum / imr_data.length);

		for (int im_i = 0, im_length = imr_data.length; im_i < im_length; im_i++)
		{
			int im_value = (int) (imr_data[im_i] - fl_mean);
			if (im_value < -0x8000)
			{
				im_value = -0x8000;
			}
			else if (im_value > 0x7FFF)
			{
				im_value = 0x7FFF;
			}
			imr_data[im_i] = im_value;
		}
		return dsp_packet;
	}
}
