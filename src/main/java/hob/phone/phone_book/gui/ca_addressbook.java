/*
 * Runs queued tasks one at a time on a single worker thread: register enqueues under the queue's
 * lock and wakes the worker, which polls, runs the task outside the lock and waits while the queue
 * is empty. Subclasses set bo_working and start the thread.
 */
package hob.phone.phone_book.gui;

import hob.phone.common.c_debug;
import hob.phone.common.ci_task;
import hob.phone.common.ci_taskqueue;

import java.util.LinkedList;
import java.util.Queue;

abstract class ca_addressbook implements ci_taskqueue {

    protected final Queue<ci_task> ds_taskqueue = new LinkedList<ci_task>();
    protected boolean bo_working = false;

    protected final Thread ds_workerthread = new Thread(toString()) {
	@Override
	public void run() {
	    while (bo_working) {
		ci_task task;
		synchronized (ds_taskqueue) {
		    task = ds_taskqueue.poll();
		}
		if (task != null) {
		    task.run();
		}
		synchronized (ds_taskqueue) {
		    try {
			if (ds_taskqueue.isEmpty() && bo_working) {
			    ds_taskqueue.wait();
			}
		    } catch (final InterruptedException e) {
		    }
		}
	    }
	    c_debug.out(c_debug.c_level.INFO, this, "addressbook worker stopped");
	}
    };

    @Override
    public void register(final ci_task dsp_task) {
	// A task registered from the worker thread runs inline instead of being queued.
	if (Thread.currentThread() == ds_workerthread) {
	    dsp_task.run();
	} else {
	    synchronized (ds_taskqueue) {
		ds_taskqueue.add(dsp_task);
		ds_taskqueue.notifyAll();
	    }
	}
    }
}
