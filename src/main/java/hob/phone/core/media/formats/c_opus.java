package hob.phone.core.media.formats;

import hob.phone.common.c_debug;
import hob.phone.common.utils.c_request;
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

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;

/**
 * Opus payload format. Encoding and decoding run in native code through the handle returned by
 * n_init. Subclasses set the payload type, the PCM format and the two converters.
 */
public class c_opus extends ca_audiopayloadformat
{
	private static boolean BO_DEBUG = false;
	private FileOutputStream dsl_encin;
	private FileOutputStream dsl_encout;
	private FileOutputStream dsl_decin;
	private FileOutputStream dsl_decout;

	

	private boolean boc_initialised;
	
	/*
	 * used for postprocessing of packets before writing to playbackchannels
	 */
	protected c_converter ds_in_postprocessor;
	/*
	 * used for preprocessing of packets before writing to recordchannels
	 */
	protected c_converter ds_out_prepocessor;
	
	protected AudioFormat dsc_pcmequivalent;
	

	protected int imc_mode = 0;//0=opusn, 1=opusw
	/**No interface format for opus
	 * 
	 */
	@Override
	protected AudioFormat  get_interfaceformat() {return null;}

	@Override
    public boolean is_compatible()
    {
    	boolean bo_result;
    	// Only the encoding name and the RTP/AVP or RTP/SAVP profile are checked. Rate and format
    	// parameters are not compared.
    	bo_result = pu.m_compare (str_encoding, c_mediamanager.OPUS)
    		&& (ds_protocol == c_sdpsession.c_protocol.RTP_AVP || ds_protocol == c_sdpsession.c_protocol.RTP_SAVP);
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
		final byte[] byr_converted_unchecked = encode (ds_packet.get_bytes());
		
		ds_rtp_packet = new c_rtppacket (byr_converted_unchecked);
		
		//and put it on the line
		im_last_timestamp+= (ds_format.getSampleRate()*im_packet_time)/1000.0;
		ds_rtp_packet.set_timestamp (im_last_timestamp);
		ds_rtp_packet.set_payload_type (imc_id);

		return ds_rtp_packet;
	}
	/**
	 * The debug streams exist only when BO_DEBUG was set and the instance was constructed with
	 * bo_init.
	 */
	byte[] encode (byte[] byrp_values)
	{
		if (BO_DEBUG)
		{try
		{
			dsl_encin.write (byrp_values);
		} catch (IOException e){e.printStackTrace();}}
		// n_encode is a synchronized instance method, so encode and decode calls on one instance
		// never run at the same time in native code.
		byte[] byrl_ret = n_encode (ilc_opusnative, byrp_values);
		if (BO_DEBUG)
		{try
		{
			dsl_encout.write (byrl_ret);
		} catch (IOException e){e.printStackTrace();}}
		return byrl_ret;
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
	byte[] decode (byte[] byrp_payload)
	{
		byte[] byrl_ret;
		if (BO_DEBUG)
		{try
		{
			dsl_decin.write (byrp_payload);
		} catch (IOException e)
		{
			e.printStackTrace();
		}}
		byrl_ret = n_decode(ilc_opusnative, byrp_payload);
		if (BO_DEBUG)
		{try
		{
			dsl_decout.write (byrl_ret);
		} catch (IOException e)
		{
			e.printStackTrace();
		}}
		return byrl_ret;
	}
	/**
	 * im_rate is always 48000, the Opus RTP clock. imp_rate is only the codec rate handed to the
	 * native encoder and written into the format parameters.
	 */
	protected c_opus (boolean bo_init, int imp_rate)
	{
		str_encoding = c_mediamanager.OPUS;
		ds_protocol = c_sdpsession.c_protocol.RTP_AVP;
		im_rate = 48000;
		imc_opusrate = imp_rate;
    	// This must follow the assignment of imc_opusrate, because that value is written into the
    	// parameters.
    	m_setparams();
    	if (bo_init)
    	{
			int iml_loglevel = c_debug.m_getloglevel();
			// The native codec is set up for 20 ms frames at imp_rate.
			ilc_opusnative = n_init(imp_rate, 20, iml_loglevel);
			// Only a positive handle counts as initialised. Otherwise n_cleanup is never called
			// for this instance.
			if (ilc_opusnative > 0)
			{
				boc_initialised = true;
			}
			if (BO_DEBUG)
	    	{
				try
				{
					dsl_encin = new FileOutputStream ("opus_encin");
					dsl_encout = new FileOutputStream ("opus_encout");
					dsl_decin = new FileOutputStream ("opus_decin");
					dsl_decout = new FileOutputStream ("opus_decout");
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
	    	}
    	}
    	
	}
	private void m_setparams()
	{
		if (null == dsc_parameterlist)
    	{
    		dsc_parameterlist = new ArrayList<byte[]>();
    	}
    	dsc_parameterlist.clear();
    	// For example, imp_rate 16000 gives "maxplaybackrate=16000" and
    	// "sprop-maxcapturerate=16000".
    	dsc_parameterlist.add (("maxplaybackrate="+imc_opusrate).getBytes());
    	dsc_parameterlist.add (("sprop-maxcapturerate="+imc_opusrate).getBytes());
	}
	@Override
	protected void m_addrtprate (c_request dsp_request)
	{
		//add clock rate, then the channel count
		dsp_request.m_addchar ('/');
		// The rtpmap suffix is always "/48000/2", whatever the codec rate.
		dsp_request.m_addint (48000L);
		dsp_request.m_addchar ('/');
		dsp_request.m_addint (2);
		
		dsp_request.m_endline();
	}
	static boolean boc_libinit = false;

	@Override
	protected void finalize() throws Throwable
	{
		if (BO_DEBUG)
		{
			dsl_decin.close();
			dsl_decout.close();
			dsl_encin.close();
			dsl_encout.close();
		}
		// The native handle is released only if n_init returned a positive value.
		if (boc_initialised)
		{
			n_cleanup (ilc_opusnative);
		}
		super.finalize();
	}

	private long ilc_opusnative;  // use an 8-byte pointer, to be 64-bit correct

	private int imc_opusrate;
	
	public native long n_init (int im_rate, int im_frame_time, int im_loglevel);
	public native boolean n_cleanup (long ilp_native);
	public synchronized native byte[] n_decode (long ilp_native, byte[] byrp_payload);
	public synchronized native byte[] n_encode (long ilp_native, byte[] byrp_values);
}
