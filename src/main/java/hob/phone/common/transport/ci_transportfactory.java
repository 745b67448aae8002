/*
 * Creates transports for a line configuration. request_protocol returns nothing, so its transport
 * reaches the caller only through the creation listener. request_media also returns an Integer and
 * names a socket group, the same key that remove_media takes.
 */
package hob.phone.common.transport;

import hob.phone.common.configuration.c_invalidconfigurationexception;
import hob.phone.common.configuration.ci_lineconfiguration;

public interface ci_transportfactory {
	// create transport objects

	public void request_protocol(
			String strp_protocol,
			ci_transportcreationlistener dsp_transportcreationlistener,
			int imp_keepalive_delay,
			ci_lineconfiguration ds_lineconfiguration) throws c_invalidconfigurationexception;

	public Integer request_media(
			Class<? extends ci_transport> dsp_transportclass,
			ci_transportcreationlistener dsp_transportcreationlistener,
			String strp_socketgroup,
			ci_lineconfiguration ds_lineconfiguration) throws c_unsupportedtransportexception;

	public void remove_media(String strp_socketgroup);
}
