package hob.phone.core.media.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.c_packet;
import hob.phone.core.c_mediamanager;
import hob.phone.core.media.ci_audioplaybackchannel;
import hob.phone.core.media.ci_audiorecordingchannel;
import hob.phone.core.rtp.c_rtppacket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Audio frames through a payload format and back, driven the way c_rtpsession does it:
 * format.read(key, ptime) on the sending side, the RTP bytes, format.write(packet, key) on the receiving side.
 * The channels behind the key stand in for the microphone (a 440 Hz tone) and the speaker.
 */
class c_audiopayloadformat_test
{
	private static final int IMC_FRAMES = 25;		// 0.5 s of 20 ms packets
	private static final int IMC_WARMUP = 5;		// frames left out of the comparison (codec start-up)
	
	static Stream<Arguments> narrowband()
	{
		// The arguments are name, format factory, RTP payload type and timestamp step per 20 ms:
		// 160 at an 8 kHz clock, 320 at 16 kHz.
		return Stream.of(
				Arguments.of("PCMU", (Supplier<ca_audiopayloadformat>) c_pcmu::new, 0, 160),
				Arguments.of("GSM", (Supplier<ca_audiopayloadformat>) c_gsm::new, 3, 160),
				Arguments.of("Speex NB", (Supplier<ca_audiopayloadformat>) c_speex_narrowband::new, 97, 160));
	}
	
	static Stream<Arguments> all()
	{
		return Stream.concat(narrowband(), Stream.of(
				Arguments.of("Speex WB", (Supplier<ca_audiopayloadformat>) c_speex_wideband::new, 100, 320)));
	}
	
	// a 20 ms frame of a 440 Hz tone is sent and comes back as the same tone
	@ParameterizedTest(name = "{0}")
	@MethodSource("narrowband")
	void tone_comes_back_through_the_format(String strp_name, Supplier<ca_audiopayloadformat> dsp_new,
			int imp_pt, int imp_step) throws Exception
	{
		// No list is passed, so the wire bytes are not kept.
		c_tonechannel ds_channel = m_roundtrip(dsp_new.get(), null);
		
		int[] imrl_in = ds_channel.m_sent();
		int[] imrl_out = ds_channel.m_played();
		// m_bestcorrelation reads the input at the output's indexes, so both arrays must have the
		// same length.
		assertEquals(imrl_in.length, imrl_out.length, "all frames played");
		int iml_from = IMC_WARMUP * c_manager.m_internal_samplesize();
		// This is the RMS ratio of output to input; the range 0.6 to 1.4 allows for the codec's
		// change of level.
		double fdl_ratio = Math.sqrt(m_energy(imrl_out, iml_from) / m_energy(imrl_in, iml_from));
		assertTrue(fdl_ratio > 0.6 && fdl_ratio < 1.4, strp_name + " level ratio " + fdl_ratio);
		// The best of all delays up to 40 ms is taken, because a codec delays its output.
		double fdl_corr = m_bestcorrelation(imrl_in, imrl_out, iml_from);
		assertTrue(fdl_corr > 0.9, strp_name + " correlation " + fdl_corr);
	}
	
	// the RTP timestamp steps by the codec clock per 20 ms frame (not by the internal rate),
	// and the packet carries the format's payload type
	@ParameterizedTest(name = "{0}")
	@MethodSource("all")
	void timestamp_steps_by_the_codec_clock(String strp_name, Supplier<ca_audiopayloadformat> dsp_new,
			int imp_pt, int imp_step) throws Exception
	{
		List<byte[]> dsl_wire = new ArrayList<byte[]>();
		m_roundtrip(dsp_new.get(), dsl_wire);
		
		// Steps are measured between neighbouring packets, so the checks start at the second
		// packet; the first packet's payload type is never checked.
		for (int im_i = 1; im_i < dsl_wire.size(); im_i++)
		{
			assertEquals(imp_step, m_timestamp(dsl_wire.get(im_i)) - m_timestamp(dsl_wire.get(im_i - 1)),
					strp_name + " timestamp step");
			// The marker bit is masked off the second header byte.
			assertEquals(imp_pt, dsl_wire.get(im_i)[1] & 0x7f, strp_name + " payload type");
		}
	}
	
