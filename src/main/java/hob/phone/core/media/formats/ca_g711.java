package hob.phone.core.media.formats;

import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.pcmprocessors.c_converter;
import hob.phone.core.c_mediamanager;
import hob.phone.core.media.c_mediaexception;
import hob.phone.core.media.ci_audioplaybackchannel;
import hob.phone.core.media.ci_audiorecordingchannel;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.rtp.exception.c_rtpexception;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Segment-based G.711 core. Subclasses fill the tables and the sign and bit handling. One byte is
 * one sample at 8000 Hz.
 */
abstract class ca_g711 extends ca_audiopayloadformat
{
	protected int[] imr_segment_base;
	protected int[] imr_interval_size;
	protected int[] imr_output_value_base;
	protected int[] imr_quantization_base;
	protected int im_normalization_factor;
	
	/**
	 * Holds encoded bytes between packets. Its size is two bytes per internal sample for one
	 * second, so 16000 bytes at 8000 Hz. Leftovers plus one captured packet must fit, or put
	 * throws.
	 */
	private final ByteBuffer ds_out_buffer = ByteBuffer.allocate(c_manager.m_internal_samplerate() << 1);
	private final c_converter ds_in_postprocessor;
	private final c_converter ds_out_prepocessor;
	
	protected final byte[] byrc_encparams = new byte[] {0x31};
	
	protected ca_g711()
	{
		// get_interfaceformat is abstract and is called before subclass constructors run, so
		// overrides must not rely on anything those constructors set.
		ds_in_postprocessor = new c_converter(
				get_interfaceformat(),
				c_manager.m_internalaudioformat());
		ds_out_prepocessor = new c_converter(
				c_manager.m_internalaudioformat(),
				get_interfaceformat());
		if (dsc_parameterlist == null)
		{
			dsc_parameterlist = new ArrayList<byte[]>();
		}
	}
	
	protected int[] decode(byte[] byrp_data)
	{
		int im_length = byrp_data.length;
		
		int[] imr_decoded = new int[im_length];
		
		int[] imrl_outputvaluebase = imr_output_value_base;
		int iml_normalizationfactor = im_normalization_factor;
		int[] imrl_quantizationbase = imr_quantization_base;
		
		for (int im_i = 0; im_i < im_length; im_i++)
		{
			// Bit 0x80 of the raw byte picks the sign below: set means a positive sample.
			int im_value = byrp_data[im_i];
			
			// transform to what should be get
			int im_raw_value = preprocess_decode(im_value);
			
			// get segment
			int im_segment = get_decode_segment(im_raw_value);
			
			// get value within segment
			int im_interval = im_raw_value - imrl_outputvaluebase[im_segment];
			
			// get output value within this interval
			imr_decoded[im_i] =
					((im_value & 0x80) != 0 ? iml_normalizationfactor : -iml_normalizationfactor) * (
							imrl_quantizationbase[im_segment] + im_interval * get_interval_size(im_segment));
		}
		return imr_decoded;
	}
	
	protected byte[] encode(int[] imrp_data)
	{
		byte[] byr_encoded = new byte[imrp_data.length];
		
		int iml_length = imrp_data.length;
		int iml_normalizationfactor = im_normalization_factor;
		int[] imrl_segmentbase = imr_segment_base;
		
		for (int im_i = 0; im_i < iml_length; im_i++)
		{
			// The value is scaled down by the normalisation factor first. Segment and interval use
			// its magnitude, and the sign is left to postprocess_encode.
			int im_value = imrp_data[im_i] / iml_normalizationfactor;
			
			// find segment for this value
			int im_segment = get_encode_segment(im_value);
			
			// find size of intervals in this segment
			int im_interval_size = get_interval_size(im_segment);
			
			// find in which interval falls this value
			int im_interval = ((Math.abs(im_value) - imrl_segmentbase[im_segment]) / im_interval_size);
			
			// transform to what should be put
			int im_output = postprocess_encode(
					im_value,
					im_segment,
					im_interval);
			
			// store
			byr_encoded[im_i] = (byte) im_output;
		}
		return byr_encoded;
	}
	
