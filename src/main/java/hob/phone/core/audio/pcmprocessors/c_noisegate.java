/*
 * Quiets near-silent audio in place: any packet whose level is below 128 is attenuated, and after
 * ten such packets in a row it is marked empty. One louder packet resets the count, so the count
 * carries state from packet to packet.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;

public final class c_noisegate implements ci_pcmprocessor {
  private int im_noise_packet_count = 0;

  @Override
  public c_packet process(final c_packet ds_packet) {
    int[] imr_data = ds_packet.get_int();
    int im_index = imr_data.length;
    boolean bo_noise = true;
    int im_maximum = 0;

    im_maximum = ds_packet.get_level();
    bo_noise = im_maximum < 128;

    if (bo_noise) {
      im_index = imr_data.length;
      // The release factor falls as quiet packets add up: a count of 5 or less gives 1, a count of
      // 7 gives 0.6, and a count of 10 gives 0.
      double fd_release_level = 1.0 - (
          (this.im_noise_packet_count - 5) / 5.0
      );
      if (fd_release_level > 1.0) {
        fd_release_level = 1.0;
      }
      double fd_noise_ratio = (im_maximum / 32.0);
      double fd_amplification = 1.0;
      if (fd_noise_ratio > 1.0) {
        // The gain is whichever is larger, the release factor or 32 divided by the level. For
        // example, level 64 with a count of 7 gives max(0.6, 0.5) = 0.6. Levels of 32 or less are
        // left untouched.
        fd_amplification = Math.max(fd_release_level, 1.0 / fd_noise_ratio);
        while (im_index-- > 0) {
          imr_data[im_index] *= fd_amplification;
        }
      }
      // The count stops at 10, which is the value that marks a packet empty.
      if (this.im_noise_packet_count < 10) {
        this.im_noise_packet_count++;
      }
    } else {
      this.im_noise_packet_count = 0;
    }
    ds_packet.set_empty(this.im_noise_packet_count >= 10);

    return ds_packet;
  }
}
