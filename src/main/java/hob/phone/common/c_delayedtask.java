package hob.phone.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This class will delay a task or run it in a given interval over and over again until cancelled.
 *
 */
public final class c_delayedtask {

// single scheduler thread shared by all delayed tasks
private static final ScheduledExecutorService dsc_scheduler = Executors.newScheduledThreadPool(1);

/**
 * Three modes: one run after a delay, a doubling delay with an optional end, or a fixed rate. All
 * share the single-threaded scheduler, so a slow task delays every other one.
 */
private final ci_task dsc_endtask;
private final ci_task dsc_task;
private final ci_task dsc_oncancel;


private final boolean boc_isvariabledelay;

private final ci_taskqueue dsc_queue;
// task delay parameters
private int imc_t1;
private final int imc_t2;

private int imc_tmax;

private final boolean boc_nomax;

private final Object dsc_lock = new Object();
private boolean boc_cancelled;

private ScheduledFuture<?> dsc_handle;

	/**
	 * Run the given task only once in the specified time. The task will end up in the TaskQueue,
	 * or is run directly if no queue is given.
	 * 
	 * @param dsp_task
	 * @param imp_delayms [>0] delay in ms
	 */
	public c_delayedtask(ci_taskqueue dsp_queue, ci_task dsp_task, ci_task dsp_oncancel, final int imp_delayms	) {
		
		// One-shot: runs once after imp_delayms, on the scheduler thread, or is handed to the
		// queue when one is given.
		this.dsc_endtask  = null;
		this.dsc_oncancel = dsp_oncancel;
		
		this.dsc_queue 	  = dsp_queue;
		this.dsc_task 	  = dsp_task;
		
		boc_nomax = false;
		boc_isvariabledelay = true;
		
		imc_tmax = 0;
		imc_t2   = 0;		
		imc_t1   = 0;
		
		// Schedule the task	
		dsc_handle = dsc_scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				
				if (dsc_queue ==null ){
					dsc_task.run();

				} else {
				dsc_queue.register(dsc_task);
				}
				
			}
		}, imp_delayms, TimeUnit.MILLISECONDS);
	}	
	
	
	/**
	 * Creates a class that run a task and changes the run interval of this task. 
	 * You can cancel the execution of the task using m_cancel() <br>.
	 * [T1, Tmax] the first run is in interval T1 the end of the task is reached after the defined Maximum <br>
	 * [T1, T2, Tmax] the first run is in interval T1 after reaching T2 the interval is constant again<br/>
	 * NOTE: 0 < T1 < T2 <= Tmax 
	 * @param dsp_task
	 * @param dsp_endtask 
	 * @param imp_T1 delay for first run
	 * @param imp_T2 optional delay for second run	
	 * @param imp_Tmax Maximum dealy - else -1
	 */
	public c_delayedtask(ci_task dsp_task,  ci_task dsp_endtask, ci_task dsp_oncancel, final int imp_T1, final int imp_T2, final int imp_Tmax) {
		// Tmax of -1 means no end, and boc_nomax is then true.
		assert ((imp_Tmax > 0) || (imp_Tmax == -1));
		assert (imp_Tmax < Integer.MAX_VALUE);		
		assert (imp_T1 > 0);
		assert (imp_T1 < Integer.MAX_VALUE);
		assert ((imp_T2 > 0) ? (imp_T1 < imp_T2) && (imp_T2 <= imp_Tmax) : (imp_T1 < imp_Tmax));
		
		dsc_task = dsp_task;
		dsc_endtask = dsp_endtask;
		dsc_queue = null;
		imc_t1  = imp_T1;
		imc_t2  = imp_T2;
		boc_nomax = imp_Tmax <= 0;
		imc_tmax = imp_Tmax;
		boc_isvariabledelay = true;
		
		
			if (dsc_task != null) {
				// A null task schedules nothing, so m_cancel only runs dsc_oncancel.
				dsc_handle = dsc_scheduler.schedule(new c_reschedule(dsc_task, dsc_endtask), imc_t1, TimeUnit.MILLISECONDS);
		}
		
		dsc_oncancel = dsp_oncancel;
	}	
	

	/**
	 * This class execute a given task constantly an interval. 
	 * You can cancel the execution of the task using m_cancel().<br>
	 * @param dsp_task
	 * @param dsp_endtask
	 * @param imp_T1 interval time in msec
	 * @param bop_nomax no maximum iteration number 
	 */
	public c_delayedtask(ci_task dsp_task,  ci_task dsp_endtask, ci_task dsp_oncancel, final int imp_T1,final  boolean bop_nomax) {
		assert (imp_T1 > 0);
		assert (imp_T1 < Integer.MAX_VALUE);	
		
		dsc_task = dsp_task;
		dsc_endtask = dsp_endtask;
		dsc_queue = null;
		imc_t1 = imp_T1;
		imc_t2 = imc_t1;
		boc_nomax = bop_nomax;
		imc_tmax = 0;
		boc_isvariabledelay = false;
		
		if (dsc_task != null) {
		// The first run comes after T1, then every T1. The task runs directly, so boc_cancelled is
		// never checked, and only the future's cancel stops it.
		dsc_handle = dsc_scheduler.scheduleAtFixedRate(dsp_task,imp_T1,imp_T1, TimeUnit.MILLISECONDS);
		}
		dsc_oncancel = dsp_oncancel;
	}
	
	
	class c_reschedule implements Runnable {
		
		private final ci_task dsc_task1;
		private final ci_task dsc_task2;
		
		


		c_reschedule(ci_task dsp_task1, ci_task dsp_task2) {
			dsc_task1 = dsp_task1;
			dsc_task2 = dsp_task2;
		}

		@Override
		public void run() {
			
			// The lock is held while tasks run, so m_cancel waits for a running iteration. The
			// flag stops an iteration already started from scheduling the next one.
			synchronized (dsc_lock) {
			if (!boc_cancelled) { // dont reschedule if cancelled
				// rescheduling
				if (!(imc_t2> 0 && (imc_t1 >= imc_t2))) {
						imc_t1 = imc_t1 *2;
				}
				
				//ms left
				imc_tmax = imc_tmax - imc_t1;
				
				// is there still time for another iteration
				if (!boc_nomax && (imc_tmax <= 0)) {
					// nothing to do - call endtask
					if (dsc_task2 != null) {
						dsc_task2.run();
					
					}
					return ; // do not reschedule		
				}
				
				// run the task and schedule the next iteration
				dsc_task1.run();
				dsc_handle = dsc_scheduler.schedule(new c_reschedule(dsc_task1, dsc_task2), imc_t1, TimeUnit.MILLISECONDS );
			}
			}
			
		}
			
		
	}

	
	/**
	 * Cancel the task<br>
	 */
	public void m_cancel() {
		synchronized (dsc_lock) {
		// dsc_oncancel runs on the caller's thread while the lock is held.
		boc_cancelled = true;		
		if (dsc_handle !=null) {
			dsc_handle.cancel(false);
		}
		if (dsc_oncancel != null) {
			dsc_oncancel.run();
		}
		}

	}
	
	/**
	 * The fixed-rate branch restarts even after m_cancel, since boc_cancelled is not checked. An
	 * interval of 0 or less keeps the previous one.
	 */
	public void m_reschedule(int iml_interval) {
		synchronized (dsc_lock) {

			if (dsc_handle != null) {
					dsc_handle.cancel(false);
			}
			
			// only constant interval tasks are expected to be rescheduled
			if (boc_isvariabledelay) {
				assert !boc_isvariabledelay;
				assert iml_interval <= 0;
				
				if (!(imc_t2> 0 && (imc_t1 >= imc_t2))) {
						// next iteration
						imc_t1 = imc_t1 *2;
				}
				
				//ms left
				imc_tmax = imc_tmax - imc_t1;
				
				dsc_handle = dsc_scheduler.schedule(new c_reschedule(dsc_task, dsc_endtask), imc_t1, TimeUnit.MILLISECONDS );
				
			} else {
				
				if (iml_interval > 0) {
					imc_t1 = iml_interval;
				}
				
				// start
				dsc_handle = dsc_scheduler.scheduleAtFixedRate(dsc_task, imc_t1, imc_t1, TimeUnit.MILLISECONDS);

			}
		}
		
	}
	
	
}
