/*
 * An echo canceller backed by native code. The constructor gets a native handle for the internal
 * sample rate. put_playdata feeds played audio, and process runs the canceller over the captured
 * packet's bytes and returns the same packet. The factory falls back to a pass-through canceller
 * when native initialisation fails.
 */
package hob.phone.core.audio.pcmprocessors;

import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.c_nativewebrtc;
import hob.phone.core.audio.c_packet;

public final class c_aec_n extends c_nativewebrtc implements ci_aec
{
	static native long n_init(int imp_samplerate);
	static native boolean n_process(long ilp_handle, byte[] byrp_data);
	static native boolean n_farend(long ilp_handle, byte[] byrp_data);
	private long ilc_handle;

	@Override
	public c_packet process(c_packet dsp_packet)
	{
		n_process(ilc_handle, dsp_packet.get_bytes());
		return dsp_packet;
	}

	@Override
	public void put_playdata(c_packet dsp_packet)
	{
		n_farend(ilc_handle, dsp_packet.get_bytes());
	}

	private c_aec_n()
	{
		super();
		ilc_handle = n_init(c_manager.m_internal_samplerate());
	}

	public static ci_aec m_getnewaecinstance()
	{
		if (m_init()) return new c_aec_n();
		else return new c_passby_aec();
	}
}
