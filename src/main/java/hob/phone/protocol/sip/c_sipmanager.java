package hob.phone.protocol.sip;

import hob.phone.common.c_debug;
import hob.phone.common.c_delayedtask;
import hob.phone.common.c_phoneexception;
import hob.phone.common.ci_task;
import hob.phone.common.ci_taskqueue;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.packet.c_simplepacket;
import hob.phone.core.rtp.c_rtpsession;
import hob.phone.core.rtp.exception.c_rtpexception;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is called when a SIP message is received. It handles the various types of SIP messages and dispatches it to the lines,
 * calls, etc as appropriate.
 */
public final class c_sipmanager implements ci_packetreceiver
{
    /**
     * Live dialogs keyed by Call-ID; received messages are matched against this map.
     */
    private final Map<String, c_sipdialog>     ds_dialogmap        = new TreeMap<String, c_sipdialog>();
    /**
     * Dialogs passed to cancel_dialog, kept here until their delayed removal runs or remove_dialog
     * is called.
     */
    private final Map<String, c_sipdialog>     ds_removeddialogs   = new TreeMap<String, c_sipdialog>();
    /**
     * Lines keyed by SIP identity, or by local primary address when no identity is configured; a
     * later line with the same key replaces the earlier one.
     */
    private final Map<String, c_line>          ds_linemap          = new TreeMap<String, c_line>();
    private final ci_taskqueue                 ds_taskqueue;
    private boolean                            boc_shuttingdown;
    /**
     * Pending delayed removal tasks keyed by Call-ID, so that remove_dialog can cancel them.
     */
    private final Map<String, c_delayedtask> dsc_cancelled = new TreeMap<String, c_delayedtask>();

    /**
     * A null queue is replaced by one that runs each task at once on the calling thread.
     */
    c_sipmanager(final ci_taskqueue     dsp_taskqueue)
    {
        if (null != dsp_taskqueue)
        {
            this.ds_taskqueue = dsp_taskqueue;
        }
        else
        {
            this.ds_taskqueue = new ci_taskqueue()
            {
                public void register(
                    final ci_task dsp_task)
                {
                    dsp_task.run();
                }
            };
        }
    }

    void add(c_line dsp_line)
    {	
    	String str_mapKey = "";
    	if (null != dsp_line.get_configuration().get_sipident() && dsp_line.get_configuration().get_sipident().length() > 0)
    	{
    		str_mapKey = dsp_line.get_configuration().get_sipident();
    	}
    	else
    	{
    		// Fallback key, used only when the configured SIP identity is null or empty.
    		str_mapKey = String.valueOf(dsp_line.get_protocoltransport().get_local().get_primary());
    	}
        this.ds_linemap.put(str_mapKey, dsp_line);
    }
    /**
     * Create a dialog that will be used to transmit a SIP registration request that is not associated with an existing call.
     */
    c_sipdialog create_dialog(
        c_line dsp_line,
        final boolean bop_register)
    {
        final c_sipdialog ds_dialog = new c_sipdialog(dsp_line, bop_register);
        // Replaces any dialog already stored under the same Call-ID.
        this.ds_dialogmap.put(ds_dialog.get_callid(), ds_dialog);
        return ds_dialog;
    }
    /**
     * Creates a dialog for a received message, with one RTP session per medium.
     *
     * @param dsp_line
     * The line this dialog is created on
     * @param dsp_mediaset
     * The set of media capabilities this dialog supports
     * @param dsp_message
     * The message the dialog is created for
     */
    c_sipdialog create_dialog(
        c_line dsp_line,
        final Set<Integer> dsp_mediaset,
        final c_parsedmessage2 dsp_message)
    throws c_phoneexception
    {
        // One RTP session per medium; the first failure aborts creation, and no dialog is
        // registered.
        final Map<Integer, c_rtpsession> ds_session_map = new TreeMap<Integer, c_rtpsession>();
        for (final Integer ds_media : dsp_mediaset)
        {
            try
            {
                ds_session_map.put(ds_media, c_rtpsession.create(dsp_line.get_sipengine().get_taskqueue(), ds_media));
            }
            catch (c_rtpexception ex)
            {
                throw new c_phoneexception(ex);
            }
        }
        final c_sipdialog ds_dialog = new c_sipdialog(dsp_line, ds_session_map, dsp_message);
        this.ds_dialogmap.put(ds_dialog.get_callid(), ds_dialog);
        return ds_dialog;
    }

