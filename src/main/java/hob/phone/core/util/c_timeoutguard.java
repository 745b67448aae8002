/*
 * Runs timed callbacks on one background thread held as a process-wide singleton. register keeps
 * one wakeup entry per key, both in a map and in a list sorted by due time, and interrupts the
 * thread so it recomputes its wait; remove drops an entry the same way. The thread sleeps on the
 * instance monitor until the earliest entry is due, then unlinks it and runs its task. reset
 * replaces the thread, terminate stops it, and the next register after terminate starts a new one.
 */
package hob.phone.core.util;

import hob.phone.common.c_debug;
import hob.phone.common.ci_task;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is a concurrent timeout guard task. It runs a thread with tasks and
 * timeouts against system time. When a timeout event occurs, the thread runs
 * the specific task.
 */
public final class c_timeoutguard extends Thread
{
    /**
     * Entry for one key: absolute due time in ms, the task to run, and the key so the map entry
     * can be dropped when it fires.
     */
    private static class c_wakeup_task implements Comparable<c_wakeup_task>
    {
        private long il_time;
        private ci_task ds_task;
        private Object ds_reference;

        @Override
        public int compareTo(c_wakeup_task o)
        {
            // signum keeps the order right when the long difference does not fit in an int; a
            // difference of 5000000000 ms cast directly gives a negative int, while signum gives
            // 1.
            return (int)Math.signum(il_time - o.il_time);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            if (obj == null || !(obj instanceof c_wakeup_task))
            {
                return false;
            }
            c_wakeup_task ds_obj = (c_wakeup_task)obj;
            // Key and task are compared by identity, so entries are equal only for the same
            // objects and the same due time.
            return (ds_obj.ds_reference == ds_reference)
                   && (ds_obj.il_time == il_time)
                   && (ds_obj.ds_task == ds_task);
        }

        @Override
        public int hashCode()
        {
            return (int)(il_time + ds_task.hashCode() + ds_reference.hashCode());
        }
    }

    /**
     * Register a given task into timeout guard.
     *
     * @param dsp_key Unique key of task to guard to index map
     * @param ilp_timeout Timeout in ms
     * @param dsp_task Task to execute on timeout
     */
    public static synchronized void register(Object dsp_key, long ilp_timeout,
                                             ci_task dsp_task)
    {
        c_debug.out(c_debug.c_level.DETAIL, c_timeoutguard.class,
                    "Registrating timeout task for " + dsp_key);
        // After terminate has cleared the instance, this starts a fresh guard thread.
        if (ds_instance == null)
        {
            reset();
        }
        synchronized (ds_instance)
        {
            c_wakeup_task ds_wu_task;
            // Re-registering a key reuses its entry and replaces time and task, so each key has at
            // most one pending timeout.
            if (ds_instance.ds_taskmap.containsKey(dsp_key))
            {
                ds_wu_task = ds_instance.ds_taskmap.get(dsp_key);
                ds_instance.ds_tasklist.remove(ds_wu_task);
            }
            else
            {
                ds_wu_task = new c_wakeup_task();
            }
            long now = System.currentTimeMillis();
            long then = now + ilp_timeout;
            ds_wu_task.il_time = then;
            ds_wu_task.ds_task = dsp_task;
            ds_wu_task.ds_reference = dsp_key;
            ds_instance.ds_tasklist.add(ds_wu_task);
            ds_instance.ds_taskmap.put(dsp_key, ds_wu_task);
            // The thread always takes the first list element, so the list has to be sorted after
            // every insert.
            Collections.sort(ds_instance.ds_tasklist);
            // Interrupting makes a waiting thread throw InterruptedException and loop again with
            // the new head; if it is not waiting, the set interrupt status makes its next wait
            // throw at once, so the change is not missed.
            ds_instance.interrupt();
        }
    }

    /**
     * Explicitly removes a given task from timeout guard.
     *
     * @param dsp_key Task to remove
     */
    public static void remove(Object dsp_key)
    {
        if (ds_instance == null)
        {
            return;
        }
        synchronized (ds_instance)
        {
            c_wakeup_task ds_task;
            ds_task = ds_instance.ds_taskmap.get(dsp_key);
            // An unknown key, or one whose task already fired and was unlinked, leaves everything
            // unchanged.
            if (ds_task == null)
            {
                return;
            }
            ds_instance.ds_taskmap.remove(dsp_key);
            ds_instance.ds_tasklist.remove(ds_task);
            ds_instance.interrupt();
        }
    }

    /**
     * Resets timeoutguard class, terminating current thread and cleaning up all
     * tasks.
     */
    public static synchronized void reset()
    {
        if (ds_instance != null)
        {
            // Clearing the flag ends the old thread's loop once the interrupt wakes it; its
            // pending entries are not carried over, since the new instance starts with empty
            // collections.
            ds_instance.bo_watch = false;
            ds_instance.interrupt();
        }
        ds_instance = new c_timeoutguard();
        ds_instance.start();
    }

    /**
     * Terminate thread and set instance to null.
     */
    public static void terminate()
    {
        synchronized (ds_instance)
        {
            ds_instance.bo_watch = false;
            ds_instance.interrupt();
            // With the reference cleared, remove returns at once and register starts a new thread.
            ds_instance = null;
        }
    }

    /**
     * Created during static initialization and started by the static block below, so a guard
     * thread runs as soon as the class is loaded.
     */
    private static c_timeoutguard ds_instance = new c_timeoutguard();
    private final Map<Object, c_wakeup_task> ds_taskmap;
    private final List<c_wakeup_task> ds_tasklist;
    private boolean bo_watch;

    /**
     * Static init invoke singleton
     */
    static
    {
        ds_instance.start();
    }

    /**
     * Sets up fields
     */
    private c_timeoutguard()
    {
        super("Timeout Guard");
        ds_taskmap = new HashMap<Object, c_wakeup_task>(10, 0.8f);
        ds_tasklist = new LinkedList<c_wakeup_task>();
        bo_watch = true;
    }

    /**
     * Main thread. Continuously checks for timeouts.
     */
    @Override
    public void run()
    {
        while (bo_watch)
        {
            try
            {
                boolean bo_empty;
                synchronized (ds_instance)
                {
                    bo_empty = ds_tasklist.isEmpty();
                }
                if (bo_empty)
                {
                    synchronized (ds_instance)
                    {
                        // Waits with no timeout until register or remove interrupts the thread.
                        ds_instance.wait();
                    }
                }
                else
                {
                    c_wakeup_task ds_task;
                    synchronized (ds_instance)
                    {
                        ds_task = ds_tasklist.get(0);
                    }
                    long il_now = System.currentTimeMillis();
                    long il_then = ds_task.il_time;
                    // Example: due at 10500 with now at 10000 waits 500 ms; a due time already
                    // past skips the wait and fires at once.
                    long span = il_then - il_now;
                    if (span > 0)
                    {
                        synchronized (ds_instance)
                        {
                            ds_instance.wait(span);
                        }
                    }
                    synchronized (ds_instance)
                    {
                        // Reached when the wait ran out or no wait was needed; an interrupt during
                        // the wait goes to the catch block instead, and the loop reads the head
                        // again.
                        ds_tasklist.remove(ds_task);
                        ds_taskmap.remove(ds_task.ds_reference);
                    }
                    // The task runs outside the lock, so register and remove from other threads,
                    // or from the task itself, do not block on it.
                    ds_task.ds_task.run();
                }
            }
            catch (InterruptedException ie)
            {
                // interrupted on task list change, re-check tasks
            }
        }
    }
}
