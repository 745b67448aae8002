/*
 * Base for calls that holds the task queue given at construction and a listener list;
 * get_listeners returns the live list itself, so callers add and remove listeners on it directly.
 */
package hob.phone.core;

import hob.phone.common.ci_taskqueue;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_calllistener;

import java.util.LinkedList;
import java.util.List;

public abstract class ca_call implements ci_call 
{
	private final ci_taskqueue ds_taskqueue;
	private final List<ci_calllistener> ds_listeners;
	
	
	protected ca_call(ci_taskqueue dsp_taskqueue)
	{
		ds_taskqueue = dsp_taskqueue;
		ds_listeners = new LinkedList<ci_calllistener>();
	}
	
	public ci_taskqueue get_taskqueue()
	{
		return ds_taskqueue;
	}

	public List<ci_calllistener> get_listeners() {
		return ds_listeners;
	}
}
