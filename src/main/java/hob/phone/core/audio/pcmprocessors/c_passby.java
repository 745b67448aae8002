/*
 * Identity processor: returns the same packet object without touching its samples.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;

public final class c_passby implements ci_pcmprocessor {

	@Override
	public c_packet process(final c_packet dsp_packet) {
	  return dsp_packet;
	}
	
}
