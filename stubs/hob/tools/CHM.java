// Stand-in for HOB's hob.tools.CHM (HOB library, not available): the static
// helpers the phone calls - home directory, WSP server list, JSSE sockets and
// class-path resources. The WSP server list comes from the system property
// "hob.wsp.servers" ("host:port[,host:port...]") instead of the HOB launcher.
package hob.tools;

import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

public class CHM {

	/** flat list [String host, Integer port, ...] of WSP servers; null = none known */
	@SuppressWarnings("rawtypes")
	public static Vector vRD_VPN = null;

	/** user home directory; the phone keeps its files in &lt;m_OurHome&gt;/hobphone/ */
	public static String m_OurHome = System.getProperty("user.home");

	private static Startup ds_startup;
	private static PNode ds_startup_node;

	/** layers SSL over the connected dsp_sock (host taken from the socket) */
	public static Socket getSSLsock(Socket dsp_sock, int imp_port, java.awt.Component dsp_parent,
			boolean bop_opt1, boolean bop_opt2) throws java.io.IOException {
		SSLSocketFactory ds_factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		return ds_factory.createSocket(dsp_sock, dsp_sock.getInetAddress().getHostName(), imp_port, true);
	}

	/** opens an SSL client socket */
	public static Socket getSSLsock(String strp_host, int imp_port, java.awt.Component dsp_parent,
			boolean bop_opt1, boolean bop_opt2) throws java.io.IOException {
		return SSLSocketFactory.getDefault().createSocket(strp_host, imp_port);
	}

	public static Socket getSSLsock(String strp_host, int imp_port, Object dsp_parent) throws java.io.IOException {
		return getSSLsock(strp_host, imp_port, null, false, false);
	}

	/** reads an absolute class-path resource (no leading '/') via the class loader */
	public static InputStream getResourceAsStream(Class<?> dsp_class, String strp_path) {
		ClassLoader ds_loader = dsp_class.getClassLoader();
		if (ds_loader == null) {
			ds_loader = ClassLoader.getSystemClassLoader();
		}
		String str_path = strp_path.startsWith("/") ? strp_path.substring(1) : strp_path;
		return ds_loader.getResourceAsStream(str_path);
	}

	/** records the applet that supplies the HOB system parameters */
	@SuppressWarnings("removal")
	public static void setSysParam(Object dsp_params, java.applet.Applet dsp_applet) {
		HobContext.setFeature("sysparam.applet", dsp_applet);
	}

	/** startup settings; never null. conf_wsp bit 0x2 = WSP server list configured */
	public static synchronized Startup get_startup() {
		if (ds_startup == null) {
			ds_startup = new Startup();
			if (!get_startup_pnode().getNode("SrvListWSP").ds_entries.isEmpty()) {
				ds_startup.conf_wsp |= 0x2;
			}
		}
		return ds_startup;
	}

	/** startup settings tree; child "SrvListWSP" holds one entry {host, port} per server */
	public static synchronized PNode get_startup_pnode() {
		if (ds_startup_node == null) {
			PNode ds_list = new PNode();
			String str_servers = System.getProperty("hob.wsp.servers", "").trim();
			for (String str_server : str_servers.split(",")) {
				String str_item = str_server.trim();
				int im_colon = str_item.lastIndexOf(':');
				if (im_colon <= 0 || im_colon == str_item.length() - 1) {
					continue; // empty or not host:port
				}
				Map<String, String> ds_entry = new HashMap<>();
				ds_entry.put("host", str_item.substring(0, im_colon).trim());
				ds_entry.put("port", str_item.substring(im_colon + 1).trim());
				ds_list.ds_entries.add(ds_entry);
			}
			ds_startup_node = new PNode();
			ds_startup_node.ds_children.put("SrvListWSP", ds_list);
		}
		return ds_startup_node;
	}

	/** flattens the entries of dsp_node into [value of strrp_names[0] as dsrp_types[0], ...] per entry */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Vector deserStrucVec(PNode dsp_node, Class[] dsrp_types, String[] strrp_names) {
		if (dsp_node == null) {
			return null;
		}
		Vector ds_result = new Vector();
		for (Map<String, String> ds_entry : dsp_node.ds_entries) {
			for (int im_i = 0; im_i < strrp_names.length; im_i++) {
				String str_value = ds_entry.get(strrp_names[im_i]);
				if (dsrp_types[im_i] == Integer.class) {
					ds_result.add(Integer.valueOf(str_value));
				} else {
					ds_result.add(str_value);
				}
			}
		}
		return ds_result;
	}
}
