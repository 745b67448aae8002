/*
 * Supplies protocol engines by name or as a list; c_phonemain sets its media factory, transport
 * factory and task queue before handing it to the engine.
 */
package hob.phone.core;

import hob.phone.common.ci_taskqueue;
import hob.phone.common.protocol.ci_protocolengine;
import hob.phone.common.transport.ci_transportfactory;

import java.util.List;

public interface ci_protocolfactory 
{	
	public abstract ci_protocolengine get(String name) throws c_noprotocolsexception, c_unsupportedprotocolexception;

	public abstract void set_mediafactory(ci_mediafactory dsp_factory);
	
	public abstract void set_transportfactory(ci_transportfactory dsp_transportfactory);
	
	public void set_taskqueue(ci_taskqueue dsp_taskqueue);

	public abstract List<ci_protocolengine> get_protocols();
}
