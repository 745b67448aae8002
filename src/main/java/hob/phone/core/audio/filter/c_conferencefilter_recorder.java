/*
 * Builds, for each conference participant, a mix of the local recorded packet with every other
 * participant's packet, and routes it to the sink registered under that participant's tag. The
 * player filter pushes each list of source packets it mixed; at most five lists wait in a queue.
 * Each recorded packet is paired with the oldest pending list; with none pending, it goes
 * unchanged to every sink. The monitor of ds_queue guards both the queue and the sink map. Start,
 * stop and removal events from many sinks are collapsed into single notifications under the
 * recorder's fixed tag.
 */
package hob.phone.core.audio.filter;

import hob.phone.common.c_debug;
import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_sink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class c_conferencefilter_recorder extends c_mixingfilter
{
	private final Map<String, ci_sink> ds_sinks;
	private final Queue<List<c_packet>> ds_queue;
	private final Set<String> ds_started_sinks;

	public c_conferencefilter_recorder()
	{
		super();

		ds_sinks = new TreeMap<String, ci_sink>();
		ds_queue = new LinkedList<List<c_packet>>();
		ds_started_sinks = new TreeSet<String>();
	}

	@Override
	public void attach_sink(ci_sink dsp_sink, String strp_tag)
	{
		synchronized (ds_queue)
		{
			ds_sinks.put(strp_tag, dsp_sink);
		}
		dsp_sink.set_statelistener(this);
	}

	/**
	 * Result i is the recorded packet plus every source packet except packet i, tagged with packet
	 * i's tag. One source gets only the recorded packet, two sources each get the other.
	 */
	public static c_packet[] process(c_packet dsp_rec_packet, List<c_packet> dsp_packets)
	{
		final int im_size = dsp_packets.size();
		final c_packet[] dsr_mixed = new c_packet[im_size];

		// "classical optimization", mixes n-1 times and yields n result
		// packets
		final c_packet[] dsr_left_optimization = new c_packet[im_size];
		// "classical optimization", mixes n-1 times and yields n result
		// packets
		final c_packet[] dsr_right_optimization = new c_packet[im_size];

		final List<c_packet> ds_parameters = new ArrayList<c_packet>(2);

		switch (im_size)
		{
			case 1:
				dsp_rec_packet.set_tag(dsp_packets.get(0).get_tag());
				dsr_mixed[0] = dsp_rec_packet;
				break;
			case 2:
			{
				ds_parameters.add(dsp_rec_packet);
				ds_parameters.add(dsp_packets.get(1));
				dsr_mixed[0] = new c_packet(mix(ds_parameters), dsp_packets.get(0).get_tag(), 0);

				ds_parameters.remove(1);
				ds_parameters.add(dsp_packets.get(0));
				dsr_mixed[1] = new c_packet(mix(ds_parameters), dsp_packets.get(1).get_tag(), 0);
				break;
			}
			// Prefix and suffix sums avoid quadratic mixing. For n=3: left = [rec, rec+p0,
			// rec+p0+p1] and right = [p1+p2, p2, silence], so mixed[1] = rec+p0 + p2.
			default:
				dsr_left_optimization[0] = dsp_rec_packet;
				// A 160-sample silent packet seeds the right-hand chain, because the last
				// participant has nothing after it.
				dsr_right_optimization[im_size - 1] = new c_packet(new int[160], "empty", 0);

				for (int i = 1; i < im_size; i++)
				{
					ds_parameters.add(dsr_left_optimization[i - 1]);
					ds_parameters.add(dsp_packets.get(i - 1));
					dsr_left_optimization[i] = new c_packet(mix(ds_parameters), "left_" + i, 0);
					ds_parameters.clear();
				}

				for (int i = im_size - 2; i >= 0; i--)
				{
					ds_parameters.add(dsr_right_optimization[i + 1]);
					ds_parameters.add(dsp_packets.get(i + 1));
					dsr_right_optimization[i] = new c_packet(mix(ds_parameters), "right_" + i, 0);
					ds_parameters.clear();
				}

				for (int i = 0; i < im_size; i++)
				{
					ds_parameters.add(dsr_left_optimization[i]);
					ds_parameters.add(dsr_right_optimization[i]);
					dsr_mixed[i] = new c_packet(mix(ds_parameters), dsp_packets.get(i).get_tag(), 0);
					ds_parameters.clear();
				}
				break;
		}
		return dsr_mixed;
	}

	@Override
	public void push(c_packet dsp_packet)
	{
		final Queue<List<c_packet>> dsl_queue = ds_queue;
		synchronized (dsl_queue)
		{
			// Sinks are copied into a snapshot list so that the loop over them works on a fixed
			// set.
			final Collection<ci_sink> dsl_sinks = new LinkedList<ci_sink>(ds_sinks.values());

			if (dsl_queue.isEmpty())
			{
				for (final ci_sink dsl_sink : dsl_sinks)
				{
					if (dsl_sink != null)
					{
						c_debug.out(c_debug.c_level.DETAIL, getClass().toString(), "conference filter recorder pushing to " + dsl_sink);
						dsl_sink.push(dsp_packet);
					}
				}
			}
			else
			{
				// Mixed packets are routed by tag, and a tag with no registered sink is dropped.
				final c_packet[] mixed = process(dsp_packet, dsl_queue.poll());
				for (int i = 0; i < mixed.length; i++)
				{
					final ci_sink dsl_sink = ds_sinks.get(mixed[i].get_tag());
					if (dsl_sink != null)
					{
						c_debug.out(c_debug.c_level.DETAIL, getClass().toString(), "conference filter recorder pushing to " + dsl_sink);
						dsl_sink.push(mixed[i]);
					}
				}
			}
		}
	}

	/**
	 * Called by the player filter with the packets it just mixed. When a sixth list arrives, the
	 * oldest list is discarded.
	 */
	public void push(List<c_packet> dsp_packets)
	{
		final Queue<List<c_packet>> dsl_queue = ds_queue;
		synchronized (dsl_queue)
		{
			dsl_queue.add(dsp_packets);

			// keep at most 5 pending player packet lists
			if (dsl_queue.size() > 5)
			{
				dsl_queue.poll();
			}
		}
	}

	@Override
	public void sink_removed(String strp_tag)
	{
		final boolean bol_empty;
		synchronized (ds_queue)
		{
			ds_sinks.remove(strp_tag);
			bol_empty = ds_sinks.size() == 0;
		}

		ds_started_sinks.remove(strp_tag);

		if (bol_empty)
		{
			// Upstream hears of removal only after the last sink is gone.
			ds_statelistener.sink_removed("conferencemixer_recorder");
		}
	}

	@Override
	public void sink_started(String strp_tag)
	{
		// Forwards a start for each newly started tag, so upstream may see several starts.
		if (!ds_started_sinks.contains(strp_tag))
		{
			ds_started_sinks.add(strp_tag);

			ds_statelistener.sink_started("conferencemixer_recorder");
		}
	}

	@Override
	public void sink_stopped(String strp_tag)
	{
		if (ds_started_sinks.contains(strp_tag))
		{
			ds_started_sinks.remove(strp_tag);
		}

		// Reports stopped whenever no started sink remains, even if this tag had never started.
		if (ds_started_sinks.size() == 0)
		{
			ds_statelistener.sink_stopped("conferencemixer_recorder");
		}
	}
}
