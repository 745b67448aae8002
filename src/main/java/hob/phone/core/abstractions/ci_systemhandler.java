package hob.phone.core.abstractions;

import hob.phone.common.ci_taskqueue;

/**
 * Interface to the system handler used at the core module level.
 */
public interface ci_systemhandler 
{
	/**
	 * Exits application.
	 */
	void exit();
	
	/**
	 * Restarts the application.
	 */
	void m_restart();
	
	/**
	 * Gets a handle to the {@link ci_taskqueue} for this process.
	 * @return handle to the taskqueue.
	 */
	ci_taskqueue get_taskqueue();
}
