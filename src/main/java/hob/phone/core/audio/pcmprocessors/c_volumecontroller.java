/*
 * Routes volume either to the hardware line control or to software scaling. m_lineopened switches
 * to hardware when the mixer supports it, and m_lineclosed switches back. The last volume is kept
 * in imc_volume so it can be applied to the hardware when the line opens.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;

import javax.sound.sampled.Mixer;

public class c_volumecontroller implements ci_pcmprocessor {

  protected ci_pcmprocessor ds_processor = null;
  
  @Override
  public c_packet process(final c_packet dsp_packet) {
    // In hardware mode callers get null instead of a packet and must handle that.
    if (this.boc_hwvol) {
      // the volume is controlled by the hardware line, no software processing
      return null;
    }
    
    return this.ds_swvol.process(dsp_packet);
  }
  
  public void set_volume(final int imp_volume) {
    this.imc_volume = imp_volume;
    if (!this.boc_hwvol) {
      this.ds_swvol.set_volume(this.imc_volume);
    } else {
      this.ds_volctrl.set_volume(this.imc_volume);
    }
  }

  private ci_volumeprocessor ds_swvol = new c_simplevolume();
  private c_hwvolctrl ds_volctrl = new c_hwvolctrl();
  private boolean boc_hwvol = false;
  private int imc_volume;

  public void m_lineopened(final Mixer.Info ds_mixerinfo) {
    // The mode is decided first, so the remembered volume goes to the hardware only when it is
    // available.
    this.boc_hwvol = this.ds_volctrl.m_isavailable(ds_mixerinfo);
    if (this.boc_hwvol) {
      this.ds_volctrl.set_volume(this.imc_volume);
    }
  }
  
  public void m_lineclosed() {
    // After closing, set_volume again goes to the software processor.
    this.ds_volctrl.m_close();
    this.boc_hwvol = false;
  }

  
}
