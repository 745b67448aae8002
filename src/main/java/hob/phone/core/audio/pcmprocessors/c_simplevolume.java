/*
 * Software gain: set_volume maps a 0..65535 volume onto the preset table. Process scales each
 * sample by that gain, but lowers the gain for the packet so its peak level stays under 32766.
 * Packets with a level below 128 are returned unscaled.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;

public class c_simplevolume implements ci_volumeprocessor {

  @Override
  public c_packet process(final c_packet dsp_packet) {
    final int iml_level = dsp_packet.get_level();
    final int[] imr_data = dsp_packet.get_int();
    final int im_length = imr_data.length;
    float flc_current = this.flc_target;
    
    // prevent or calculate clipping
    if (iml_level < 128) {
      // do not scale up, it will sound even more noisy then
      return dsp_packet;
    } else {
      // Clipping cap: a level of 16383 gives about 2.0, so a target of 4 is cut to 2 for this
      // packet only. The stored target itself is not changed.
      final float fll_max = 32766f/iml_level;
      if (flc_current>fll_max) {
        flc_current=fll_max;
      }
      for (int im_i=0; im_i<im_length; im_i++) {
        // The product is computed in float and then truncated toward zero back into the int
        // sample.
        imr_data[im_i] *= flc_current;
      }
      return dsp_packet;
    }
  }

  /**
   * Unity gain until set_volume is first called.
   */
  private float flc_target = 1;

  /**
   * 53 gains, indexed 0..52: index 0 mutes, index 26 is unity and index 52 gives 20.
   */
  static final float[] iml_presetvol = {
        0f
        , 0.056f
        , 0.0631f
        , 0.0708f
        , 0.0794f
        , 0.089f
        , 0.1f
        , 0.112f
        , 0.126f
        , 0.141f
        , 0.159f
        , 0.178f
        , 0.2f
        , 0.224f
        , 0.25f
        , 0.282f
        , 0.316f
        , 0.355f
        , 0.398f
        , 0.447f
        , 0.501f
        , 0.562f
        , 0.631f
        , 0.708f
        , 0.794f
        , 0.891f
        , 1f
        , 1.122f
        , 1.259f
        , 1.413f
        , 1.585f
        , 1.778f
        , 1.995f
        , 2.239f
        , 2.512f
        , 2.818f
        , 3.162f
        , 3.548f
        , 4f
        , 4.467f
        , 5.012f
        , 5.623f
        , 6.31f
        , 7.079f
        , 7.943f
        , 8.913f
        , 10f
        , 11.2f
        , 12.6f
        , 14.1f
        , 15.8f
        , 17.8f
        , 20f
  };
  
  @Override
  public void set_volume(final int imp_volume) {
    // Scales the volume onto the table indices 0..52. For example, 65535 gives 52 (gain 20), and
    // 32768 gives 52*32768/65535 ≈ 26.0004, truncated to 26 (gain 1). The volume must stay within
    // 0..65535, or the index falls outside the table.
    final float fll_localvol = (float)(iml_presetvol.length-1)*imp_volume/65535f;
    
    // find and apply audio levels
    this.flc_target = iml_presetvol[(int)fll_localvol];
  }

}
