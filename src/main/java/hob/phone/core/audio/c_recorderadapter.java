/*
 * Bridges a pushed packet stream to a pull-based recording channel. push appends packets to a
 * small queue only while the adapter is started, and get_packet blocks until a packet arrives or
 * the adapter stops. start, stop and close report to the state listener and wake any blocked
 * reader.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.common.utils.c_limitedlinkedlist;
import hob.phone.core.media.ci_audiorecordingchannel;

import java.util.Queue;

/**
 * Adapter that queues pushed packets and hands them out
 * as a {@link ci_audiorecordingchannel}.
 */
final class c_recorderadapter implements ci_sink, ci_audiorecordingchannel {

	/**
	 * List of waiting packet information objects.
	 */
	private final Queue<c_packet> ds_outqueue = new c_limitedlinkedlist<c_packet>(100);


	/**
	 * Must be set through set_statelistener before start, stop or close, since each of them calls
	 * it directly.
	 */
	private ci_sinkstatelistener ds_statelistener;
	private final String str_tag;

	/**
	 * Gates push and ends the wait in get_packet.
	 */
	private boolean bo_started;

	c_recorderadapter(String strp_tag) {
		str_tag = strp_tag;
	}

	/* (non-Javadoc)
	 * @see hob.phone.core.media.ci_audiorecordingchannel#close()
	 */
	@Override
	public void close() {
		// stop clears the started flag first, so readers woken by the notify below leave their
		// wait loop.
		stop();
		synchronized (ds_outqueue) {
			ds_outqueue.notifyAll();
		}
		ds_statelistener.sink_removed(str_tag);
	}

	/* (non-Javadoc)
	 * @see hob.phone.core.media.ci_audiorecordingchannel#get_packet()
	 */
	@Override
	public c_packet get_packet() {

		synchronized (ds_outqueue) {
			// Waits only while started; once stopped it returns the next leftover packet, or null
			// from poll when the queue is empty. An interrupt also yields null.
			while (ds_outqueue.isEmpty() && bo_started) {
				try {
	                ds_outqueue.wait();
                }
                catch (InterruptedException e) {
                	c_debug.out(c_debug.c_level.WARNING, this, e.getLocalizedMessage());
	                return null;
                }
			}
			return ds_outqueue.poll();
		}
	}

	/**
	 * Returns true.
	 */
	@Override
	public boolean open() {
		return true;
	}

	@Override
	public void push(c_packet dsp_packet) {

		final Queue<c_packet> dsl_outqueue = ds_outqueue;
		// Packets pushed while stopped are discarded; waiters are still woken so they can see the
		// stopped state.
		if (bo_started) { 
			synchronized (dsl_outqueue) {
				dsl_outqueue.add(dsp_packet);
				//keep at most 5 packets queued, drop the oldest
				if (dsl_outqueue.size() > 5) dsl_outqueue.poll();
				dsl_outqueue.notifyAll();
			}
		}
		else {//just wake the waiters
			synchronized (dsl_outqueue) {
				dsl_outqueue.notifyAll();
			}
		}
	}

	@Override
	public void set_statelistener(ci_sinkstatelistener ds_state_listener) {
		ds_statelistener = ds_state_listener;
	}

	@Override
	public void source_removed(String strp_tag) {
		//ignore
	}

	@Override
	public void source_started(String strp_tag) {
		//ignore
	}

	@Override
	public void start() {
		// The flag is set before the listener hears of it, so packets pushed during that callback
		// are already queued.
		bo_started = true;
		ds_statelistener.sink_started(str_tag);
	}

	public void stop() {
		bo_started = false;
		ds_statelistener.sink_stopped(str_tag);
		synchronized (ds_outqueue) {
			ds_outqueue.notifyAll();
		}
	}
}
