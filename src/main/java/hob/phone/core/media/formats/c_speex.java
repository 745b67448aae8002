package hob.phone.core.media.formats;

import hob.phone.common.c_debug;
import hob.phone.common.utils.pu;
import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.pcmprocessors.c_converter;
import hob.phone.core.c_mediamanager;
import hob.phone.core.media.c_mediaexception;
import hob.phone.core.media.ci_audioplaybackchannel;
import hob.phone.core.media.ci_audiorecordingchannel;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.rtp.exception.c_rtpexception;
import hob.phone.core.sdp.c_sdpsession;

import java.io.StreamCorruptedException;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

/**
 * Speex payload format using the org.xiph.speex encoder and decoder. Subclasses supply the
 * encoder, decoder, rate, converters and m_setencoding.
 */
public abstract class c_speex extends ca_audiopayloadformat
{
	/**
	 * VBR and quality are static, so they are shared by all Speex instances. An instance rebuilds
	 * its own parameter list only when it is constructed or when m_setquality is called on it.
	 */
	static boolean boc_vbr = true;
	static int imc_quality = 10;
	protected SpeexEncoder dsc_enc;
	protected SpeexDecoder dsc_dec;

	protected int imc_mode = 0;

	/*
	 * used for postprocessing of packets before writing to playbackchannels
	 */
	protected c_converter ds_in_postprocessor;
	/*
	 * used for preprocessing of packets before writing to recordchannels
	 */
	protected c_converter ds_out_prepocessor;
	
	protected AudioFormat dsc_pcmequivalent;
	

	protected c_speex()
	{
    	str_encoding = c_mediamanager.SPEEX;
		ds_protocol = c_sdpsession.c_protocol.RTP_AVP;
    	m_setparams();
	}
	public abstract void m_setencoding();
	/**
	 * @param bop_vbr
	 * @return original vbr settings
	 */
	public boolean m_setvbr (boolean bop_vbr)
	{
		// Requires dsc_enc to have been set by the subclass. The parameter list is not rebuilt
		// here.
		boolean bol_old = boc_vbr;
		boc_vbr = bop_vbr;
		dsc_enc.getEncoder().setVbr (boc_vbr);
		m_setencoding();
		return bol_old;
	}
	public int m_setquality (int imp_quality)
	{
		int iml_old = imc_quality;
		// Clamps to the range 0 to 10. For example, 15 becomes 10 and -3 becomes 0.
		if (imp_quality <= 0)
		{
			imc_quality = 0;
		}
		else if (imp_quality >= 10)
		{
			imc_quality = 10;
		}
		else
		{
			imc_quality = imp_quality;
		}
		m_setparams();
		m_setencoding();
		return iml_old;
	}
    private void m_setparams()
    {
    	if (null == dsc_parameterlist)
    	{
    		dsc_parameterlist = new ArrayList<byte[]>();
    	}
    	dsc_parameterlist.clear();
    	// For example, quality 10 gives "mode=10,any".
    	dsc_parameterlist.add (("mode="+imc_quality+",any").getBytes());
    	if (boc_vbr)
    	{
    		//"vbr=on"
    		dsc_parameterlist.add (byrc_vbron);
    	}
    }
	protected final byte[] byrc_vbron = new byte[]{(byte)'v',
													(byte)'b',
													(byte)'r',
													(byte)'=',
													(byte)'o',
													(byte)'n',
													};


	@Override
    public boolean is_compatible()
    {
    	boolean bo_result;
    	bo_result = pu.m_compare (str_encoding, c_mediamanager.SPEEX)
    		&& (ds_protocol == c_sdpsession.c_protocol.RTP_AVP 
    			|| ds_protocol == c_sdpsession.c_protocol.RTP_SAVP);
    	return bo_result;
    }
    
