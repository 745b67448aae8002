/*
 * Holds the settings of one phone line, together with a reference to the global settings object
 * given at construction. The settings cover identity, password, SIP gateway, outbound proxy,
 * transport and SRTP flags, channel id and protocol. Values arrive through setters, by copying
 * another instance with set_values or clone, or through set_attribute, which decodes a byte range
 * selected by a numeric key and passes it to the matching setter. Setting a gateway or proxy name
 * also resolves it with InetAddress and stores the numeric address beside it, or null when the
 * lookup fails.
 */
package hob.phone.core.configuration;

import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.core.c_runtimeexception;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class c_lineconfiguration implements ci_lineconfiguration, Cloneable
{

	private int									lineid;

	private String								str_fullname;

	private String								str_sipident;

	private String								str_sipgatewayname;

	private String								str_sipgatewayaddress;

	private String								str_sipgatewayport;

	private String								str_password;

	private boolean								bo_srtp;

	private boolean								bo_autoregister;

	private String								str_displaynumber;

	private String								str_pbxprofile;

	private String								str_localaddress;

	private String								str_outboundproxy;

	private String								str_outboundproxyport;

	private String								str_outboundproxyname;

	private byte								byc_channelid;

	private String								str_protocolid			= "sip";

	private String								str_protocolname		= "SIP";

	private boolean								boc_tcp;

	/**
	 * Shared, not copied: clone keeps the same reference and set_values leaves it alone;
	 * m_setdialplan returns at once while it is null.
	 */
	private ci_settingsconfig					dsc_globalsettings;

	/**
	 * Starts with empty strings for text fields, SRTP and auto-registration on, and TCP off; the
	 * local address and PBX profile start as null rather than empty.
	 */
	public c_lineconfiguration(int			im_lineid,
								ci_settingsconfig dsp_settings)
	{

		dsc_globalsettings = dsp_settings;
		lineid = im_lineid;
		str_fullname = "";
		str_sipident = "";
		str_displaynumber = "";
		str_sipgatewayname = "";
		str_sipgatewayaddress = "";
		str_sipgatewayport = "";
		str_password = "";
		bo_srtp = true;
		bo_autoregister = true;
		byc_channelid = 63;
		str_localaddress = null;
		str_outboundproxy = "";
		str_outboundproxyname = "";
		str_outboundproxyport = "";
		boc_tcp = false;
	}

	/**
	 * Object.clone makes a shallow copy, so the copy shares the global settings object with the
	 * original; all other fields are primitives or immutable strings.
	 */
	@Override
	public c_lineconfiguration clone()
	{
		try
		{
			return (c_lineconfiguration) super.clone();
		} catch (CloneNotSupportedException eel_ex)
		{
			// Cannot occur because the class implements Cloneable; wrapping it spares callers a
			// checked exception.
			throw new c_runtimeexception(eel_ex);
		}
	}

	@Override
	public byte get_channelid()
	{
		return byc_channelid;
	}

	@Override
	public String get_displaynumber()
	{
		return str_displaynumber;
	}

	@Override
	public String get_fullname()
	{
		return str_fullname;
	}

	@Override
	public int get_lineid()
	{

		return lineid;
	}

	@Override
	public String get_password()
	{
		return str_password;
	}

	@Override
	public String get_pbxprofile()
	{
		return str_pbxprofile;
	}

	@Override
	public String get_sipgatewayname()
	{
		return str_sipgatewayname;
	}

	@Override
	public String get_sipgatewayaddress()
	{
		return str_sipgatewayaddress;
	}

	@Override
	public String get_sipgatewayport()
	{
		return str_sipgatewayport;
	}

	@Override
	public String get_sipident()
	{
		return str_sipident;
	}

	@Override
	public boolean is_autoregister()
	{
		return bo_autoregister;
	}

	@Override
	public void set_autoregister(boolean bop_autoregister)
	{
		bo_autoregister = bop_autoregister;
	}

	public void set_channel_id(byte byp_channelid)
	{
		byc_channelid = byp_channelid;
	}

	@Override
	public void set_displaynumber(String strp_displaynumber)
	{

		str_displaynumber = strp_displaynumber;
	}

	@Override
	public void set_fullname(String strp_fullname)
	{

		str_fullname = strp_fullname;
	}

	public void set_lineid(int imp_lineid)
	{

		lineid = imp_lineid;
	}

	@Override
	public void set_password(String text)
	{
		str_password = text;
	}

	public void set_pbx_profile(String strp_pbxprofile)
	{

		str_pbxprofile = strp_pbxprofile;
	}

	@Override
	public void set_sipident(String strp_ident)
	{

		str_sipident = strp_ident;
	}

	public void set_sipgatewayaddress(String strp_address)
	{

		str_sipgatewayaddress = strp_address;
	}

	/**
	 * The lookup may block on DNS; a numeric address resolves to itself, and a null or empty name
	 * resolves to the loopback address, as InetAddress.getByName does.
	 */
	@Override
	public void set_sipgatewayname(String strp_name)
	{

		str_sipgatewayname = strp_name;
		String strl_name = strp_name;

		try
		{
			strl_name = InetAddress.getByName(strp_name).getHostAddress();
		} catch (UnknownHostException eol_ex)
		{
			strl_name = null;
		} finally
		{
			// Runs on success and failure alike, so the stored address always follows the latest
			// name, and is null when the host is unknown.
			this.set_sipgatewayaddress(strl_name);
		}
	}

	@Override
	public void m_setoutboundproxyname(String strp_name)
	{
		this.str_outboundproxyname = strp_name;

		String strl_name = strp_name;

		try
		{
			strl_name = InetAddress.getByName(strp_name).getHostAddress();
		} catch (UnknownHostException eol_ex)
		{
			strl_name = null;
		} finally
		{
			this.m_setoutboundproxy(strl_name);
		}
	}

	@Override
	public void set_srtp(boolean bop_srtp)
	{

		bo_srtp = bop_srtp;
	}

	@Override
	public void set_values(ci_lineconfiguration dsp_source)
	{
		// Copies every field except the line id, the PBX profile and the global settings
		// reference. Any other ci_lineconfiguration is rejected with IllegalArgumentException, and
		// a null source fails with NullPointerException on toString.
		if (dsp_source instanceof c_lineconfiguration)
		{
			c_lineconfiguration ds_source = (c_lineconfiguration) dsp_source;
			bo_autoregister = ds_source.bo_autoregister;
			str_fullname = ds_source.str_fullname;
			str_password = ds_source.str_password;
			str_displaynumber = ds_source.str_displaynumber;
			str_sipgatewayname = ds_source.str_sipgatewayname;
			str_sipgatewayaddress = ds_source.str_sipgatewayaddress;
			str_sipgatewayport = ds_source.str_sipgatewayport;
			bo_srtp = ds_source.bo_srtp;
			str_sipident = ds_source.str_sipident;
			byc_channelid = ds_source.byc_channelid;
			str_protocolid = ds_source.str_protocolid;
			str_protocolname = ds_source.str_protocolname;
			str_localaddress = ds_source.str_localaddress;
			str_outboundproxy = ds_source.str_outboundproxy;
			str_outboundproxyname = ds_source.str_outboundproxyname;
			str_outboundproxyport = ds_source.str_outboundproxyport;
			boc_tcp = ds_source.boc_tcp;
		} else
		{
			throw new IllegalArgumentException(dsp_source.toString());
		}
	}

	@Override
	public boolean use_srtp()
	{

		return bo_srtp;
	}

	@Override
	public String get_protocolid()
	{

		return str_protocolid;
	}

	@Override
	public void set_protocolid(String strp_protocol)
	{

		str_protocolid = strp_protocol;
	}

	@Override
	public String get_protocolname()
	{

		return str_protocolname;
	}

	@Override
	public void set_protocolname(String strp_proname)
	{

		str_protocolname = strp_proname;
	}

	@Override
	public void set_sipgatewayport(String strp_port)
	{
		str_sipgatewayport = strp_port;
	}

	@Override
	public boolean is_set()
	{
		// True only when the SIP ident is non-null and non-empty; a line fresh from the
		// constructor reports false until one is set.
		return (get_sipident() != null && get_sipident().length() > 0);
	}

	@Override
	public String m_getlocaladdress()
	{
		return str_localaddress;
	}

	@Override
	public void m_set_localaddress(String strp_localaddress)
	{
		str_localaddress = strp_localaddress;
	}

	@Override
	public String m_getoutboundproxy()
	{
		return str_outboundproxy;
	}

	/**
	 * Stores the text as given; m_setoutboundproxyname calls this with the resolved address,
	 * overwriting it.
	 */
	public void m_setoutboundproxy(String strp_outboundproxy)
	{
		str_outboundproxy = strp_outboundproxy;
	}

	@Override
	public String m_getoutboundproxyport()
	{
		return str_outboundproxyport;
	}

	@Override
	public void m_setoutboundproxyport(String strp_outboundproxyport)
	{
		str_outboundproxyport = strp_outboundproxyport;
	}

	@Override
	public String m_getoutboundproxyname()
	{
		return str_outboundproxyname;
	}

	@Override
	public boolean m_usetcp()
	{
		return boc_tcp;
	}

	@Override
	public void m_settcp(boolean bop_tcp)
	{
		boc_tcp = bop_tcp;
	}

	public void set_attribute(int imp_key, byte[] byrp_text, int imp_start, int imp_end)
	{
		// The range is [imp_start, imp_end); an empty or reversed range is ignored before the key
		// is examined, and bytes are decoded with the platform default charset.
		int iml_len = imp_end - imp_start;
		if (iml_len <= 0)
		{
			return;
		}

		switch (imp_key)
		{
			case 12:
				// uses char representation and not integers
				this.set_channel_id((byte) new String(byrp_text, imp_start, iml_len).charAt(0));
				break;

			case 13:
				this.set_protocolid(new String(byrp_text, imp_start, iml_len));
				break;

			case 14:
				this.set_protocolname(new String(byrp_text, imp_start, iml_len));
				break;

			case 15:
				this.set_fullname(new String(byrp_text, imp_start, iml_len));
				break;

			case 16:
				this.set_sipident(new String(byrp_text, imp_start, iml_len));
				break;

			case 17:
				this.set_password(new String(byrp_text, imp_start, iml_len));
				break;

			case 18:
				this.set_displaynumber(new String(byrp_text, imp_start, iml_len));
				break;

			case 19:
				String str_temp = new String(byrp_text, imp_start, iml_len);
				// The raw text is stored first, then set_sipgatewayname replaces it with the
				// resolved address, or with null if the name does not resolve.
				this.set_sipgatewayaddress(str_temp);
				this.set_sipgatewayname(str_temp);
				break;

			case 20:
				this.set_sipgatewayport(new String(byrp_text, imp_start, iml_len));
				break;

			case 21:
				this.set_pbx_profile(new String(byrp_text, imp_start, iml_len));
				break;

			case 22:
				str_temp = new String(byrp_text, imp_start, iml_len);
				// Only the exact text "YES" turns the flag on; "yes" or any other value turns it
				// off.
				this.set_srtp(str_temp.equals("YES"));
				break;

			case 23:
				str_temp = new String(byrp_text, imp_start, iml_len);
				this.set_autoregister(str_temp.equals("YES"));
				break;

			case 24:
				str_temp = new String(byrp_text, imp_start, iml_len);
				// Same pattern as key 19: the raw text is overwritten by the resolved proxy
				// address, or by null.
				this.m_setoutboundproxy(str_temp);
				this.m_setoutboundproxyname(str_temp);
				break;

			case 25:
				this.m_setoutboundproxyport(new String(byrp_text, imp_start, iml_len));
				break;

			case 27:
				m_setdialplan(byrp_text, imp_start, iml_len);
				break;

			// Keys not listed, such as 26, leave the configuration unchanged.
			default:
				break;
		}

	}

	public void m_setdialplan(byte[]			byrp_dialplan,
								int				imp_start,
								int				imp_len)
	{
		// Returns without change when no global settings object was given, or when start plus
		// length runs past the end of the array.
		if (dsc_globalsettings == null)
		{
			return;
		}

		int iml_end = imp_start + imp_len;
		if (iml_end > byrp_dialplan.length)
		{
			return;
		}

		int iml_next = imp_start;
		int iml_find = imp_start;
		int iml_replace = -1;
		int iml_line = -1;
		String strl_find, strl_replace;
		Integer iml_lineval = 0;

		c_settingsconfig.c_rule dsl_rule = new c_settingsconfig.c_rule();
		while (iml_next < iml_end)
		{
			// Advances to the next '|' separator or to the end of the range.
			while (iml_next < iml_end && (byrp_dialplan[iml_next] != '|'))
			{
				++iml_next;
			}

			if (iml_next == iml_end || byrp_dialplan[iml_next++] == '|')
			{
				if (iml_find > imp_start && iml_replace > -1)
				{
					dsc_globalsettings.m_getrules().add(dsl_rule);
				}
				dsl_rule = new c_settingsconfig.c_rule();

				imp_start = iml_next;
				++iml_next;
				iml_find = imp_start;
				iml_replace = -1;
				iml_line = -1;
				continue;
			}

			if (iml_find == imp_start)
			{
				strl_find = new String(byrp_dialplan, iml_find, iml_next - iml_find);
				dsl_rule.m_setfind(strl_find);
				iml_find = iml_next;
				continue;
			}
			if (iml_replace == -1)
			{
				strl_replace = new String(byrp_dialplan, iml_find, iml_next - iml_find);
				dsl_rule.m_setreplace(strl_replace);
				iml_replace = iml_next;
				continue;
			}
			if (iml_line == -1)
			{
				String strl_line = new String(byrp_dialplan, iml_replace, iml_next - iml_replace);
				try
				{
					iml_lineval = Integer.valueOf(strl_line);
				} catch (NumberFormatException eel_ex)
				{
					// a parse error keeps the previous line value
				}
				dsl_rule.m_setline(iml_lineval);
				iml_replace = iml_next;
			}
		}
	}

	@Override
	public ci_settingsconfig m_getsettings()
	{
		// Returns the object passed to the constructor, the same one any clone of this line uses.
		return dsc_globalsettings;
	}
}
