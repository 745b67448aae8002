/*
 * PCM processor whose gain is set through set_volume.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.ci_pcmprocessor;

public interface ci_volumeprocessor extends ci_pcmprocessor {

  void set_volume(int imp_volume);

}
