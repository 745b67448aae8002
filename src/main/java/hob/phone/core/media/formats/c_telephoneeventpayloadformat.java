/*
 * Turns key characters into RTP telephone-event packets (payload type 101, 8000 Hz) and turns
 * received events back into two-tone audio for playback. read works as a counter-driven sequence:
 * for each event it returns eight packets over eight calls, then null on the ninth, which resets
 * the counter for the next event. write arms a flag on a marker packet and plays the tones once,
 * on the first end-flagged packet after that. To play the tones, it builds two sine parameter
 * sets, generates sample blocks, converts each to the internal format with ds_converter and writes
 * it to the key's playback channel.
 */
package hob.phone.core.media.formats;

import hob.phone.common.utils.pu;
import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.pcmprocessors.c_converter;
import hob.phone.core.audio.signalgenerator.c_signalgenerator;
import hob.phone.core.audio.signalgenerator.c_signalparameterset;
import hob.phone.core.c_mediamanager;
import hob.phone.core.media.ci_audioplaybackchannel;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.rtp.exception.c_rtpexception;
import hob.phone.core.sdp.c_sdpsession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.sampled.AudioFormat;

public final class c_telephoneeventpayloadformat extends ca_audiopayloadformat
{
	/**
	 * Set by a marker packet and cleared once the tones play. This keeps the repeated end packets
	 * of one event from playing the tones again.
	 */
	private boolean bo_event_active;
	
	/**
	 * Indexed by event code 0 to 15, these two tables give the pair of sine frequencies in Hz
	 * played for that event; for example, code 1 gives 697 and 1209.
	 */
	private final int[] imr_frequency_1 =
			{941, 697, 697, 697, 770, 770, 770, 852, 852, 852, 941, 941, 697, 770, 852, 941};
	private final int[] imr_frequency_2 =
			{1336, 1209, 1336, 1477, 1209, 1336, 1477, 1209, 1336, 1477, 1209, 1477, 1633, 1633,
					1633, 1633};
	
	/**
	 * Maps 0-9 to codes 0-9, '*' to 10, '#' to 11 and A-D to 12-15, which matches the "0-15" range
	 * advertised in the constructor. Only upper-case letters are mapped.
	 */
	private static final Map<Character, Integer> ds_event_map = new TreeMap<Character, Integer>();
	
	/*
		Counts the packets sent for the current event: five progress packets, then three end packets.
	 */
	private int im_count = 0;
	
	static
	{
		ds_event_map.put('0', 0);
		ds_event_map.put('1', 1);
		ds_event_map.put('2', 2);
		ds_event_map.put('3', 3);
		ds_event_map.put('4', 4);
		ds_event_map.put('5', 5);
		ds_event_map.put('6', 6);
		ds_event_map.put('7', 7);
		ds_event_map.put('8', 8);
		ds_event_map.put('9', 9);
		
		ds_event_map.put('*', 10);
		ds_event_map.put('#', 11);
		
		ds_event_map.put('A', 12);
		ds_event_map.put('B', 13);
		ds_event_map.put('C', 14);
		ds_event_map.put('D', 15);
	}
	
	private final c_converter ds_converter;
	
	public c_telephoneeventpayloadformat()
	{
		imc_id = 101;
		str_encoding = c_mediamanager.TELEPHONE_EVENT;
		ds_protocol = c_sdpsession.c_protocol.RTP_AVP;
		// is_compatible accepts this single byte, since 0x31 equals the 49 it compares against.
		byr_encoding_parameters = new byte[] {0x31};
		dsc_parameterlist = new ArrayList<byte[]>();
		im_rate = 8000;
		dsc_parameterlist.add("0-15".getBytes());
		ds_format = new AudioFormat(8000, 16, 1, true, false);
		// Converts generated 8000 Hz, 16-bit, mono, little-endian samples into the internal format
		// before playback.
		ds_converter = new c_converter(ds_format, c_manager.m_internalaudioformat());
	}
	
	@Override
	protected AudioFormat get_interfaceformat()
	{
		return ds_format;
	}
	
	@Override
	public boolean is_compatible()
	{
		// The encoding must match, the protocol must be RTP/AVP or RTP/SAVP, and the rate must
		// equal 8000. Encoding parameters may be absent, empty or start with byte 49.
		boolean bo_result = pu.m_compare(str_encoding, c_mediamanager.TELEPHONE_EVENT) &&
				(ds_protocol == c_sdpsession.c_protocol.RTP_AVP || ds_protocol == c_sdpsession.c_protocol.RTP_SAVP) &&
				im_rate == ds_format.getSampleRate() &&
				(byr_encoding_parameters == null || byr_encoding_parameters.length == 0 || byr_encoding_parameters[0] == 49);
		return bo_result;
	}
	
