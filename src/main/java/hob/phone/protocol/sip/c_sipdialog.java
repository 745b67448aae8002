/*
 * Drives one SIP dialog of a line: registrations and other out-of-call requests, an incoming
 * INVITE, or an outgoing call. Progress is tracked in the integer im_dialogstate, and the local
 * media direction is kept in imc_direction. When media transports are ready, connection_received
 * either sends the INVITE or continues the incoming call. response_received and rerequest_received
 * then dispatch on the SIP status or request type combined with the current state. INVITE, CANCEL,
 * BYE and the 200 and 486 answers to an incoming INVITE are repeated by delayed tasks kept in
 * dsc_delayedtasks, and the matching reply cancels them. SDP answers prune the local crypto map
 * and are pushed to every RTP session, and terminateDialog closes transports, stops sessions,
 * unregisters the dialog and sets the call's final state.
 */
package hob.phone.protocol.sip;

import hob.phone.common.c_debug;
import hob.phone.common.c_delayedtask;
import hob.phone.common.c_phoneexception;
import hob.phone.common.ci_task;
import hob.phone.common.ci_taskqueue;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.transport.ci_transport;
import hob.phone.common.transport.ci_transporter;
import hob.phone.common.transport.ci_transportfactory;
import hob.phone.common.utils.HEADERLIST;
import hob.phone.common.utils.c_networkutils;
import hob.phone.core.audio.c_manager;
import hob.phone.core.c_indexedcryptosuite;
import hob.phone.core.crypto.c_cryptomanager;
import hob.phone.core.crypto.ci_cryptosuite;
import hob.phone.core.rtp.c_rtpsession;
import hob.phone.core.rtp.exception.c_rtpexception;
import hob.phone.core.sdp.c_sdpsession;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance per Call-ID. strc_callid never changes after construction, and remove_dialog uses
 * it as the key to drop this dialog from the SIP manager and the engine.
 */
final class c_sipdialog {
    /**
     * Owning line. It supplies the configuration, the shared digest map, the SIP manager and
     * engine, and the default protocol transport. Every constructor assigns it first because
     * create_callid reaches the transport through it.
     */
    private final c_line ds_line;

    // CSEQ of outgoing requests.
    private int im_outcseq = 0;

    // initial CSEQ of originating message.
    private final int im_incseq;
    /**
     * Number placed in the digest URI sip:<number>@<gateway>. It is the line's SIP identity for
     * out-of-call dialogs and the dialed target for outgoing calls. For incoming calls it becomes
     * field 50 of the INVITE once prepare_incoming runs.
     */
    private byte[] byrc_number;

    // dialog parameters
    private final String strc_callid;
    /**
     * Message whose SDP currently drives the session. It starts as the incoming INVITE and is
     * replaced by a later re-INVITE, by an ACK carrying an SDP answer, or by a 200 or 183 with SDP
     * on an outgoing call. accept, decline and the 180, 200, 486 and 487 responses are built from
     * it, so replacing it changes what later responses answer.
     */
    private c_parsedmessage2 msg_request;
    /**
     * State code. Values set in this class: 2 and 18 from the out-of-call constructor, 10
     * outgoing, 14 incoming, 4 hold or unhold re-offer, 8 transfer, 30 re-INVITE received, 3 after
     * 486, 11 after CANCEL, 13 after BYE, 21 inactivated, and 53 terminated and removed. The odd
     * values are exactly the ones set while ending a dialog, which hold tests with the low bit.
     */
    private int im_dialogstate;

    /* initial phone status on outgoing call */
    private byte byr_phonekey;

    // cached authentication header.
    private String str_digest;
    /**
     * Header prefix for the next credentials: "Authorization: Digest " after a 401,
     * "Proxy-Authorization: Digest " after a 407. get_authenticationdigest prepends it, so the
     * header name follows the last challenge received.
     */
    private String str_authPre;

    /**
     * Local media address last passed to connection_received. hold returns early while it is null,
     * and SDP session content is built from its bytes, or from an empty array when it is null.
     */
    private String str_localRTPINETA;

    /**
     * RTP sessions keyed by media code. The call constructors copy them from the caller's map, a
     * re-INVITE offering new media adds to it, and close_session removes from it.
     */
    private final Map<Integer, c_rtpsession> ds_rtpsessions = new TreeMap<Integer, c_rtpsession>();
    /**
     * Media transports keyed by the same media codes, merged in by connection_received.
     * close_session closes a transport and removes its entry; stop_session and close_transports
     * only close it.
     */
    private final Map<Integer, ci_transport> ds_transportmap = new java.util.TreeMap<Integer, ci_transport>();
    /**
     * Counts consecutive 401 or 407 challenges answered. When it reaches 5 the loop is logged and,
     * except after a 407 on a registration, the count is reset to 0. A 200 in state 18 also resets
     * it.
     */
    private int im_authorize;

    /* local / remote tag for dialog */
    private byte[] byrc_localtag = new byte[]{};
    /**
     * Local tag held before the latest m_set_localtag call. m_resetlocaltag restores it, and
     * m_set_remotetag falls back to it when given null.
     */
    private byte[] byrc_templocaltag = new byte[]{};
    /**
     * Remote tag used for requests in this dialog. It stays empty until set from a message and is
     * emptied again before an INVITE is re-sent with credentials.
     */
    private byte[] byrc_remotetag = new byte[]{};
    /**
     * Passed to every set_session call; only set_conference changes it.
     */
    private boolean bo_conference;

    /* SDP manager objects */
    private final Set<Integer> ds_mediaset;
    /**
     * establish_sessions and the incoming-INVITE path run only while this is false;
     * m_inactivate_dialog sets it back to false.
     */
    private boolean bo_active;
    /**
     * Current SDP session. It is built locally by prepareOutInv or taken over from a received
     * message, and every RTP session is handed the same instance whenever it changes.
     */
    private c_sdpsession ds_sdpmanager;
    /**
     * Local crypto suites per media code, from get_cryptomap or set_cryptomap. Each SDP answer
     * prunes every list down to the single suite the peer picked, or removes the media entirely.
     */
    private Map<Integer, List<c_indexedcryptosuite>> ds_cryptomap;

    /* protocol variables */
    private String str_branch;
    /**
     * Route set. It is the record-route list of the incoming INVITE, or the inverted record-route
     * list from a 200 or 183 on an outgoing call.
     */
    private List<byte[]> dsc_routelist;
    private String str_contact;

    /**
     * Local direction code, starting at 10. hold sets 11 and unhold sets 10, and SDP answers merge
     * it with the peer's direction for media 2. After each set_session loop it holds the direction
     * of the last media handled. Debug output labels 9 RECVONLY and 11 SENDONLY.
     */
    private int imc_direction = 10;

    /**
     * Call object that receives ringing, active, held, busy and end states. It is null for
     * out-of-call dialogs, and only some paths test for that.
     */
    c_call ds_call;
    /**
     * Transfer target kept so a REFER can be re-sent with credentials after a 407. It is cleared
     * to empty on the responses that also set a code for a referring party.
     */
    private String strc_referto;
    /**
     * Peer Contact port, with strc_contacthost as the host. Both are taken from a Contact header
     * only when m_contactchange reports a difference, and most send calls pass them along with the
     * packet.
     */
    private int imc_contactport;
    private String strc_contacthost;
    /**
     * Parameter array taken from an SDP session. Its second entry is incremented every time the
     * array is reused for a new offer or answer, and only when the array is non-null.
     */
    private long[] imrc_params;

    /**
     * Pending retransmission tasks, at most one per IMC_ key. Each starter cancels the task
     * already stored under its key before storing the new one, and the matching reply removes and
     * cancels it.
     */
    private final Map<Integer, c_delayedtask> dsc_delayedtasks = new TreeMap<Integer, c_delayedtask>();
    /**
     * Task queue whose register runs each task at once on the caller's thread; nothing is
     * deferred.
     */
    private ci_taskqueue dsc_taskqueue;

    /**
     * Keys of dsc_delayedtasks, one for each wait: for the ACK of a 200, the ACK of a 486, the 200
     * for a BYE, the final response to an INVITE, and the 200 for a CANCEL.
     */
    private static final Integer IMC_OKWAITFORACK = new Integer(1);
    private static final Integer IMC_BUSYWAITFORACK = new Integer(2);
    private static final Integer IMC_BYEWAITFOROK = new Integer(4);
    private static final Integer IMC_INVITEWAITFOROK = new Integer(8);
    private static final Integer IMC_CANCELWAITFOROK = new Integer(32);
    /**
     * Set by a 183. A later 180 then calls set_ringing with false.
     */
    private boolean bo_earlymedia_started;
    /**
     * True when the incoming INVITE had no SDP. The offer then goes out in the 200, and the ACK
     * must carry the answer; rerequest_received throws if that ACK has no body.
     */
    private boolean boc_sdp_offer_in_OK = false;

    /* protocol transport for this dialog; if not set, the line transport is used */
    private ci_transport dsc_dialogtransport;
    private ci_transportfactory dsc_transportfactory;
    /**
     * When set, the re-INVITE and 200 handling run preparation_done, decline, cancel and the 486
     * through that dialog instead of this one.
     */
    private c_sipdialog dsc_newdialog;

    /**
     * Constructor of Dialog for registrations and other requests outside of a call.
     */
    c_sipdialog(final c_line dsp_line, final boolean bop_register) {
        this.ds_line = dsp_line;
        this.dsc_transportfactory = dsp_line.get_sipengine().get_transportfactory();
        // Needs ds_line already set, because the Call-ID ends with the local primary address of
        // the protocol transport obtained through the line.
        this.strc_callid = this.create_callid();
        // Out-of-call requests use the line's own SIP identity as the number.
        this.byrc_number = this.ds_line.get_configuration().get_sipident().getBytes();
        /* not used for registrations */
        this.ds_mediaset = null;

        this.im_incseq = 0;
        // 18 marks a registration and 2 any other out-of-call request. response_received handles
        // both by passing the Contact expiry to the line's registration retry cancellation.
        this.im_dialogstate = bop_register ? 18 : 2;

        /* dialog task queue: tasks are executed right away as no synchronization is required. */
        this.dsc_taskqueue = new ci_taskqueue() {

            // Runs the task synchronously on the calling thread; a registered task has finished by
            // the time register returns.
            public void register(final ci_task dsp_task) {
                /* just run the task here */
                dsp_task.run();
            }

        };
    }

    /**
     * Constructor of Dialog for every incoming INVITE request.
     */
    c_sipdialog(
            final c_line dsp_line,
            final Map<Integer, c_rtpsession> dsp_rtpsessions,
            final c_parsedmessage2 dsp_message) {
        this.ds_line = dsp_line;
        this.dsc_transportfactory = dsp_line.get_sipengine().get_transportfactory();
        // Copies the caller's entries, so later changes to this dialog's map do not touch the
        // caller's map.
        this.ds_rtpsessions.putAll(dsp_rtpsessions);
        // keySet returns a live view, so sessions later added to or removed from ds_rtpsessions
        // also change the media set.
        this.ds_mediaset = this.ds_rtpsessions.keySet();
        // 14 marks an incoming INVITE waiting for media setup in connection_received.
        this.im_dialogstate = 14;
        // Reuses the Call-ID from field 20 of the received INVITE instead of generating one.
        this.strc_callid = new String(dsp_message.m_get(20));

        this.msg_request = dsp_message;
        // Fixed CSeq of the initial INVITE. rerequest_received treats a re-INVITE with this same
        // CSeq as a duplicate.
        this.im_incseq = dsp_message.imc_cseq;

        // m_set_localtag first saves the current empty tag as the temporary tag. As a result, the
        // m_set_remotetag call below falls back to an empty tag when the message carries none.
        this.m_set_localtag(dsp_message.m_get_local_tag());
        this.m_set_remotetag(dsp_message.m_get_remote_tag());
        this.dsc_routelist = dsp_message.m_get_rrlist();
        this.set_contact(new String(dsp_message.m_getcontact_uri()));

        /* Per dialog task queue. Tasks are executed immediately as synchronization isn't required. */
        this.dsc_taskqueue = new ci_taskqueue() {

            public void register(final ci_task dsp_task) {
                /* just run the task here */
                dsp_task.run();
            }
        };
    }

