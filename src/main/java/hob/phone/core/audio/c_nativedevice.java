/*
 * Drives a native audio device through numbered work items that run on PortAudio worker threads,
 * while the calling thread waits for each result. connect obtains a device pointer for the device
 * index, the direction and the internal sample rate. open, start, stop and close each keep a list
 * of roles, so the first role opens and starts the native line and only the last role stops or
 * closes it. Work types 17 and 20 go to a shared static worker; every other type goes to this
 * device's own worker.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.core.audio.pcmprocessors.c_passby;

/**
 * 
 * The abstract class for all devices managed through native (PortAudio) access.
 * Native calls are dispatched to PortAudio worker threads.
 *
 */
public abstract class c_nativedevice
extends ca_gendevice
{
	/**
	 * Set by connect once a non-zero device pointer exists. Nothing in this class clears it.
	 */
	private boolean boc_connected = false; // Is this device connected?
	protected int imc_deviceindex;
	protected long ilc_devptr;
	public c_portaudioworker dsc_paworker = c_portaudioworker.m_createpaworker();
	public c_portaudioworker dsc_pastaticworker = c_portaudioworker.m_getstaticworker();

	protected c_nativedevice(String strp_name, boolean bop_source, int imp_devindex)
	{
		super(strp_name, bop_source);
		imc_deviceindex = imp_devindex;
	}

	@Override
	public boolean connect()
	{
		// The native work item receives its parameters in this order. A null result leaves any
		// earlier pointer in place.
		Object[] dsrl_params = {0, c_manager.m_internal_samplerate(), 
								imc_deviceindex, bo_source};
	    Object dsl_result = m_donativeaudiowork(16, dsrl_params);
		if (null != dsl_result)
		{
			ilc_devptr = ((Long)dsl_result).longValue();
		}
		if (0 != ilc_devptr)
		{
			boc_connected = true;
			ds_converter = new c_passby();
		}
		return boc_connected;
	}

	public void set_levelmeter(ci_levelmeter get_levelmeter){};
	
	public void disable(String s){};
	public void set_volume(int im_volume){};
	
	@Override
	public void flush(){}
	
	public boolean is_connected()
	{
		return boc_connected;
	}
	
	@Override
	public void open(String strp_role) throws c_audioexception
	{
		// Connects on demand. The role is recorded even when the line is already open, so that
		// close can remove it later.
		if ((0 == ilc_devptr && !connect()))
		{
			throw new c_audioexception("Unable to connect line " + this);
		}
		ds_openlist.add(strp_role);
		if (is_open())
		{
			return;
		}
	    if (0 != ilc_devptr)
	    {
	    	Object dsl_result = m_donativeaudiowork(17, new Object[]{ilc_devptr});
			if (null != dsl_result)
			{
				bo_open = (Boolean) dsl_result;
			}
	    }
	}

	public boolean is_open()
	{
		return bo_open;
	}

	@Override
	protected void start(String strp_role) throws c_audioexception
	{
		if (!is_open())
		{
			open(strp_role);
		}
		ds_startlist.add(strp_role);
		if (bo_started)
		{
			return;
		}
		// The flag is set before the native call, and the native result then overwrites it.
		bo_started = true;
		if (0 != ilc_devptr)
		{
	    	Object dsl_result = m_donativeaudiowork(18, new Object[]{ilc_devptr});
			if (null != dsl_result)
			{
				bo_started = (Boolean) dsl_result;
			}
			ds_thread = new c_thread();
			ds_thread.start();
		}
	}

	@Override
	protected void stop(String strp_role)
	{
		if (!bo_started)
		{
			return;
		}
		// A null role stops the device for every role. While other roles remain, only the level
		// meter is reset.
		if (null == strp_role)
		{
			ds_startlist.clear();
		}
		else
		{
			ds_startlist.remove(strp_role);
		}
		if (!ds_startlist.isEmpty())
		{
			ds_levelmeter.reset();
			return;
		}
		bo_started = false;
		// The native stop runs on its own thread, so this caller does not wait for the worker.
		// c_thread is flagged and interrupted to end it.
		Thread ds_stopper = new Thread()
		{
			@Override
			public void run()
			{
				if (0 != ilc_devptr)
				{
					m_donativeaudiowork(19, new Object[]{ilc_devptr});
				}
			}
		};
		ds_stopper.start();
		ds_thread.bo_running = false;
		ds_thread.interrupt();
		ds_levelmeter.reset();
	}

	@Override
	protected void close(String strp_role)
	{
		// Stops with the same role first, so closing a role also drops it from the start list.
		if (bo_started)
		{
			stop(strp_role);
		}
		if (null == strp_role)
		{
			ds_openlist.clear();
		}
		else
		{
			ds_openlist.remove(strp_role);
		}
		if (!ds_openlist.isEmpty())
		{
			return;
		}
		if (0 != ilc_devptr)
		{
			// On the last close, type 19 is sent again whether or not stop already sent it. Type
			// 20 is sent only when the line was opened, after which the attenuator is told.
			m_donativeaudiowork(19, new Object[]{ilc_devptr});
			if (bo_open)
			{
				m_donativeaudiowork(20, new Object[]{ilc_devptr});
				bo_open = false;
				ds_attentuator.m_lineclosed();
			}
	    	    c_debug.m_writetolog(500, "Closed Audio line " + ilc_devptr);	
		}
	}

	// Queues the work item on a PortAudio worker and blocks until it has been processed
	protected Object m_donativeaudiowork(int imp_type, Object[] dsp_params)
	{
		c_portaudioworker.c_waitevent dsl_waiter = new c_portaudioworker.c_waitevent();
		c_portaudioworker.c_nativeworkitem dsl_workitem = new c_portaudioworker.c_nativeworkitem(imp_type, dsl_waiter, dsp_params);
		// The flag is cleared before the item is queued, and the loop below waits until it is set,
		// which also covers spurious wakeups.
		dsl_waiter.boc_set = false;
		switch (imp_type)
		{
		case 17:
		case 20:
			dsc_pastaticworker.m_additem(dsl_workitem);
			break;
		default:
			dsc_paworker.m_additem(dsl_workitem);			
		}
		synchronized(dsl_waiter)
		{
		    while (!dsl_waiter.boc_set)
		    {
		    	try
				{
					dsl_waiter.wait();
				} catch (InterruptedException e)
				{
					// An interrupt is printed and waiting continues. This method therefore returns
					// only after the work item is done, and dsc_return may be null.
					e.printStackTrace();
				}
		    }
		    return dsl_workitem.dsc_return;
		}
	}
};
