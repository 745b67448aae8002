/*
 * Mixes packets from several tagged sources into one output stream for a single sink. Each source
 * tag gets its own queue; while only one tag is known, packets skip the queues and go straight
 * through the noise gate. Once two or more tags exist, one packet per non-empty queue is mixed and
 * emitted when every queue holds data or when some queue overflowed. Each set of source packets
 * that was mixed is also handed to the attached recorder filter, so it can build a separate mix
 * for each participant.
 */
package hob.phone.core.audio.filter;

import hob.phone.core.audio.c_packet;
import hob.phone.core.audio.ci_pcmprocessor;
import hob.phone.core.audio.pcmprocessors.c_noisegate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class c_conferencefilter_player extends c_mixingfilter
{
	private final Map<String, Queue<c_packet>> ds_queues;
	private c_conferencefilter_recorder ds_recorderfilter;
	private final Set<String> ds_started_sources;
	private final ci_pcmprocessor ds_noisegate;

	public c_conferencefilter_player()
	{
		super();
		ds_queues = new TreeMap<String, Queue<c_packet>>();
		ds_started_sources = new TreeSet<String>();
		ds_noisegate = new c_noisegate();
	}

	/**
	 * Takes the head of each non-empty queue and mixes those packets. The raw list goes to the
	 * recorder before the mix is noise-gated.
	 */
	c_packet process(Map<String, Queue<c_packet>> dsp_queues)
	{
		final List<c_packet> ds_packets = new ArrayList<c_packet>(dsp_queues.size());
		for (final Queue<c_packet> ds_queue : dsp_queues.values())
		{
			if (ds_queue.isEmpty()) continue;
			final c_packet ds_packet = ds_queue.poll();
			ds_packets.add(ds_packet);
		}

		final int[] imr_data = mix(ds_packets);
		if (ds_recorderfilter != null) ds_recorderfilter.push(ds_packets);
		final c_packet ds_packet = new c_packet(imr_data, "conferencemixer_player", 0);
		ds_noisegate.process(ds_packet);
		return ds_packet;
	}

	@Override
	public void push(c_packet dsp_packet)
	{
		final Map<String, Queue<c_packet>> dsl_queues = ds_queues;
		synchronized (this)
		{
			final String str_tag = dsp_packet.get_tag();
			Queue<c_packet> ds_queue = dsl_queues.get(str_tag);
			if (ds_queue == null)
			{
				ds_queue = new LinkedList<c_packet>();
				dsl_queues.put(str_tag, ds_queue);
			}

			// With a single tag, its queue is created but left empty, so later mixing starts from
			// the second tag's first packet onward.
			if (dsl_queues.size() > 1)
			{
				ds_queue.add(dsp_packet);
				boolean bo_highwater = false;
				boolean bo_lowwater = false;
				for (final Queue<c_packet> ds_test_queue : dsl_queues.values())
				{
					// drop first packet if buffer is full
					if (ds_test_queue.size() > 5)
					{
						bo_highwater = true;
						ds_test_queue.poll();
					}
					if (ds_test_queue.isEmpty())
					{
						bo_lowwater = true;
					}
				}
				// Emits when no queue is empty, or when some queue overflowed even if another is
				// empty; for example, queues of sizes 2 and 1 mix at once.
				if (!bo_lowwater || bo_highwater)
				{
					ds_sink.push(process(dsl_queues));
				}

				// A source that stays silent while others overflow has its empty queue dropped, so
				// it stops holding back the mix; its next packet recreates the queue.
				if (bo_highwater && bo_lowwater)
				{
					final Iterator<Queue<c_packet>> ds_iterator = dsl_queues.values().iterator();
					while (ds_iterator.hasNext())
					{
						final Queue<c_packet> test_queue = ds_iterator.next();
						if (test_queue.size() == 0)
						{
							ds_iterator.remove();
						}
					}
				}
			}
			else
			{
				final c_packet ds_packet = new c_packet(dsp_packet.get_int(), "conferencemixer_player", 0);
				ds_noisegate.process(ds_packet);
				ds_sink.push(ds_packet);
			}
		}
	}

	public void set_recorderfilter(c_conferencefilter_recorder dsp_recorderfilter)
	{
		ds_recorderfilter = dsp_recorderfilter;
	}

	@Override
	public void source_removed(String strp_tag)
	{
		synchronized (this)
		{
			ds_queues.remove(strp_tag);
		}
		ds_started_sources.remove(strp_tag);

		// The mixed stream is reported as removed only when no started source remains.
		if (ds_started_sources.size() == 0)
		{
			ds_sink.source_removed("conferencemixer_player");
		}
	}

	@Override
	public void source_started(String strp_tag)
	{
		ds_started_sources.add(strp_tag);
		// Every source start is forwarded under the fixed mixed tag, so the sink may see several
		// starts.
		ds_sink.source_started("conferencemixer_player");
	}
}
