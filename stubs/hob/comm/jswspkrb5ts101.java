// Stand-in for HOB's hob.comm.jswspkrb5ts101 (HOB library, not available): the Kerberos-5 client that the
// phone's SPNEGO log-in (phone_book/proxy) uses. The real one reaches the KDC through the WebSecureProxy; this
// one goes to the KDC it is given straight, with the JDK's GSS-API (Krb5):
//   m_set_params logs in as the user ("user@REALM") with the password (as HlSet encrypts it) at the KDC
//   [host, port] (over TCP), then makes the Kerberos token (the AP-REQ, as GSS framing wraps it) for the HTTP
//   service of the host named by the system property hob.comm.krb5.service (GSS host-based form,
//   default HTTP@localhost); m_get_ticket hands it out. It fails with the KDC's reason.
// For that it writes a krb5.conf for the realm and the KDC into a temporary file and points the system
// property java.security.krb5.conf at it. The HTTP proxy is not used.
package hob.comm;

import hob.hlc.HlSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class jswspkrb5ts101 implements I_gssapi {

	private static Path dsc_krb5_conf;

	protected Vector<?> ds_wsp_kdc;       // [String host, Integer port]
	protected String[] strr_user_pwd;     // {user, password, password}
	protected String str_http_proxy_host;
	protected int im_http_proxy_port;
	private byte[] byrc_ticket;

	public jswspkrb5ts101() {
	}

	protected void m_set_params(Vector<?> dsp_wsp_kdc, String[] strrp_user_pwd, String strp_http_proxy_host,
			int imp_http_proxy_port) throws Exception {
		ds_wsp_kdc = dsp_wsp_kdc;
		strr_user_pwd = strrp_user_pwd;
		str_http_proxy_host = strp_http_proxy_host;
		im_http_proxy_port = imp_http_proxy_port;
		String str_user = strrp_user_pwd[0];
		if (str_user == null || str_user.indexOf('@') <= 0 || strrp_user_pwd[1] == null) {
			throw new LoginException("Kerberos needs user@REALM and a password");
		}
		char[] chr_password = HlSet.m_decrypt_password(strrp_user_pwd[1], str_user).toCharArray();
		synchronized (jswspkrb5ts101.class) { // the Kerberos configuration is the JVM's
			if (dsc_krb5_conf == null) {
				dsc_krb5_conf = Files.createTempFile("hobphone-krb5", ".conf");
				dsc_krb5_conf.toFile().deleteOnExit();
			}
			String str_realm = str_user.substring(str_user.lastIndexOf('@') + 1);
			Files.writeString(dsc_krb5_conf, "[libdefaults]\n default_realm = " + str_realm
					+ "\n udp_preference_limit = 1\n dns_lookup_kdc = false\n dns_canonicalize_hostname = false\n rdns = false\n"
					+ "[realms]\n " + str_realm + " = {\n  kdc = " + dsp_wsp_kdc.get(0) + ":" + dsp_wsp_kdc.get(1) + "\n }\n");
			System.setProperty("java.security.krb5.conf", dsc_krb5_conf.toString());
			LoginContext ds_login = new LoginContext("hob.comm.jswspkrb5ts101", null, dsrp_callbacks -> {
				for (Callback ds_callback : dsrp_callbacks) {
					if (ds_callback instanceof NameCallback) ((NameCallback) ds_callback).setName(str_user);
					if (ds_callback instanceof PasswordCallback) ((PasswordCallback) ds_callback).setPassword(chr_password);
				}
			}, new Configuration() {
				@Override
				public AppConfigurationEntry[] getAppConfigurationEntry(String strp_name) {
					return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
							AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("refreshKrb5Config", "true")) };
				}
			});
			ds_login.login();
			try {
				byrc_ticket = Subject.doAs(ds_login.getSubject(), (PrivilegedExceptionAction<byte[]>) () -> {
					GSSManager ds_manager = GSSManager.getInstance();
					GSSContext ds_context = ds_manager.createContext(ds_manager.createName(
							System.getProperty("hob.comm.krb5.service", "HTTP@localhost"), GSSName.NT_HOSTBASED_SERVICE),
							new Oid("1.2.840.113554.1.2.2"), null, GSSContext.DEFAULT_LIFETIME);
					ds_context.requestMutualAuth(false); // one token, no answer is read
					try {
						return ds_context.initSecContext(new byte[0], 0, 0);
					} finally {
						ds_context.dispose();
					}
				});
			} finally {
				ds_login.logout();
			}
		}
	}

	/** the Kerberos token for the service (null before m_set_params succeeded) */
	public byte[] m_get_ticket() {
		return byrc_ticket;
	}

	@Override
	public void m_close() throws Exception {
		ds_wsp_kdc = null;
		strr_user_pwd = null;
		str_http_proxy_host = null;
		im_http_proxy_port = 0;
		byrc_ticket = null;
	}
}
