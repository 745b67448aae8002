/*
 * Creates SIP lines and connects each one to a network transport. create_line builds a c_line,
 * hands it its configuration and asks the transport factory for a transport for the line's
 * protocol. A callback then points that transport at the configured gateway, and at the outbound
 * proxy if one is set, before attaching it to the line. The transport factory must therefore be
 * set before create_line is called. The engine also holds the task queue, a set of supported
 * media, and dialogs keyed by Call-ID.
 */
package hob.phone.protocol.sip;

import hob.phone.common.ci_taskqueue;
import hob.phone.common.configuration.c_invalidconfigurationexception;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_protocolengine;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.common.transport.ci_transport;
import hob.phone.common.transport.ci_transportcreationlistener;
import hob.phone.common.transport.ci_transportfactory;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.packet.c_simplepacket;
import hob.phone.core.transport.c_networklocator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class c_sipengine  implements ci_protocolengine
{
    private ci_taskqueue     ds_taskqueue;
    /**
     * The map is keyed by Call-ID, so adding a dialog with a Call-ID that is already present
     * replaces the earlier dialog.
     */
    private final Map<String, c_sipdialog> ds_sessiondialogs = new TreeMap<String, c_sipdialog>();
    /**
     * Every engine starts with the single media value 2, which the constructor adds.
     */
    final private Set<Integer> ds_supported_media = new HashSet<Integer>(5, 0.75f);
    private ci_transportfactory ds_transportfactory;
    /**
     * Used when a gateway or proxy port string is null or empty.
     */
    private static final int SIPPORT = 5060;
    private static final String str_crlf = "\r\n";

    public c_sipengine()
    {
        ds_supported_media.add(2);
    }

    public ci_line<ci_settingsconfig> create_line(final int im_index,
            final ci_lineconfiguration dsp_config)
    {
        ci_line<ci_settingsconfig> ds_line = new c_line(im_index, this, dsp_config.m_usetcp());
        ds_line.set_configuration(dsp_config);
        try
        {
        	// The cast holds because ds_line was created as a c_line just above.
        	String str_protocol = ((c_line)ds_line).m_getprotocol();
            ds_transportfactory.request_protocol(str_protocol, new ci_transportcreationlistener()
            {
                public void transport_created(Integer dsp_id, ci_transport dsp_transport)
                {
                	// With no gateway name, the callback returns at once, and this callback then
                	// never attaches a transport to the line.
                	if (null == dsp_config.get_sipgatewayname() || 0 == dsp_config.get_sipgatewayname().length()) return;
                    c_networklocator ds_loc = new c_networklocator();
                    try
                    {
                        ds_loc.set_address(InetAddress.getByName(dsp_config.get_sipgatewayaddress()));
                        int im_port;
                        String str_port = dsp_config.get_sipgatewayport();
                        // An empty port string gives 5060, and "5080" gives 5080. A non-numeric
                        // string makes Integer.valueOf throw NumberFormatException, which is not
                        // caught here.
                        if (null == str_port || 0 == str_port.length()) im_port = SIPPORT;
                        else im_port = Integer.valueOf(str_port);
                        ds_loc.set_port(im_port);
                        dsp_transport.set_target(ds_loc);
                    }
                    catch (UnknownHostException e)
                    {
                        // Name resolution failures leave the callback as an unchecked
                        // c_runtimeexception.
                        throw new c_runtimeexception(e);
                    }
                    // The proxy is configured only when a proxy name is present; otherwise the
                    // transport keeps only its gateway target.
                    if (null != dsp_config.m_getoutboundproxyname() && 0 != dsp_config.m_getoutboundproxyname().length())
                    {
                        c_networklocator ds_proxyloc = new c_networklocator();
                        try
                        {
                            ds_proxyloc.set_address(InetAddress.getByName(dsp_config.m_getoutboundproxy()));
                            ds_proxyloc.set_address(dsp_config.m_getoutboundproxy());
                            int im_port;
                            String str_port = dsp_config.m_getoutboundproxyport();
                            if (null == str_port || 0 == str_port.length()) im_port = SIPPORT;
                            else im_port = Integer.valueOf(str_port);
                            ds_proxyloc.set_port(im_port);
                            dsp_transport.set_proxy(ds_proxyloc);
                        }
                        catch (UnknownHostException e)
                        {
                            throw new c_runtimeexception(e);
                        }
                    }
                    // The transport is attached only after its target, and any proxy, have been
                    // set.
                    ds_line.set_protocoltransport(dsp_transport);
                }
            }, im_index, dsp_config);
        }
        catch (c_invalidconfigurationexception e)
        {
        }
        // The line is returned even if c_invalidconfigurationexception was thrown, because the
        // handler above is empty. It is also returned before the callback has necessarily run, so
        // its transport may not be set yet.
        return ds_line;
    }

    void add(String get_callid, c_sipdialog ds_dialog)
    {
        this.ds_sessiondialogs.put(get_callid, ds_dialog);
    }

    void remove_sessiondialog(String str_callid)
    {
        this.ds_sessiondialogs.remove(str_callid);
    }

    public ci_taskqueue get_taskqueue()
    {
        return(this.ds_taskqueue);
    }

    public void set_taskqueue(final ci_taskqueue ds_queue)
    {
        this.ds_taskqueue = ds_queue;
    }

    /**
     * This returns the engine's own set, so changes made by callers alter the media the engine
     * reports.
     */
    Set<Integer> get_supported_media()
    {
        return ds_supported_media;
    }

    public ci_transportfactory get_transportfactory()
    {
        return ds_transportfactory;
    }

    public void set_transportfactory(ci_transportfactory ds_factory)
    {
        this.ds_transportfactory = ds_factory;
    }

  /**
   * m_prepare_response writes the number of valid bytes into the one-element imrl_length array.
   * The packet then covers exactly that many bytes from offset 0. The content is encoded with the
   * platform default charset.
   */
  static ci_packet prepare_response(
        c_line dsp_line,
        c_sipdialog dsp_dialog,
        final int imp_msgKey,
        final String str_content,
        final c_parsedmessage2 dsp_msg_in)
    {
        final int[] imrl_length = { 0 };
        final byte[] byrl_response = c_siprequest.m_prepare_response(dsp_line, imp_msgKey, dsp_dialog, str_content.getBytes(), dsp_msg_in, imrl_length);
        return new c_simplepacket(byrl_response, imrl_length[0], 0);
    }

    public String get_protocolname()
    {
        return("SIP");
    }

    /**
     * Engines are ordered by get_priority. Two c_sipengine instances both report 10 and so compare
     * as 0.
     */
    public int compareTo(ci_protocolengine o)
    {
        if (this.get_priority() > o.get_priority())
        {
            return 1;
        }
        if (this.get_priority() < o.get_priority())
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }

    public int get_priority()
    {
        return 10;
    }

    /**
     * The id is the lowercase "sip", unlike the uppercase name returned by get_protocolname.
     */
    public String get_protocolid()
    {
        return("sip");
    }

    @Override
    public String toString()
    {
        return(this.get_protocolname());
    }

}