    /**Reads the next recorded packet and encodes it into an rtp packet.
     * Returns null when no more data can be gathered.
     * 
     * @param ds_key
     * @param im_packet_time
     * @return
	 * @throws InterruptedException 
     * @throws c_mediaexception 
     */
	@Override
    public c_rtppacket read (Object ds_key, 
    						final int im_packet_time) 
	throws InterruptedException, c_mediaexception
	{
		c_rtppacket ds_rtp_packet;
		//we need to encode the audio here
		ci_audiorecordingchannel ds_channel;
		ds_channel = c_mediamanager.get_recording_channel_audio (ds_key);
		if (ds_channel == null)
		{
			throw new RuntimeException ("No media channel for media type "+ds_media);
		}
		/*
		 * returns null when no more data can be gathered
		 */
		final c_packet ds_packet = ds_channel.get_packet();
		if (ds_packet == null)
		{
			//sending completed
			return null;
		}
		
		//convert sample to encoders samplerate and mode
		ds_out_prepocessor.process (ds_packet);
		
		//encodes the audio packet
		final byte[] byr_converted_unchecked = encode (ds_packet.get_int());
		
		ds_rtp_packet = new c_rtppacket (byr_converted_unchecked);
		
		//and put it on the line
		im_last_timestamp+= (im_rate*im_packet_time)/1000.0;
		ds_rtp_packet.set_timestamp (im_last_timestamp);
		ds_rtp_packet.set_payload_type (imc_id);

		return ds_rtp_packet;
	}
	private byte[] encode (int[] im_samples)
	{
        float[] flr_data = m_getfloat (im_samples);
        // The sample count passed here is the length of the int array.
        dsc_enc.processData (flr_data, im_samples.length);
        int iml_size = dsc_enc.getProcessedDataByteSize();
        byte[] byr_encoded = new byte[iml_size];
        int iml_ret = dsc_enc.getProcessedData (byr_encoded, 0);
        // A size mismatch is only logged. The full buffer of iml_size bytes is still returned.
        if (iml_ret != iml_size)
        {
        	c_debug.m_writetolog (900, "Speex encoder processed "+iml_size+"bytes, but read "+iml_ret);
        }
        return byr_encoded;
	}
    private static float[] m_getfloat (int[] imp_data)
    {
        float[] flr_data = new float[imp_data.length];

        for (int i = 0; i < imp_data.length; i++)
        {
            // Each value is cast unchanged, with no scaling.
            flr_data[i] = (float)imp_data[i];
        }
        return flr_data;
    }

	/**Throws c_rtpexception if packet couldn't be written to a speaker
	 * 
	 * @param ds_packet
	 * @param ds_key
	 * @throws c_rtpexception
	 */
	@Override
	public void write (c_rtppacket ds_packet, Object ds_key)
			throws c_rtpexception
	{
		// A null key or packet is ignored without any error.
		if (ds_key == null || ds_packet == null)
		{
			return;
		}
		// Any failure while decoding, converting or writing is rethrown wrapped in c_rtpexception.
		try
		{
			ci_audioplaybackchannel ds_channel;
			ds_channel = c_mediamanager.get_playback_channel_audio (ds_key);
			//no media channel found or not initialized yet
			if (ds_channel == null)
			{
				return;
			}
			//and interprete it
			final byte[] byr_payload = ds_packet.get_payload();
			
			byte by_converted[] = decode (byr_payload);
			
			
			//then write the samples "raw" to the media channel
			//TODO: adjust for packet jitter!!!
			final c_packet ds_audio_packet = new c_packet (by_converted, 0, 
					by_converted.length, "tag", ds_packet.get_sequence_number());
			//do the postprocessing for converting samplerates and modes
			ds_in_postprocessor.process (ds_audio_packet);
			
			//write the samples to the buffer
			ds_channel.write (ds_audio_packet);
			
		}
		catch (Exception e)
		{
			throw new c_rtpexception (e);
		}
	}
	private byte[] decode (byte[] byrp_payload)
	{
		byte[] byr_data = null;
        try
		{
			// On StreamCorruptedException null is returned. In write that fails on
			// by_converted.length, and the failure surfaces as c_rtpexception.
			dsc_dec.processData (byrp_payload, 0, byrp_payload.length);
	        int iml_size = dsc_dec.getProcessedDataByteSize();
	        byr_data = new byte[iml_size];
	        
	        int iml_ret = dsc_dec.getProcessedData (byr_data, 0);
	        if (iml_ret != iml_size)
	        {
	        	c_debug.m_writetolog (900, "Speex decoder processed "+iml_size+"bytes, but read "+iml_ret);
	        }
		} catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		return byr_data;
	}

}
