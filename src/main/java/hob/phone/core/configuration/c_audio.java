/*
 * Keeps three independent registries of audio devices for recorders, players and ringers, each
 * mapping a device name to a c_audiodevice that carries a used flag and a volume, plus an
 * echo-cancellation flag. Package-level set_* calls replace a whole registry from a list. The
 * public update_* calls create an entry on first mention and then change only its used flag or its
 * volume. Queries for a name not in a registry report DEFAULT_VOLUME and "not used" without adding
 * an entry.
 */
package hob.phone.core.configuration;

import hob.phone.core.audio.c_audioconstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class c_audio
{
	private final Map<String, c_audiodevice>	ds_recordermap	= new HashMap<String, c_audiodevice>(5, .8f);

	private final Map<String, c_audiodevice>	ds_playermap	= new HashMap<String, c_audiodevice>(5, .8f);

	private final Map<String, c_audiodevice>	ds_ringermap	= new HashMap<String, c_audiodevice>(5, .8f);

	private boolean								bo_aec			= false;

	public c_audio()
	{
	}

	public void enable_aec(boolean bop_enable)
	{
		// ANDing with true leaves the argument unchanged.
		this.bo_aec = bop_enable & true;
	}

	public List<c_audiodevice> get_players()
	{
		// Returns a new list each time, so callers can change it without touching the registry;
		// the order follows HashMap iteration, not insertion.
		return new ArrayList<c_audiodevice>(ds_playermap.values());
	}

	public int get_playervolume(String strp_name)
	{
		return (ds_playermap.containsKey(strp_name) ? ds_playermap.get(strp_name).get_volume() : c_audioconstants.DEFAULT_VOLUME);
	}

	public List<c_audiodevice> get_recorders()
	{
		return new ArrayList<c_audiodevice>(ds_recordermap.values());
	}

	public int get_recordervolume(String strp_name)
	{
		return (ds_recordermap.containsKey(strp_name) ? ds_recordermap.get(strp_name).get_volume() : c_audioconstants.DEFAULT_VOLUME);
	}

	public List<c_audiodevice> get_ringers()
	{
		return new ArrayList<c_audiodevice>(ds_ringermap.values());
	}

	public int get_ringervolume(String strp_name)
	{
		return (ds_ringermap.containsKey(strp_name) ? ds_ringermap.get(strp_name).get_volume() : c_audioconstants.DEFAULT_VOLUME);
	}

	public boolean is_player(String strp_name)
	{
		// A name counts only if it is registered and its used flag is set; a device known just by
		// its volume returns false.
		return (ds_playermap.containsKey(strp_name) && ds_playermap.get(strp_name).is_used());
	}

	public boolean is_recorder(String strp_name)
	{
		return (ds_recordermap.containsKey(strp_name) && ds_recordermap.get(strp_name).is_used());
	}

	public boolean is_ringer(String strp_name)
	{
		return (ds_ringermap.containsKey(strp_name) && ds_ringermap.get(strp_name).is_used());
	}

	/**
	 * Empties the map first, so devices not in the list are dropped; with duplicate names the
	 * later list entry wins, and devices are stored by reference.
	 */
	private static void set_list(Map<String, c_audiodevice> dsp_map, List<c_audiodevice> dsp_list)
	{
		synchronized (dsp_map)
		{
			dsp_map.clear();
			for (c_audiodevice ds_device : dsp_list)
			{
				dsp_map.put(ds_device.get_name(), ds_device);
			}
		}
	}

	void set_players(List<c_audiodevice> dsp_players)
	{
		set_list(ds_playermap, dsp_players);
	}

	void set_recorders(List<c_audiodevice> dsp_recorders)
	{
		set_list(ds_recordermap, dsp_recorders);
	}

	void set_ringers(List<c_audiodevice> dsp_ringers)
	{
		set_list(ds_ringermap, dsp_ringers);
	}

	/**
	 * Creates the device on first mention with the default volume, then sets only its used flag.
	 */
	private static void update_map(Map<String, c_audiodevice> dsp_map, String strp_name, boolean bop_set)
	{
		synchronized (dsp_map)
		{
			c_audiodevice ds_device;
			if (!dsp_map.containsKey(strp_name))
			{
				ds_device = new c_audiodevice();
				ds_device.set_name(strp_name);
				dsp_map.put(strp_name, ds_device);
			} else
			{
				ds_device = dsp_map.get(strp_name);
			}
			ds_device.set_used(bop_set);
		}
	}

	/**
	 * Example: update_player("x", 80) on an empty player map creates "x" with volume 80 but used
	 * false, so is_player("x") stays false while get_playervolume("x") returns 80. The volume is
	 * stored without a range check.
	 */
	private static void update_map(Map<String, c_audiodevice> dsp_map, String strp_name, int imp_volume)
	{
		synchronized (dsp_map)
		{
			c_audiodevice ds_device;
			if (!dsp_map.containsKey(strp_name))
			{
				ds_device = new c_audiodevice();
				ds_device.set_name(strp_name);
				dsp_map.put(strp_name, ds_device);
			} else
			{
				ds_device = dsp_map.get(strp_name);
			}
			ds_device.set_volume(imp_volume);
		}
	}

	public void update_player(String strp_name, boolean bop_enable)
	{
		update_map(ds_playermap, strp_name, bop_enable);
	}

	public void update_player(String strp_name, int imp_volume)
	{
		update_map(ds_playermap, strp_name, imp_volume);
	}

	public void update_recorder(String strp_name, boolean bop_enable)
	{
		update_map(ds_recordermap, strp_name, bop_enable);
	}

	public void update_recorder(String strp_name, int imp_volume)
	{
		update_map(ds_recordermap, strp_name, imp_volume);
	}

	public void update_ringer(String strp_name, boolean bop_enable)
	{
		update_map(ds_ringermap, strp_name, bop_enable);
	}

	public void update_ringer(String strp_name, int imp_volume)
	{
		update_map(ds_ringermap, strp_name, imp_volume);
	}

	public boolean use_aec()
	{
		return bo_aec;
	}
}
