/*
 * Builds test signals. Each parameter set becomes a c_signalsource, and generate_packets adds
 * their samples index by index until every source has finished. The sum is then split into 20 ms
 * packets, sized from the first set's sample rate. m_getsinewave wraps one sine source and
 * flattens its packets into 16-bit bytes.
 */
package hob.phone.core.audio.signalgenerator;

import hob.phone.common.c_debug;

import java.util.ArrayList;
import java.util.List;

public final class c_signalgenerator {

	public enum c_waveform {
		SINE
		,UNKNOWN;
	};
	
	public
	static byte[] m_getsinewave(
			final int imp_freq
		, final int imp_amp
		, final int imp_len
		, final int imp_samplerate) {
		List<c_signalparameterset> ds_parameters = new ArrayList<c_signalparameterset>();
		c_signalparameterset ds_parameter = new c_signalparameterset();
		ds_parameter.ds_waveform = c_waveform.SINE;
		ds_parameter.fd_frequency = imp_freq;
		ds_parameter.fd_length = imp_len;
		ds_parameter.fd_amplitude = imp_amp;
		ds_parameter.fd_samplerate = imp_samplerate;
		ds_parameters.add(ds_parameter);
		List<int[]> ds_signal = c_signalgenerator.generate_packets(ds_parameters);
		// Every packet has the full packet length, so the byte count is packets × length × 2. For
		// example, 100 ms at 8000 Hz gives 800 samples, 5 packets of 160 and 1600 bytes. An empty
		// packet list makes get(0) throw.
		byte[] byrl_return = new byte[ds_signal.get(0).length*2*ds_signal.size()];
		int iml_offset = 0;
		for (int[] imrl_signal : ds_signal) {
			for (int imli=0; imli<imrl_signal.length; imli++) {
				// Low byte first (little-endian). The mask keeps the two's-complement bits of
				// negative samples.
				byrl_return[iml_offset+imli*2] = (byte)(imrl_signal[imli] & 0x00ff);
				byrl_return[iml_offset+imli*2+1] = (byte)((imrl_signal[imli] & 0xff00) >> 8);
			}
			iml_offset += imrl_signal.length*2;
		}
		return byrl_return;
	}
	
	public static List<int[]> generate_packets(final List<c_signalparameterset> ds_parameters) {
    List<c_signalsource> ds_sources = new ArrayList<c_signalsource>();

    // construct sources
    for (c_signalparameterset ds_set : ds_parameters) {
      ds_sources.add(new c_signalsource(ds_set));
    }
    
    // im_sample accumulates the sum of all sources at one index and is reset after each index is
    // stored.
    int im_sample_index = 0;
    List<Integer> ds_samples = new ArrayList<Integer>();
    int im_sample = 0;
    boolean bo_all_sources_closed = false;

    // Each pass produces one sample index. A source reports finished only after returning its last
    // sample, so the final pass, where all sources are finished, adds nothing.
    while (!bo_all_sources_closed) {
      bo_all_sources_closed = true;
      for (c_signalsource source : ds_sources) {
        if(source.is_finished()) continue;
        bo_all_sources_closed = false;
        im_sample += source.get_sample(im_sample_index);
      }
      if(!bo_all_sources_closed) {
        ds_samples.add(im_sample);
        im_sample = 0;
        im_sample_index++;
      }
    }
    
    // write out gained samples
    List<int[]> ds_packets = new ArrayList<int[]>();
    int[] imr_packet = null;
    // 20 ms of samples: 8000 Hz gives 160. A rate below 50 gives 0, and the modulo below then
    // throws ArithmeticException, which is logged before the list built so far is returned.
    int im_packetlength = (int)(0.02D*ds_parameters.get(0).fd_samplerate);
    
    int im_samples = ds_samples.size();
    try {
      for (int i=0; i<im_samples; i++) {
        int im_index = i % im_packetlength;
        if (im_index==0) {
          imr_packet = new int[im_packetlength];
          ds_packets.add(imr_packet);
        }
        // Slots after the last sample in the final packet keep their default zeros.
        imr_packet[im_index] = ds_samples.get(i);
      }
    } catch (ArithmeticException e) {
      c_debug.m_writetolog(900,
          "Error generating packets: packetlength: "+im_packetlength
          + " samples: "+im_samples
          + " rate: "+ds_parameters.get(0).fd_samplerate
          + " params: "+ds_parameters.get(0));
      e.printStackTrace();
    }
    return ds_packets;
  }
}
