/*
 * Converts between internal PCM audio and GSM 06.10 RTP payloads. read pulls packets from the
 * recording channel for the key and converts them to the 8 kHz interface format. It collects the
 * samples in ds_out_buffer until enough whole 160-sample frames exist, encodes each frame to 33
 * bytes, and stamps the timestamp and payload type 3. write splits a received payload into 33-byte
 * frames, decodes them, converts the result to the internal format and hands it to the playback
 * channel. The coder, decoder and sample buffer are per-instance state kept between calls.
 */
package hob.phone.core.media.formats;

import hob.phone.common.utils.pu;
import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.pcmprocessors.c_converter;
import hob.phone.core.c_mediamanager;
import hob.phone.core.media.c_mediaexception;
import hob.phone.core.media.ci_audioplaybackchannel;
import hob.phone.core.media.ci_audiorecordingchannel;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.rtp.exception.c_rtpexception;
import hob.phone.core.sdp.c_sdpsession;

import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;

import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.lowlevel.gsm.GSMDecoder;

/**
 * GSM 06.10 full rate (RFC 3551, static payload type 3): 20 ms frames of 160 samples at 8000 Hz, 33 bytes each.
 * The coding is done by the Tritonus GSM coder.
 */
public final class c_gsm extends ca_audiopayloadformat
{
	private static final AudioFormat.Encoding dsc_encoding = new AudioFormat.Encoding("GSM0610");
	private static final int IMC_FRAME_SAMPLES = 160;
	private static final int IMC_FRAME_BYTES = 33;
	
	/**
	 * is_compatible accepts this parameter, or a missing or empty parameter list.
	 */
	private final byte[] byrc_encparams = new byte[] {0x31};
	/**
	 * Holds converted 8 kHz samples between read calls. Its capacity, in samples, is twice the
	 * internal sample rate.
	 */
	private final ShortBuffer ds_out_buffer = ShortBuffer.allocate(c_manager.m_internal_samplerate() << 1);
	private final c_converter ds_in_postprocessor;
	private final c_converter ds_out_prepocessor;
	private final Encoder ds_encoder = new Encoder();
	private final GSMDecoder ds_decoder = new GSMDecoder();
	
	public c_gsm()
	{
		//as defined by RFC3551
		imc_id = 3;
		str_encoding = c_mediamanager.GSM;
		ds_protocol = c_sdpsession.c_protocol.RTP_AVP;
		im_rate = 8000;
		byr_encoding_parameters = byrc_encparams;
		ds_format = c_manager.get_format(imc_id);
		dsc_parameterlist = new ArrayList<byte[]>();
		ds_in_postprocessor = new c_converter(
				get_interfaceformat(),
				c_manager.m_internalaudioformat());
		ds_out_prepocessor = new c_converter(
				c_manager.m_internalaudioformat(),
				get_interfaceformat());
	}
	
	public static AudioFormat.Encoding m_getencoding()
	{
		return dsc_encoding;
	}
	
