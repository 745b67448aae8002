// Stand-in for HOB's hob.comm.jswspkrb5ts101 (HOB library, not available): the
// Kerberos-5 client through WSP. For now it only keeps its parameters; no ticket
// is obtained.
package hob.comm;

import java.util.Vector;

public class jswspkrb5ts101 implements I_gssapi {

	protected Vector<?> ds_wsp_kdc;       // [String host, Integer port]
	protected String[] strr_user_pwd;     // {user, password, password}
	protected String str_http_proxy_host;
	protected int im_http_proxy_port;

	public jswspkrb5ts101() {
	}

	protected void m_set_params(Vector<?> dsp_wsp_kdc, String[] strrp_user_pwd, String strp_http_proxy_host,
			int imp_http_proxy_port) throws Exception {
		ds_wsp_kdc = dsp_wsp_kdc;
		strr_user_pwd = strrp_user_pwd;
		str_http_proxy_host = strp_http_proxy_host;
		im_http_proxy_port = imp_http_proxy_port;
	}

	@Override
	public void m_close() throws Exception {
		ds_wsp_kdc = null;
		strr_user_pwd = null;
		str_http_proxy_host = null;
		im_http_proxy_port = 0;
	}
}
