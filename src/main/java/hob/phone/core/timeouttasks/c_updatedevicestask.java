package hob.phone.core.timeouttasks;

import hob.phone.common.ci_task;
import hob.phone.core.ca_phonemanager;
import hob.phone.core.util.c_timeoutguard;

/**
 * Periodically lets the phone manager update its devices,
 * re-registering itself every 20 seconds.
 */
public final class c_updatedevicestask implements ci_task
	{
	/**
	 * Phone Manager
	 */
	private final ca_phonemanager ds_phone_manager;

	/**
	 * Constructor
	 * 
	 * @param dsp_phone_manager
	 *            Link to phone manager instance
	 */
	public c_updatedevicestask( final ca_phonemanager dsp_phone_manager )
		{
		ds_phone_manager = dsp_phone_manager;
		}

	@Override
	public void run()
		{
		// This runs before re-registering, so an exception from update_devices ends the 20000 ms
		// repetition.
		ds_phone_manager.update_devices();
		// reinsert, we do this until deleted
		c_timeoutguard.register( this, 20000L, this );
		}
	}
