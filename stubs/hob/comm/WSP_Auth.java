// Stand-in for HOB's hob.comm.WSP_Auth (HOB library, not available): the real one
// logs on to the HOB WebSecureProxy and selects the protocol; that handshake is
// proprietary. This one opens a plain TCP socket to the first server of the list,
// so the server must speak the protocol (JVOIP) straight away. User data, HTTP
// proxy, target, protocol and "secure" are not used.
package hob.comm;

import hob.tools.logging.Log;

import java.net.Socket;
import java.util.Vector;

public class WSP_Auth {

	/** @return the connected socket, or null on failure */
	@SuppressWarnings("rawtypes")
	public static Socket connect_to(String[] strrp_user_data, String strp_http_host, int imp_http_port,
			String strp_target_host, int imp_target_port, String strp_protocol, boolean bop_secure,
			Vector dsp_servers, Object dsp_extra) {
		if (dsp_servers == null || dsp_servers.size() < 2) {
			Log.ds_log.m_log(null, 1000, "WSP_Auth: no WSP server known", null, null);
			return null;
		}
		String str_host = (String) dsp_servers.get(0);
		int im_port = (Integer) dsp_servers.get(1);
		try {
			return new Socket(str_host, im_port);
		} catch (Exception ds_e) {
			Log.ds_log.m_log(null, 1000, "WSP_Auth: cannot connect to " + str_host + ":" + im_port, null, ds_e);
			return null;
		}
	}
}
