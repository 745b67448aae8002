/*
 * Swaps the byte order of 16-bit samples when source and target endianness differ; otherwise the
 * packet passes through unchanged.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;

final class c_endianess implements ci_pcmprocessor
{
	private final ci_pcmprocessor ds_processor;

	private final static class c_endianess_processor implements ci_pcmprocessor
	{
		@Override
		public c_packet process(c_packet dsp_packet)
		{
			final byte[] byr_data = dsp_packet.get_bytes();
			// Swaps each adjacent byte pair, e.g. [1, 2, 3, 4] becomes [2, 1, 4, 3]. With an odd
			// length, the last byte stays put.
			for (int im_i = 0, im_j = 1, im_length = (byr_data.length - 1); im_i < im_length; im_i += 2, im_j += 2)
			{
				byte by_temp = byr_data[im_i];
				byr_data[im_i] = byr_data[im_j];
				byr_data[im_j] = by_temp;
			}
			final int[] imrl_packet = dsp_packet.get_int();
			// Hands the packet's int array and the swapped bytes to c_packet.convert, over the
			// full length of each.
			c_packet.convert(imrl_packet, imrl_packet.length, byr_data, 0, byr_data.length);
			return dsp_packet;
		}
	}

	c_endianess(boolean bop_source, boolean bop_target)
	{
		if (bop_source != bop_target)
		{
			ds_processor = new c_endianess_processor();
		}
		else
		{
			ds_processor = new c_passby();
		}
	}

	@Override
	public c_packet process(c_packet dsp_packet)
	{
		return ds_processor.process(dsp_packet);
	}
}