    /**
     * Constructor of Dialog for every new out call.
     */
    c_sipdialog(
            final c_line dsp_line,
            final Map<Integer, c_rtpsession> dsp_rtpsessions,
            final String strp_callto) {
        this.ds_line = dsp_line;
        this.dsc_transportfactory = dsp_line.get_sipengine().get_transportfactory();
        this.ds_rtpsessions.putAll(dsp_rtpsessions);
        this.ds_mediaset = this.ds_rtpsessions.keySet();
        // A null target gives an empty number, so the digest URI becomes sip:@<gateway name>.
        this.byrc_number = (strp_callto != null ? strp_callto.getBytes() : new byte[]{});
        // 10 marks an outgoing call; connection_received sends the first INVITE from this state.
        this.im_dialogstate = 10;
        this.imc_direction = 10;
        this.strc_callid = this.create_callid();
        this.im_incseq = 0;
        this.dsc_taskqueue = new ci_taskqueue() {

            public void register(final ci_task dsp_task) {
                /* just run the task here */
                dsp_task.run();
            }
        };
    }

    /**
     * Accept incoming call.
     *
     * @throws c_sipexception Exception while working with SIP.
     */
    void accept() throws c_sipexception {
        // Only a dialog holding a request can answer it; without one the call throws.
        if (null != this.msg_request) {
            // Content and crypto lines are captured once, so every retransmission repeats the same
            // SDP even if ds_sdpmanager changes later.
            final String strl_content = this.ds_sdpmanager.get_content();
            final String strl_crypto = this.m_getcryptostring();
            /* send back OK (get SDP content) */
            this.m_getprotocoltransport().send(
                    c_sipengine.prepare_response(
                            this.ds_line, this, 200, strl_content, this.msg_request),
                    ci_transporter.ie_transporterparams.IM_SIP);
            // Retransmits the 200 until an ACK in state 14 removes this task. Unlike the first
            // send, each retry appends strl_crypto after the content. On expiry the call is hung
            // up with a BYE and the entry is dropped.
            c_delayedtask dsl_retryok = new c_delayedtask(
                    new ci_task() {

                        public void run() {
                            c_sipdialog.this.m_getprotocoltransport().send(
                                    c_sipengine.prepare_response(
                                            c_sipdialog.this.ds_line, c_sipdialog.this, 200, strl_content + strl_crypto, c_sipdialog.this.msg_request),
                                    ci_transporter.ie_transporterparams.IM_SIP);
                        }
                    },
                    new ci_task() {

                        public void run() {
                            c_sipdialog.this.hangup();
                            c_sipdialog.this.dsc_delayedtasks.remove(c_sipdialog.IMC_OKWAITFORACK);
                        }
                    },
                    null, 500, 4000,
                    32000);
            // Cancelling the older OK task leaves only one resender; without the cancel, the old
            // one would keep firing.
            c_delayedtask dsl_retryold = this.dsc_delayedtasks.get(IMC_OKWAITFORACK);
            if (dsl_retryold != null) {
                dsl_retryold.m_cancel();
            }
            this.dsc_delayedtasks.put(IMC_OKWAITFORACK, dsl_retryok);
        } else {
            throw new c_sipexception("Accepting NULL message!");
        }
    }

    /**
     * Builds one SDP line per suite of media 2, in the form a=crypto:<index> <suite name>
     * inline:<base64 masters>, each ending in CRLF. For example, a suite with index 3 yields a
     * line starting "a=crypto:3 ". Returns an empty string when media 2 has no suites.
     */
    private String m_getcryptostring() {
        final String str_crlf = "\r\n";
        final StringBuilder dsl_builder = new StringBuilder();

        // Only media code 2 is written; suites of other media in ds_cryptomap are left out.
        final List<c_indexedcryptosuite> dsl_audiocryptomap = this.ds_cryptomap.get(Integer.valueOf(2));
        if (dsl_audiocryptomap != null && dsl_audiocryptomap.size() > 0) {
            for (c_indexedcryptosuite ds_suite : dsl_audiocryptomap) {
                dsl_builder.append("a=crypto:").append(ds_suite.im_index);
                dsl_builder.append(' ').append(ds_suite.ds_cryptosuite.m_get_name());
                dsl_builder.append(" inline:").append(ds_suite.ds_cryptosuite.m_encodebase64_masters());
                dsl_builder.append(str_crlf);
            }

        }
        return dsl_builder.toString();
    }

    /**
     * Answers an authentication challenge on an INVITE by resending it with digest credentials.
     */
    private void authenticate_message(final c_parsedmessage2 dsp_message) throws c_sipexception {
        // Treats the challenge as one for an INVITE, so the INVITE is what gets re-sent.
        this.authenticate_message(dsp_message, c_sipdialog.m_response.IM_INVITERESPONSE);
    }

    /**
     * Answers an authentication challenge by resending the given request type with digest credentials.
     */
    private void authenticate_message(
            final c_parsedmessage2 dsp_message,
            final int byp_type) throws c_sipexception {
        // Nonce last stored on the line's shared digest map. A challenge repeating it means
        // credentials for it were already sent once.
        byte[] str_nonce = (byte[]) this.ds_line.get_digest().get(c_sipconstants.c_digestkey.NONCE);
        boolean bo_nonceSend = true;
        // Proxy-Authenticate takes precedence; WWW-Authenticate is used only when that header is
        // absent or invalid.
        HEADERLIST ds_auth = dsp_message.get_proxy_authenticate();

        if (null == ds_auth || !ds_auth.boc_valid) {
            ds_auth = dsp_message.get_www_authenticate();
        }
        if (null != ds_auth && ds_auth.boc_valid) {
            // Entries 6 and 7 of the parsed header are the nonce offset and length, the same
            // entries m_send_invite reads; entries 4 and 5 hold the realm.
            int iml_authlen = ds_auth.imrc_sub[7],
                    iml_offset = ds_auth.imrc_sub[6];

            /* check whether this nonce was already answered */
            if (str_nonce != null && iml_authlen == str_nonce.length) {
                for (int imli = 0; imli < iml_authlen; imli++) {
                    if (str_nonce[imli] != dsp_message.byrc_message[iml_offset + imli]) {
                        bo_nonceSend = false;
                        break;
                    }
                }
            } else {
                bo_nonceSend = false;
            }
            if (!bo_nonceSend) {
                /* acknowledge the challenge response */
                this.m_getprotocoltransport().send(
                        c_sipmanager.prepare_request(this.ds_line, 1, this),
                        ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);

                // A failure in set_digest is only printed; the request is still re-sent.
                if (ds_auth != null) {
                    try {
                        this.ds_line.set_digest(
                                dsp_message.byrc_message,
                                ds_auth.imrc_sub);
                    } catch (c_phoneexception e) {
                        e.printStackTrace();
                    }
                }
                switch (byp_type) {
                    case c_sipdialog.m_response.IM_INVITERESPONSE: {
                        // The remote tag is emptied so the re-sent INVITE starts without the tag
                        // of the challenged attempt.
                        this.m_set_remotetag(new byte[]{});
                        this.m_send_invite(dsp_message.byrc_message, ds_auth.imrc_sub);
                        break;
                    }
                    case c_sipdialog.m_response.IM_REFERRESPONSE: {
                        // The REFER is re-sent to the transfer target stored by transfer.
                        this.m_send_refer(this.strc_referto, dsp_message.byrc_message, ds_auth.imrc_sub);
                        break;
                    }
                    default: {
                        throw new c_sipexception("Request to authenticate unknown message");
                    }
                }

            } else {
                // The same nonce again: nothing is re-sent, which ends a repeated-challenge loop.
                // The challenge is only logged.
                c_debug.out(
                        c_debug.c_level.EXCEPTION,
                        this.toString(),
                        String.format(
                                "Authentication already done, duplicate 407 nonce: %s",
                                (str_nonce == null) ? "nonce not found" : new String(str_nonce)));
            }
        } else {
            // No valid Proxy-Authenticate or WWW-Authenticate header could be found.
            throw new c_sipexception("Cannot create authentication: no digest");
        }
    }

    /**
     * Sends CANCEL for the pending request and repeats it until answered.
     */
    void cancel() {
        /* clear digest before CANCEL */
        this.ds_line.get_digest().clear();
        // Request type 2 is the CANCEL. The retry task below rebuilds the request each time
        // instead of reusing this packet.
        this.m_getprotocoltransport().send(
                c_sipmanager.prepare_request(this.ds_line, 2, this),
                ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);

        /* inactivate dialog but keep it until CANCEL is answered */
        this.terminateDialog(false);
        // Overrides the 21 set by terminateDialog, so the 200 for the CANCEL and a following 487
        // are still matched in response_received.
        this.im_dialogstate = 11;

        /* task to repeat unconfirmed CANCEL */
        c_delayedtask dsl_retrycancel = new c_delayedtask(
                new ci_task() {

                    // Each firing builds and sends a new CANCEL request.
                    public void run() {
                        /* retry CANCEL */
                        c_sipdialog.this.m_getprotocoltransport().send(
                                c_sipmanager.prepare_request(c_sipdialog.this.ds_line,
                                        2,
                                        c_sipdialog.this),
                                ci_transporter.ie_transporterparams.IM_SIP, c_sipdialog.this.imc_contactport, c_sipdialog.this.strc_contacthost);
                    }
                }, new ci_task() {

            // Removes its own entry first, then terminates and removes the dialog.
            public void run() {
                /* CANCEL retry expired - close dialog */
                c_sipdialog.this.dsc_delayedtasks.remove(c_sipdialog.IMC_CANCELWAITFOROK);
                c_sipdialog.this.terminateDialog(true);
            }
        }, new ci_task() {

            public void run() {
                // Third task hands this Call-ID to the SIP manager's cancel_dialog.
                c_sipdialog.this.ds_line.get_sipmanager().cancel_dialog(c_sipdialog.this.strc_callid);
            }
        }, 500, 4000, 32000);
        // Replaces any earlier CANCEL resender so only one keeps firing.
        c_delayedtask dsl_retryold = this.dsc_delayedtasks.get(IMC_CANCELWAITFOROK);
        if (dsl_retryold != null) {
            dsl_retryold.m_cancel();
        }
        this.dsc_delayedtasks.put(IMC_CANCELWAITFOROK, dsl_retrycancel);
    }

    // -- DIALOG CLOSING UTILITY -----------------------------------------------
    private void close_session(final c_rtpsession dsp_session) {
        // The media key is read before stopping, so both maps can be cleaned with it.
        final Integer ds_media = dsp_session.ds_media;
        dsp_session.stop();
        // Removes the session entry, unlike stop_session. This is why callers iterate over a copy
        // of ds_rtpsessions.
        this.ds_rtpsessions.remove(ds_media);
        final ci_transport ds_conn = this.ds_transportmap.get(ds_media);
        if (null != ds_conn) {
            ds_conn.close();
            this.ds_transportmap.remove(ds_media);
        }
    }

    /**
     * Stops the session and closes its transport but keeps both map entries, so the session and
     * its transport slot stay known to the dialog.
     */
    private void stop_session(final c_rtpsession dsp_session) {
        final Integer ds_media = dsp_session.ds_media;
        dsp_session.stop();
        final ci_transport ds_conn = this.ds_transportmap.get(ds_media);
        if (null != ds_conn) {
            ds_conn.close();
        }
    }

