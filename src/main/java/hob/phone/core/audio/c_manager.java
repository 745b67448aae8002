/*
 * Central audio manager, reached through one lazily created singleton, that picks a native or a
 * Java implementation, fixes the internal 16-bit mono PCM format at 8 or 16 kHz and routes call
 * audio through shared player and recorder sockets. m_initialiseconfig must run before
 * get_instance, because get_instance needs the sample-rate flag and the codec settings it stores.
 * Player and recorder adapters attach to the sockets either directly or through a pair of
 * conference filters shared by all conference calls. Key, ringing, knocking, busy and
 * ring-indication tones are generated as packet lists and pushed into the player socket; the
 * repeating ones come from background threads that run while at least one call id is registered
 * for them.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.protocol.ci_call;
import hob.phone.core.audio.filter.c_conferencefilter_player;
import hob.phone.core.audio.filter.c_conferencefilter_recorder;
import hob.phone.core.audio.pcmprocessors.c_aec_n;
import hob.phone.core.audio.pcmprocessors.c_passby;
import hob.phone.core.audio.pcmprocessors.c_passby_aec;
import hob.phone.core.audio.pcmprocessors.ci_aec;
import hob.phone.core.audio.signalgenerator.c_signalgenerator;
import hob.phone.core.audio.signalgenerator.c_signalparameterset;
import hob.phone.core.c_mediamanager;
import hob.phone.core.configuration.c_audio;
import hob.phone.core.configuration.c_settingsconfig;
import hob.phone.core.media.ci_audiorecordingchannel;
import hob.phone.core.media.formats.c_gsm;
import hob.phone.core.media.formats.c_opus_narrowband;
import hob.phone.core.media.formats.c_opus_wideband;
import hob.phone.core.media.formats.c_speex_narrowband;
import hob.phone.core.media.formats.c_speex_wideband;
import hob.tools.CHM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

@SuppressWarnings({"unused"})
public abstract class c_manager 
{
	// Forwards to the singleton's player socket, so it relies on get_instance having created the
	// instance first.
	public static void flush()
	{
		ds_instance.ds_playersocket.flush();
	}

	// Maps an RTP payload type to the AudioFormat used for that codec, or returns null for any
	// type not listed.
	public static AudioFormat get_format(int imp_type)
	{
		AudioFormat ds_format = null;

		switch(imp_type)
		{
		// Types 0, 3 and 8 are fixed 8 kHz formats with 8-bit mono frames, whatever the internal
		// rate is.
		case 0:
			//u-law
			ds_format = new AudioFormat(AudioFormat.Encoding.ULAW,8000,8,1,1,8000,false);
			break;
		case 3:
			//gsm
			ds_format = new AudioFormat(c_gsm.m_getencoding(),8000,8,1,1,8000,false);
			break;
		case 8:
			//a-law
			ds_format = new AudioFormat(AudioFormat.Encoding.ALAW,8000,8,1,1,8000,false);
			break;
		// The Speex and Opus formats take their rate and channels from the internal format and
		// leave sample size, frame size and frame rate as -1, the AudioSystem value for "not
		// specified".
		case 97:
			//speex nb
			ds_format = new AudioFormat(c_speex_narrowband.m_getencoding(),ds_internal.getSampleRate(),-1,ds_internal.getChannels(),-1,-1,false);
			break;
		case 99:
			//opus wb
			ds_format = new AudioFormat(c_opus_wideband.m_getencoding(),ds_internal.getSampleRate(),-1,ds_internal.getChannels(),-1,-1,false);
			break;
		case 100:
			//speex wb
			ds_format = new AudioFormat(c_speex_wideband.m_getencoding(),ds_internal.getSampleRate(),-1,ds_internal.getChannels(),-1,-1,false);
			break;
		case 125:
			//opus nb
			ds_format = new AudioFormat(c_opus_narrowband.m_getencoding(),ds_internal.getSampleRate(),-1,ds_internal.getChannels(),-1,-1,false);
			break;
		}

		return(ds_format);
	}

	private final Set<ca_device<? extends DataLine>> ds_blacklist = new HashSet<ca_device<? extends DataLine>>(5,0.8f);
	private static c_manager ds_instance  = null;
	// The class never assigns this or the recorder socket, so every method that uses them relies
	// on them being set before it runs.
	ca_sourcesocket ds_playersocket;
	ca_targetsocket ds_recordersocket;
	// Shared by every conference call; created on first use by either adapter factory and dropped
	// only by reset_conferencefilter.
	c_conferencefilter_player ds_conferencefilter_player;
	c_conferencefilter_recorder ds_conferencefilter_recorder;

	private c_ringthread ds_ringthread; 
	private c_busythread ds_busythread; 
	private c_knockingthread ds_knockingthread; 
	private c_ringindicationthread ds_ringindicationthread; 
	// Each of these sets holds the call ids that currently want one signal; its thread keeps
	// running until the set becomes empty.
	private final Set<String> ds_ringingmap = new HashSet<String>(5,0.8f);
	private final Set<String> ds_knockingmap = new HashSet<String>(5,0.8f);
	private final Set<String> ds_busymap = new HashSet<String>(5,0.8f);
	private final Set<String> ds_ringindicationmap = new HashSet<String>(5,0.8f);
	private final List<c_playbackdevice> ds_playerlist = new ArrayList<c_playbackdevice>();
	private final List<c_recordingdevice> ds_recorderlist = new ArrayList<c_recordingdevice>();
	private final List<c_playbackdevice> ds_ringerlist = new ArrayList<c_playbackdevice>();
	protected c_audio ds_config;
	private final Map<String,ca_device<? extends DataLine>> ds_devicemap = new TreeMap<String,ca_device<? extends DataLine>>();

	// Precondition: m_initialisesamplingformat must have run, or this throws. Any value other than
	// 16000 falls back to 8000, and every derived size is recomputed from the chosen rate.
	private static void m_setinternalformat(int iml_format) throws c_audioexception
	{
		if(boc_samplerateinitialised == false)
		{
			throw(new c_audioexception("Internal sampling format not initialised!"));
		}
		switch(iml_format)
		{
		case 16000:
			imc_internal_samplerate =16000;
			break;
		default:
			imc_internal_samplerate = 8000;
		}
		ds_internal = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,imc_internal_samplerate,16, 1,2,imc_internal_samplerate, false);
		// At 8000 Hz this gives 160 samples and 320 bytes per 20 ms frame; at 16000 Hz it gives
		// 320 samples and 640 bytes.
		imc_internal_samplesize = imc_internal_samplerate*20 /1000;	// samples per 20 ms
		imc_internal_samplebytesize = imc_internal_samplesize<<1; // bytes, 16 bit samples
		// Both values are half the rate, so 4000 at 8 kHz and 8000 at 16 kHz; for the cutoff, this
		// is the Nyquist frequency.
		imc_aec_buffer_size = (int)(imc_internal_samplerate*0.5);
		imc_bp_higher_cutoff_frequency = (int)(imc_internal_samplerate*0.5);
		c_mediamanager.init();
	}

	// Static fields initialise in textual order, so this 8000 is already in place when the derived
	// sizes below and ds_internal are first computed.
	private static int imc_internal_samplerate = 8000;
	private static int imc_internal_samplesize = (int) (imc_internal_samplerate*20 /1000);
	private static int imc_internal_samplebytesize = imc_internal_samplesize<<1;
	private static int imc_aec_buffer_size = (int)(imc_internal_samplerate*0.5);
	private static int imc_bp_higher_cutoff_frequency = (int)(imc_internal_samplerate*0.5);    

	public static int m_internal_samplerate()
	{
		return(imc_internal_samplerate);
	}

	public static int m_internal_samplebytesize()
	{
		return(imc_internal_samplebytesize);
	}

	public static int m_internal_samplesize()
	{
		return(imc_internal_samplesize);
	}

	private static AudioFormat ds_internal = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,imc_internal_samplerate,16, 1,2,imc_internal_samplerate, false);

	public static AudioFormat m_internalaudioformat()
	{
		return(ds_internal);
	}

	// Synchronized so that concurrent first callers cannot create two managers. The native manager
	// is preferred whenever it reports itself available.
	public static synchronized c_manager get_instance() throws c_audioexception
	{
		if(ds_instance == null)
		{
			if(c_nativemanager.m_available())
			{
				ds_instance = new c_nativemanager();
			}
			else
			{
				ds_instance = new c_jmanager();
			}
			
			try
			{
				// Passes the rate chosen by m_initialisesamplingformat, so this applies 16 kHz
				// only if the configuration asked for it.
				m_setinternalformat(imc_internal_samplerate);
			} 
			catch (c_audioexception e)
			{
				e.printStackTrace();
				throw(e);
			}
			// payload types of the enabled codecs, -1 for disabled ones
			int[] imrl_codecset =
				new int[]
						{
					dsc_codecsconfig.m_pcma()?8:-1,
					dsc_codecsconfig.m_pcmu()?0:-1,
					dsc_codecsconfig.m_gsm()?3:-1,
					dsc_codecsconfig.m_speexnb()?97:-1,
					dsc_codecsconfig.m_speexwb()?100:-1,
					dsc_codecsconfig.m_opusnb()?125:-1,
					dsc_codecsconfig.m_opuswb()?99:-1,

						};
			
			// Disabled codecs are sent as -1, so the array always keeps its seven entries in the
			// same order.
			c_mediamanager.m_enablecodecset(imrl_codecset);
			c_mediamanager.m_setspeexquality(dsc_codecsconfig.m_speexqualityasspeexindex());
			c_mediamanager.m_setspeexvbr(dsc_codecsconfig.m_speexvbr());
			
			// A false result from the subclass init is turned into an exception, so callers never
			// get a manager whose audio modules failed to load.
			boolean bol_result = ds_instance.init();
			if(!bol_result)
			{
				throw(new c_audioexception("Fatal Error: Could not load audio modules!"));
			}
		}

		return(ds_instance);
	}

	public static boolean m_isjavamanager()
	{
		return(!c_nativemanager.m_available());
	}

	private static boolean boc_samplerateinitialised = false;

	// Only the first call can choose 16 kHz; later calls leave the rate as it is but still set the
	// flag that m_setinternalformat checks.
	private static void m_initialisesamplingformat(int imp_internalformat)
	{
		if(boc_samplerateinitialised == false && imp_internalformat == 16000)
		{
			imc_internal_samplerate = 16000;
		}
		else
		{
			assert(imc_internal_samplerate==8000);
		}
		boc_samplerateinitialised = true;
	}

	// Builds a DTMF key tone as two 100 ms sine waves at amplitude 30: a row frequency from the
	// first switch and a column frequency from the second. For example, '5' gives 770 Hz plus 1336
	// Hz. Any character outside the sixteen DTMF keys returns null.
	private static List<int[]> create_keytone(char chp_character)
	{
		c_signalparameterset ds_tone_1 = new c_signalparameterset();
		c_signalparameterset ds_tone_2 = new c_signalparameterset();
		ds_tone_1.fd_amplitude = 30;
		ds_tone_1.fd_length = 100;
		ds_tone_1.ds_waveform = c_signalgenerator.c_waveform.SINE; 
		ds_tone_1.fd_samplerate = ds_internal.getSampleRate();
		ds_tone_2.fd_amplitude = 30;
		ds_tone_2.fd_length = 100;
		ds_tone_2.ds_waveform = c_signalgenerator.c_waveform.SINE; 
		ds_tone_2.fd_samplerate = ds_internal.getSampleRate();
		switch(chp_character)
		{
		case '1':
		case '2':
		case '3':
		case 'A':
			ds_tone_1.fd_frequency = 697;
			break;
		case '4':
		case '5':
		case '6':
		case 'B':
			ds_tone_1.fd_frequency = 770;
			break;
		case '7':
		case '8':
		case '9':
		case 'C':
			ds_tone_1.fd_frequency = 852;
			break;
		case '*':
		case '0':
		case '#':
		case 'D':
			ds_tone_1.fd_frequency = 941;
			break;
		default:
			return(null);
		}
		switch(chp_character)
		{
		case '1':
		case '4':
		case '7':
		case '*':
			ds_tone_2.fd_frequency = 1209;
			break;
		case '2':
		case '5':
		case '8':
		case '0':
			ds_tone_2.fd_frequency = 1336;
			break;
		case '3':
		case '6':
		case '9':
		case '#':
			ds_tone_2.fd_frequency = 1477;
			break;
		case 'A':
		case 'B':
		case 'C':
		case 'D':
			ds_tone_2.fd_frequency = 1633;
			break;
		default:
			return(null);
		}
		List<c_signalparameterset> ds_parameters = new ArrayList<c_signalparameterset>(2);
		ds_parameters.add(ds_tone_1);
		ds_parameters.add(ds_tone_2);
		return(c_signalgenerator.generate_packets(ds_parameters));
	}

	// Non-conference players feed the player socket directly. Conference players feed the shared
	// conference player filter, which feeds the socket. The recorder filter is linked to the
	// player filter the first time it is created.
	public c_playeradapter create_playeradapter(boolean bo_conference, String str_id)
	{
		c_playeradapter ds_player = new c_playeradapter(str_id);
		if(bo_conference)
		{
			if(ds_conferencefilter_player == null)
			{
				ds_conferencefilter_player = new c_conferencefilter_player();
			}
			if(ds_conferencefilter_recorder == null)
			{
				ds_conferencefilter_recorder = new c_conferencefilter_recorder();
				ds_conferencefilter_player.set_recorderfilter(ds_conferencefilter_recorder);
			}
			ds_player.attach_sink(ds_conferencefilter_player);
			// Attached again on each conference call under the same name, so the filter always
			// points at the current player socket.
			ds_conferencefilter_player.attach_sink(ds_playersocket,"conferencefilter_player");
		}
		else
		{
			ds_player.attach_sink(ds_playersocket);
		}
		return(ds_player);
	}

	// A non-negative imp_dummy selects an in-memory source instead of the microphone. Values 1 to
	// 3 play the matching answer message into the call, and other values give an empty dummy. If
	// building either one fails, the error is logged and a plain dummy is tried; only a failure
	// there reaches the caller.
	public ci_audiorecordingchannel create_recorderadapter(int imp_dummy, boolean bop_conference,String strp_id, ci_call dsp_call) throws c_audioexception
	{
		if(imp_dummy >= 0)
		{
			//create a from mem local source....
			try
			{
				switch(imp_dummy)
				{

				case 1:
				case 2:
				case 3:
					return(new c_recorderdummy(true,get_customanswer(ds_internal,imp_dummy),true,dsp_call));
				default:
					return(new c_recorderdummy(true,null,false,null));
				}
			} 
			catch (c_audioexception e)
			{
				c_debug.m_writetolog(1000, "unable to get audio for recorder: "+imp_dummy);
				c_debug.err(this, e);
			}
			catch (Exception e)
			{
				c_debug.m_writetolog(1000, "unable to get audio for recorder: "+imp_dummy);
				c_debug.err(this, e);
			}
			try
			{
				return(new c_recorderdummy(false,null,false, null));
			} 
			catch (c_audioexception e)
			{
				c_debug.m_writetolog(1000, "unable to get audio for null recorder!");
				throw(e);
			}
		}
		// Live recording path: the recorder socket feeds the adapter under strp_id, either
		// directly or, for conferences, through the shared conference recorder filter.
		c_recorderadapter recorder = new c_recorderadapter(strp_id);
		if(bop_conference)
		{
			if(ds_conferencefilter_player == null)
			{
				ds_conferencefilter_player = new c_conferencefilter_player();
			}
			if(ds_conferencefilter_recorder == null)
			{
				ds_conferencefilter_recorder = new c_conferencefilter_recorder();
				ds_conferencefilter_player.set_recorderfilter(ds_conferencefilter_recorder);
			}
			ds_recordersocket.attach_sink(ds_conferencefilter_recorder, "conferencemixer_recorder");
			ds_conferencefilter_recorder.attach_sink(recorder,strp_id);
		}
		else
		{
			ds_recordersocket.attach_sink(recorder,strp_id);
		}
		return(recorder);
	}

	// When enabled, one AEC instance is shared by both sockets, so playback and capture use the
	// same canceller. When disabled, each socket gets its own pass-through object. In both cases
	// the band-pass stages are pass-through.
	public void enable_aec(boolean bop_enable)
	{
		ds_config.enable_aec(bop_enable & true);
		if(bop_enable)
		{
			ci_aec ds_aec = c_aec_n.m_getnewaecinstance();
			ds_playersocket.ds_aec = ds_aec;
			ds_recordersocket.ds_aec = ds_aec;
			ds_playersocket.ds_bandpass = new c_passby();
			ds_recordersocket.ds_bandpass1 = new c_passby();
			ds_recordersocket.ds_bandpass2 = new c_passby();
		}
		else
		{
			ds_recordersocket.ds_aec = new c_passby();
			ds_playersocket.ds_aec = new c_passby_aec();
			ds_playersocket.ds_bandpass = new c_passby();
			ds_recordersocket.ds_bandpass1 = new c_passby();
			ds_recordersocket.ds_bandpass2 = new c_passby();
		}
	}

	public c_audio get_audioconfiguration()
	{
		return(ds_config);
	}

	public abstract List<? extends ca_gendevice> get_devicelist();
	protected abstract void m_findportmixers();
	List<String> dsl_devicelist = new ArrayList<String>();	

	// Looks for the message file in this order: the hobphone folder under the home path, then the
	// current directory, then (for message 1 only) a bundled resource, and finally a bundled hold
	// sound that matches the internal rate.
	private AudioInputStream get_customanswer(AudioFormat dsp_out, int imp_msg) throws UnsupportedAudioFileException, IOException 
	{
		InputStream ds_file_in = null;
		String str_name = "";
		switch(imp_msg)
		{
		case 1:
			str_name = "./call_msg1.wav";
			break;
		case 2:
			str_name = "./call_msg2.wav";
			break;
		case 3:
			str_name = "./call_msg3.wav";
			break;
		default:
			break;
		}
		boolean bo_found = false;
		File ds_file = null;
		String str_path = CHM.m_OurHome;

		String str_fullname = String.format("%s%s%s%s%s", str_path,File.separator,"hobphone",File.separator,str_name);
		ds_file = new File(str_fullname);
		if(ds_file.exists())
		{
			ds_file_in = new FileInputStream(ds_file);
			bo_found=true;
		}

		if(!bo_found)
		{
			ds_file = new File(".",str_name);
			if(ds_file.exists())
			{
				ds_file_in = new FileInputStream(ds_file);
				bo_found=true;
			}
		}
		// bo_found is set without checking the result of getResourceAsStream, so message 1 never
		// reaches the hold-sound fallback below.
		if(!bo_found && imp_msg == 1)
		{ 
			ds_file_in = getClass().getResourceAsStream(c_resourcemanager.get("hob.phone.core.resource.base", "CALL_MSG1_8K"));
			bo_found = true;
		}

		// fall back to the built-in hold message matching the sample rate
		if(!bo_found)
		{
			if(ds_internal.getSampleRate() == 8000.0)
			{
				ds_file_in = getClass().getResourceAsStream("/hold8k.wav");
			}
			else if(ds_internal.getSampleRate() == 16000.0)
			{
				ds_file_in = getClass().getResourceAsStream("/hold16k.wav");
			}
		}

		// AudioSystem.getAudioInputStream needs a stream that supports mark and reset to detect
		// the file type, which the buffered wrapper provides.
		InputStream ds_bufferedIn = new BufferedInputStream(ds_file_in);
		AudioInputStream ds_audio_in = AudioSystem.getAudioInputStream(ds_bufferedIn);

		return(ds_audio_in);		
	}

	protected abstract boolean init() throws c_audioexception;

	public void mute_mics(boolean bop_mute)
	{
		ds_recordersocket.mute(bop_mute);
	}

	public abstract void mute_mics2(boolean bop_mute) throws c_audioexception;

	public void mute_speakers(boolean bop_mute)
	{
		ds_playersocket.mute(bop_mute);			
	}

	// Each generated tone packet is queued with replace under the "dialtone" tag; an unknown or
	// empty tone is ignored without error.
	public void play_keytone(char chp_key) 
	{
		List<int[]> tone_data = create_keytone(chp_key);
		if(tone_data == null)
		{
			return;
		}
		if(tone_data.size() == 0)
		{
			return;
		}
		for(int[] tone: tone_data)
		{
			c_packet packet = new c_packet(tone,"dialtone",0);
			ds_playersocket.replace(packet);
		}
	}

	// After this, the next conference adapter builds a fresh pair of filters; adapters already
	// attached keep the old filters.
	public void reset_conferencefilter()
	{
		ds_conferencefilter_player = null;
		ds_conferencefilter_recorder = null;
	}

	public void set(ci_levelmeterprovider dsp_provider)
	{
		ds_playersocket.ds_levelmeterprovider = dsp_provider;
		ds_recordersocket.ds_levelmeterprovider = dsp_provider;
	}

	public abstract int set_config(c_audio dsp_config)  ;

	public abstract boolean set_ringdevice(String str_devicename,boolean bop_haslevel);

	public abstract void set_ringdevice(String str_devicename, int imp_level);

	public abstract boolean set_talkdevice(String str_devicename, boolean bop_speaker,boolean bop_haslevel);

	public abstract void set_talkdevice(String str_devicename, int imp_level);

	// A new busy thread starts only if none is alive, so several calls share one tone loop.
	public void start_busyindication(String strp_callid)
	{
		ds_busymap.add(strp_callid);
		if(ds_busythread == null || !ds_busythread.isAlive())
		{
			ds_busythread = new c_busythread();
			ds_busythread.start();
		}
	}

	public void start_ringindication(String strp_callid)
	{
		ds_ringindicationmap.add(strp_callid);
		if(ds_ringindicationthread == null || !ds_ringindicationthread.isAlive())
		{
			ds_ringindicationthread = new c_ringindicationthread();
			ds_ringindicationthread.start();
		}
	}

	// Ringing and knocking use separate id sets and threads, so a waiting call can knock while
	// another call rings. The result reflects boc_needrefresh, which the ring thread writes after
	// each packet, so a freshly started thread may not have updated it yet.
	public boolean start_ringing(String strp_call_id,boolean bop_knocking)
	{
		if(!bop_knocking)
		{
			ds_ringingmap.add(strp_call_id);
			if(ds_ringthread == null || !ds_ringthread.isAlive())
			{
				ds_ringthread = new c_ringthread();
				ds_ringthread.start();
			}
		}
		else
		{
			ds_knockingmap.add(strp_call_id);
			if(ds_knockingthread == null || !ds_knockingthread.isAlive())
			{
				ds_knockingthread = new c_knockingthread();
				ds_knockingthread.start();
			}
		}
		if(boc_needrefresh)
		{
			return(false);
		}
		return(true);
	}

	boolean boc_needrefresh;  //set when the ring device could not take the ring signal

	// Because ids are kept in a set, an id added twice is removed by a single call. With calls A
	// and B busy, stopping A keeps the tone, and stopping B ends it.
	public void stop_busyindication(String strp_callid)
	{
		ds_busymap.remove(strp_callid);
		if(!ds_busymap.isEmpty())
		{
			return;
		}
		if (ds_busythread != null && ds_busythread.isAlive()) 
		{  
			ds_busythread.terminate();  
			ds_busythread = null;
		}  		
	}

	public void stop_ringindication(String strp_callid)
	{
		ds_ringindicationmap.remove(strp_callid);
		if(ds_ringindicationmap.isEmpty() && ds_ringindicationthread != null && ds_ringindicationthread.isAlive()) {
			ds_ringindicationthread.terminate();  
			ds_ringindicationthread = null;
		}  
	}

	// The caller does not say whether the call was ringing or knocking, so the id is removed from
	// both sets. Each thread ends only when its own set is empty, but the socket's ring output is
	// stopped on every call.
	public void stop_ringing(String strp_call_id)
	{
		ds_ringingmap.remove(strp_call_id);
		ds_knockingmap.remove(strp_call_id);
		if(ds_ringingmap.isEmpty() && ds_ringthread != null && ds_ringthread.isAlive()) {
			ds_ringthread.terminate();  
			ds_ringthread = null;
		}  
		if(ds_knockingmap.isEmpty() && ds_knockingthread != null && ds_knockingthread.isAlive()) {
			ds_knockingthread.terminate();  
			ds_knockingthread = null;
		}

		ds_playersocket.stop_ring();
	}

	public abstract c_updatedevicesresult update_devices() throws c_audioexception;

	// Stores the codec settings that get_instance reads later, and fixes the rate on the first
	// call only.
	public static void m_initialiseconfig(c_settingsconfig dsp_codecsconfig)
	{
		if(dsp_codecsconfig.m_16k())
		{
			m_initialisesamplingformat(16000);
		}
		else
		{
			m_initialisesamplingformat(8000);
		}
		dsc_codecsconfig = dsp_codecsconfig;
	}

	private static c_settingsconfig dsc_codecsconfig;

	public abstract void m_resetall();

	// Busy tone: 400 ms of 425 Hz at amplitude 70, followed by an 800 ms wait each cycle.
	private final class  c_busythread extends c_signaling_thread
	{
		c_busythread()
		{
			setName(toString());
			im_cycle = 800;

			List<c_signalparameterset> ds_parameters = new ArrayList<c_signalparameterset>();

			c_signalparameterset ds_parameter = new c_signalparameterset();
			ds_parameter.ds_waveform = c_signalgenerator.c_waveform.SINE;
			ds_parameter.fd_frequency = 425;
			ds_parameter.fd_length = 400;
			ds_parameter.fd_amplitude = 70;
			ds_parameter.fd_samplerate = ds_internal.getSampleRate();

			ds_parameters.add(ds_parameter);
			ds_signal = c_signalgenerator.generate_packets(ds_parameters);
		}
	}

	// Knocking tone: a 200 ms burst at amplitude 30, then a quieter 600 ms burst that starts after
	// a 400 ms delay, repeated after a 4000 ms wait.
	private final class  c_knockingthread extends c_signaling_thread
	{
		c_knockingthread()
		{
			setName(toString());
			im_cycle = 4000;

			List<c_signalparameterset> ds_parameters = new ArrayList<c_signalparameterset>();

			c_signalparameterset ds_parameter = new c_signalparameterset();
			ds_parameter.ds_waveform = c_signalgenerator.c_waveform.SINE;
			ds_parameter.fd_frequency = 425;
			ds_parameter.fd_length = 200;
			ds_parameter.fd_amplitude = 30;
			ds_parameter.fd_samplerate = ds_internal.getSampleRate();
			ds_parameters.add(ds_parameter);

			ds_parameter = new c_signalparameterset();
			ds_parameter.ds_waveform = c_signalgenerator.c_waveform.SINE;
			ds_parameter.fd_frequency  = 425;
			ds_parameter.fd_delay = 400;
			ds_parameter.fd_length = 600;
			ds_parameter.fd_amplitude = 15;
			ds_parameter.fd_samplerate = ds_internal.getSampleRate();
			ds_parameters.add(ds_parameter);

			ds_signal = c_signalgenerator.generate_packets(ds_parameters);
		}
	}

	// Ring indication: 1000 ms of 425 Hz at amplitude 70, followed by a 5000 ms wait each cycle.
	private final class c_ringindicationthread extends c_signaling_thread
	{
		c_ringindicationthread()
		{
			setName(toString());
			im_cycle = 5000;
			List<c_signalparameterset> ds_parameters = new ArrayList<c_signalparameterset>();

			c_signalparameterset ds_parameter = new c_signalparameterset();
			ds_parameter.ds_waveform = c_signalgenerator.c_waveform.SINE;
			ds_parameter.fd_frequency = 425;
			ds_parameter.fd_length = 1000;
			ds_parameter.fd_amplitude = 70;
			ds_parameter.fd_samplerate = ds_internal.getSampleRate();
			ds_parameters.add(ds_parameter);

			ds_signal = c_signalgenerator.generate_packets(ds_parameters);
		}
	}

	// Differs from c_signaling_thread in that it feeds packets through ring instead of replace,
	// and it records whether the socket accepted them in boc_needrefresh.
	private final class  c_ringthread extends Thread 
	{

		private final List<int[]> ds_signal;
		private boolean bo_signaling = true;
		private final int im_cycle;
		c_ringthread() 
		{
			setName(toString());
			im_cycle = 5000;

			List<c_signalparameterset> ds_parameters = new ArrayList<c_signalparameterset>();

			c_signalparameterset ds_parameter = new c_signalparameterset();
			ds_parameter.ds_waveform = c_signalgenerator.c_waveform.SINE;
			ds_parameter.fd_frequency = 425;
			ds_parameter.fd_length = 1000;
			ds_parameter.fd_amplitude = 70;
			ds_parameter.fd_samplerate = ds_internal.getSampleRate();
			ds_parameters.add(ds_parameter);

			ds_signal = c_signalgenerator.generate_packets(ds_parameters);

		}  

		@Override
		public void run() 
		{  
			while (bo_signaling) 
			{  
				for(int[] imr_data: ds_signal )
				{
					c_packet ds_packet = new c_packet(imr_data,"ring",0);
					// Only the result of the last packet in each cycle remains, because every
					// packet overwrites the flag.
					boc_needrefresh = !ds_playersocket.ring(ds_packet);
				}
				try 
				{  
					// wait needs the thread's own monitor. terminate interrupts the wait, so
					// stopping does not have to sit out the full cycle.
					synchronized(this)
					{
						wait(im_cycle);  
					}
				} 
				catch (InterruptedException e) 
				{  
					return;  
				}  
			}
			// Runs only when the loop ends because bo_signaling is false, for example after a
			// terminate that arrives while packets are being pushed; an interrupt during the wait
			// returns before this line.
			ds_playersocket.clear_replacequeue();
		}

		void terminate() 
		{  
			bo_signaling = false;  
			interrupt();  
		}  
	} 

	// Shared loop for the busy, knocking and ring-indication tones: subclass constructors set
	// ds_signal and im_cycle, and run replays the packet list once per cycle until terminated.
	private abstract class c_signaling_thread extends Thread
	{
		protected List<int[]> ds_signal;
		private boolean bo_signaling = true;
		protected int im_cycle;

		@Override
		public void run() 
		{  
			while (bo_signaling) 
			{  
				for(int[] imr_data: ds_signal )
				{
					ds_playersocket.replace(new c_packet(imr_data,"ring",0));
				}
				try 
				{  
					synchronized(this)
					{
						wait(im_cycle);  
					}
				} 
				catch (InterruptedException e) 
				{  
					return;  
				}  
			}
			ds_playersocket.clear_replacequeue();
		}

		/**
		 * The flag stops the loop if the interrupt lands while packets are being pushed. Unlike
		 * the ring thread's terminate, this one also stops the socket's players.
		 */
		void terminate() 
		{  
			bo_signaling = false;  
			interrupt();  
			ds_playersocket.stop_players();
		}  

	}
}
