package hob.phone.core.audio;

import java.util.List;

public class c_mixer
{
	/**
	 * Mix multiple audio packets by summing their samples.
	 * @param ds_packets The list of packets to mix.
	 * @return The mixed samples. For a single packet its own data is returned.
	 *         The packets used for mixing are NOT deleted automatically.
	 */
	public static final int[] mix(List<c_packet> ds_packets)
	{
		if (ds_packets.size() == 1)
		{
			// Pass-by
			return ds_packets.get(0).get_int();
		}
		int[] imr_data = null;
		int im_i = 0;
		// An empty list yields an all-zero buffer. Sums are not clipped, and a packet longer than
		// the internal sample size throws.
		int[] imr_result = new int[c_manager.m_internal_samplesize()];
		for (int im_index = ds_packets.size(); im_index-- > 0;)
		{
			c_packet ds_packet = ds_packets.get(im_index);
			imr_data = ds_packet.get_int();
			for (im_i = imr_data.length; im_i-- > 0;)
			{
				imr_result[im_i] += imr_data[im_i] ;
			}					
		}
		return imr_result;
	}
}