    /**
     * Creates a dialog for calling the given destination, with one RTP session per medium.
     *
     * @param dsp_line
     * The line this dialog is created on
     * @param dsp_mediaset
     * The set of media capabilities this dialog supports
     * @param strp_callto
     * The destination extension that this dialog will call
     */
    c_sipdialog create_dialog(
        c_line dsp_line,
        final Set<Integer> dsp_mediaset,
        final String strp_callto)
    throws c_phoneexception
    {
        final Map<Integer, c_rtpsession> ds_session_map = new TreeMap<Integer, c_rtpsession>();
        for (final Integer ds_media : dsp_mediaset)
        {
            try
            {
                ds_session_map.put(ds_media, c_rtpsession.create(dsp_line.get_sipengine().get_taskqueue(), ds_media));
            }
            catch (c_rtpexception ex)
            {
                throw new c_phoneexception(ex);
            }
        }
        final c_sipdialog ds_dialog = new c_sipdialog(dsp_line, ds_session_map, strp_callto);
        this.ds_dialogmap.put(ds_dialog.get_callid(), ds_dialog);
        return ds_dialog;
    }

    /**
     * Processes a parsed message, on the task queue unless shutting down.
     *
     * @param dsp_msg_in
     * The message being processed.
     */
    public void receive(
        final c_parsedmessage2 dsp_msg_in)
    {
        // Unknown Call-IDs are only logged as warnings; any other phone exception escapes as an
        // unchecked exception.
        final ci_task ds_task = new ci_task()
        {
            @SuppressWarnings("synthetic-access")
            public void run()
            {
                try
                {
                    c_sipmanager.this.receive_local(dsp_msg_in);
                }
                catch (c_unknowncallidexception ex)
                {
                    c_debug.out(c_debug.c_level.WARNING, c_sipmanager.this, ex.getLocalizedMessage());
                }
                catch (c_phoneexception ex)
                {
                    throw new c_runtimeexception(ex);
                }
            }
        };
        // Once m_prepare_shutdown has been called, the message is processed on the caller's thread
        // instead of being queued.
        if (this.boc_shuttingdown)
        {
            ds_task.run();
        }
        else
        {
            this.ds_taskqueue.register(ds_task);
        }
    }

    public void receive(
        final ci_packet dsp_packet)
    {
        final ci_task ds_task = new ci_task()
        {
            public void run()
            {
                // Parses the whole packet; a null result means it could not be parsed, and the
                // packet is dropped without logging.
                final c_parsedmessage2 ds_message = c_parsedmessage2.m_parse(dsp_packet.get_data(), 0, dsp_packet.get_length(), true, false);
                if (null != ds_message)
                {
                	c_debug.m_writesipmessage(800, "RECEIVED SIP:", new String(dsp_packet.get_data()));
                    c_sipmanager.this.receive(ds_message);
                }
            }
        };
        if (this.boc_shuttingdown)
        {
            ds_task.run();
        }
        else
        {
            this.ds_taskqueue.register(ds_task);
        }
    }

