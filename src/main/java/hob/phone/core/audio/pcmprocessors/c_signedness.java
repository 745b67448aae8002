/*
 * Converts PCM samples between signed and unsigned form in place by adding or subtracting 32768.
 * The constructor checks the encoding pair once and picks a delegate, and process then hands every
 * packet to that delegate. The nested converters can also be used on their own inside the package.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;
import hob.phone.core.c_runtimeexception;

import javax.sound.sampled.AudioFormat.Encoding;

final class c_signedness implements ci_pcmprocessor {
	
	static final class c_signed_to_unsigned implements ci_pcmprocessor {
	  @Override
	  public c_packet process(final c_packet dsp_packet) {
	    final int[] imr_data = dsp_packet.get_int();
	    int im_length = imr_data.length;
    	for (int im_i=0; im_i<im_length; im_i++) {
    		// Maps signed samples (-32768..32767) onto 0..65535, so -1 becomes 32767.
    		imr_data[im_i] += 32768;
    	}
	    return dsp_packet;
	  }
	}
	
	static final class c_unsigned_to_signed implements ci_pcmprocessor {
	  @Override
	  public c_packet process(final c_packet dsp_packet) {
	    final int[] imr_data = dsp_packet.get_int();
	    int im_length = imr_data.length;
    	for (int im_i=0; im_i<im_length; im_i++) {
    		// The inverse shift: 0 becomes -32768 and 65535 becomes 32767.
    		imr_data[im_i] -= 32768;
    	}
	    return dsp_packet;
	  }
	}
	
	c_signedness(final Encoding dsp_source, final Encoding dsp_target) {
    // Only signed and unsigned PCM are accepted on both sides. Any other encoding, such as
    // PCM_FLOAT, throws before a delegate is chosen.
    if ( (dsp_source==Encoding.PCM_SIGNED || dsp_source==Encoding.PCM_UNSIGNED)
        && (dsp_target==Encoding.PCM_SIGNED || dsp_target==Encoding.PCM_UNSIGNED) ) {
      // supported signedness conversion
    } else {
      throw new c_runtimeexception(String.format(
          "Unsupported encoding conversion: %s -> %s",
          dsp_source, dsp_target));
    }
    // A pair with the same signedness on both sides falls through to the pass-by, so no samples
    // change.
    if (dsp_source==Encoding.PCM_SIGNED && dsp_target==Encoding.PCM_UNSIGNED) {
      this.ds_processor = new c_signed_to_unsigned();
    } else if (dsp_source==Encoding.PCM_UNSIGNED && dsp_target==Encoding.PCM_SIGNED) {
      this.ds_processor = new c_unsigned_to_signed();
    } else {
      this.ds_processor = new c_passby();
    }
  }

  /**
   * Assigned exactly once by the constructor and never null after it returns.
   */
  final ci_pcmprocessor ds_processor;

  @Override
  public c_packet process(final c_packet dsp_packet) {
    return ds_processor.process(dsp_packet);
  }
  
}