    /**
     * Called when the media transports are ready.
     */
    void connection_received(
            final Map<Integer, ci_transport> dsp_con_map,
            final String strp_INETA,
            final Map<Integer, List<c_indexedcryptosuite>> dsp_crypto_map) throws c_phoneexception {
        // Merges rather than replaces; a transport for an existing media code overwrites the old
        // entry.
        this.ds_transportmap.putAll(dsp_con_map);
        this.str_localRTPINETA = strp_INETA;
        // The state says who asked for media: a hold or unhold re-offer (4), the first outgoing
        // INVITE (10), or an incoming INVITE or re-INVITE (14, 30).
        switch (this.im_dialogstate) {
            case 4: {
                if (this.imrc_params != null) {
                    this.imrc_params[1]++;
                }
                // Builds a fresh SDP session with the current direction and the bumped params,
                // then sends the INVITE; a failure at either step terminates the dialog.
                if (this.prepareOutInv(dsp_con_map, this.str_localRTPINETA, dsp_crypto_map, this.imrc_params)) {
                    if (!this.m_send_invite(null, null)) {
                        c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), String.format("CANNOT SEND INVITE - connectionReceived %s", strp_INETA));
                        this.terminateDialog();
                    }
                } else {
                    c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "CANNOT SEND INVITE ON HOLD");
                    this.terminateDialog();
                }
                break;
            }
            case 10: {
                if (this.prepareOutInv(dsp_con_map, this.str_localRTPINETA, dsp_crypto_map)) {
                    // The first offer's params are stored so later re-offers reuse them and
                    // increment their second entry.
                    this.imrc_params = this.ds_sdpmanager.m_getparams();
                    if (this.m_send_invite(null, null)) {
                        // 13 is the phone key after the first INVITE is sent; hold uses 24 and
                        // unhold 25.
                        this.byr_phonekey = 13;
                        this.ds_call.fire_pre_active();
                    } else {
                        c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), String.format("CANNOT SEND INVITE - connectionReceived %s", strp_INETA));
                        this.terminateDialog();
                    }
                } else {
                    c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "CANNOT SEND INVITE ON OUTGOING CALL");
                    this.terminateDialog();
                }
                break;
            }
            case 14:
            case 30: {
                // An INVITE without SDP gets our offer in the 200. Our own SDP session is attached
                // to the stored request in place of the missing body, so the rest of the path
                // finds content.
                if (this.msg_request.adsc_content == null) {
                    //answer with our SDP
                    this.boc_sdp_offer_in_OK = true;
                    if (!prepareOutInv(dsp_con_map, this.str_localRTPINETA, dsp_crypto_map)) {
                        c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "Could not create SDP request for incoming call");
                        // Breaking here skips requestReceived, so the incoming call is left
                        // unanswered.
                        break;
                    }
                    this.msg_request.adsc_content = this.ds_sdpmanager;
                }
                // Continues as if the INVITE had just arrived, now that transports and the local
                // address are known.
                this.requestReceived(this.msg_request);
                break;
            }
            default: {
                // Any other state, for example 13 after a BYE, cannot take media and throws.
                throw new c_sipexception("INVALID DIALOG STATE on connectionReceived()");
            }
        }
    }

    /**
     * Call-ID of the form <10 hex digits>-<SIP identity>@<local primary address>, with the random
     * part from m_create_random.
     */
    private String create_callid() {
        byte[] str_cIDValue = m_create_random(5);
        return String.format(
                "%s-%s@%s", new String(str_cIDValue),
                this.ds_line.get_configuration().get_sipident(),
                this.m_getprotocoltransport().get_local().get_primary());
    }

    /**
     * Returns the first five random bytes as ten lowercase hex characters; %02x on a negative byte
     * prints its unsigned value, so -1 becomes "ff". im_len must be at least 5, and larger values
     * only draw extra bytes that are not used. If SHA1PRNG is unavailable, the result is the
     * single byte '0'.
     */
    public static byte[] m_create_random(final int im_len) {
        byte[] byrl_random = null;
        SecureRandom dsl_random = null;
        try {
            byrl_random = new byte[im_len];
            dsl_random = SecureRandom.getInstance("SHA1PRNG");
            dsl_random.nextBytes(byrl_random);
            return String.format(
                    "%02x%02x%02x%02x%02x", byrl_random[0], byrl_random[1],
                    byrl_random[2], byrl_random[3], byrl_random[4]).getBytes();
        } catch (NoSuchAlgorithmException e) {
            c_debug.m_writetolog(900, String.format("SIPDialog: SecureRandom.getInstance failed / error: %s", e.getMessage()));
            return new byte[]{'0'};
        }
    }

    /**
     * Refuses call with 486 error
     */
    void decline() throws c_sipexception {
        // Without the incoming INVITE no 486 can be built. The dialog is then terminated and the
        // caller gets an exception.
        if (null != this.msg_request) {
            this.m_getprotocoltransport().send(
                    c_sipengine.prepare_response(
                            this.ds_line, this, 486, "", this.msg_request),
                    ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
            /* inactivate dialog on decline: keep it for ACK. */
            this.terminateDialog(false);
            // 3 lets the expected ACK in rerequest_received cancel the 486 resender and remove the
            // dialog.
            this.im_dialogstate = 3;
            // Repeats the same 486 until that ACK arrives. On expiry the dialog is removed and the
            // entry dropped.
            c_delayedtask dsl_retryok = new c_delayedtask(
                    new ci_task() {

                        public void run() {
                            c_sipdialog.this.m_getprotocoltransport().send(
                                    c_sipengine.prepare_response(
                                            c_sipdialog.this.ds_line, c_sipdialog.this, 486, "",
                                            c_sipdialog.this.msg_request),
                                    ci_transporter.ie_transporterparams.IM_SIP, c_sipdialog.this.imc_contactport, c_sipdialog.this.strc_contacthost);
                        }
                    },
                    new ci_task() {

                        public void run() {
                            c_sipdialog.this.terminateDialog(true);
                            c_sipdialog.this.dsc_delayedtasks.remove(c_sipdialog.IMC_BUSYWAITFORACK);
                        }
                    },
                    null, 500, 4000,
                    32000);
            c_delayedtask dsl_retryold = this.dsc_delayedtasks.get(IMC_BUSYWAITFORACK);
            if (dsl_retryold != null) {
                dsl_retryold.m_cancel();
            }
            this.dsc_delayedtasks.put(IMC_BUSYWAITFORACK, dsl_retryok);
            /* clear digest - operation complete */
            this.ds_line.get_digest().clear();
        } else {
            this.terminateDialog();
            throw new c_sipexception("Cannot send DECLINE - msg_INVITE is null!");
        }
    }

    /**
     * Starts the RTP sessions on their transports after media negotiation.
     */
    private void establish_sessions(final String strp_caller) {
        // Without a SIP manager nothing is started and the call start time is not set.
        if (null == this.ds_line.get_sipmanager()) {
            c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "Cannot establish sessions: ds_sipmanager is null.");
            return;
        }

        c_debug.out(c_debug.c_level.INFO, this.toString(), String.format("ESTABLISHING session CALLED: %s", strp_caller));
        // Each session is started on the transport mapped to its media code, or on null when none
        // was mapped.
        for (c_rtpsession ds_session : this.ds_rtpsessions.values()) {
            final ci_transport ds_conn = this.ds_transportmap.get(ds_session.ds_media);
            ds_session.start(ds_conn);
        }
        this.finish_session();
    }

    /**
     * Starts every session again on its mapped transport, without touching the call start time;
     * unhold uses it after leaving direction 12.
     */
    private void restart_sessions() {
        for (c_rtpsession ds_session : this.ds_rtpsessions.values()) {
            final ci_transport ds_conn = this.ds_transportmap.get(ds_session.ds_media);
            ds_session.start(ds_conn);
        }
    }

    /**
     * Stamps the call start time unless the call is on hold. It is also the only step for the ACK
     * of a re-INVITE in state 30.
     */
    private void finish_session() {
        if (null != this.ds_call && !this.ds_call.is_hold()) {
            this.ds_call.set_start(System.currentTimeMillis());
        }
    }

    // -- GET UTIL FUNCTIONS ------------------------------------------------
    String get_authenticationdigest(
            final byte[] byrp_entitybody,
            final int imp_len) {
        // Credentials are built only while the line's digest holds a nonce. m_send_invite stores a
        // null nonce on unchallenged sends, so those get an empty string. Otherwise the cached
        // result has the form <str_authPre><digest header>CRLF.
        if (null != this.ds_line.get_digest().get(c_sipconstants.c_digestkey.NONCE)) {
            this.str_digest = String.format(
                    "%s%s\r\n",
                    this.str_authPre,
                    c_digest.m_create_header(
                            this.ds_line.get_configuration().get_sipident(),
                            this.ds_line.get_configuration().get_password(),
                            this.ds_line.get_digest(),
                            byrp_entitybody,
                            imp_len));
        } else {
            this.str_digest = "";
        }
        return this.str_digest;
    }

    String get_callid() {
        return this.strc_callid;
    }

    void set_cryptomap(final Map<Integer, List<c_indexedcryptosuite>> dsp_cryptomap) {
        this.ds_cryptomap = dsp_cryptomap;
    }

    Map<Integer, List<c_indexedcryptosuite>> get_cryptomap() {
        // Built once and then cached. With SRTP disabled the cached map stays empty, so is_secure
        // reports false.
        if (null == this.ds_cryptomap) {
            int im_index = 0;
            this.ds_cryptomap = new TreeMap<Integer, List<c_indexedcryptosuite>>();
            if (!this.ds_line.get_configuration().use_srtp()) {
                return this.ds_cryptomap;
            }
            // Indices keep counting across media. With two media and three suites each, the first
            // media in ascending key order gets 1 to 3 and the second 4 to 6, so each index names
            // one suite of one media.
            for (Integer ds_media : this.ds_mediaset) {
                final List<ci_cryptosuite> ds_list = c_cryptomanager.m_get_crypto_set();
                final List<c_indexedcryptosuite> ds_indexed_list = new LinkedList<c_indexedcryptosuite>();
                for (ci_cryptosuite ds_suite : ds_list) {
                    final c_indexedcryptosuite ds_indexed_suite = new c_indexedcryptosuite(ds_suite, ++im_index);
                    ds_indexed_list.add(ds_indexed_suite);
                }
                // Media without any suites get no entry at all.
                if (ds_indexed_list.size() > 0) {
                    this.ds_cryptomap.put(ds_media, ds_indexed_list);
                }
            }
        }
        return this.ds_cryptomap;
    }

    byte[] get_localtag() {
        // Created on first use as ten random hex characters and kept from then on.
        if (this.byrc_localtag == null || 0 == this.byrc_localtag.length) {
            this.byrc_localtag = m_create_random(5);
        }
        return this.byrc_localtag;
    }

    Set<Integer> get_media_set() {
        return this.ds_mediaset;
    }

    private byte get_phonekey() {
        return this.byr_phonekey;
    }

    c_rtpsession get_rtp_session(final Integer dsp_media) {
        return this.ds_rtpsessions.get(dsp_media);
    }

    Map<Integer, c_rtpsession> get_rtpsession_map() {
        return this.ds_rtpsessions;
    }

    c_sdpsession get_sdp_manager() {
        return this.ds_sdpmanager;
    }

    /**
     * Sends BYE, inactivates the dialog and repeats the BYE until it is answered.
     */
    void hangup() {
        /* send bye */
        this.ds_line.get_digest().clear();
        this.im_outcseq++;
        final ci_packet dsl_byerequest = c_sipmanager.prepare_request(this.ds_line, 3, this);
        this.m_getprotocoltransport().send(dsl_byerequest,
                ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
        this.terminateDialog(false);
        this.im_dialogstate = 13;
        c_delayedtask dsl_retryok = new c_delayedtask(
                new ci_task() {

                    public void run() {
                        c_sipdialog.this.m_getprotocoltransport().send(dsl_byerequest,
                                ci_transporter.ie_transporterparams.IM_SIP, c_sipdialog.this.imc_contactport, c_sipdialog.this.strc_contacthost);
                    }
                },
                new ci_task() {

                    public void run() {
                        c_sipdialog.this.terminateDialog(true);
                        c_sipdialog.this.dsc_delayedtasks.remove(c_sipdialog.IMC_BYEWAITFOROK);
                    }
                },
                null, 500, 4000,
                32000);
        c_delayedtask dsl_retryold = this.dsc_delayedtasks.get(IMC_BYEWAITFOROK);
        if (dsl_retryold != null) {
            dsl_retryold.m_cancel();
        }
        this.dsc_delayedtasks.put(IMC_BYEWAITFOROK, dsl_retryok);
    }

    void hold() throws c_phoneexception {
        // Odd states are the ending ones (3, 11, 13, 21, 53). For example, 13 & 1 = 1 returns
        // here, while 10 & 1 = 0 goes on.
        if ((this.im_dialogstate & 1) > 0) {
            return;
        }
        if (this.str_localRTPINETA == null) {
            /* media transports not ready yet */
            return;
        }

        // State 4 with direction 11 and phone key 24 makes connection_received re-offer the
        // existing transports. Later SDP answers then mark the call held because of key 24.
        this.im_dialogstate = 4;
        this.imc_direction = 11;
        this.byr_phonekey = 24;
        this.connection_received(this.ds_transportmap, this.str_localRTPINETA, this.ds_cryptomap);
    }

    private boolean is_conference() {
        return this.bo_conference;
    }

    boolean is_secure() {
        // Secure only if at least one media has suites and no media's list was emptied by
        // negotiation.
        if (null == this.ds_cryptomap || this.ds_cryptomap.isEmpty()) {
            return false;
        } else {
            for (Map.Entry<Integer, List<c_indexedcryptosuite>> ds_entry : this.ds_cryptomap.entrySet()) {
                if (ds_entry.getValue().isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }

    private boolean is_sending() {
        // With no sessions there is nothing that could send.
        if (null == this.ds_rtpsessions || 0 == this.ds_rtpsessions.size()) {
            return false;
        }

        // True as soon as one active media has direction 10 or 11, the two codes this method
        // counts as sending.
        for (Integer ds_media : this.ds_sdpmanager.get_active_media_set()) {
            int iml_dir = this.ds_sdpmanager.get_direction(ds_media);
            if (iml_dir == 10
                    || iml_dir == 11) {
                return true;
            }
        }
        return false;
    }

    private void preparation_done() throws c_sipexception {
        // Passes no response code, so states 4 and 10 always send the ACK.
        this.preparation_done(0);
    }

    private void preparation_done(final int imp_state) throws c_sipexception {

        switch (this.im_dialogstate) {
            case 4:
            case 10: {
                /* acknowledge the final response, but not on early media */
                if (imp_state != m_messagecode.IM_RINGINGWITHMEDIA) {
                    this.m_getprotocoltransport().send(
                            c_sipmanager.prepare_request(this.ds_line, 1, this),
                            ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
                }

                // An outgoing call whose answer left no active media is ended with a BYE.
                if (this.im_dialogstate == 10 && !this.ds_sdpmanager.m_hasactivemedia()) {
                    this.hangup();
                    return;
                }
                // Sessions start only once; a second attempt is logged.
                if (!this.bo_active) {
                    this.establish_sessions("destinationSetDone - OUTINV");
                } else {
                    c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "### destinationSetDone: SESSION IS ALREADY ESTABLISHED ###");
                }
                break;
            }
            case 14: {

                /* send ringing */
                if (null == this.msg_request) {
                    throw new c_sipexception("Cannot send ringing on INCOMING CALL - msg_INVITE_IN is null");
                } else {
                    // The 180 carries our local tag as the To tag, creating one if needed, and the
                    // call is then marked as calling.
                    this.msg_request.m_set_totag(this.get_localtag());
                    this.m_getprotocoltransport().send(
                            c_sipengine.prepare_response(this.ds_line, this, 180, "", this.msg_request),
                            ci_transporter.ie_transporterparams.IM_SIP);
                    this.ds_call.set_calling();
                }
                break;
            }
            case 30: {
                // The 200 for the re-INVITE carries our SDP.
                this.m_getprotocoltransport().send(
                        c_sipengine.prepare_response(this.ds_line, this, 200, this.ds_sdpmanager.get_content(), this.msg_request),
                        ci_transporter.ie_transporterparams.IM_SIP);
                // A held call with no sending media needs no session start.
                if (!this.is_sending() && this.ds_call.is_hold()) {
                    return;
                }
                if (!this.bo_active) {
                    this.establish_sessions("sessionSetDone - REININV");
                    // After starting, the call is marked held when nothing is sent, and active
                    // when sending and not on hold.
                    if (!this.is_sending()) {
                        this.ds_call.set_held();
                    } else if (!this.ds_call.is_hold()) {
                        this.ds_call.set_active();
                    }
                } else {
                    c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "Cannot establish session on RE- INVITE.");
                }
                break;
            }
            default: {
                throw new c_sipexception("INVALID DIALOG STATE on sessionSetDone() : " + this.im_dialogstate);
            }
        }
    }

    private void prepare_incoming() throws c_sipexception {
        if (null == this.msg_request) {
            throw new c_sipexception("Cannot ring: msg_INVITE is null.");
        }
        if (null == this.msg_request.adsc_content) {
            throw new c_sipexception("Missing content in INVITE.");
        }
        // Params from the offer, with their second entry bumped, are reused for our answer.
        this.imrc_params = this.msg_request.adsc_content.m_getparams();
        if (this.imrc_params != null) {
            this.imrc_params[1]++;
        }
        // Our answer to an incoming INVITE always starts with direction 10.
        this.msg_request.adsc_content.m_setsessioncontent(
                this.ds_transportmap,
                this.str_localRTPINETA != null ? this.str_localRTPINETA.getBytes() : new byte[]{},
                10,
                this.imrc_params);
        // Stores a null nonce so that credentials from an earlier exchange are not reused for this
        // call.
        this.ds_line.get_digest().put(c_sipconstants.c_digestkey.NONCE, null);
        this.byrc_number = this.msg_request.m_get(50);

        try {
            boolean bo_success = true;
            for (c_rtpsession ds_session : this.ds_rtpsessions.values()) {
                final ci_transport ds_conn = this.ds_transportmap.get(ds_session.ds_media);
                // &= still sets up every session but remembers any failure.
                bo_success &= ds_session.set_session(
                        this.get_phonekey() == 24,
                        this.is_conference(),
                        ds_conn,
                        this.imc_direction);
            }
            if (bo_success) {
                // All sessions ready: preparation_done sends 180 in state 14.
                this.preparation_done();
            } else {
                // A failed session gets one 486 and state 3, without the resender that decline
                // starts.
                this.m_getprotocoltransport().send(
                        c_sipengine.prepare_response(
                                this.ds_line, this, 486, "", this.msg_request),
                        ci_transporter.ie_transporterparams.IM_SIP);
                this.im_dialogstate = 3;
            }
        } catch (c_rtpexception e) {
            // An RTP exception declines with retransmission and is rethrown as a SIP exception.
            this.decline();
            throw new c_sipexception(e);
        }
    }

    /**
     * Prepares the SDP session for an outgoing INVITE.
     */
    private boolean prepareOutInv(
            final java.util.Map<Integer, ci_transport> dsp_con_map,
            final String strp_INETA,
            final java.util.Map<Integer, java.util.List<c_indexedcryptosuite>> dsp_crypto_map) {
        return this.prepareOutInv(dsp_con_map, strp_INETA, dsp_crypto_map, null);
    }

    /**
     * Prepares the SDP session for an outgoing INVITE.
     */
    private boolean prepareOutInv(
            final java.util.Map<Integer, ci_transport> dsp_con_map,
            final String strp_INETA,
            final java.util.Map<Integer, java.util.List<c_indexedcryptosuite>> dsp_crypto_map,
            final long[] imrp_params) {
        // A new SDP session replaces the old one and is handed to every RTP session; the method
        // always returns true.
        this.ds_sdpmanager = c_sdpsession.create_sdpmanager(
                dsp_con_map,
                strp_INETA,
                this.imc_direction,
                dsp_crypto_map,
                imrp_params);
        for (java.util.Iterator<c_rtpsession> ds_it = this.ds_rtpsessions.values().iterator(); ds_it.hasNext(); ) {
            final c_rtpsession ds_session = ds_it.next();
            ds_session.set_sdp_manager(this.ds_sdpmanager);
        }
        return true;
    }

    private void requestReceived(final c_parsedmessage2 ds_msg_in) throws c_phoneexception {
        // Invalid messages are only logged.
        if (!ds_msg_in.m_isvalid()) {
            c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "Ignoring received invalid request " + ds_msg_in.m_geterror());
        } else {
            // Types 1 to 3, logged as ACK, BYE and CANCEL, are not expected on this path; only
            // type 5 is processed.
            switch (ds_msg_in.imc_is_request) {
                case 1: {
                    c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "Received INVALID ACK. Msg discarded.");
                    break;
                }
                case 2: {
                    c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "Received INVALID BYE. Msg discarded.");
                    break;
                }
                case 3: {
                    c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "Received INVALID CANCEL. Msg discarded.");
                    break;
                }
                case 5: {
                    // Only the default direction 10 is processed; 9 and 11 are just logged.
                    switch (this.imc_direction) {
                        case 9: {
                            c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "### RECVONLY ###");
                            break;
                        }
                        case 10: {
                            if (!this.bo_active) {
                                // The offered SDP becomes the session and is handed to every RTP
                                // session.
                                this.ds_sdpmanager = ds_msg_in.adsc_content;
                                for (java.util.Iterator<c_rtpsession> ds_it = this.ds_rtpsessions.values().iterator(); ds_it.hasNext(); ) {
                                    final c_rtpsession ds_session = ds_it.next();
                                    ds_session.set_sdp_manager(this.ds_sdpmanager);
                                }

                                // Contact host and port are read from the message only when
                                // m_contactchange reports a difference. A non-numeric port fails
                                // an assertion when assertions are enabled and is otherwise
                                // ignored.
                                if (this.m_contactchange(ds_msg_in.byrc_message, ds_msg_in.m_get_contact().imrc_sub) != null) {
                                    try {
                                        this.imc_contactport = ds_msg_in.m_getint(ds_msg_in.m_get_contact(), 10);
                                        this.strc_contacthost = new String(ds_msg_in.m_get(ds_msg_in.m_get_contact(), 8));
                                    } catch (NumberFormatException e) {
                                        assert false;
                                    }
                                }
                                // A 100 is sent before media preparation; prepare_incoming then
                                // answers with 180 or 486.
                                this.m_getprotocoltransport().send(
                                        c_sipengine.prepare_response(this.ds_line, this, 100, "", ds_msg_in),
                                        ci_transporter.ie_transporterparams.IM_SIP);
                                try {
                                    this.prepare_incoming();
                                } catch (c_sipexception e) {
                                    throw new c_phoneexception(e);
                                }
                            }
                            break;
                        }
                        case 11: {
                            c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "### SENDONLY ###");
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    boolean rerequest_received(final c_parsedmessage2 ds_msg_in) throws c_sipexception {
        // Only a duplicate re-INVITE sets this, which makes the method return false.
        boolean bol_reinvite = false;
        if (ds_msg_in.m_isvalid()) {
            switch (ds_msg_in.imc_is_request) {
                case 1: {
                    /* ACK after final response on INVITE */
                    switch (this.im_dialogstate) {
                        // ACK for our 486: the 486 resender is cancelled and the dialog removed.
                        case 3: {
                            final c_delayedtask dsl_repeatbusy = this.dsc_delayedtasks.remove(IMC_BUSYWAITFORACK);
                            if (dsl_repeatbusy != null) {
                                dsl_repeatbusy.m_cancel();
                            }
                            this.terminateDialog(true);
                            break;
                        }
                        // In states 4 and 10 the ACK starts the sessions unless they are already
                        // active.
                        case 4:
                        case 10: {
                            if (!this.bo_active) {
                                this.establish_sessions("reRequestReceived - OUTINV");
                            } else {
                                c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "### SESSION IS ALREADY ESTABLISHED ON OUTINV ###");
                            }
                            break;
                        }
                        // An ACK in state 13, after our BYE, ends the dialog.
                        case 13: {
                            this.terminateDialog();
                            break;
                        }
                        case 14: {
                            /*
                             * final ACK received on incoming call
                             */
                            final c_delayedtask dsl_repeatrequest = this.dsc_delayedtasks.remove(IMC_OKWAITFORACK);
                            if (dsl_repeatrequest != null) {
                                dsl_repeatrequest.m_cancel();
                            }
                            // the SDP offer was sent in OK, the answer comes with the ACK
                            if (this.boc_sdp_offer_in_OK) {
                                if (ds_msg_in.adsc_content == null) {
                                    throw new c_sipexception("expected SDP response in ACK missing");
                                }
                                this.msg_request = ds_msg_in;
                                // Direction merge. Remote 12 always gives 12; local 11 with remote
                                // 11 gives 12; local 9 with remote 10 gives 10; local 12 with
                                // remote 10 gives 11. Every other pair keeps the local value.
                                int iml_direction = this.msg_request.adsc_content.get_direction(2);
                                if ((iml_direction == 12)
                                        || (this.imc_direction == 11 && iml_direction == 11)) {
                                    this.imc_direction = 12;
                                } else if (this.imc_direction == 9 && iml_direction == 10) {
                                    this.imc_direction = 10;
                                } else if (this.imc_direction == 12 && iml_direction == 10) {
                                    this.imc_direction = 11;
                                }
                                this.msg_request.adsc_content.m_setsessioncontent(
                                        this.ds_transportmap,
                                        this.str_localRTPINETA != null ? this.str_localRTPINETA.getBytes() : new byte[]{},
                                        this.imc_direction,
                                        this.imrc_params);
                                this.ds_sdpmanager = ds_msg_in.adsc_content;

                                // Crypto negotiation. Media the peer answered without suites are
                                // dropped. Otherwise the peer's first suite picks the local suite
                                // with the same index, which takes the peer's masters, and all
                                // other suites are removed. For example, local [1, 2, 3] with
                                // remote first index 2 leaves [2]; no match leaves an empty list,
                                // which is_secure reports as not secure.
                                Map<Integer, List<c_indexedcryptosuite>> ds_remote_map = this.ds_sdpmanager.get_crypto_map();
                                for (final Iterator<Map.Entry<Integer, List<c_indexedcryptosuite>>> ds_it = this.ds_cryptomap.entrySet().iterator(); ds_it.hasNext(); ) {
                                    final Map.Entry<Integer, List<c_indexedcryptosuite>> ds_crypto_entry = ds_it.next();
                                    final Integer ds_media = ds_crypto_entry.getKey();
                                    final List<c_indexedcryptosuite> ds_remote_list = ds_remote_map.get(ds_media);
                                    if (ds_remote_list == null || ds_remote_list.size() == 0) {
                                        ds_it.remove();
                                        continue;
                                    }
                                    final c_indexedcryptosuite ds_suite = ds_remote_list.get(0);

                                    final List<c_indexedcryptosuite> ds_local_list = ds_crypto_entry.getValue();
                                    for (final Iterator<c_indexedcryptosuite> ds_list_it = ds_local_list.iterator(); ds_list_it.hasNext(); ) {
                                        final c_indexedcryptosuite ds_local_suite = ds_list_it.next();
                                        if (ds_local_suite.im_index == ds_suite.im_index) {
                                            ds_local_suite.ds_cryptosuite.m_decodebase64_masters(ds_suite.ds_cryptosuite.get_remote_base64_masters());
                                        } else {
                                            ds_list_it.remove();
                                        }
                                    }
                                }
                                this.ds_sdpmanager.set_crypto_map(this.ds_cryptomap);

                                boolean bo_success = true;

                                // Sessions whose media are no longer active are stopped but stay
                                // in the map, so the loop below still hands them the new SDP.
                                Set<Integer> ds_active_media = this.ds_sdpmanager.get_active_media_set();
                                for (final Iterator<Integer> dsl_it = this.ds_rtpsessions.keySet().iterator(); dsl_it.hasNext(); ) {
                                    c_rtpsession dsl_session = this.ds_rtpsessions.get(dsl_it.next());
                                    if (!ds_active_media.contains(dsl_session.ds_media)) {
                                        this.stop_session(dsl_session);
                                    }
                                }

                                for (c_rtpsession ds_session : this.ds_rtpsessions.values()) {
                                    ds_session.set_sdp_manager(this.ds_sdpmanager);
                                    try {

                                        final ci_transport ds_conn = this.ds_transportmap.get(ds_session.ds_media);
                                        // imc_direction is overwritten for each media, so after
                                        // the loop it holds the direction of the last media in key
                                        // order.
                                        this.imc_direction = this.msg_request.adsc_content.get_direction(ds_session.ds_media);

                                        bo_success &= ds_session.set_session(
                                                this.get_phonekey() == 24,
                                                this.is_conference(),
                                                ds_conn,
                                                this.imc_direction);

                                    } catch (c_rtpexception e) {
                                        this.decline();
                                        throw new c_sipexception(e);
                                    }
                                }
                                // Any failed session makes the dialog send CANCEL.
                                if (!bo_success) {
                                    this.cancel();
                                }

                                // Phone key 24 (hold) wins over the sending check when setting the
                                // call state.
                                if (this.get_phonekey() == 24) {
                                    this.ds_call.set_hold();
                                } else if (this.is_sending()) {
                                    this.ds_call.set_active();
                                } else {
                                    this.ds_call.set_held();
                                }
                            }
                            // Sessions are started on every state-14 ACK, whether or not the SDP
                            // answer path above ran.
                            this.establish_sessions("reRequestReceived - ININV");
                            break;
                        }
                        case 30: {
                            this.finish_session();
                            break;
                        }
                        default: {
                            throw new c_sipexception("INVALID DIALOG STATE on reRequestReceived() - ACK" + this.im_dialogstate);
                        }
                    }
                    // A referred call only logs the ACK.
                    if (null != this.ds_call.m_getreferredby()) {
                        c_debug.m_writetolog(900, "TODO: REFER ACK");
                    }
                    break;
                }
                // BYE is answered with 200, then the dialog is terminated and removed.
                case 2: {
                    /* BYE request received */
                    this.m_getprotocoltransport().send(
                            c_sipengine.prepare_response(this.ds_line, this, 200, "", ds_msg_in),
                            ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
                    this.terminateDialog();

                    if (null != this.ds_call.m_getreferredby()) {
                        c_debug.m_writetolog(900, "TODO: REFER BYE");
                    }
                    break;
                }
                case 3: {
                    switch (this.im_dialogstate) {
                        // State 10 logs and then falls through to default, which terminates the
                        // dialog.
                        case 10: {
                            c_debug.m_writetolog(900, "Cancel received on OUTGOING INVITE!");
                        }
                        default: {
                            this.terminateDialog();
                            c_debug.m_writetolog(900, "INVALID DIALOG STATE on reRequestReceived() - CANCEL");
                            break;
                        }
                        // An incoming call answers the CANCEL with 200 and the stored INVITE with
                        // 487. Field 48 of the CANCEL names the caller in the missed-call note.
                        case 14:
                        case 30: {
                            /* CANCEL on incoming call: send 200 and then 487 for the INVITE */
                            this.sendPhoneInfo(String.format(
                                    "Missed call from %s",
                                    new String(ds_msg_in.m_get(48))));
                            this.m_getprotocoltransport().send(
                                    c_sipengine.prepare_response(
                                            this.ds_line, this, 200, "", ds_msg_in),
                                    ci_transporter.ie_transporterparams.IM_SIP,
                                    this.imc_contactport, this.strc_contacthost);
                            this.m_getprotocoltransport().send(
                                    c_sipengine.prepare_response(
                                            this.ds_line, this, 487, "", this.msg_request),
                                    ci_transporter.ie_transporterparams.IM_SIP,
                                    this.imc_contactport, this.strc_contacthost);
                            /* clear digest: operation complete */
                            this.ds_line.get_digest().clear();
                            this.terminateDialog();
                            break;
                        }
                    }
                    if (null != this.ds_call.m_getreferredby()) {
                        c_debug.m_writetolog(900, "TODO: REFER CANCEL");
                    }
                    break;
                }
                case 5: {
                    /* re-invite processing code */
                    final int iml_olddialogstate = this.im_dialogstate;
                    // 30 is set at once and restored only when the request turns out to be a
                    // duplicate.
                    this.im_dialogstate = 30;
                    int im_incoming_cseq = ds_msg_in.imc_cseq;
                    // Duplicate when the CSeq equals im_incseq, which is fixed from the initial
                    // INVITE. Such a request only gets a 100, and the local tag is reset to the
                    // saved one.
                    if (null != this.msg_request
                            && this.im_incseq == im_incoming_cseq) {

                        this.im_dialogstate = iml_olddialogstate;
                        bol_reinvite = true;
                        this.m_getprotocoltransport().send(
                                c_sipengine.prepare_response(this.ds_line, this, 100, "", this.msg_request),
                                ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
                        this.m_resetlocaltag();
                        c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "Received DUPLICATE RE-INVITE. Msg discarded.");
                    } else {
                        // A new re-INVITE replaces msg_request, so later responses answer it.
                        this.msg_request = ds_msg_in;

                        // Same direction merge as for an ACK or a 200 with SDP.
                        int iml_direction = this.msg_request.adsc_content.get_direction(2);
                        int iml_olddirection = this.imc_direction;
                        boolean bol_dirchanged = false;
                        if ((iml_direction == 12)
                                || (this.imc_direction == 11 && iml_direction == 11)) {
                            this.imc_direction = 12;
                        } else if (this.imc_direction == 9 && iml_direction == 10) {
                            this.imc_direction = 10;
                        } else if (this.imc_direction == 12 && iml_direction == 10) {
                            this.imc_direction = 11;
                        } else if (this.imc_direction == 10 && iml_direction == 11) {
                            bol_dirchanged = true;
                        }

                        this.ds_sdpmanager = this.msg_request.adsc_content;

                        // Each media present in the offer without a session gets a new RTP
                        // session. When any were added, the call prepares transports and the
                        // answer below is skipped, leaving the dialog in state 30, which
                        // connection_received accepts.
                        Set<Integer> ds_message_media = this.ds_sdpmanager.get_present_media_set();
                        boolean bol_mediachanged = false;
                        for (Integer ds_media : ds_message_media) {
                            if (!this.ds_rtpsessions.containsKey(ds_media)) {
                                try {
                                    this.ds_rtpsessions.put(ds_media, c_rtpsession.create(this.ds_line.get_sipengine().get_taskqueue(), ds_media));
                                    bol_mediachanged = true;
                                } catch (c_rtpexception e) {
                                    // A failed session creation is only printed, and that media
                                    // stays without a session.
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (bol_mediachanged) {
                            try {
                                this.ds_call.prepare_transport();
                            } catch (c_phoneexception e) {
                                e.printStackTrace();
                            }
                        }

                        boolean bo_success = true;

                        if (!bol_mediachanged) {
                            // Without new media, the stored params are bumped and reused for the
                            // answer.
                            if (this.imrc_params != null) {
                                this.imrc_params[1]++;
                            }
                            this.msg_request.adsc_content.m_setsessioncontent(
                                    this.ds_transportmap,
                                    this.str_localRTPINETA != null ? this.str_localRTPINETA.getBytes() : new byte[]{},
                                    this.imc_direction,
                                    this.imrc_params);
                            // Each session gets the new SDP, and set_session uses that media's own
                            // direction.
                            for (c_rtpsession ds_session : this.ds_rtpsessions.values()) {
                                ds_session.set_sdp_manager(this.ds_sdpmanager);
                                try {
                                    final ci_transport ds_conn = this.ds_transportmap.get(ds_session.ds_media);
                                    this.imc_direction = this.msg_request.adsc_content.get_direction(ds_session.ds_media);

                                    bo_success &= ds_session.set_session(
                                            this.get_phonekey() == 24,
                                            this.is_conference(),
                                            ds_conn,
                                            this.imc_direction);

                                    // The Contact is rechecked once per session, with the same
                                    // host and port update as for an incoming INVITE.
                                    if (this.m_contactchange(ds_msg_in.byrc_message, ds_msg_in.m_get_contact().imrc_sub) != null) {
                                        try {
                                            this.imc_contactport = ds_msg_in.m_getint(ds_msg_in.m_get_contact(), 10);
                                            this.strc_contacthost = new String(ds_msg_in.m_get(ds_msg_in.m_get_contact(), 8));
                                        } catch (NumberFormatException e) {
                                            assert false;
                                        }
                                    }

                                } catch (c_rtpexception e) {
                                    // An RTP exception counts as a failure and ends the loop.
                                    bo_success = false;
                                    break;
                                }
                            }
                            final c_sipdialog dsl_dialog = (this.dsc_newdialog != null) ? this.dsc_newdialog : this;
                            if (bo_success) {

                                dsl_dialog.preparation_done();
                            } else {
                                // Failure answers 486 and sets this dialog to state 3, without a
                                // resender.
                                c_debug.out(c_debug.c_level.EXCEPTION, this, "set_session on re-invite failed; sending BUSY HERE.");
                                dsl_dialog.m_getprotocoltransport().send(
                                        c_sipengine.prepare_response(this.ds_line, dsl_dialog, 486, "", this.msg_request),
                                        ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
                                this.im_dialogstate = 3;
                            }
                        }
                    }
                    break;
                }
                // A request with an optional sipfrag body. The 200 goes out only when a sipfrag is
                // present, and the rest is handled only in states 8, 4 and 30.
                case 7: {
                    final c_parsedmessage2 dsl_sipfrag = ds_msg_in.m_get_sipfrag();
                    if (dsl_sipfrag != null) {
                        this.m_getprotocoltransport().send(
                                c_sipengine.prepare_response(this.ds_line, this, 200, "", ds_msg_in),
                                ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
                    }
                    if (this.im_dialogstate == 8
                            || this.im_dialogstate == 4
                            || this.im_dialogstate == 30) {
                        // Field 136 empty, or containing "terminated", marks the final report.
                        final String str_subsricption = new String(ds_msg_in.m_get(136));
                        if (str_subsricption.length() == 0 || str_subsricption.contains("terminated")) {
                            if (dsl_sipfrag != null && dsl_sipfrag.m_get_sip_status() == 200) {
                                /* transfer succeeded, send BYE */
                                this.hangup();
                            } else {
                                // Other outcomes resume the call. The message's tags are applied
                                // while unhold sends the re-INVITE, then applied the other way
                                // round. Each m_set_localtag also moves the previous local tag
                                // into the temporary slot.
                                this.m_set_localtag(ds_msg_in.m_get_local_tag());
                                this.m_set_remotetag(ds_msg_in.m_get_remote_tag());
                                this.ds_call.unhold();
                                this.m_set_localtag(ds_msg_in.m_get_remote_tag());
                                this.m_set_remotetag(ds_msg_in.m_get_local_tag());
                            }
                        }
                    }
                    break;
                }
                case 8: {
                    this.m_getprotocoltransport().send(
                            c_sipengine.prepare_response(this.ds_line, this, 200, "", ds_msg_in),
                            ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
                    break;
                }
                case 11: {
                    /* transfer request: extract the target user from the Refer-To URI */
                    final Pattern ds_pattern = Pattern.compile("<?sip:(.+)@.+");
                    final Matcher ds_matcher = ds_pattern.matcher(new String(ds_msg_in.m_get(138)));
                    // No match is refused with 603. Otherwise a 202 is sent before the line starts
                    // the transfer with the extracted user.
                    if (!ds_matcher.matches()) {
                        this.m_getprotocoltransport().send(
                                c_sipengine.prepare_response(this.ds_line, this, 603, "", ds_msg_in),
                                ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
                        break;
                    }
                    this.m_getprotocoltransport().send(
                            c_sipengine.prepare_response(this.ds_line, this, 202, "", ds_msg_in),
                            ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
                    this.ds_line.referto(ds_matcher.group(1), this);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // False tells the caller the request was a duplicate re-INVITE.
        return !bol_reinvite;
    }

    void response_received(c_parsedmessage2 ds_msg_in) throws c_phoneexception {
        // Invalid responses are ignored entirely.
        if (ds_msg_in.m_isvalid()) {
            /* cancel outgoing repeat task */
            switch (this.im_dialogstate) {
                // Registration and out-of-call dialogs hand the Contact expiry to the line's retry
                // cancellation.
                case 2:
                case 18: {
                    this.ds_line.m_cancelregretry(this, ds_msg_in.m_get_expires(ds_msg_in.m_get_contact()));
                    break;
                }
                // State 11 drops the CANCEL resender and falls through to drop the INVITE resender
                // as well.
                case 11: {
                    final c_delayedtask dsl_repeatcancel = this.dsc_delayedtasks.remove(IMC_CANCELWAITFOROK);
                    if (dsl_repeatcancel != null) {
                        dsl_repeatcancel.m_cancel();
                    }
                }
                case 4:
                case 10: {
                    final c_delayedtask dsl_repeatinvite = this.dsc_delayedtasks.remove(IMC_INVITEWAITFOROK);
                    if (dsl_repeatinvite != null) {
                        dsl_repeatinvite.m_cancel();
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            // Code reported to a referring party at the end; -1 means nothing is sent. Values set
            // below are 1 for trying, 2 for an answer in state 10, 3 for a failure during
            // transfer, 4 for busy, declined or terminated, and 403.
            int iml_sipfrag = -1;

            switch (ds_msg_in.m_get_sip_status()) {
                case 100: {// trying
                    if (null != this.ds_call) {
                        this.ds_call.set_dialing();
                        iml_sipfrag = 1;
                        this.strc_referto = "";
                    }
                    break;
                }
                case 180: { // ringing
                    // Ringing without early media lets the call play its own ringing indication
                    // only when no 183 came first.
                    this.ds_call.set_ringing(!this.bo_earlymedia_started);
                    break;
                }
                // Provisional and pending answers change nothing.
                case 181:
                case 182: // queued
                case 202: // accepted
                case 491: { // request-pending
                    break;
                }
                // 183 marks early media and falls through to the 200 handling. preparation_done
                // then gets 183 and sends no ACK.
                case 183: // session progress (early media)
                    this.bo_earlymedia_started = true;
                case 200: { // 200 ok
                    switch (this.im_dialogstate) {
                        case 2: {
                            // A 200 in state 2 sets the line offline.
                            this.ds_line.set_offline();
                            break;
                        }
                        case 10: {
                            // The inverted record-route list becomes this dialog's route set.
                            List<byte[]> dsl_routelist = ds_msg_in.m_get_rrlist_inverted();
                            this.set_routelist(dsl_routelist);

                            iml_sipfrag = 2;
                            this.strc_referto = "";

                            // The Contact host and port are taken only when the parsed port is
                            // positive.
                            if (this.m_contactchange(ds_msg_in.byrc_message, ds_msg_in.m_get_contact().imrc_sub) != null) {
                                try {
                                    int iml_port = ds_msg_in.m_getint(ds_msg_in.m_get_contact(), 10);
                                    if (iml_port > 0) {
                                        this.imc_contactport = iml_port;
                                        this.strc_contacthost = new String(ds_msg_in.m_get(ds_msg_in.m_get_contact(), 8));
                                    }
                                } catch (NumberFormatException e) {
                                    assert false;
                                }
                            }
                        }
                        // State 10 falls through to here after its route and Contact updates.
                        case 4: {
                            c_sipdialog dsl_dialog = this;
                            if (this.dsc_newdialog != null) {
                                dsl_dialog = this.dsc_newdialog;
                            }

                            // Only a response with SDP completes negotiation. It uses the same
                            // direction merge, crypto pruning and session setup as the ACK path in
                            // rerequest_received.
                            if (ds_msg_in.adsc_content != null) {
                                this.msg_request = ds_msg_in;
                                int iml_direction = this.msg_request.adsc_content.get_direction(2);
                                if ((iml_direction == 12)
                                        || (this.imc_direction == 11 && iml_direction == 11)) {
                                    this.imc_direction = 12;
                                } else if (this.imc_direction == 9 && iml_direction == 10) {
                                    this.imc_direction = 10;
                                } else if (this.imc_direction == 12 && iml_direction == 10) {
                                    this.imc_direction = 11;
                                }
                                this.msg_request.adsc_content.m_setsessioncontent(
                                        this.ds_transportmap,
                                        this.str_localRTPINETA != null ? this.str_localRTPINETA.getBytes() : new byte[]{},
                                        this.imc_direction,
                                        this.imrc_params);
                                this.ds_sdpmanager = ds_msg_in.adsc_content;

                                Map<Integer, List<c_indexedcryptosuite>> ds_remote_map = this.ds_sdpmanager.get_crypto_map();
                                for (final Iterator<Map.Entry<Integer, List<c_indexedcryptosuite>>> ds_it = this.ds_cryptomap.entrySet().iterator(); ds_it.hasNext(); ) {
                                    final Map.Entry<Integer, List<c_indexedcryptosuite>> ds_crypto_entry = ds_it.next();
                                    final Integer ds_media = ds_crypto_entry.getKey();
                                    final List<c_indexedcryptosuite> ds_remote_list = ds_remote_map.get(ds_media);
                                    if (ds_remote_list == null || ds_remote_list.size() == 0) {
                                        ds_it.remove();
                                        continue;
                                    }
                                    final c_indexedcryptosuite ds_suite = ds_remote_list.get(0);

                                    final List<c_indexedcryptosuite> ds_local_list = ds_crypto_entry.getValue();
                                    for (final Iterator<c_indexedcryptosuite> ds_list_it = ds_local_list.iterator(); ds_list_it.hasNext(); ) {
                                        final c_indexedcryptosuite ds_local_suite = ds_list_it.next();
                                        if (ds_local_suite.im_index == ds_suite.im_index) {
                                            ds_local_suite.ds_cryptosuite.m_decodebase64_masters(ds_suite.ds_cryptosuite.get_remote_base64_masters());
                                        } else {
                                            ds_list_it.remove();
                                        }
                                    }
                                }
                                this.ds_sdpmanager.set_crypto_map(this.ds_cryptomap);

                                boolean bo_success = true;
                                Set<Integer> ds_active_media = this.ds_sdpmanager.get_active_media_set();
                                for (final Iterator<Integer> dsl_it = this.ds_rtpsessions.keySet().iterator(); dsl_it.hasNext(); ) {
                                    c_rtpsession dsl_session = this.ds_rtpsessions.get(dsl_it.next());
                                    if (!ds_active_media.contains(dsl_session.ds_media)) {
                                        this.stop_session(dsl_session);
                                    }
                                }
                                for (c_rtpsession ds_session : this.ds_rtpsessions.values()) {
                                    ds_session.set_sdp_manager(this.ds_sdpmanager);
                                    try {

                                        final ci_transport ds_conn = this.ds_transportmap.get(ds_session.ds_media);
                                        this.imc_direction = this.msg_request.adsc_content.get_direction(ds_session.ds_media);

                                        bo_success &= ds_session.set_session(
                                                this.get_phonekey() == 24,
                                                this.is_conference(),
                                                ds_conn,
                                                this.imc_direction);

                                    } catch (c_rtpexception e) {
                                        dsl_dialog.decline();
                                        throw new c_sipexception(e);
                                    }
                                }

                                // The status is passed on so that a 183 sends no ACK.
                                if (bo_success) {
                                    dsl_dialog.preparation_done(ds_msg_in.m_get_sip_status());
                                } else {
                                    dsl_dialog.cancel();
                                }

                                if (this.get_phonekey() == 24) {
                                    this.ds_call.set_hold();
                                } else if (this.is_sending()) {
                                    this.ds_call.set_active();
                                } else {
                                    this.ds_call.set_held();
                                }
                            } else {
                                // A response without SDP throws unless its parsed message type is
                                // 7.
                                if (ds_msg_in.imc_is_request != 7) {
                                    throw new c_sipexception("received OK without SDP for session");
                                }
                            }
                            break;
                        }
                        case 11: {
                            final c_delayedtask dsl_repeatcancel = this.dsc_delayedtasks.remove(IMC_CANCELWAITFOROK);
                            if (dsl_repeatcancel != null) {
                                dsl_repeatcancel.m_cancel();
                            }
                            break;
                        }
                        // A 200 for our BYE, in state 13 or at 21 after inactivation, stops the
                        // BYE resender and removes the dialog.
                        case 13:
                        case 21: {
                            final c_delayedtask dsl_repeatbye = this.dsc_delayedtasks.remove(IMC_BYEWAITFOROK);
                            if (dsl_repeatbye != null) {
                                dsl_repeatbye.m_cancel();
                            }
                            this.terminateDialog(true);
                            break;
                        }
                        case 18: {
                            // A registration OK arms the line with the Contact expiry and resets
                            // the challenge counter.
                            this.ds_line.set_ready(ds_msg_in.m_get_expires(ds_msg_in.m_get_contact()));
                            this.im_authorize = 0;
                            break;
                        }
                        case 30: {
                            // A 200 to an INVITE while in state 30 is logged and ends the dialog.
                            c_debug.m_writetolog(900, "Received INVITE response to INVITE!");
                            this.terminateDialog();
                            break;
                        }
                        case 53: {
                            // OK may answer a pending CANCEL or BYE while terminating
                            final c_delayedtask dsl_repeatcancel = this.dsc_delayedtasks.remove(IMC_CANCELWAITFOROK);
                            if (dsl_repeatcancel != null) {
                                dsl_repeatcancel.m_cancel();
                                break;
                            }
                            final c_delayedtask dsl_repeatbye = this.dsc_delayedtasks.remove(IMC_BYEWAITFOROK);
                            if (dsl_repeatbye != null) {
                                dsl_repeatbye.m_cancel();
                                break;
                            }
                            c_debug.m_writetolog(900, "Received OK while terminating - IGNORED!");
                            break;
                        }
                        default: {
                            throw new c_sipexception("INVALID DIALOG STATE on responseReceived() - STATE: " + this.im_dialogstate);
                        }
                    }
                    break;
                }
                case 300: // multiple choices
                case 305: // use proxy
                case 380: // alternative service
                case 400: // bad request
                case 405: // method not allowed
                case 406: // not acceptable
                case 408: // request timeout
                case 413: // request entity too large
                case 414: // uri too long
                case 415: // unsupported media type
                case 416: // unsupported uri scheme
                case 420: // bad extension
                case 421: // extension required
                case 423: // interval too brief
                case 480: // temporarily unavailable
                case 481: // call/transaction does not exist
                case 482: // loop detected
                case 483: // too many hops
                case 485: // ambiguous
                case 493: // undecipherable
                case 500: // server internal error
                case 501: // not implemented
                case 502: // bad gateway
                case 503: // service unavailable
                case 504: // server timeout
                case 505: // version not supported
                case 513: // message too large
                case 600: // busy everywhere
                case 604: // does not exist anywhere
                case 606: { // not acceptable

                    // During a transfer (state 8) a failure resumes the held call instead of
                    // ending the dialog.
                    if (this.im_dialogstate == 8) {
                        iml_sipfrag = 3;
                        this.strc_referto = "";
                        this.ds_call.unhold();
                        break;
                    }
                    this.terminateDialog();
                    break;
                }
                case 301: // moved permanently
                case 302: // moved temporarily
                case 402: // payment required
                case 410: // gone
                case 488: // not acceptable here
                case 603: { // decline

                    // Busy-type refusals mark the call busy, stop INVITE retransmission and ACK
                    // the response; the dialog is not removed here.
                    iml_sipfrag = 4;
                    this.ds_call.set_busy_here();
                    this.strc_referto = "";
                    this.terminateDialogByACK();
                    break;
                }
                case 401: { // unauthorized
                    this.str_authPre = "Authorization: Digest ";
                    switch (this.im_dialogstate) {
                        case 2:
                        case 18: {
                            // The counter allows four re-sends; the fifth challenge in a row logs
                            // a loop and resets the count.
                            this.im_authorize++;
                            if (this.im_authorize < 5) {
                                HEADERLIST ds_auth = ds_msg_in.get_www_authenticate();
                                if (ds_auth != null && ds_auth.boc_valid) {
                                    this.ds_line.set_digest(ds_msg_in.byrc_message, ds_auth.imrc_sub);
                                }
                                // The CSeq is bumped for the re-sent request. Request type 5 is
                                // used in state 18 and type 6 in state 2.
                                this.im_outcseq++;
                                this.m_getprotocoltransport().send(
                                        c_sipmanager.prepare_request(this.ds_line,
                                                this.im_dialogstate == 18
                                                        ? 5
                                                        : 6, this),
                                        ci_transporter.ie_transporterparams.IM_SIP);
                            } else {
                                c_debug.m_writetolog(900, "Loop detected in REGISTER - UNAUTHORIZED");
                                this.im_authorize = 0;
                            }
                            break;
                        }
                        // A challenged outgoing INVITE is re-sent with credentials up to four
                        // times, and the fifth challenge ends the dialog.
                        case 10: {
                            this.im_authorize++;
                            if (this.im_authorize < 5) {
                                this.authenticate_message(ds_msg_in);
                            } else {
                                c_debug.m_writetolog(900, "Loop detected in INVITE - UNAUTHORIZED");
                                this.im_authorize = 0;
                                this.terminateDialog();
                            }
                            break;
                        }
                        // A 401 after CANCEL is ignored.
                        case 11: {
                            break;
                        }
                        default: {
                            throw new c_sipexception("INVALID DIALOG STATE on UNAUTHORIZED: " + this.im_dialogstate);
                        }
                    }
                    break;
                }
                case 403: { // forbidden
                    switch (this.im_dialogstate) {
                        // A 403 during transfer resumes the call; on an outgoing call it marks the
                        // call forbidden and sends an ACK.
                        case 8: {
                            iml_sipfrag = 403;
                            this.strc_referto = "";
                            this.ds_call.unhold();
                            break;
                        }
                        case 10: {
                            iml_sipfrag = 403;
                            this.ds_call.set_forbidden();
                            this.terminateDialogByACK();
                            break;
                        }
                        case 18: {
                            // A forbidden registration takes the line offline and ends the dialog.
                            this.ds_line.set_offline();
                            this.terminateDialog();
                            break;
                        }
                        default: {
                            c_debug.out(
                                    c_debug.c_level.EXCEPTION,
                                    this.toString(),
                                    String.format("### %d INVALID DIALOG STATE on FORBIDDEN ###", this.im_dialogstate));
                            this.terminateDialog();
                            break;
                        }
                    }
                    break;
                }
                case 404: { // not found
                    // The call is marked not found first when one exists, before the state decides
                    // whether to ACK or to end.
                    if (null != this.ds_call) {
                        this.ds_call.set_not_found();
                    }
                    switch (this.im_dialogstate) {
                        case 4:
                        case 10:
                            this.terminateDialogByACK();
                            break;
                        case 18:
                            this.terminateDialog();
                            this.ds_line.set_offline();
                            break;
                        default: {
                            c_debug.out(
                                    c_debug.c_level.EXCEPTION,
                                    this.toString(),
                                    String.format("### %d INVALID DIALOG STATE on NOT FOUND ###", this.im_dialogstate));
                            this.terminateDialog();
                            break;
                        }
                    }
                    break;
                }
                case 407: { // proxy authentication required
                    this.str_authPre = "Proxy-Authorization: Digest ";
                    switch (this.im_dialogstate) {
                        case 2:
                        case 18: {
                            this.im_authorize++;
                            if (this.im_authorize < 5) {
                                HEADERLIST ds_auth = ds_msg_in.get_proxy_authenticate();
                                if (ds_auth != null && ds_auth.boc_valid) {
                                    this.ds_line.set_digest(ds_msg_in.byrc_message, ds_auth.imrc_sub);
                                }
                                this.im_outcseq++;
                                this.m_getprotocoltransport().send(
                                        c_sipmanager.prepare_request(this.ds_line,
                                                this.im_dialogstate == 18
                                                        ? 5
                                                        : 6, this),
                                        ci_transporter.ie_transporterparams.IM_SIP,
                                        this.imc_contactport, this.strc_contacthost);
                            } else {
                                // The count is not reset here, so every later 407 on this dialog
                                // logs the loop again.
                                c_debug.m_writetolog(900, "Loop detected - PROXY_AUTHENTICATION_REQUIRED");
                            }
                            break;
                        }
                        // A challenged REFER is re-sent through authenticate_refer; any other
                        // state re-sends the INVITE.
                        case 8: {
                            this.authenticate_refer(ds_msg_in);
                            break;
                        }
                        default: {
                            this.authenticate_message(ds_msg_in);
                            break;
                        }
                    }
                    break;
                }
                // Busy: the call is marked busy-here, INVITE retransmission stops and the response
                // is acknowledged.
                case 486: { /* busy here */
                    iml_sipfrag = 4;
                    this.strc_referto = "";
                    this.ds_call.set_busy_here();
                    this.terminateDialogByACK();
                    break;
                }
                case 487: { /* request terminated */
                    iml_sipfrag = 4;
                    this.strc_referto = "";
                    this.ds_call.set_cancelled();
                    // Unless the dialog is already terminating (53) or cancelling (11), it is
                    // removed before the ACK.
                    if (this.im_dialogstate != 53
                            && this.im_dialogstate != 11) {
                        this.remove_dialog(true);
                    }
                    this.terminateDialogByACK();
                    break;
                }
                // Any unlisted status ends the dialog.
                default: {
                    c_debug.out(
                            c_debug.c_level.EXCEPTION,
                            this.toString(),
                            String.format("UNKNOWN SIP MESSAGE: %d", ds_msg_in.m_get_sip_status()));
                    this.terminateDialog();
                }
            }

            // Reports the outcome to the party that referred this call, with request type 10
            // carrying iml_sipfrag.
            if (null != this.ds_call && null != this.ds_call.m_getreferredby() && iml_sipfrag >= 0) {
                c_debug.m_writetolog(900, "REPLY RECEIVED FROM REFERRED DIALOG");
                this.m_getprotocoltransport().send(
                        c_sipmanager.prepare_request(this.ds_line, 10,
                                this.ds_call.m_getreferredby(), iml_sipfrag),
                        ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
            }
        }
    }

    private boolean m_send_invite(final byte[] byrp_message, final int[] imrp_auth) {
        byte[] byrl_realm = null;
        byte[] byrl_nonce = null;
        // Realm (entries 4 and 5) and nonce (entries 6 and 7) are copied only when a challenge is
        // given. Otherwise both stay null and are stored as null below, so the INVITE carries no
        // credentials.
        if (imrp_auth != null && byrp_message != null) {
            int iml_len = imrp_auth[5];
            if (iml_len > 0) {
                int iml_off = imrp_auth[4];
                byrl_realm = c_parsedmessage2.m_get(byrp_message, iml_off, iml_len);
            }
            iml_len = imrp_auth[7];
            if (iml_len > 0) {
                int iml_off = imrp_auth[6];
                byrl_nonce = c_parsedmessage2.m_get(byrp_message, iml_off, iml_len);
            }
        }

        /* store digest parameters and send the INVITE */
        try {
            // Every INVITE, including one re-sent with credentials, takes a new CSeq.
            this.im_outcseq++;
            // The digest URI is sip:<number>@<gateway name>, with an empty number when byrc_number
            // is null.
            this.ds_line.get_digest().put(
                    c_sipconstants.c_digestkey.URI,
                    String.format("sip:%s@%s", (byrc_number != null ? new String(byrc_number) : ""), this.ds_line.get_configuration().get_sipgatewayname()).getBytes());
            this.ds_line.get_digest().put(c_sipconstants.c_digestkey.NONCE, byrl_nonce);
            this.ds_line.get_digest().put(c_sipconstants.c_digestkey.REALM, byrl_realm);
            this.ds_line.get_digest().put(c_sipconstants.c_digestkey.METHODNAME, "INVITE".getBytes());
            final ci_packet dsl_request = c_sipmanager.prepare_request(this.ds_line, 0,
                    this);
            this.m_getprotocoltransport().send(dsl_request,
                    ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);

            /* start repeat invite task */
            c_delayedtask dsl_retryinvite = new c_delayedtask(
                    new ci_task() {

                        // Resends the exact same packet, so retries keep the CSeq and credentials
                        // of the first send.
                        public void run() {
                            c_sipdialog.this.m_getprotocoltransport().send(dsl_request,
                                    ci_transporter.ie_transporterparams.IM_SIP,
                                    c_sipdialog.this.imc_contactport, c_sipdialog.this.strc_contacthost);
                        }
                    },
                    new ci_task() {

                        public void run() {
                            // When retransmission expires without a final response, the dialog is
                            // terminated and removed.
                            c_sipdialog.this.terminateDialog();
                        }
                    },
                    null, 500, 0,
                    32000);

            final c_delayedtask dsl_retryold = this.dsc_delayedtasks.get(IMC_INVITEWAITFOROK);
            if (dsl_retryold != null) {
                dsl_retryold.m_cancel();
            }
            this.dsc_delayedtasks.put(IMC_INVITEWAITFOROK, dsl_retryinvite);
            return true;

        } catch (final Exception e) {
            // Any exception while storing or sending is logged and reported as false;
            // connection_received then terminates the dialog.
            c_debug.out(c_debug.c_level.EXCEPTION, this.toString(), "Cannot send INVITE! err:");
            e.printStackTrace();
            return false;
        }
    }

    private void authenticate_refer(c_parsedmessage2 dsp_message) throws c_sipexception {
        this.authenticate_message(dsp_message, c_sipdialog.m_response.IM_REFERRESPONSE);
    }

    private void m_send_refer(final String strp_number, final byte[] byrp_message, final int[] imrp_auth) {
        byte[] byrl_realm = null;
        byte[] byrl_nonce = null;
        // Only imrp_auth is tested here, so a caller passing credentials must also pass the
        // message they point into.
        if (imrp_auth != null) {
            int iml_len = imrp_auth[5];
            if (iml_len > 0) {
                int iml_off = imrp_auth[4];
                byrl_realm = c_parsedmessage2.m_get(byrp_message, iml_off, iml_len);
            }
            iml_len = imrp_auth[7];
            if (iml_len > 0) {
                int iml_off = imrp_auth[6];
                byrl_nonce = c_parsedmessage2.m_get(byrp_message, iml_off, iml_len);
            }
        }

        /* store digest parameters and send the REFER */
        this.im_outcseq++;
        // The REFER digest URI uses the gateway address, where the INVITE uses the gateway name.
        this.ds_line.get_digest().put(
                c_sipconstants.c_digestkey.URI,
                String.format("sip:%s@%s", (byrc_number != null ? new String(byrc_number) : ""), this.ds_line.get_configuration().get_sipgatewayaddress()).getBytes());
        this.ds_line.get_digest().put(c_sipconstants.c_digestkey.NONCE, byrl_nonce);
        this.ds_line.get_digest().put(c_sipconstants.c_digestkey.REALM, byrl_realm);
        this.ds_line.get_digest().put(c_sipconstants.c_digestkey.METHODNAME, "REFER".getBytes());

        // Sent once; no resender is kept for a REFER.
        this.m_getprotocoltransport().send(
                c_sipmanager.prepare_request(this.ds_line, 11,
                        this, strp_number),
                ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
    }

    private void send_refer(String strp_number) {
        // The first REFER goes out without credentials; a 407 in state 8 re-sends it through
        // authenticate_refer.
        this.m_send_refer(strp_number, null, null);
    }

    private void sendPhoneInfo(String strp_info) {
        c_debug.out(c_debug.c_level.INFO, this.getClass ().toString (), strp_info);
    }

    void set_conference(final boolean bop_conference) {
        this.bo_conference = bop_conference;
    }

    void m_set_localtag(final byte[] byrp_tag) {
        // The old tag is saved even when the new one is empty, so m_resetlocaltag after an empty
        // set restores the unchanged tag.
        this.byrc_templocaltag = this.byrc_localtag;
        // A null or empty tag keeps the current local tag.
        if (byrp_tag != null && byrp_tag.length > 0) {
            this.byrc_localtag = byrp_tag;
        }
    }

    private void m_resetlocaltag() {
        // Undoes the latest m_set_localtag; used when a duplicate re-INVITE is dropped.
        this.byrc_localtag = this.byrc_templocaltag;
    }

    void m_set_remotetag(final byte[] byrp_tag) {
        if (byrp_tag == null) {
            // A null tag makes the remote tag the saved previous local tag.
            this.byrc_remotetag = this.byrc_templocaltag;
        } else {
            this.byrc_remotetag = byrp_tag;
        }
    }

    /**
     * Method to inactivate dialog; no messages to peer party are sent.
     */
    private void m_inactivate_dialog() {
        // 21 is the inactive state. Transports are closed before the sessions are stopped, and the
        // maps keep their entries.
        this.im_dialogstate = 21;
        this.close_transports();
        this.bo_active = false;
        this.stop_sessions();

    }

    /**
     * Terminates the dialog and removes it.
     */
    private void terminateDialog() {
        this.terminateDialog(true);
    }

    /**
     * Method to set dialog in terminating state:
     * 1. stops INVITE repetition, closes transports and sessions
     * 2. removes the dialog and updates the call state
     */
    private void terminateDialog(final boolean bop_remove) {
        // The INVITE resender is cancelled in both cases, so no INVITE goes out after termination.
        final c_delayedtask dsl_repeatinvite = this.dsc_delayedtasks.remove(IMC_INVITEWAITFOROK);
        if (dsl_repeatinvite != null) {
            dsl_repeatinvite.m_cancel();
        }

        this.m_inactivate_dialog();
        // Without removal the state stays 21 until the caller sets its waiting state, 3, 11 or 13.
        if (bop_remove) {
            this.im_dialogstate = 53;
        }
        // The engine's session entry is always removed, but the SIP manager entry only when
        // bop_remove is true, so an inactivated dialog can still receive the answer it waits for.
        this.remove_dialog(bop_remove);
        if (this.ds_call != null) {
            if (this.ds_call.is_conference()) {
                this.ds_call.remove_from_conference();
            }
            this.ds_call.set_end(System.currentTimeMillis());
            // Final call state: missed if it was still calling, cancelled if ringing, terminated
            // otherwise.
            if (this.ds_call.is_calling()) {
                this.ds_call.set_missed();
            } else if (this.ds_call.is_ringing()) {
                this.ds_call.set_cancelled();
            } else {
                this.ds_call.set_terminated();
            }
        }
        // Any ringing, ring-back or busy tone for this Call-ID is stopped last.
        this.stop_sound();
    }

    void close_transports() {
        // Closes every transport but keeps the map entries.
        for (ci_transport ds_conn : this.ds_transportmap.values()) {
            ds_conn.close();
        }
    }

    // -- SOUND CONTROL UTILITY ----------------------------------------------
    void stop_sound() {
        // Each stop is keyed by the Call-ID. An exception from any stop is swallowed and skips the
        // remaining stops.
        try {
            c_manager.get_instance().stop_ringing(this.strc_callid);
            c_manager.get_instance().stop_ringindication(this.strc_callid);
            c_manager.get_instance().stop_busyindication(this.strc_callid);
        } catch (final Exception e) {
            // ignored: sound may already be stopped
        }

    }

    // -- CLOSE DIALOG ----------------------------------------------------------
    void close_sessions() {
        // Iterates over a copy because close_session removes entries from ds_rtpsessions;
        // iterating the map's own view while removing would throw ConcurrentModificationException.
        List<c_rtpsession> dsl_kill_list = new ArrayList<c_rtpsession>(this.ds_rtpsessions.values());
        for (Iterator<c_rtpsession> ds_it = dsl_kill_list.iterator(); ds_it.hasNext(); ) {
            c_rtpsession ds_session = ds_it.next();
            this.close_session(ds_session);
        }
    }

    void stop_sessions() {
        // Also iterates over a copy of the sessions, though stop_session leaves the map unchanged.
        List<c_rtpsession> dsl_kill_list = new ArrayList<c_rtpsession>(this.ds_rtpsessions.values());
        for (Iterator<c_rtpsession> ds_it = dsl_kill_list.iterator(); ds_it.hasNext(); ) {
            c_rtpsession ds_session = ds_it.next();
            this.stop_session(ds_session);
        }
    }

    /**
     * Removes the dialog from the SIP manager (if requested) and from the engine's session dialogs.
     */
    void remove_dialog(final boolean bop_removediag) {
        // The SIP manager entry is dropped only on request; the engine's session dialog entry is
        // always dropped.
        if (bop_removediag) {
            this.ds_line.get_sipmanager().remove_dialog(this.strc_callid);
        }
        this.ds_line.get_sipengine().remove_sessiondialog(this.strc_callid);
    }

    /**
     * Stops INVITE repetition and acknowledges the final response.
     */
    private void terminateDialogByACK() {
        // Stops INVITE retransmission first, so no INVITE follows the ACK.
        final c_delayedtask dsl_repeatinvite = this.dsc_delayedtasks.remove(IMC_INVITEWAITFOROK);
        if (dsl_repeatinvite != null) {
            dsl_repeatinvite.m_cancel();
        }

        /* send ACK for final response on INVITE */
        this.m_getprotocoltransport().send(
                c_sipmanager.prepare_request(this.ds_line, 1, this),
                ci_transporter.ie_transporterparams.IM_SIP, this.imc_contactport, this.strc_contacthost);
    }

    // -- SetGet method Utility commands -------------------------------------

    /**
     * Transfers the call to the given number by sending REFER.
     *
     * @param strp_callto Number to transfer.
     */
    void transfer(final String strp_callto) {
        // State 8 routes the REFER's responses, including 407 and failures, to the transfer
        // handling.
        this.im_dialogstate = 8;
        // Kept so a 407 can re-send the REFER to the same target.
        this.strc_referto = strp_callto;
        this.send_refer(strp_callto);
    }

    void unhold() throws c_phoneexception {
        // Reuses the hold path of connection_received: state 4 re-offers the existing transports,
        // now with direction 10 and phone key 25.
        this.im_dialogstate = 4;
        boolean bol_restart = false;
        // Direction 12 before unhold means the sessions must be started again after the re-offer.
        if (this.imc_direction == 12) {
            bol_restart = true;
        }
        this.imc_direction = 10;
        this.byr_phonekey = 25;
        this.connection_received(this.ds_transportmap, this.str_localRTPINETA, this.ds_cryptomap);
        if (bol_restart) {
            this.restart_sessions();
        }
    }

    Map<Integer, ci_transport> get_transportmap() {
        return this.ds_transportmap;
    }

    String get_branch() {
        // Generated once and then kept: "z9hG4bK" followed by the hex value of the current
        // milliseconds times a random fraction, for example 1000 times 0.5 gives z9hG4bK1f4.
        if (this.str_branch == null) {
            this.str_branch = String.format("z9hG4bK%x", (long) (System.currentTimeMillis() * Math.random()));
        }
        return this.str_branch;
    }

    void set_branch(final String strp_branch) {
        this.str_branch = strp_branch;
    }

    int get_outcseq() {
        return this.im_outcseq;
    }

    List<byte[]> get_routelist() {
        return this.dsc_routelist;
    }

    void set_routelist(final List<byte[]> dsp_routelist) {
        this.dsc_routelist = dsp_routelist;
    }

    byte[] get_remotetag() {
        return this.byrc_remotetag;
    }

    byte[] get_number() {
        return this.byrc_number;
    }

    String get_contact() {
        return this.str_contact;
    }

    void m_set_contact(final byte[] byrp_contacturi) {
        this.str_contact = new String(byrp_contacturi);
    }

    void set_contact(final String strp_contact) {
        this.str_contact = strp_contact;
    }

    //TOOLS
    private ci_transport m_getprotocoltransport() {
        // A dialog-specific transport, when set, takes precedence over the line's protocol
        // transport.
        if (this.dsc_dialogtransport != null) {
            return this.dsc_dialogtransport;
        }
        return this.ds_line.get_protocoltransport();
    }

    /**
     * Compares the contact host and port with the current target; returns host and port if they differ, else null.
     */
    private String[] m_contactchange(final byte[] byrp_src, final int[] adsp_contact) {
        String strl_host = null;
        String strl_port = null;
        boolean bol_changerequired = false;
        // Without Contact entries or a message, nothing is treated as changed.
        if (adsp_contact != null && byrp_src != null) {
            // Contact entries 8 and 9 are the host offset and length; entries 10 and 11 are the
            // port offset and length.
            int iml_len = adsp_contact[9];
            String str_host = this.ds_line.get_protocoltransport().get_target().get_primary();
            byte[] byrl_hostname = (str_host != null ? str_host.getBytes() : new byte[0]);
            // Any length or byte difference takes the host from the message, for example target
            // hostA against Contact hostB.
            if (iml_len == byrl_hostname.length) {
                int iml_offset = adsp_contact[8];
                for (int imli = 0; imli < iml_len; imli++) {
                    if (byrl_hostname[imli] != byrp_src[iml_offset++]) {
                        bol_changerequired = true;
                        strl_host = new String(byrp_src, adsp_contact[8], iml_len);
                        break;
                    }
                }
            } else {
                bol_changerequired = true;
                strl_host = new String(byrp_src, adsp_contact[8], iml_len);
            }
            //if original contact isn't used
            if (!bol_changerequired) {
                strl_host = this.ds_line.get_protocoltransport().get_target().get_primary();
            }

            if (c_networkutils.m_islocal(strl_host)) {
            }
            iml_len = adsp_contact[11];
            String str_port = this.ds_line.get_protocoltransport().get_target().get_secondary();
            byte[] byrl_hostport = (str_port != null ? str_port.getBytes() : new byte[0]);
            // A Contact without a port (length 0) whose length differs from the target port is not
            // treated as a change.
            if (iml_len == byrl_hostport.length) {
                int iml_offset = adsp_contact[10];
                for (int imli = 0; imli < iml_len; imli++) {
                    if (byrl_hostport[imli] != byrp_src[iml_offset++]) {
                        strl_port = new String(byrp_src, adsp_contact[10], iml_len);
                        bol_changerequired = true;
                        break;
                    }
                }
            } else if (iml_len > 0) {
                strl_port = new String(byrp_src, adsp_contact[10], iml_len);
                bol_changerequired = true;
            }
            // if original port isn't used
            if (!bol_changerequired || strl_port == null) {
                strl_port = this.ds_line.get_protocoltransport().get_target().get_secondary();
            }
            // Returns {host, port} when either part differs, filling an unchanged part from the
            // line's target. Callers only test for null and then read the Contact fields
            // themselves.
            if (bol_changerequired) {
                final String[] strl_ret = new String[2];
                strl_ret[0] = strl_host;
                strl_ret[1] = strl_port;
                return strl_ret;
            }
        }
        return null;
    }

    public byte[] m_get_number() {
        return this.get_number();
    }

    public byte[] m_get_localtag() {
        return this.get_localtag();
    }

    public byte[] m_get_remotetag() {
        return this.get_remotetag();
    }

    public byte[] m_get_contact() {
        final String strl_contact = this.get_contact();
        // A missing or empty contact is returned as null.
        if (strl_contact != null && strl_contact.length() > 0) {
            return strl_contact.getBytes();
        }
        return null;
    }

    public byte[] m_get_callid() {
        final String strl_callid = this.get_callid();
        if (strl_callid != null) {
            return strl_callid.getBytes();
        }
        return null;
    }

    public byte[] m_get_authenticationdigest() {
        // Credentials without an entity body, passing null and length 0.
        return this.get_authenticationdigest(null, 0).getBytes();
    }

    public byte[] m_get_authenticationdigest(byte[] byrp_entitybody, int imp_len) {
        return this.get_authenticationdigest(byrp_entitybody, imp_len).getBytes();
    }


    public byte[] get_content() {
        // Without an SDP session, the result is a single zero byte.
        if (this.ds_sdpmanager != null) {
            return this.ds_sdpmanager.m_get_bytes();
        }
        return new byte[]{0};
    }

    public long get_content_len() {
        // Requires ds_sdpmanager to be set; unlike get_content, there is no fallback.
        return this.ds_sdpmanager.m_get_length();
    }

    /**
     * Shared formatter for SIP date values. The static block sets its time zone to GMT, and
     * m_getSIPDate appends the zone name.
     */
    private static SimpleDateFormat dsc_format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");

    static {
        dsc_format.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Formats the current time as weekday, day, month, year and time of day in GMT, followed by "
     * GMT".
     */
    public static byte[] m_getSIPDate() {
        Date d = new Date();
        return (dsc_format.format(d) + " GMT").getBytes();
    }

    public void accept_custom(int imp_msg) throws c_sipexception {
        boolean bol_success = false;
        // Each session is set up through the other set_session overload, which carries imp_msg and
        // the call. An RTP exception declines the call and is rethrown.
        for (c_rtpsession ds_session : this.ds_rtpsessions.values()) {
            final ci_transport ds_conn = this.ds_transportmap.get(ds_session.ds_media);
            try {
                bol_success &= ds_session.set_session(
                        this.is_conference(),
                        ds_conn,
                        true,
                        imp_msg,
                        this.ds_call);
            } catch (c_rtpexception e) {
                e.printStackTrace();
                this.decline();
                throw new c_sipexception(e);
            }
        }

    }

    /**
     * Early-media status compared in preparation_done; it suppresses the ACK.
     */
    private static class m_messagecode {
        private static final int IM_RINGINGWITHMEDIA = 183;
    }

    /**
     * Selectors for authenticate_message. Their values 0 and 11 equal the request types that
     * m_send_invite and m_send_refer pass to prepare_request.
     */
    private static class m_response {
        private static final int IM_INVITERESPONSE = 0;
        private static final int IM_REFERRESPONSE = 11;
    }

}
