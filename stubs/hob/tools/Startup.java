// Stand-in for HOB's hob.tools.Startup (HOB library, not available): the startup
// settings the phone reads; filled by CHM.get_startup().
package hob.tools;

import java.util.Vector;

public class Startup {

	/** bit 0x2 set = WSP server list configured */
	public int conf_wsp;

	/** flat list [String host, Integer port, ...] of WSP servers */
	@SuppressWarnings("rawtypes")
	public Vector vWSPSrvList;

	/** true = use SSL */
	public boolean secure;
}