	// GSM 06.10 as RFC 3551 packs it: 33 bytes per 20 ms, each frame starting with the 0xD signature
	@ParameterizedTest(name = "ptime {0} ms")
	@ValueSource(ints = {20, 40})
	void gsm_frames_are_rfc3551(int imp_ptime) throws Exception
	{
		Object ds_key = new Object();
		c_tonechannel ds_channel = new c_tonechannel();
		m_register(ds_key, ds_channel);
		try
		{
			c_rtppacket ds_packet = new c_gsm().read(ds_key, imp_ptime);
			byte[] byrl_payload = ds_packet.get_payload();
			// One 33-byte frame per 20 ms: 33 bytes at 20 ms, 66 at 40 ms.
			assertEquals(33 * imp_ptime / 20, byrl_payload.length);
			for (int im_i = 0; im_i < byrl_payload.length; im_i += 33)
			{
				assertEquals(0xD0, byrl_payload[im_i] & 0xF0);
			}
			// The first packet's timestamp equals one ptime at 8 kHz: 160 for 20 ms, 320 for 40
			// ms.
			assertEquals(8000 * imp_ptime / 1000, ds_packet.get_timestamp());
		}
		finally
		{
			m_unregister(ds_key);
		}
	}
	
	/**
	 * Sends IMC_FRAMES packets of 20 ms through dsp_format and writes each received packet back into it.
	 */
	private static c_tonechannel m_roundtrip(ca_audiopayloadformat dsp_format, List<byte[]> dsp_wire) throws Exception
	{
		// A fresh key for each run keeps one run's entries apart from another's in the shared
		// maps.
		Object ds_key = new Object();
		c_tonechannel ds_channel = new c_tonechannel();
		m_register(ds_key, ds_channel);
		try
		{
			for (int im_i = 0; im_i < IMC_FRAMES; im_i++)
			{
				c_rtppacket ds_sent = dsp_format.read(ds_key, 20);
				// Only the first get_length bytes are kept, and the receiving packet is built over
				// this copy, as it would be over received bytes.
				byte[] byrl_wire = Arrays.copyOf(ds_sent.get_bytes(), ds_sent.get_length());
				if (dsp_wire != null)
				{
					dsp_wire.add(byrl_wire);
				}
				dsp_format.write(new c_rtppacket(byrl_wire, byrl_wire.length, 0), ds_key);
			}
		}
		finally
		{
			// The maps are static; the finally block keeps this channel out of later tests even
			// when a frame fails.
			m_unregister(ds_key);
		}
		return ds_channel;
	}
	
	private static long m_timestamp(byte[] byrp_rtp)
	{
		// The big-endian 32-bit timestamp sits at bytes 4..7; the top byte is widened to long, so
		// values from 2^31 up stay positive.
		return ((byrp_rtp[4] & 0xffL) << 24) | ((byrp_rtp[5] & 0xff) << 16) | ((byrp_rtp[6] & 0xff) << 8) | (byrp_rtp[7] & 0xff);
	}
	
	private static double m_energy(int[] imrp_data, int imp_from)
	{
		double fdl_sum = 0;
		for (int im_i = imp_from; im_i < imrp_data.length; im_i++)
		{
			// The product is formed in double, so large samples cannot overflow int.
			fdl_sum += (double) imrp_data[im_i] * imrp_data[im_i];
		}
		return fdl_sum;
	}
	