    /**
     *          Process incoming sip messages. The message is handed over
     *          to a sessiondialog based on its Call-ID, or else a request
     *          is handed to the line it is addressed to.
     **/
    private void receive_local(
        final c_parsedmessage2 ds_msg_in)
    throws c_phoneexception
    {
        String strl_rcallid = null;
        if (null == ds_msg_in)
        {
            throw new c_sipexception("sipReceived: msg_in is null.");
        }
        // Call-ID of the message, used as the key into the dialog map.
        strl_rcallid = new String(ds_msg_in.m_get(20));
        if (this.ds_dialogmap.containsKey(strl_rcallid))
        {
            final c_sipdialog ds_dlg = this.ds_dialogmap.get(strl_rcallid);
            if (null == ds_dlg)
            {
                throw new c_sipexception("SIP dialog is null.");
            }
            // The dialog's contact is replaced only when the message carries a valid Contact.
            if (null != ds_msg_in.m_get_contact() && ds_msg_in.m_get_contact().boc_valid)
            {
                ds_dlg.m_set_contact(ds_msg_in.m_getcontact_uri());
            }
            if (ds_msg_in.imc_is_request > 0)
            {
                // The tags are swapped before rerequest_received is called. Afterwards the remote
                // tag always ends up as the message's remote tag, and the local tag is reset from
                // the message only when that call returns true.
                ds_dlg.m_set_localtag(ds_msg_in.m_get_remote_tag());
                ds_dlg.m_set_remotetag(ds_msg_in.m_get_local_tag());
                if (ds_dlg.rerequest_received(ds_msg_in))
                {
                    ds_dlg.m_set_localtag(ds_msg_in.m_get_local_tag());
                }
                ds_dlg.m_set_remotetag(ds_msg_in.m_get_remote_tag());
            }
            else
            {
                int im_cseq = 0;
                try
                {
                    im_cseq = ds_msg_in.imc_cseq;
                }
                catch (final NumberFormatException e)
                {
                }
                // Only a response whose CSeq equals the dialog's last outgoing CSeq updates the
                // tags and reaches the dialog; other responses are ignored.
                if (ds_dlg.get_outcseq() == im_cseq)
                {
                    ds_dlg.m_set_localtag(ds_msg_in.m_get_local_tag());
                    ds_dlg.m_set_remotetag(ds_msg_in.m_get_remote_tag());
                    ds_dlg.response_received(ds_msg_in);
                }
            }
        }
        else
        {
            // No dialog exists: requests are routed to a line, while responses raise
            // c_unknowncallidexception, which receive logs.
            if (ds_msg_in.imc_is_request > 0)
            {
                String str_key = null;
                if (ds_msg_in.imrc_message[111] > 0)
                {
                   // The line key is read from one header field, with a second field used as a
                   // fallback when the first is empty.
                   str_key = new String(ds_msg_in.m_get(116));
                  if((null == str_key || str_key.length() <= 0) && ds_msg_in.imrc_message[119] > 0)
                   	str_key = new String(ds_msg_in.m_get(118));
                   
                   if (null != str_key)
                   {
	                    /* The SIP message is for a Non existent Call Leg */
	                    if (!this.ds_linemap.containsKey(str_key))
	                    {
	                    	try
	                    	{
	                    		if (ds_msg_in.imc_is_request != 7) // request type 7 is not logged
	                    		{
	                    			c_debug.m_writetolog(800, String.format("Unknown request %d %s received from %s to %s", ds_msg_in.imc_is_request, str_key, ds_msg_in.imrc_message[45] > 0 ?  new String(ds_msg_in.m_get(44)) : "unknown", new String(ds_msg_in.m_get(116))));
	                    		}
	                    	}
	                    	catch (Exception e)
	                    	{
	                    		c_debug.m_writetolog(900, "Unknown request received");
	                    	}
	                        return;
	                    }
	                    this.ds_linemap.get(str_key).received_siprequest(ds_msg_in);
                   }
                   else
                   {
                	   c_debug.m_writetolog(900, "SIP Message Ignored due to parsing error - invalid TO");
                   }
                }
                
            }
            else
            {
                throw new c_unknowncallidexception(String.format("Call-ID of a response not found: %s Response %d", new String(ds_msg_in.m_get(20)), ds_msg_in.m_get_sip_status()));
            }
        }
    }

