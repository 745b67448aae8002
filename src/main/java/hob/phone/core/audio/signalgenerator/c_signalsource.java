/*
 * Turns a parameter set into per-sample values once, at construction. get_sample then returns
 * uniform noise plus a sine that starts at the delay index, and it marks the source finished once
 * the index reaches the end of its length.
 */
package hob.phone.core.audio.signalgenerator;

final class c_signalsource {

  private final c_signalgenerator.c_waveform ds_waveform;
  private final double fd_frequency;
  private final double fd_phase;
  private final double fd_delay;
  private final int im_delay_index;
  private final int im_length;
  private final double fd_amplitude;
  private final double fd_noise_level;
  private boolean bo_finished;
  private final double fd_samplerate;
  
  c_signalsource(final c_signalparameterset ds_parameter_set) {
    ds_waveform = ds_parameter_set.ds_waveform;
    fd_frequency = ds_parameter_set.fd_frequency;
    fd_phase = ds_parameter_set.fd_phase*2D*Math.PI/(360D);
    // The delay becomes a negative phase in radians, so the sine equals sin(2πf(t − delay)) and
    // starts at zero phase at the delay point.
    fd_delay = -ds_parameter_set.fd_delay/1000D*this.fd_frequency*2D*Math.PI;
    fd_samplerate = ds_parameter_set.fd_samplerate;
    // Delay in samples: 10 ms at 8000 Hz gives 80.
    im_delay_index = (int)(ds_parameter_set.fd_delay*this.fd_samplerate/1000D);
    im_length = (int)(ds_parameter_set.fd_length*this.fd_samplerate/1000D);
    // Amplitude 100 maps to a peak of 32767.
    fd_amplitude = ds_parameter_set.fd_amplitude*327.67D;
    // Noise is a percentage of the scaled amplitude: 10 at amplitude 100 gives up to 3276.7.
    fd_noise_level = ds_parameter_set.fd_noise_level/100D*fd_amplitude;
  }

  int get_sample(final int im_sample_index) {
    double fd_value = 0D;
    if (!this.bo_finished) {
      double fd_time_slice = 1D/this.fd_samplerate;
      if (this.ds_waveform == c_signalgenerator.c_waveform.SINE) {
        // Math.random returns values in [0, 1), so the noise only ever shifts samples upward.
        fd_value = this.fd_noise_level*Math.random();
        if(im_sample_index >= im_delay_index) {
          fd_value += this.fd_amplitude*Math.sin(
                im_sample_index
              * fd_time_slice
              * 2D * Math.PI
              * this.fd_frequency
              + this.fd_delay
              + this.fd_phase);
        }
      } else {
        // Any waveform other than SINE, including UNKNOWN, throws on the first sample.
        throw new RuntimeException("Waveform not found: "+this.ds_waveform);
      }
    }
    // A length of 800 samples yields indices 0..799 before finishing. A length of 0 still yields
    // the sample at index 0.
    if(im_sample_index+1>=im_length) {
      this.bo_finished = true;
    }
    // The cast truncates the sample toward zero.
    return (int)fd_value;
  }

  boolean is_finished() {
    return this.bo_finished;
  }

}
