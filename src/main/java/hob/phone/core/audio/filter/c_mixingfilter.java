/*
 * A filter that passes packets to one attached sink and relays that sink's state events to the
 * listener set on this filter. Attaching registers this filter as the sink's listener. When the
 * sink is removed, both the sink and the listener are cleared after forwarding, so later events
 * are not relayed. The source callbacks go straight to the sink and require one to be attached.
 */
package hob.phone.core.audio.filter;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.audio.c_mixer;
import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_filter;
import hob.phone.core.audio.ci_sink;
import hob.phone.core.audio.ci_sinkstatelistener;

public class c_mixingfilter extends c_mixer implements ci_filter, ci_sinkstatelistener
{
	protected ci_sink ds_sink;
	protected ci_sinkstatelistener ds_statelistener;

	public void attach_sink(ci_sink dsp_sink, String strp_tag)
	{
		ds_sink = dsp_sink;
		dsp_sink.set_statelistener(this);
	}

	@Override
	public void push(c_packet dsp_packet)
	{
		if (dsp_packet == null) { throw new NullPointerException(c_resourcemanager.get("hob.phone.core.resource.base", "audio_packet_null")); }

		// Read once into a local, so the null check and the push use the same reference even if
		// sink_removed clears the field meanwhile.
		final ci_sink dsl_sink = ds_sink;
		if (dsl_sink != null)
		{
			dsl_sink.push(dsp_packet);
		}
	}

	@Override
	public void set_statelistener(ci_sinkstatelistener dsp_state_listener)
	{
		ds_statelistener = dsp_state_listener;
	}

	@Override
	public void sink_removed(String strp_tag)
	{
		// Push then silently drops packets until another sink is attached.
		ds_sink = null;

		if (ds_statelistener != null)
		{
			ds_statelistener.sink_removed(strp_tag);
			ds_statelistener = null;
		}
	}

	@Override
	public void sink_started(String strp_tag)
	{
		if (ds_statelistener != null)
		{
			ds_statelistener.sink_started(strp_tag);
		}
	}

	@Override
	public void sink_stopped(String strp_tag)
	{
		if (ds_statelistener != null)
		{
			ds_statelistener.sink_stopped(strp_tag);
		}
	}

	@Override
	public void source_removed(String strp_tag)
	{
		ds_sink.source_removed(strp_tag);
	}

	@Override
	public void source_started(String strp_tag)
	{
		ds_sink.source_started(strp_tag);
	}
}
