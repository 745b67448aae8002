/*
 * Callback through which a created transport is handed over together with its port.
 */
package hob.phone.common.transport;

public interface ci_transportcreationlistener {
	public void transport_created(Integer imp_port, ci_transport dsp_transport);

}
