package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;

/**
 * Echo canceller: process handles microphone packets and put_playdata receives the packets being
 * played.
 */
public interface ci_aec extends ci_pcmprocessor {

  /**
   * Will be called mostly after every process call.
   * A processor that must modify microphone source data
   * needs to know about the current playing data of the
   * phone.
   * 
   * @param dsp_packet the packet currently being played
   */
  void put_playdata(c_packet dsp_packet);
  
}
