/*
 * Echo canceller that does nothing: process returns the packet unchanged, and any playback data it
 * is given is dropped.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;

public final class c_passby_aec implements ci_aec {

  @Override
  public c_packet process(final c_packet dsp_packet) {
    return dsp_packet;
  }
  
  @Override
  public void put_playdata(final c_packet dsp_packet) {}//nop
  
}
