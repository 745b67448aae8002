/*
 * Sets output volume through a hardware line's VOLUME FloatControl, without touching samples;
 * process does no work and returns null. m_isavailable has to find a line first. It checks whether
 * the mixer supports a speaker port, scans that mixer's target lines, opens closed lines, and
 * remembers a line offering VOLUME along with its range. set_volume maps a 0–65535 value into that
 * range, and m_close closes the remembered line.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.common.c_debug;
import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;

public class c_hwvolctrl implements ci_pcmprocessor
{
	private Line dsc_line;
	private boolean boc_gain;
	private float fll_min;
	private float fll_max;

	public c_hwvolctrl()
	{
		boc_gain = false;
	}

	@Override
	public c_packet process(c_packet dsp_packet)
	{
		return null;
	}

	public void set_volume(int imp_volume)
	{
		// without a line found by m_isavailable the call is ignored
		if (null != dsc_line)
		{
			try
			{
				// attempt to set volume.
				FloatControl ds_volctrl = null;

				// boc_gain starts false and nothing here sets it, so the VOLUME control is always
				// the one requested.
				if (!boc_gain)
				{
					ds_volctrl = (FloatControl) dsc_line.getControl(FloatControl.Type.VOLUME);
				}

				if (null != ds_volctrl)
				{
					ds_volctrl.setValue(m_calculatevolume(imp_volume));
				}
			}
			catch (final IllegalArgumentException e)
			{
			}
		}
	}

	public boolean m_isavailable(Mixer.Info ds_mixerinfo)
	{
		boolean bol_ret = false;
		final Mixer ds_mixer = AudioSystem.getMixer(ds_mixerinfo);

		boolean bol_priamrysounddriver = false;

		Line.Info[] dsr_targetinfo = null;
		if (ds_mixer.isLineSupported(new Port.Info(Port.class, "SPEAKER", false)))
		{
			dsr_targetinfo = ds_mixer.getTargetLineInfo();
		}
		if (null != dsr_targetinfo)
		{
			for (final Line.Info ds_lineinfo : dsr_targetinfo)
			{
				try
				{
					final Line ds_currentline = ds_mixer.getLine(ds_lineinfo);
					// A Clip counts as open and is not opened here.
					final boolean bo_opened = ds_currentline.isOpen() || (ds_currentline instanceof Clip);
					if (!bo_opened)
					{
						c_debug.m_writetolog(
								900,
								"Line was not open while checking for volume control availability - attempting to open "
										+ ds_currentline);
						ds_currentline.open();
					}
					// bol_priamrysounddriver never turns true, so every line is tested and the
					// last one with VOLUME overwrites earlier matches.
					if (!bol_priamrysounddriver)
					{
						// testing for control capabilities
						try
						{
							final FloatControl ds_volctrl = (FloatControl) ds_currentline.getControl(FloatControl.Type.VOLUME);
							if (null != ds_volctrl)
							{
								fll_max = ds_volctrl.getMaximum();
								fll_min = ds_volctrl.getMinimum();
								dsc_line = ds_currentline;
								bol_ret = true;
							}
						}
						catch (final IllegalArgumentException e)
						{
						}
					}
				}
				catch (final LineUnavailableException e)
				{
					// A line that cannot be opened is logged to stderr and skipped.
					e.printStackTrace();
				}
			}
		}

		return bol_ret;
	}

	private float m_calculatevolume(int imp_vol)
	{
		// Linear map: with min 0 and max 1, a volume of 32768 gives about 0.5. Values above 65535
		// overshoot max and end in the ignored exception.
		return fll_min + (((fll_max - fll_min) * imp_vol) / 65535f);
	}

	public void m_close()
	{
		if (null != dsc_line)
		{
			dsc_line.close();
		}

	}
}
