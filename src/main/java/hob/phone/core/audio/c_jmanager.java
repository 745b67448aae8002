/*
 * Keeps the phone's view of the Java Sound audio devices and decides which of them serve as
 * recorders, players and ringers. update_devices calls get_devices. get_devices walks every mixer
 * and reuses or creates one device object per capture or playback capability through m_gettarget
 * and m_getsource. It then attaches port mixers and closes devices that vanished since the
 * previous scan. update_devices diffs the new list against the previous one, fills the three role
 * lists from ds_config, and hands them to the player and recorder sockets; devices the sockets
 * reject are blacklisted and filtered out of later scans. The set_ methods change one device's
 * role or volume and record it in ds_config.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.core.configuration.c_audio;
import hob.phone.core.configuration.c_audiodevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class c_jmanager
	extends c_manager
{
	/**
	 * Holds each device object across scans under its key. A device seen again is therefore the
	 * same instance, which lets update_devices match it against the previous list.
	 */
	private final Map<String, ca_device<? extends DataLine>> ds_devicemap = new TreeMap<String, ca_device<? extends DataLine>>();
	/**
	 * The latest scan minus blacklisted devices. update_devices replaces it wholesale, and it is
	 * null until the first scan.
	 */
	private List<ca_device<? extends DataLine>> ds_devicelist;
	/**
	 * Devices that a socket handed back when given a role list. This class only adds to the set,
	 * and every later scan drops these devices from ds_devicelist.
	 */
	private final Set<ca_device<? extends DataLine>> ds_blacklist =
		new HashSet<ca_device<? extends DataLine>>(5, 0.8f);
	private final List<c_playbackdevice> ds_playerlist = new ArrayList<c_playbackdevice>();
	private final List<c_recordingdevice> ds_recorderlist = new ArrayList<c_recordingdevice>();
	private final List<c_playbackdevice> ds_ringerlist = new ArrayList<c_playbackdevice>();
	/**
	 * Keys found by the current scan. The next get_devices call takes these contents as its list
	 * of devices that may have vanished.
	 */
	List<String> dsc_devicelist = new ArrayList<String>();
	/**
	 * Guards ds_devicelist and the role-list changes made by update_devices and most set_ methods.
	 */
	private Object dsc_devicelistlock = new Object();

	@Override
	protected boolean init()
		throws c_audioexception
	{
		// The sockets are created before the first scan so that update_devices can pass the role
		// lists to them.
		ds_playersocket = new c_playersocket();
		ds_recordersocket = new c_recordersocket();
		update_devices();
		return true;
	}

	@Override
	public List<ca_device<? extends DataLine>> get_devicelist()
	{
		// Returns a copy, so callers cannot alter the list that update_devices diffs against.
		return new ArrayList<ca_device<? extends DataLine>>(ds_devicelist);
	}
	
	List<ca_device<? extends DataLine>> get_devices()
	{
		// The previous key list becomes the dirty list, and dsc_devicelist starts empty.
		// m_gettarget and m_getsource take each key they find again off the dirty list and add it
		// to the new list. On the first call the dirty list is empty, so nothing is closed.
		List<String> ds_dirty_list = dsc_devicelist;
		dsc_devicelist = new ArrayList<String>();
		
		List<ca_device<? extends DataLine>> dsl_returnedlist =
			new ArrayList<ca_device<? extends DataLine>>();
		Mixer.Info[] dsr_infos = AudioSystem.getMixerInfo();
		Mixer.Info ds_jsue = null;
		boolean bo_hassources = false;
		for (Mixer.Info ds_info : dsr_infos)
		{
			try
			{
			    Mixer ds_mixer = AudioSystem.getMixer(ds_info);
			    // A mixer offering both capture and playback yields two devices: one "TDL" entry
			    // and one "SDL" entry.
			    if (ds_mixer.isLineSupported(new Line.Info(TargetDataLine.class)))
			    {
					m_gettarget(ds_info, dsl_returnedlist, ds_dirty_list);
			    }
			    if (ds_mixer.isLineSupported(new Line.Info(SourceDataLine.class)))
			    {
				bo_hassources = true;
				m_getsource(ds_info, dsl_returnedlist, ds_dirty_list);
			    }
			} 
			catch (IllegalArgumentException e)
			{
		    // A mixer that cannot be obtained is logged and skipped, and the scan goes on.
		    c_debug.m_writetolog(900, "Mixer device not found: " + ds_info.getName());
			}
		}
		if (!bo_hassources && null != ds_jsue)
		{
			Mixer ds_mixer = AudioSystem.getMixer(ds_jsue);
			if (ds_mixer.isLineSupported(new Line.Info(SourceDataLine.class)))
			{
				// If no source line has been connected, attempt to choose 
				// the JSU device
				bo_hassources = true;
				m_getsource(ds_jsue, dsl_returnedlist, ds_dirty_list);
			}
		}
		m_findportmixers();

		// Devices that were known before but not found now are closed and forgotten
		for (String str_dirty_device : ds_dirty_list)
		{
			// Example: a headset unplugged between scans leaves its key in the dirty list. Its
			// device is closed with a null role and dropped from the map, so if the headset
			// returns later a fresh object is created.
			ca_device<? extends DataLine> ds_removeddevice = ds_devicemap.get(str_dirty_device);
			if (null != ds_removeddevice)
			{
				ds_removeddevice.close(null);
				ds_devicemap.remove(str_dirty_device);
			}
		}
		return dsl_returnedlist;
	}

	// Devices are keyed by line type ("TDL" recording, "SDL" playback) and mixer info hash
	private void m_gettarget(Mixer.Info ds_info, List<ca_device<? extends DataLine>> dsl_returnedlist, 
								List<String> ds_dirty_list)
	{
	    // A known device is reused and its key is taken off the dirty list. An unknown one becomes
	    // a new c_recordingdevice tied to the recorder socket. Because the key is built from
	    // Mixer.Info.hashCode, a mixer whose info hashes differently on a later scan counts as a
	    // new device.
	    if (ds_devicemap.containsKey("TDL" + String.valueOf(ds_info.hashCode())))
	    {
			ca_device<? extends DataLine> ds_device = ds_devicemap.get("TDL" + String.valueOf(ds_info.hashCode()));
			dsc_devicelist.add("TDL" + String.valueOf(ds_info.hashCode()));
			dsl_returnedlist.add(ds_device);
			ds_dirty_list.remove("TDL" + String.valueOf(ds_info.hashCode()));
	    }
	    else
	    {
			c_recordingdevice ds_device = new c_recordingdevice(ds_info, ds_info.getName(), ds_recordersocket);
			ds_devicemap.put("TDL" + String.valueOf(ds_info.hashCode()), ds_device);
			dsc_devicelist.add("TDL" + String.valueOf(ds_info.hashCode()));
			dsl_returnedlist.add(ds_device);
	    }
	}
	
	private void m_getsource(Mixer.Info ds_info, List<ca_device<? extends DataLine>> dsl_returnedlist,
								List<String> ds_dirty_list)
	{
		// A new playback device starts with its own mixer as its port mixer. m_findportmixers,
		// which runs after the scan, may replace it with a matching speaker port mixer.
		if (ds_devicemap.containsKey("SDL" + String.valueOf(ds_info.hashCode())))
		{
			ca_device<? extends DataLine> ds_device = ds_devicemap.get("SDL" + String.valueOf(ds_info.hashCode()));
			dsc_devicelist.add("SDL" + String.valueOf(ds_info.hashCode()));
			dsl_returnedlist.add(ds_device);
			ds_dirty_list.remove("SDL" + String.valueOf(ds_info.hashCode()));
		}
		else
		{
			c_playbackdevice ds_device = new c_playbackdevice(ds_info, ds_info.getName());
			ds_devicemap.put("SDL" + String.valueOf(ds_info.hashCode()), ds_device);
			dsc_devicelist.add("SDL" + String.valueOf(ds_info.hashCode()));
			dsl_returnedlist.add(ds_device);
			ds_device.m_setportmixer(ds_info);
		}
	}

	@Override
	protected void m_findportmixers()
	{
		Mixer.Info[] dsr_infos = AudioSystem.getMixerInfo();
		for (Mixer.Info ds_info : dsr_infos)
		{
			Mixer ds_mixer = AudioSystem.getMixer(ds_info);
			if (ds_mixer.isLineSupported(new Port.Info(Port.class, "SPEAKER", false)))			
			{
				// Example: a port mixer named "Port Headset" gives "Headset", and every known
				// device whose name contains "Headset" gets that port mixer. When several port
				// mixers match a device, the last one found wins.
				String str_portname = ds_info.getName().replace("Port ", "");
				for (ca_device<? extends DataLine> ds_device : ds_devicemap.values())
				{
					if (ds_device.get_name().contains(str_portname))
					{
						ds_device.m_setportmixer(ds_info);
					}
				}
			}			
		}
	}
	
	@Override
	public c_updatedevicesresult update_devices()
		throws c_audioexception
	{
		synchronized (dsc_devicelistlock)
		{
			boolean bo_blacklist_changed = false;
			List<ca_device<? extends DataLine>> ds_old_device_list = ds_devicelist;
			ds_devicelist = get_devices();
			// Example: a device blacklisted on the previous update is filtered out here. It
			// therefore stays in the old list below and loses all its roles.
			for (ca_device<? extends DataLine> ds_device : ds_blacklist)
			{
				if (ds_devicelist.contains(ds_device))
				{
					ds_devicelist.remove(ds_device);
				}
			}
			
			boolean bo_global_change = false;
			for (ca_device<? extends DataLine> ds_new_device : ds_devicelist)
			{
				// A device counts as new when there was no previous list or it was not in it. When
				// ds_config is null, new devices are listed but given no role.
				if (null == ds_old_device_list || !ds_old_device_list.contains(ds_new_device))
				{
					// We have to add it to the lists
					if (null != ds_config)
					{
						// is_source() true marks a recording device here, matching the
						// c_recordingdevice cast. A device gets at most one of the recorder or
						// player roles. A playback device can also become a ringer, because that
						// check is separate.
						if (false == ds_recorderlist.contains(ds_new_device)
							&& ds_new_device.is_source() && ds_config.is_recorder(ds_new_device.get_name()))
						{
							ds_recorderlist.add((c_recordingdevice)ds_new_device);
							bo_global_change = true;
						}
						else if (false == ds_playerlist.contains(ds_new_device)
								  	&& !ds_new_device.is_source()	
								  	&& ds_config.is_player(ds_new_device.get_name()))
						{
							ds_playerlist.add((c_playbackdevice)ds_new_device);
							bo_global_change = true;
						}
						if (false == ds_ringerlist.contains(ds_new_device)
							&& !ds_new_device.is_source() 
							&& ds_config.is_ringer(ds_new_device.get_name()))
						{
							ds_ringerlist.add((c_playbackdevice)ds_new_device);
							bo_global_change = true;
						}
					}
				}
				else
				{
					// Nothing to do, already in
					ds_old_device_list.remove(ds_new_device);
				}
			}
			// Each device matched above was removed from the old list. What is left here either
			// vanished or was blacklisted, so it loses every role and a change is reported.
			if (null != ds_old_device_list)
			{
				// All the devices left in the old list are to be removed.
				for (ca_device<? extends DataLine> ds_removed_device : ds_old_device_list)
				{
					{
						ds_recorderlist.remove(ds_removed_device);
						ds_playerlist.remove(ds_removed_device);
						ds_ringerlist.remove(ds_removed_device);
						bo_global_change = true;
					}				
				}
			}
			if (null != ds_playersocket)
			{
				// Each socket returns the devices it could not take. They are blacklisted and
				// reported through the second flag of the result.
				List<ca_device<? extends DataLine>> ds_temp = 
					((c_playersocket)ds_playersocket).set_playerlist(ds_playerlist);
				ds_blacklist.addAll(ds_temp);
				bo_blacklist_changed |= !ds_temp.isEmpty();
				ds_temp = ((c_playersocket)ds_playersocket).set_ringerlist(ds_ringerlist);
				bo_blacklist_changed |= !ds_temp.isEmpty();
				ds_blacklist.addAll(ds_temp);
			}
			if (null != ds_recordersocket)
			{
				List<ca_device<? extends DataLine>> ds_temp = 
					((c_recordersocket)ds_recordersocket).set_recorderlist(ds_recorderlist);
				bo_blacklist_changed |= !ds_temp.isEmpty();
				ds_blacklist.addAll(ds_temp);
			}
			// The first flag reports that a role list changed; the second reports that the
			// blacklist grew.
			return new c_updatedevicesresult(bo_global_change, bo_blacklist_changed);
		}
	}
	
	@Override
	public int set_config(c_audio dsp_config)
	{

		boolean bo_recorder = false, bo_player = false, bo_ringer = false;
		int im_ret = 0;
		// With no config, fresh defaults are built. The first recording device and the first
		// playback device in ds_devicelist become talk devices, and every playback device becomes
		// a ringer. This path returns 15 and skips the AEC setting.
		if (null == dsp_config)
		{
			// Defaults
			ds_config = new c_audio();
			synchronized(dsc_devicelistlock)
			{
				for (ca_device<? extends DataLine> ds_device : ds_devicelist)
				{
					if (!bo_recorder && ds_device.is_source())
					{
						set_talkdevice(ds_device.get_name(), true, false);
						bo_recorder = true;
					}
					else if (!bo_player && !ds_device.is_source())
					{
						set_talkdevice(ds_device.get_name(), true, true);
						bo_player = true;							
					}
					if (!ds_device.is_source())
					{
						set_ringdevice(ds_device.get_name(), true);
					}
	
				}
			}
			return 15;
		}		
		
		// Each flag becomes true if at least one configured device of that kind was found. An
		// empty category leaves its flag false.
		ds_config = dsp_config;
		for (c_audiodevice ds_d : dsp_config.get_recorders())
		{
			bo_recorder |= set_talkdevice(ds_d.get_name(), ds_d.is_used(), false);
		}
		for (c_audiodevice ds_d : dsp_config.get_players())
		{
			bo_player |= set_talkdevice(ds_d.get_name(), ds_d.is_used(), true);
		}
		for (c_audiodevice ds_d : dsp_config.get_ringers())
		{
			bo_ringer |= set_ringdevice(ds_d.get_name(), ds_d.is_used());
		}
		// Example: recorder and ringer found but no player logs "Set -player- device(s) not found"
		// and returns 2.
		if (!bo_recorder || !bo_player || !bo_ringer)
		{
		    c_debug.m_writetolog(900, "Set " +
					      String.format("%s%s%s device(s) not found",
									(bo_recorder) ? "" : "-recording-",
									(bo_player) ? "" : "-player-",
									(bo_ringer) ? "" : "-ringer-") );
			im_ret = 2;
		}
		enable_aec(ds_config.use_aec());
		return im_ret;
	}

	@Override
	public boolean set_ringdevice(String strp_name, boolean bop_enabled)
	{
		// Only playback devices in ds_devicelist can match. The config records the setting even
		// when no device matches, and the return value tells whether one did.
		boolean bo_found = false;
		synchronized(dsc_devicelistlock)
		{
			ca_device<? extends DataLine> ds_device = null;
			for (ca_device<? extends DataLine> ds_d : ds_devicelist)
			{
				if (!ds_d.is_source() && ds_d.get_name().equals(strp_name))
				{
					ds_device = ds_d;
					break;
				}
			}
			if (null != ds_device)
			{
				bo_found = true;
				synchronized(ds_ringerlist)
				{
					// Update config
					ds_config.update_ringer(strp_name, bop_enabled);
					if (bop_enabled)
					{
						if (false == ds_ringerlist.contains(ds_device))
						{
							ds_ringerlist.add((c_playbackdevice)ds_device);
						}
					}
					else
					{
						// We are deactivating this device
						ds_ringerlist.remove(ds_device);
					}
				}
			}
			ds_config.update_ringer(strp_name, bop_enabled);
			return bo_found;
		}
	}

	@Override
	public void set_ringdevice(String strp_name, int imp_volume)
	{
		// The volume applies only to a device currently in the ringer list. For a disabled or
		// unknown ringer, both the config and the device stay unchanged.
		c_playbackdevice ds_device = null;
		for (c_playbackdevice ds_d : ds_ringerlist)
		{
			if (ds_d.get_name().equals(strp_name))
			{
				ds_device = ds_d;
				break;
			}
		}
		if (null != ds_device)
		{
			ds_config.update_ringer(strp_name, imp_volume);
			ds_device.set_volume(imp_volume);
		}
	}

	@Override
	public boolean set_talkdevice(String strp_name, boolean bop_enabled, boolean bop_playback)
	{
		synchronized(dsc_devicelistlock)
		{
			// Name and direction must both match: bop_playback true needs a device whose
			// is_source() is false, so a recorder and a player sharing a name are told apart. The
			// config is updated only when a device matched.
			ca_device<? extends DataLine> ds_device = null;
			for (ca_device<? extends DataLine> ds_d : ds_devicelist)
			{
				if (ds_d.get_name().equals(strp_name))
				{
					if ((!bop_playback && ds_d.is_source()) ||
							(bop_playback && !ds_d.is_source()))
					{
						ds_device = ds_d;
						break;
					}
				}
			}
			if (null != ds_device)
			{
				if (ds_device.is_source())
				{
					synchronized(ds_recorderlist)
					{
						if (bop_enabled)
						{
							if (false == ds_recorderlist.contains(ds_device))
							{
								ds_recorderlist.add((c_recordingdevice)ds_device);
							}
						}
						else
						{
							// We are deactivating this device
							ds_recorderlist.remove(ds_device);
						}				
					}
					ds_config.update_recorder(strp_name, bop_enabled);
				}
				else
				{
					synchronized(ds_playerlist)
					{
						if (bop_enabled)
						{
							if (false == ds_playerlist.contains(ds_device))
							{
								ds_playerlist.add((c_playbackdevice)ds_device);
							}
						}
						else
						{
							// We are deactivating this device
							ds_playerlist.remove(ds_device);
						}				
					}
					ds_config.update_player(strp_name, bop_enabled);
				}
				return true;
			}
			return false;
		}
	}
		
	@Override
	public void set_talkdevice(String strp_name, int imp_volume)
	{
		synchronized(dsc_devicelistlock)
		{
			// Here the first device with the name wins, whatever its direction. That device's
			// direction then decides whether the recorder or the player config gets the volume.
			ca_device<? extends DataLine> ds_device = null;
			for (ca_device<? extends DataLine> ds_d : ds_devicelist)
			{
				if (ds_d.get_name().equals(strp_name))
				{
					ds_device = ds_d;
					break;
				}
			}
			if (null != ds_device)
			{
				if (ds_device.is_source())
				{
					ds_config.update_recorder(strp_name, imp_volume);
					ds_device.set_volume(imp_volume);
				}
				else
				{
					ds_config.update_player(strp_name, imp_volume);
					ds_device.set_volume(imp_volume);
				}
			}		
		}
	}

	@Override
	public void m_resetall()
	{
		synchronized(dsc_devicelistlock)
		{
			// Resets every listed device, including those with no role, but not blacklisted ones.
			for (ca_device<? extends DataLine> dsl_device : ds_devicelist)
			{
				dsl_device.m_reset();
			}
		}
	}

	@Override
	public void mute_mics2(boolean bop_mute)
		throws c_audioexception
	{
		synchronized(ds_recorderlist)
		{
			for (c_recordingdevice dsl_recorder : ds_recorderlist)
			{
				// Muting silences every active recorder and unmuting restarts it. The
				// recorder-list lock keeps set_talkdevice from changing the list during the loop.
				if (bop_mute)
				{
					dsl_recorder.m_silence();
				}
				else
				{
					dsl_recorder.m_restart();
				}
			}
		}
	}
};
