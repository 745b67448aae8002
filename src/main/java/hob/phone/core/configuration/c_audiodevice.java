/*
 * Describes one audio device by name, use flag and volume, which starts at DEFAULT_VOLUME; its
 * setters are package-level, so changes go through c_audio.
 */
package hob.phone.core.configuration;

import hob.phone.core.audio.c_audioconstants;

public final class c_audiodevice
{
	private String	str_name;

	private boolean	bo_used;

	private int		im_volume	= c_audioconstants.DEFAULT_VOLUME;

	public String get_name()
	{
		return str_name;
	}

	int get_volume()
	{
		return im_volume;
	}

	public boolean is_used()
	{
		return bo_used;
	}

	void set_name(String strp_name)
	{
		str_name = strp_name;
	}

	void set_used(boolean bop_used)
	{
		bo_used = bop_used;
	}

	void set_volume(int imp_volume)
	{
		im_volume = imp_volume;
	}
}
