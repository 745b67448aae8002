/*
 * Holds the address book connection settings as plain in-memory fields: server type and URL, login
 * credentials, gate URL, user and cookies, Kerberos ticket URL and credentials, and the operation
 * mode. Persistence is delegated to the handler given to the constructor, which save() calls. Only
 * set_currentgateurl does more than store a value. It compares the new URL with the rdvpn URL,
 * ignoring case, clears the current cookie when they differ, and records the outcome that
 * m_issecondaryvpn reports. For that comparison to mean anything, set_rdvpnurl has to be called
 * before set_currentgateurl.
 */
package hob.phone.core.configuration;

import hob.phone.common.c_phoneexception;
import hob.phone.core.ci_phoneengine;

public final class c_addressbookconfiguration
{
	private String								str_type;

	private String								str_url;

	private String								str_authenticationmode;

	private String								str_username;

	private String								str_password;

	private String								str_connectionmode;

	private String								str_currentgateurl;

	private String								str_gateusername;

	private String								str_gatepassword;

	private String								str_krbtkt_url;

	private String								str_currentcookie;

	private String								str_rdvpnurl;

	private String								str_rdvpncookie;

	private ci_phoneengine.c_ops_mode			str_operation_mode;

	/**
	 * Handler that save() delegates to; it is fixed at construction and never replaced.
	 */
	private final ca_configurationhandler		ds_handler;

	private boolean								bo_disconnect_enabled	= true;

	private String								str_krb_password;

	private String								str_krb_username;

	// true while the current gate url is the rdvpn url
	private boolean								boc_rdvpn				= true;

	/**
	 * AD search is allowed until set_allow_ad_search(false) is called.
	 */
	private boolean								boc_allow_ad_search		= true;

	public c_addressbookconfiguration(ca_configurationhandler dsp_handler)
	{
		ds_handler = dsp_handler;
	}

	/**
	 * @return the authentication mode
	 */
	public String get_authenticationmode()
	{
		return str_authenticationmode;
	}

	/**
	 * @return the connection mode
	 */
	public String get_connectionmode()
	{
		return str_connectionmode;
	}

	public String get_currentcookie()
	{
		return str_currentcookie;
	}

	/**
	 * Returns the cookie kept for the rdvpn gate, which set_currentgateurl leaves alone, unlike
	 * the current cookie.
	 */
	public String get_gatecookie()
	{
		return str_rdvpncookie;
	}

	public String get_gatepassword()
	{
		return str_gatepassword;
	}

	public String get_currentgateurl()
	{
		return str_currentgateurl;
	}

	public String get_rdvpnurl()
	{
		return str_rdvpnurl;
	}

	public String get_gateusername()
	{
		return str_gateusername;
	}

	public String get_krbtkt_url()
	{
		return str_krbtkt_url;
	}

	public String get_password()
	{
		return str_password;
	}

	public String get_type()
	{
		return str_type;
	}

	public String get_url()
	{
		return str_url;
	}

	public String get_username()
	{
		return str_username;
	}

	public ci_phoneengine.c_ops_mode get_operation_mode()
	{
		return str_operation_mode;
	}

	public String get_krb_username()
	{
		return str_krb_username;
	}

	public String get_krb_password()
	{
		return str_krb_password;
	}

	public boolean is_disconnect_enabled()
	{
		return bo_disconnect_enabled;
	}

	/**
	 * Writing happens entirely in the handler; any c_phoneexception it raises reaches the caller
	 * unchanged.
	 */
	public void save() throws c_phoneexception
	{
		ds_handler.save_addressbookconfiguration();
	}

	/**
	 * @param strp_authenticationmode
	 *            the authentication mode to set
	 */
	public void set_authenticationmode(String strp_authenticationmode)
	{
		str_authenticationmode = strp_authenticationmode;
	}

	public void set_connectionmode(String strp_connectionmode)
	{
		str_connectionmode = strp_connectionmode;
	}

	public void set_currentcookie(String strp_cookie)
	{
		str_currentcookie = strp_cookie;
	}

	public void set_gatecookie(String strp_cookie)
	{
		str_rdvpncookie = strp_cookie;
	}

	public void set_disconnect_enabled(boolean bop_enable)
	{
		bo_disconnect_enabled = bop_enable;
	}

	public void set_gatepassword(String strp_gatepassword)
	{
		str_gatepassword = strp_gatepassword;
	}

	public void set_currentgateurl(String strp_gateurl)
	{
		str_currentgateurl = strp_gateurl;
		// strp_gateurl must not be null, since it is the receiver of equalsIgnoreCase; a null
		// rdvpn url instead compares unequal, so every URL then counts as secondary.
		if (!strp_gateurl.equalsIgnoreCase(str_rdvpnurl))
		{
			// Example: with the rdvpn url set to "GATE", set_currentgateurl("gate") keeps the
			// cookie and secondary stays false, while "other" nulls the current cookie and makes
			// m_issecondaryvpn return true.
			str_currentcookie = null;
			boc_rdvpn = false;
		} else
		{
			boc_rdvpn = true;
		}
	}

	public void set_rdvpnurl(String strp_gateurl)
	{
		str_rdvpnurl = strp_gateurl;
	}

	public void set_gateusername(String strp_gateusername)
	{
		str_gateusername = strp_gateusername;
	}

	public void set_krbtkt_url(String strp_krbtgt_url)
	{
		str_krbtkt_url = strp_krbtgt_url;
	}

	public void set_password(String strp_password)
	{
		str_password = strp_password;
	}

	public void set_type(String strp_type)
	{
		str_type = strp_type;
	}

	public void set_url(String strp_url)
	{
		str_url = strp_url;
	}

	public void set_username(String strp_username)
	{
		str_username = strp_username;
	}

	public void set_operation_mode(ci_phoneengine.c_ops_mode strp_op_mode)
	{
		this.str_operation_mode = strp_op_mode;
	}

	public void set_krb_username(String strp_krb_username)
	{
		this.str_krb_username = strp_krb_username;
	}

	public void set_krb_password(String strp_krb_password)
	{
		this.str_krb_password = strp_krb_password;
	}

	/**
	 * False until set_currentgateurl picks a URL other than the rdvpn url, because boc_rdvpn
	 * starts out true.
	 */
	public boolean m_issecondaryvpn()
	{
		return !boc_rdvpn;
	}

	public boolean get_allow_ad_search()
	{
		return boc_allow_ad_search;
	}

	public void set_allow_ad_search(boolean boc_allow_ad_search)
	{
		this.boc_allow_ad_search = boc_allow_ad_search;
	}

}