	protected int get_decode_segment(int imp_value)
	{
		// Searches from the top and never returns 0. Values below the base of segment 1 fall into
		// segment 1.
		for (int im_i = imr_output_value_base.length - 1; im_i > 0; im_i--)
		{
			if (imp_value >= imr_output_value_base[im_i])
			{
				return im_i;
			}
		}
		return 1;
	}
	
	protected int get_encode_segment(int imp_value)
	{
		int im_value = Math.abs(imp_value);
		
		// Anything at or above the top segment base stays in the top segment, whatever its size.
		if (im_value >= imr_segment_base[imr_segment_base.length - 1])
		{
			return imr_segment_base.length - 1;
		}
		
		for (int im_i = imr_segment_base.length - 1; im_i > 0; im_i--)
		{
			if (im_value >= imr_segment_base[im_i])
			{
				return im_i;
			}
		}
		return 1;
	}
	
	protected final int get_interval_size(int imp_segment)
	{
		return imr_interval_size[imp_segment];
	}
	
	protected abstract int preprocess_decode(int imp_value);
	
	protected abstract int postprocess_encode(
			int imp_value, int imp_segment, int imp_interval);
	
	@Override
	public c_rtppacket read(Object ds_key, int im_packet_time) throws c_mediaexception
	{
		// A missing channel is an error here, while write just drops the packet.
		ci_audiorecordingchannel ds_channel = c_mediamanager.get_recording_channel_audio(ds_key);
		if (ds_channel == null)
		{
			throw new RuntimeException("No media channel for media type " + ds_media);
		}
		
		// calculate once here: number of samples collected so far (assuming 8000 Hz) will be compared to this
		// since payload format is not dependent on internal sampling rate
		int im_needed_samples = (int) Math
				.ceil((im_packet_time * 8.));
		
		// loop until full packet
		do
		{
			// get a packet
			c_packet ds_packet = ds_channel.get_packet();
			// Bytes already buffered are kept and start the next packet.
			if (ds_packet == null)
			{
				// silently return
				return null;
			}
			
			// regular conversion to format
			ds_out_prepocessor.process(ds_packet);
			// encode int array to payload format packet data
			byte[] byr_converted_unchecked = encode(ds_packet.get_int());
			// add to temporary output packet
			ds_out_buffer.put(byr_converted_unchecked);
		}
		while (ds_out_buffer.position() < im_needed_samples);
		
		// copy array
		byte[] byr_converted = new byte[im_needed_samples];
		// Takes exactly one packet and keeps the surplus at the front for the next call. For 20 ms
		// that is ceil(20 * 8) = 160 bytes.
		ds_out_buffer.flip();
		ds_out_buffer.get(byr_converted);
		ds_out_buffer.compact();
		// put in packet
		c_rtppacket ds_rtp_packet = new c_rtppacket(byr_converted);
		// Advances by the samples per packet, for example 8000 * 20 / 1000 = 160.
		im_last_timestamp += ds_format.getSampleRate() * im_packet_time / 1000.;
		ds_rtp_packet.set_timestamp(im_last_timestamp);
		ds_rtp_packet.set_payload_type(imc_id);
		return ds_rtp_packet;
	}
	
	@Override
	public void write(c_rtppacket ds_packet, Object ds_key)
			throws c_rtpexception
	{
		// Any failure during decoding or playback is rethrown as c_rtpexception.
		try
		{
			// A missing key, packet or channel drops the packet without error.
			if (ds_key == null || ds_packet == null)
			{
				return;
			}
			
			ci_audioplaybackchannel ds_channel = c_mediamanager.get_playback_channel_audio(ds_key);
			
			if (ds_channel == null)
			{
				return;
			}
			
			byte[] byr_payload = ds_packet.get_payload();
			// convert to signed int
			int[] im_converted = decode(byr_payload);
			// wrap in packet
			c_packet ds_audio_packet = new c_packet(
					im_converted,
					"tag",
					ds_packet.get_sequence_number());
			// converts out of payload format
			ds_in_postprocessor.process(ds_audio_packet);
			// send the packet to play
			ds_channel.write(ds_audio_packet);
		}
		catch (Exception e)
		{
			throw new c_rtpexception(e);
		}
	}
}
