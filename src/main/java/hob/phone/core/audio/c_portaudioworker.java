/*
 * Runs native audio calls on a dedicated worker thread. Callers wrap a work code, a parameter
 * array and a wait event in a work item and hand it to m_additem, which queues it and wakes the
 * worker. The run loop sleeps on dsc_lock while the queue is empty, then polls one item. It
 * dispatches on the work code to a native method, stores the result in the item, and signals the
 * item's wait event. The worker comes either as one lazily created shared instance or as a fresh
 * private thread per request.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;

import java.util.concurrent.ConcurrentLinkedQueue;

// protect against concurrent attempts to enter portaudio
// by serializing all native calls on this worker thread
public class c_portaudioworker extends Thread {
	/**
	 * Completion flag for one work item. The worker sets boc_set and calls notify while holding
	 * this object's monitor, so a caller can wait on the same monitor until the flag turns true.
	 */
	static public class c_waitevent {
		boolean boc_set = false;
	}
	/**
	 * One queued request: imc_worktype picks the switch case in run, dsc_params must match that
	 * case's layout, and dsc_return is filled on the worker thread before the wait event is set.
	 */
	static public class c_nativeworkitem {
		Object dsc_return;
		int imc_worktype;
		c_waitevent dsc_waiter;
		Object[] dsc_params;
		
		public c_nativeworkitem(int imp_worktype, c_waitevent dsp_waiter, Object[] dsp_params) {
			imc_worktype = imp_worktype;
			dsc_waiter = dsp_waiter;
			dsc_params = dsp_params;
		}
	}
    /**
     * Monitor shared by m_additem and run: the worker waits on it while the queue is empty and
     * m_additem notifies on it after each enqueue.
     */
    public Object dsc_lock = new Object();

	private ConcurrentLinkedQueue<c_nativeworkitem> dsc_taskqueue = new ConcurrentLinkedQueue<c_nativeworkitem>();
	/**
	 * Set to true by the worker inside dsc_lock just before it checks the queue and waits;
	 * m_additem polls it to know when to stop notifying.
	 */
	private boolean boc_iswaiting = false;

	private static c_portaudioworker dsc_singleton;
	
	/**
	 * Setup commands use codes 0 to 4 and stream commands use 16 to 22; a code matching no case
	 * reaches default, and the item is still marked done with a null result.
	 */
	static final private int IM_INIT = 0;
	static final private int IM_GET_INPUT_DEVICES = 1;
	static final private int IM_GET_OUTPUT_DEVICES = 2;
	static final private int IM_GET_HOSTAPIS = 3;
	static final private int IM_SET_HOSTAPI = 4;

	static final private int IM_CONNECTSTREAM = 16;
	static final private int IM_OPENSTREAM = 17;
	static final private int IM_STARTSTREAM = 18;
	static final private int IM_STOPSTREAM = 19;
	static final private int IM_CLOSESTREAM = 20;
	static final private int IM_READSTREAM = 21;
	static final private int IM_WRITESTREAM = 22;
	
	private c_portaudioworker() {
	}
	
	//create an instance private for this worker
	public static c_portaudioworker m_createpaworker() {
		// Each call builds and starts its own thread, so calls sent to two such workers are not
		// ordered against each other or against the shared worker.
		c_portaudioworker dsl_newworker = new c_portaudioworker();
		dsl_newworker.start();
		return dsl_newworker;
	}
	
	//create the singleton instance of this class
	public static synchronized c_portaudioworker m_getstaticworker() {
		// The check and creation run under the class lock, so concurrent first callers all receive
		// the same started instance.
		if (null == dsc_singleton) {
			dsc_singleton = new c_portaudioworker();
			dsc_singleton.start();
		}
		return dsc_singleton;
	}
	
	public void m_additem(c_nativeworkitem dsp_item) {
		dsc_taskqueue.add(dsp_item);
		// Notifying once could come too early, before the worker enters its wait, so it keeps
		// notifying and yielding until the worker reports it has reached the waiting section.
		while (true) {
			synchronized (dsc_lock) {
				dsc_lock.notifyAll();
			}
			this.yield();
			if (boc_iswaiting) return;
		}
	}
	
	@Override
	public void run() {
		try {
			do {
				// Cleared at the top of every pass, so m_additem keeps retrying until this pass
				// gets back into the locked waiting section.
				boc_iswaiting = false;
				c_nativeworkitem dsrl_task;
				synchronized (dsc_lock) {
					boc_iswaiting = true;
					// The while loop rechecks the queue after every wake-up, so spurious wake-ups
					// are absorbed and an item queued before the wait is picked up without any
					// notify.
					while (dsc_taskqueue.isEmpty()) {
						dsc_lock.wait();
					}
				}
				// Polled outside dsc_lock; the queue is concurrent, and this thread is the only
				// remover shown, so the item seen above is still there.
				dsrl_task = dsc_taskqueue.poll();
				// The waiter's monitor is held across the native call, so a caller synchronizing
				// on the same event blocks until the result and flag are both written.
				synchronized (dsrl_task.dsc_waiter) {
					switch (dsrl_task.imc_worktype) {
					case IM_INIT:
						c_debug.m_writetolog(900, "IM_INIT");
						dsrl_task.dsc_return = new Long(n_init());
						break;
					case IM_GET_INPUT_DEVICES:
						c_debug.m_writetolog(900, "IM_GET_INPUT_DEVICES");
						dsrl_task.dsc_return = n_get_inputdevices();
						break;
					case IM_GET_OUTPUT_DEVICES:
						c_debug.m_writetolog(900, "IM_GET_OUTPUT_DEVICES");
						dsrl_task.dsc_return = n_get_outputdevices();
						break;
					case IM_GET_HOSTAPIS:
						c_debug.m_writetolog(900, "IM_GET_HOSTAPIS");
						dsrl_task.dsc_return = n_get_hostapis();
						break;
					case IM_SET_HOSTAPI:
						c_debug.m_writetolog(900, "IM_SET_HOSTAPI" + (String) dsrl_task.dsc_params[0]);
						n_set_hostapi((String) dsrl_task.dsc_params[0]);
						break;
					case IM_CONNECTSTREAM:
						// Connect expects Integer frames, Integer sample rate, Integer device
						// index and Boolean input flag, in that order; the Long it returns is the
						// stream handle later commands pass as params[0].
						int iml_frames = (Integer) dsrl_task.dsc_params[0];
						int iml_samplerate = (Integer) dsrl_task.dsc_params[1];
						int iml_deviceindex = (Integer) dsrl_task.dsc_params[2];
						boolean bol_input = (Boolean) dsrl_task.dsc_params[3];
						c_debug.m_writetolog(900,"IM_CONNECTSTREAM frames:" + iml_frames + " sample rate:" + iml_samplerate + " devindex:" + iml_deviceindex + " input: " + bol_input);
						dsrl_task.dsc_return = new Long(m_connectstream(iml_frames, iml_samplerate, iml_deviceindex, bol_input));
						c_debug.m_writetolog(900,"IM_CONNECTSTREAM connected :" + dsrl_task.dsc_return );
						break;
					case IM_OPENSTREAM:
						c_debug.m_writetolog(900, "IM_OPENSTREAM " + ((Long) dsrl_task.dsc_params[0]).longValue());
						dsrl_task.dsc_return = new Boolean(m_openstream(((Long) dsrl_task.dsc_params[0]).longValue()));
						c_debug.m_writetolog(900, "IM_OPENSTREAM opened :" + dsrl_task.dsc_return );
						break;
					case IM_STARTSTREAM:
						c_debug.m_writetolog(900, "IM_STARTSTREAM " + ((Long) dsrl_task.dsc_params[0]).longValue());
						dsrl_task.dsc_return = new Boolean(m_startstream(((Long) dsrl_task.dsc_params[0]).longValue()));
						c_debug.m_writetolog(900, "IM_STARTSTREAM started :" + dsrl_task.dsc_return );
						break;
					case IM_STOPSTREAM:
						c_debug.m_writetolog(900, "IM_STOPSTREAM " + ((Long) dsrl_task.dsc_params[0]).longValue());
						dsrl_task.dsc_return = new Boolean(m_stopstream(((Long) dsrl_task.dsc_params[0]).longValue()));
						c_debug.m_writetolog(900, "IM_STOPSTREAM stopped :" + dsrl_task.dsc_return );
						break;
					case IM_CLOSESTREAM:
						c_debug.m_writetolog(900, "IM_CLOSESTREAM " + ((Long) dsrl_task.dsc_params[0]).longValue());
						dsrl_task.dsc_return = new Boolean(m_closestream(((Long) dsrl_task.dsc_params[0]).longValue()));
						c_debug.m_writetolog(900, "IM_CLOSESTREAM closed :" + dsrl_task.dsc_return );
						break;
					case IM_READSTREAM:
						// Read and write expect the byte buffer, an Integer length and the Long
						// stream handle; the native int result comes back boxed as an Integer.
						byte[] imrl_data = (byte[]) dsrl_task.dsc_params[0];
						int iml_len = (Integer) dsrl_task.dsc_params[1];
						long ill_devptr = (Long) dsrl_task.dsc_params[2];
						int iml_result = m_readstream(imrl_data, iml_len, ill_devptr);
						dsrl_task.dsc_return = new Integer(iml_result);
						break;
					case IM_WRITESTREAM:
						imrl_data = (byte[]) dsrl_task.dsc_params[0];
						iml_len = (Integer) dsrl_task.dsc_params[1];
						ill_devptr = (Long) dsrl_task.dsc_params[2];
						dsrl_task.dsc_return = new Integer(m_writestream(imrl_data, iml_len, ill_devptr));
					default:
						break;
					}
					// The flag is set under the waiter's monitor before notify, so a caller that
					// checks boc_set before waiting cannot miss the signal; notify wakes only one
					// thread waiting on this event.
					dsrl_task.dsc_waiter.boc_set = true;
					dsrl_task.dsc_waiter.notify();
				}
			} while (!isInterrupted());
		} catch (InterruptedException e) {
			// An interrupt during the wait on dsc_lock lands here and ends the thread after
			// printing the trace; an interrupt during a task ends the loop at its next check
			// instead.
			e.printStackTrace();
		}
	}
		
	private native c_nativedevstruct[] n_get_inputdevices();
	private native c_nativedevstruct[] n_get_outputdevices();
	private native long n_init();
	private native String[] n_get_hostapis();
	private native void n_set_hostapi(String strp_hostapi);
	
	/**
	 * The m_ methods forward their arguments to the matching native call unchanged.
	 */
	private long m_connectstream(int ilp_framesize, int imp_samplerate, int imp_deviceindex, boolean bop_input) {
		return n_connectstream(ilp_framesize, imp_samplerate, imp_deviceindex, bop_input);
	}

	private boolean m_openstream(long ilp_devptr) {
		return n_openstream(ilp_devptr);
	}
	
	private boolean m_startstream(long ilp_devptr) {
		return n_startstream(ilp_devptr);
	}
	
	private boolean m_stopstream(long ilp_devptr) {
		return n_stopstream(ilp_devptr);
	}

	private boolean m_closestream(long ilp_devptr) {
		return n_closestream(ilp_devptr);
	}

	private int m_readstream(byte[] imr_data, int iml_len, long ilp_devptr) {
		return n_readstream(imr_data, iml_len, ilp_devptr);
	}

	private int m_writestream(byte[] imr_data, int iml_len, long ilp_devptr) {
		return n_writestream(imr_data, iml_len, ilp_devptr);
	}
	
	private native long n_connectstream(int framesize, int samplerate, int deviceindex, boolean input);
	private native boolean n_openstream(long streamptr);
	protected native boolean n_startstream(long streamptr);
	private native boolean n_stopstream(long streamptr);
	private native boolean n_closestream(long streamptr);
	/**
	 * The int the callers pass as a length arrives here under the name framecount.
	 */
	protected native int n_readstream(byte[] buffer, int framecount, long streamptr);
	protected native int n_writestream(byte[] buffer, int framecount, long streamptr);
	
}