    /**
     * Keeps the dialog of the callid among the removed dialogs and schedules its removal after 32 seconds.
     */
    void cancel_dialog(
        final String strp_callid)
    {
        // The dialog stays in the dialog map for 32 seconds (32000 ms), so messages with this
        // Call-ID still reach it until remove_dialog runs.
        final c_sipdialog ds_dialog = this.ds_dialogmap.get(strp_callid);
        this.ds_removeddialogs.put(strp_callid, ds_dialog);
        final ci_task ds_task = new ci_task()
        {
            public void run()
            {
                c_sipmanager.this.remove_dialog(strp_callid);
            }
        };
        final c_delayedtask dsl_delayed = new c_delayedtask(this.ds_taskqueue, ds_task, null, 32000);
        dsc_cancelled.put(strp_callid, dsl_delayed);
    }

    /**
     * Remove the dialog that has callid <code> callid </code>
     */
    void remove_dialog(
        final String strp_callid)
    {
        // Also cancels any pending delayed removal; an unknown Call-ID leaves every map unchanged.
        final c_sipdialog dsl_dialog = this.ds_dialogmap.remove(strp_callid);
        
        final c_delayedtask dsl_dtask = this.dsc_cancelled.get(strp_callid);

  		if (dsl_dtask != null) dsl_dtask.m_cancel();
  		
        this.dsc_cancelled.remove(strp_callid);
        this.ds_removeddialogs.remove(strp_callid);
    }
    /**
     * Create request message to be sent to other party
     *
     * @param imp_msgKey
     * int Method of the message i.e ACK,INVITE etc
     *
     * @param ds_sip_dialog
     * The dialog associated with the message
     */
    static ci_packet prepare_request(
        c_line dsp_line,
        final int imp_msgKey,
        final c_sipdialog ds_sip_dialog)
    {
        assert ds_sip_dialog != null;
        // The cast picks the String-body overload and passes no body.
        return c_sipmanager.prepare_request(dsp_line, imp_msgKey, ds_sip_dialog, (String) null);
    }

    /**
     * Create request message to be sent to other party
     *
     * @param imp_msgKey
     * int Method of the message i.e ACK,INVITE etc
     *
     * @param ds_sip_dialog
     * The SIP dialog to use for the operation
     *
     * @param strp_data
     * The message body, or null
     */
    static ci_packet prepare_request(
        c_line dsp_line,
        final int imp_msgKey,
        final c_sipdialog ds_sip_dialog,
        final String strp_data)
    {
        assert ds_sip_dialog != null;
        // Every method except key 2 clears the branch before it is read below; key 2 reuses the
        // dialog's current branch.
        if (imp_msgKey != 2)
        {
            ds_sip_dialog.set_branch(null);
        }
        final int[] imrl_length = new int[1];
        // Passes -1 in place of numeric data, whereas the int overload passes a null body.
        final byte[] byrl_request = c_siprequest.m_prepare_request(dsp_line, imp_msgKey, ds_sip_dialog, ds_sip_dialog.get_branch().getBytes(), null != strp_data ? strp_data.getBytes() : null, -1, imrl_length);
        return new c_simplepacket(byrl_request, imrl_length[0], 0);
    }

    /**
     * Create request message to be sent to other party
     *
     * @param imp_msgKey
     * int Method of the message i.e ACK,INVITE etc
     *
     * @param ds_sip_dialog
     * The dialog associated with the message
     *
     * @param imp_data
     * Numeric data passed on for the request
     */
    static ci_packet prepare_request(
        c_line dsp_line,
        final int imp_msgKey,
        final c_sipdialog ds_sip_dialog,
        final int imp_data)
    {
        assert ds_sip_dialog != null;
        if (imp_msgKey != 2)
        {
            ds_sip_dialog.set_branch(null);
        }
        final int[] imrl_length = new int[1];
        final byte[] byrl_request = c_siprequest.m_prepare_request(dsp_line, imp_msgKey, ds_sip_dialog, ds_sip_dialog.get_branch().getBytes(), null, imp_data, imrl_length);
        return new c_simplepacket(byrl_request, imrl_length[0], 0);
    }

    /**
     * After this call, both receive methods run their work on the caller's thread.
     */
    public void m_prepare_shutdown()
    {
        this.boc_shuttingdown = true;
    }
}