	@Override
	protected AudioFormat get_interfaceformat()
	{
		// Signed 16-bit mono little-endian PCM at 8000 Hz; the two converters translate between
		// this format and the internal one.
		return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000f, 16, 1, 2,
				8000f, false);
	}
	
	@Override
	public boolean is_compatible()
	{
		boolean bo_result;
		// Matches only GSM at 8000 Hz over RTP/AVP or RTP/SAVP.
		bo_result = pu.m_compare(str_encoding, c_mediamanager.GSM)
			&& (ds_protocol == c_sdpsession.c_protocol.RTP_AVP
				|| ds_protocol == c_sdpsession.c_protocol.RTP_SAVP)
			&& im_rate == 8000 && (byr_encoding_parameters == null || byr_encoding_parameters.length == 0
					|| pu.m_compare(byr_encoding_parameters, byrc_encparams));
		return bo_result;
	}
	
	@Override
	public c_rtppacket read(Object ds_key, int im_packet_time) throws c_mediaexception
	{
		ci_audiorecordingchannel ds_channel = c_mediamanager.get_recording_channel_audio(ds_key);
		if (ds_channel == null)
		{
			throw new RuntimeException("No media channel for media type " + ds_media);
		}
		
		// whole 20 ms frames at 8000 Hz, independent of the internal sampling rate
		int im_frames = Math.max(1, im_packet_time / 20);
		// For example, a packet time of 60 gives 3 frames and 480 samples, while 10 gives 1 frame
		// and 160 samples.
		int im_needed_samples = im_frames * IMC_FRAME_SAMPLES;
		
		// loop until full packet
		do
		{
			// Samples converted before a null packet stay buffered and count toward the next read.
			c_packet ds_packet = ds_channel.get_packet();
			if (ds_packet == null)
			{
				// silently return
				return null;
			}
			
			// regular conversion to 8 kHz 16 bit
			ds_out_prepocessor.process(ds_packet);
			for (int im_sample : ds_packet.get_int())
			{
				// Clamps each sample into the short range before it is buffered.
				ds_out_buffer.put((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, im_sample)));
			}
		}
		while (ds_out_buffer.position() < im_needed_samples);
		
		// encode frame by frame
		byte[] byr_converted = new byte[im_frames * IMC_FRAME_BYTES];
		byte[] byr_frame = new byte[IMC_FRAME_BYTES];
		short[] isr_frame = new short[IMC_FRAME_SAMPLES];
		// Switches the buffer from filling to draining, starting at its first sample.
		ds_out_buffer.flip();
		for (int im_i = 0; im_i < im_frames; im_i++)
		{
			ds_out_buffer.get(isr_frame);
			ds_encoder.encode(isr_frame, byr_frame);
			System.arraycopy(byr_frame, 0, byr_converted, im_i * IMC_FRAME_BYTES, IMC_FRAME_BYTES);
		}
		// Moves unencoded samples to the front. If the loop buffered 200 samples and 160 were
		// encoded, 40 carry into the next packet.
		ds_out_buffer.compact();
		// put in packet
		c_rtppacket ds_rtp_packet = new c_rtppacket(byr_converted);
		// The timestamp advances by the sample count at the 8000 Hz clock, for example by 160 per
		// 20 ms frame.
		im_last_timestamp += im_needed_samples;
		ds_rtp_packet.set_timestamp(im_last_timestamp);
		ds_rtp_packet.set_payload_type(imc_id);
		return ds_rtp_packet;
	}
	
	@Override
	public void write(c_rtppacket ds_packet, Object ds_key)
			throws c_rtpexception
	{
		try
		{
			// Without a key or a packet, nothing is played.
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
			// Bytes beyond the last whole frame are ignored. A 70-byte payload gives 2 frames, and
			// its last 4 bytes are dropped.
			int im_frames = byr_payload.length / IMC_FRAME_BYTES;
			if (im_frames == 0)
			{
				return;
			}
			// decode each 33 byte frame to 160 little endian 16 bit samples
			byte[] byr_decoded = new byte[im_frames * IMC_FRAME_SAMPLES * 2];
			for (int im_i = 0; im_i < im_frames; im_i++)
			{
				// Frame i is read from byte i*33 and writes 320 bytes from byte i*320.
				ds_decoder.decode(byr_payload, im_i * IMC_FRAME_BYTES,
						byr_decoded, im_i * IMC_FRAME_SAMPLES * 2, false);
			}
			// wrap in packet
			c_packet ds_audio_packet = new c_packet(
					byr_decoded, 0, byr_decoded.length,
					"tag",
					ds_packet.get_sequence_number());
			// converts out of payload format
			ds_in_postprocessor.process(ds_audio_packet);
			// send the packet to play
			ds_channel.write(ds_audio_packet);
		}
		catch (Exception e)
		{
			// Any failure in decoding, conversion or playback is wrapped and rethrown as
			// c_rtpexception.
			throw new c_rtpexception(e);
		}
	}
}