	@Override
	public c_rtppacket read(Object ds_key, int im_packet_time)
	{
		// Character is final, so this exact-class test accepts any Character key and rejects every
		// other type.
		if (ds_key == null || ds_key.getClass() != Character.class)
		{
			return null;
		}
		
		Integer ds_char_int = ds_event_map.get(ds_key);
		if (ds_char_int == null)
		{
			return null;
		}
		
		// The counter is per instance, not per key, so interleaving reads for two keys would share
		// one sequence.
		if (im_count < 5)
		{
			im_count++;
			// event, volume, duration so far
			byte[] byr_data = new byte[] {(byte) ds_char_int.intValue(), 0xa,
					(byte) ((160 * im_count) >> 8),
					(byte) ((160 * im_count) & 0xff)
			};
			c_rtppacket ds_packet = new c_rtppacket(byr_data);
			ds_packet.set_payload_type(imc_id);
			if (im_count == 1)
			{
				ds_packet.set_marker(true);
				// The timestamp advances by rate times packet time, for example 8000 * 20 / 1000 =
				// 160 for a 20 ms packet.
				im_last_timestamp += ds_format.getSampleRate() * im_packet_time / 1000.;
			}
			else
			{
				im_last_timestamp = 0;
			}
			ds_packet.set_timestamp(im_last_timestamp);
			return ds_packet;
		}
		else if (im_count < 8)
		{
			im_count++;
			im_last_timestamp = 0;
			// Byte 1 carries the 0x80 end flag that write tests. The duration bytes 0x03, 0x20
			// give 800, which write turns into 100 ms.
			byte[] byr_data = new byte[] {(byte) ds_char_int.intValue(), (byte) 0x90,
					0x3,
					0x20
			};
			c_rtppacket ds_packet = new c_rtppacket(byr_data);
			ds_packet.set_payload_type(imc_id);
			ds_packet.set_timestamp(im_last_timestamp);
			return ds_packet;
		}
		else
		{
			// The ninth call returns null and clears the state, so the next read starts a new
			// event with a marker packet.
			im_count = 0;
			im_last_timestamp = 0;
			return null;
		}
	}
	
	@Override
	public void write(c_rtppacket ds_packet, Object ds_key)
			throws c_rtpexception
	{
		if (ds_packet.has_marker())
		{
			bo_event_active = true;
		}
		
		byte[] byrl_payload = ds_packet.get_payload();
		// The byte is sign-extended, so a code above 127 becomes negative and fails the range
		// check below.
		int im_event = (int) byrl_payload[0];
		
		// play the tones once the end packet of an active event arrives
		if ((byrl_payload[1] & 0x80) == 0x80 &&
				im_event >= 0 && im_event < imr_frequency_1.length &&
				bo_event_active)
		{
			bo_event_active = false;
			
			// The duration is rebuilt big-endian and converted to ms at 8000 Hz: 800 gives 100 ms.
			// Anything over 8000 is capped at 1000 ms.
			int fd_duration = (byrl_payload[3] & 0xff) |
					((byrl_payload[2] & 0xff) << 8);
			
			List<c_signalparameterset> ds_signal_parameters =
					new ArrayList<c_signalparameterset>(2);
			
			c_signalparameterset ds_parameter_set = new c_signalparameterset();
			ds_parameter_set.fd_amplitude = 30;
			ds_parameter_set.fd_frequency = imr_frequency_1[im_event];
			ds_parameter_set.fd_length =
					((double) fd_duration) / ds_format.getSampleRate() * 1000;
			if (ds_parameter_set.fd_length > 1000)
			{
				ds_parameter_set.fd_length = 1000;
			}
			ds_parameter_set.ds_waveform = c_signalgenerator.c_waveform.SINE;
			ds_parameter_set.fd_samplerate = ds_format.getSampleRate();
			ds_signal_parameters.add(ds_parameter_set);
			
			ds_parameter_set = new c_signalparameterset();
			ds_parameter_set.fd_amplitude = 30;
			ds_parameter_set.fd_frequency = imr_frequency_2[im_event];
			ds_parameter_set.fd_length =
					((double) fd_duration) / ds_format.getSampleRate() * 1000;
			if (ds_parameter_set.fd_length > 1000)
			{
				ds_parameter_set.fd_length = 1000;
			}
			ds_parameter_set.fd_samplerate = ds_format.getSampleRate();
			ds_parameter_set.ds_waveform = c_signalgenerator.c_waveform.SINE;
			ds_signal_parameters.add(ds_parameter_set);
			// Each generated block is wrapped, converted to the internal format and written out.
			// The playback channel is looked up again per block, and the loop stops at the first
			// block with no channel.
			List<int[]> ds_data_list = c_signalgenerator.generate_packets(ds_signal_parameters);
			for (int[] imr_data : ds_data_list)
			{
				c_packet ds_audio_packet = new c_packet(
						imr_data,
						new String(c_mediamanager.TELEPHONE_EVENT),
						0);
				ds_converter.process(ds_audio_packet);
				ci_audioplaybackchannel ds_channel =
						c_mediamanager.get_playback_channel_audio(ds_key);
				if (ds_channel == null)
				{
					break;
				}
				byte[] byrl_data = ds_audio_packet.get_bytes();
				ds_channel.write(byrl_data, 0, byrl_data.length, 0);
			}
		}
	}
}