	/** normalised cross-correlation, at the best delay of the output up to 40 ms */
	private static double m_bestcorrelation(int[] imrp_in, int[] imrp_out, int imp_from)
	{
		// A 25th of the sample rate is 40 ms, e.g. 320 samples at 8 kHz.
		int iml_maxlag = c_manager.m_internal_samplerate() / 25;
		double fdl_best = -1;
		for (int im_lag = 0; im_lag <= iml_maxlag; im_lag++)
		{
			double fdl_xy = 0, fdl_xx = 0, fdl_yy = 0;
			// Only the samples that overlap at this delay are summed.
			for (int im_i = imp_from; im_i + im_lag < imrp_out.length; im_i++)
			{
				double fdl_x = imrp_in[im_i];
				double fdl_y = imrp_out[im_i + im_lag];
				fdl_xy += fdl_x * fdl_y;
				fdl_xx += fdl_x * fdl_x;
				fdl_yy += fdl_y * fdl_y;
			}
			// The 1e-9 keeps the division defined when both sides are silent, giving 0 instead of
			// NaN.
			fdl_best = Math.max(fdl_best, fdl_xy / Math.sqrt(fdl_xx * fdl_yy + 1e-9));
		}
		return fdl_best;
	}
	
	@SuppressWarnings("unchecked")
	private static Map<Object, Object> m_map(String strp_name) throws Exception
	{
		// The private static maps are looked up by field name; renaming them in c_mediamanager
		// breaks this only at run time.
		Field ds_field = c_mediamanager.class.getDeclaredField(strp_name);
		ds_field.setAccessible(true);
		return (Map<Object, Object>) ds_field.get(null);
	}
	
	/** the maps c_mediamanager.open_*_channel_audio fill; there are no audio devices here */
	private static void m_register(Object dsp_key, c_tonechannel dsp_channel) throws Exception
	{
		// The same object takes both roles, so what the format writes back lands beside what it
		// read.
		m_map("ds_recording_map_audio").put(dsp_key, dsp_channel);
		m_map("ds_playback_map_audio").put(dsp_key, dsp_channel);
	}
	
	private static void m_unregister(Object dsp_key) throws Exception
	{
		m_map("ds_recording_map_audio").remove(dsp_key);
		m_map("ds_playback_map_audio").remove(dsp_key);
	}
	
	/**
	 * Microphone and speaker of one call: gives 20 ms packets of a 440 Hz tone at the internal rate,
	 * keeps what is played.
	 */
	private static final class c_tonechannel implements ci_audiorecordingchannel, ci_audioplaybackchannel
	{
		private final List<int[]> dsc_sent = new ArrayList<int[]>();
		private final List<int[]> dsc_played = new ArrayList<int[]>();
		private int im_position;
		
		@Override
		public c_packet get_packet()
		{
			int[] imrl_data = new int[c_manager.m_internal_samplesize()];
			for (int im_i = 0; im_i < imrl_data.length; im_i++, im_position++)
			{
				// Amplitude 8000; im_position runs on across frames, so the tone has no phase jump
				// between packets.
				imrl_data[im_i] = (int) Math.round(8000 * Math.sin(2 * Math.PI * 440 * im_position / c_manager.m_internal_samplerate()));
			}
			// The copy keeps the sent samples even if the array handed on is changed later.
			dsc_sent.add(imrl_data.clone());
			return new c_packet(imrl_data, "tone", 0);
		}
		
		@Override
		public void write(c_packet dsp_packet)
		{
			dsc_played.add(dsp_packet.get_int().clone());
		}
		
		@Override
		public void write(byte[] byrp_audioframe, int imp_offset, int imp_length, int im_timestamp)
		{
			// The timestamp is not used.
			dsc_played.add(c_packet.convert(null, 0, byrp_audioframe, imp_offset, imp_length));
		}
		
		int[] m_sent()
		{
			return m_join(dsc_sent);
		}
		
		int[] m_played()
		{
			return m_join(dsc_played);
		}
		
		private static int[] m_join(List<int[]> dsp_parts)
		{
			return dsp_parts.stream().flatMapToInt(Arrays::stream).toArray();
		}
		
		@Override
		public boolean open()
		{
			return true;
		}
		
		@Override
		public void close()
		{
		}
		
		@Override
		public void start()
		{
		}
	}
}
