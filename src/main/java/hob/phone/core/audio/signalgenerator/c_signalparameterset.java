/*
 * Settings for one signal: delay and length in milliseconds, phase in degrees, amplitude and noise
 * as percentages.
 */
package hob.phone.core.audio.signalgenerator;

public final class c_signalparameterset {

	public c_signalgenerator.c_waveform ds_waveform;
	public double fd_frequency;
	double fd_phase;
	public double fd_delay;
	public double fd_length;
	public double fd_amplitude;
	public double fd_samplerate;
  double fd_noise_level;
}
