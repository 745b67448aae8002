/*
 * Routes GUI system requests to the static c_phonemain instance: exit shuts it down, wakes threads
 * waiting on ds_lock and ends the JVM; tasks go to the engine's queue.
 */
package hob.phone.core;

import hob.phone.common.ci_taskqueue;
import hob.phone.core.abstractions.ci_systemhandler;

final class CPhonemainClosure implements ci_systemhandler 
{
	public void exit()
	{
		c_phonemain.ds_instance.shutdown(null);
		
		synchronized(c_phonemain.ds_lock)
		{
			c_phonemain.ds_lock.notifyAll();
		}
		
		System.exit(0);
	}
	
	public ci_taskqueue get_taskqueue()
	{
		return c_phonemain.ds_phoneengine.get_taskqueue();
	}

	public void m_restart() {
		c_phonemain.ds_instance.m_restartphone(false);
	}
}
