/*
 * Represents one SIP account line: it registers with the SIP gateway, places outgoing calls and
 * accepts incoming INVITEs, and keeps the calls of the line in a map keyed by call-id. Most work
 * runs as tasks on the engine's task queue, and a static flag guarded by a static lock lets only
 * one call set-up run at a time across all lines. init links a c_sipmanager to the line and to its
 * transport, and dialing and registration need that manager. Registration keeps a pending resend
 * task under a fixed key until m_cancelregretry cancels it and schedules removal of the dialog.
 * The line also builds the Contact, From and Via headers and the digest values the manager uses
 * for authentication.
 */
package hob.phone.protocol.sip;

import hob.phone.common.c_debug;
import hob.phone.common.c_delayedtask;
import hob.phone.common.c_phoneexception;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.ci_task;
import hob.phone.common.configuration.ci_dialrule;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.common.transport.ci_transport;
import hob.phone.common.transport.ci_transporter;
import hob.phone.core.c_basicline;
import hob.phone.core.c_indexedcryptosuite;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.util.c_processhelper;
import hob.phone.core.util.c_timeoutguard;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Line of the SIP protocol, built on the shared basic line so that call events and state changes
 * go through the base class.
 */
final class c_line extends c_basicline {

    /** contains key/value pairs of call-id and call objects
     related to available lines */
    private final Map<String, c_call> ds_call_map =
            new TreeMap<String, c_call>();

    private final c_sipengine ds_sipengine;
    /**
     * Digest parameters for the next REGISTER; set_digest clears and refills it, and get_digest
     * hands out this same map, so callers always see the latest challenge.
     */
    private final Map<c_sipconstants.c_digestkey, byte[]> ds_digest;
    /** nonce counter */
    private static final byte[] byrc_nc =
            {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31};  // "00000001"
    /** manager for current registration to sip */
    private c_sipmanager ds_sipmanager;
    /** Records TCP/UDP */
    private int imc_protocol = 0;
    /**
     * Pending delayed tasks by key: IMC_REGISTERWAITFOROK holds the single register resend task,
     * and keys from imc_delregindex upward hold the dialog removal tasks made by m_cancelregretry.
     */
    private final Map<Integer, c_delayedtask> dsc_delayedtasks = 
            new TreeMap<Integer, c_delayedtask>();
    /**
     * Fixed key of the register resend task; it stays below the first removal index, so the two
     * kinds of key never collide.
     */
    private static final Integer IMC_REGISTERWAITFOROK = new Integer(0x010);
    /**
     * Next key for a dialog removal task, taken and incremented on each m_cancelregretry call; it
     * is static, so keys are unique across all lines.
     */
    private static int imc_delregindex = 0x040;
    /** Shared amongst all line clients*/
    static boolean boc_isdialling = false;
    /** Shared amongst all line clients*/
    static Object dsc_diallinglock = new Object();

    /**
     * imp_index is the line's zero-based index; dial adds one to it when matching dial rules.
     * bop_usetcp picks the transport named in the Contact and Via headers.
     */
    c_line(int imp_index, c_sipengine dsp_sipengine, boolean bop_usetcp) {
        super(imp_index, dsp_sipengine.get_taskqueue());
        ds_sipengine = dsp_sipengine;
        // The SIP engine acts both as the protocol engine of the base line and as the source of
        // the task queue that dial and unregister use.
        super.set_protocolengine(dsp_sipengine);
        ds_digest = new TreeMap<c_sipconstants.c_digestkey, byte[]>();
        // 1 means TCP and 0 means UDP; get_contact, get_via and m_getprotocol test for 1 and treat
        // anything else as UDP.
        imc_protocol = bop_usetcp ? 1 : 0;
    }

    /**
     * Removes the call under that call-id; an unknown id leaves the map unchanged.
     */
    @Override
    public void delete_call(String strp_callid) {
        ds_call_map.remove(strp_callid);
    }

    /**
     * Returns a new set built from the map's values, so callers can iterate while calls are added
     * or removed.
     */
    @Override
    public Set<ci_call> get_calls() {
        return new HashSet<ci_call>(ds_call_map.values());
    }

    /**
     * True only when at least one call reports itself active, unlike is_active, which counts any
     * call at all.
     */
    @Override
    public boolean has_active_call() {
        for (c_call ds_call: ds_call_map.values()) {
            if (ds_call.is_active()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the map holds any call that is not equal to dsp_call; an empty map, or a map
     * holding only dsp_call, gives false.
     */
    @Override
    public boolean has_other_calls(ci_call dsp_call) {
        for (ci_call ds_call: ds_call_map.values()) {
            if (!ds_call.equals(dsp_call)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A line counts as active as soon as it holds a call, whatever the state of that call.
     */
    @Override
    public boolean is_active() {
        return !ds_call_map.isEmpty();
    }

    /**
     * Stores the call under its call-id before firing the created event, so listeners can already
     * find it through get_calls; a second call with the same id replaces the first in the map.
     */
    private c_call create_call(c_sipdialog dsp_dialog, String strp_callid, 
            String strp_fullname, String strp_number, boolean bop_incoming) {
        c_call ds_call = new c_call(this, dsp_dialog, strp_callid,
                strp_fullname, strp_number, bop_incoming);
        ds_call_map.put(strp_callid, ds_call);
        fire_call_created(ds_call);
        return ds_call;
    }

    /**
     * Converts the raw header bytes of an incoming INVITE with the platform default charset, then
     * uses the String overload.
     */
    private c_call create_call(c_sipdialog dsp_dialog, byte[] strp_callid,
            byte[] strp_fullname, byte[] strp_number, boolean bop_incoming) {
        String strl_callid = new String(strp_callid);
        String strl_fullname = new String(strp_fullname);
        String strl_number = new String(strp_number);

        return create_call(dsp_dialog, strl_callid, strl_fullname,
                strl_number, bop_incoming);
    }

    /**
     * Same as the first overload, but passes the dialog that referred this call; m_dial passes
     * null for a plain dial and the original dialog for referto.
     */
    private c_call create_call(c_sipdialog dsp_dialog, String strp_callid,
            String strp_fullname, String strp_number, boolean bop_incoming,
            c_sipdialog dsp_referredby) {

        c_call ds_call = new c_call(this, dsp_dialog, strp_callid,
                strp_fullname, strp_number, bop_incoming, dsp_referredby);
        ds_call_map.put(strp_callid, ds_call);
        fire_call_created(ds_call);

        return ds_call;
    }

    /**
     * Re-registers every 900 s: the task registers again and then re-arms itself with the same
     * owner, and unregister stops the cycle through c_timeoutguard.remove.
     */
    @Override
    public void set_ready() {
        super.set_ready();

        // register again every 900 seconds
        c_timeoutguard.register(this, 900 * 1000L, new ci_task() {
            @Override
            public void run() {
                c_line.this.register();
                c_timeoutguard.register(c_line.this, 900 * 1000L, this);
            }
        });
    }

    /**
     *
     * @param im_expires registration expiry in seconds; 0 uses the
     *      default interval
     */
    public void set_ready(final int im_expires) {

        // If Expires set to 0 and registering then just call existing method.
        if (0 == im_expires) {
            set_ready();
        } else {
            super.set_ready();

            // Same re-arming cycle with the caller's interval, e.g. im_expires 3600 gives a delay
            // of 3,600,000 ms between registrations.
            c_timeoutguard.register(this, im_expires * 1000L, new ci_task() {
                @Override
                public void run() {
                    c_line.this.register();
                    c_timeoutguard.register(c_line.this, im_expires * 1000L,
                            this);
                }
            });
        }
    }

    @Override
    public void dial(String strp_number, ci_settingsconfig dsp_settings) {
        m_dial(strp_number, null, dsp_settings);
    }

    /**
     * Reads the dial rules and the simple-mode flag on the caller's thread, then queues the real
     * set-up; with no settings, no rules are applied and simple mode is off.
     */
    private void m_dial(String strp_number, c_sipdialog dsp_sipdialog,
            ci_settingsconfig dsp_settings) {
        final List<ci_dialrule> dsl_dialplan;
        final boolean bol_simplemode;

        if (dsp_settings != null) {
            dsl_dialplan = dsp_settings.m_getrules();
            bol_simplemode = dsp_settings.m_simplemode();
        } else {
            dsl_dialplan = null;
            bol_simplemode = false;
        }

        ci_task ds_task = new ci_task() {

            @Override
            public void run() {
                c_sipdialog ds_dialog = null;
                boolean bol_error = false;
                // Only one call set-up may run over all lines; a second dial while the flag is set
                // returns at once and the number is dropped.
                synchronized (dsc_diallinglock) {
                    if (boc_isdialling) {
                        return;
                    }
                    boc_isdialling = true;
                }

                // Removes all whitespace first, so dial rules and the number check see e.g. "0 12
                // 34" as "01234".
                String strl_newnumber = strp_number.replaceAll("[\\s]", "");
                //apply the dial plan before any further processing takes place
                if (dsl_dialplan != null) {
                    strl_newnumber = c_line.m_parsedialplan(dsl_dialplan,
                            strl_newnumber, im_index + 1);
                }

                // simple mode: remove all special characters from the array
                //   leaving only a-z, A-Z, 0-9 and _ characters
                if (bol_simplemode) {
                    strl_newnumber = c_line.m_removespecialchars(strl_newnumber);
                }

                // parse the number
                c_processhelper.c_number_type_result ds_result =
                        c_processhelper.get_number_type(strl_newnumber);
                // Each check below runs only if the ones before it passed, so at most one error is
                // reported per attempt.
                c_processhelper.c_number_type ds_number_type = ds_result.get_type();
                if (ds_number_type == c_processhelper.c_number_type.INVALID) {
                    fire_exception(c_resourcemanager.get("hob.phone.core.resource.base", "do_dial"),
                            c_resourcemanager.get("hob.phone.core.resource.base", "enter_number"));
                    bol_error = true;
                }

                if (!bol_error && !is_set()) {
                    fire_exception(c_resourcemanager.get("hob.phone.core.resource.base", "do_dial"),
                            c_resourcemanager.get("hob.phone.core.resource.base", "select_configured_account"));
                    bol_error = true;
                }

                // ds_sipmanager is null until init has found a gateway address for this line.
                if (!bol_error && null == ds_sipmanager) {
                    fire_exception(c_resourcemanager.get("hob.phone.core.resource.base", "do_dial"),
                            c_resourcemanager.get("hob.phone.core.resource.base", "account_unavailable",
                            get_configuration().get_lineid()));
                    bol_error = true;
                }

                // dialing
                if (!bol_error) {
                    try {
                        // Initiate call preparation
                        // For the current line:
                        // - fire new number changed
                        // - fire hold_all currently active call if there is any

                        fire_changenumber(ds_result.get_value());
                        // Current calls are put on hold before the new dialog exists, so the new
                        // call does not share media with an active one.
                        fire_hold_all();

                        Set<Integer> ds_mediaset =
                                ds_sipengine.get_supported_media();
                        ds_dialog = ds_sipmanager.create_dialog(c_line.this,
                                ds_mediaset,
                                ds_result.get_value());
                        // The engine indexes the dialog by call-id, and the call map uses the same
                        // id.
                        ds_sipengine.add(ds_dialog.get_callid(), ds_dialog);
                        // Create a call associated with the new dialog
                        c_call ds_call = create_call(ds_dialog,
                                ds_dialog.get_callid(),
                                "",
                                ds_result.get_value(),
                                false,
                                dsp_sipdialog);

                        // Starts the media side of the call; a c_sipexception or c_phoneexception
                        // from this block is reported, and the dial flag is still cleared below.
                        ds_call.prepare_transport();
                    } catch (c_sipexception e) {
                        fire_exception(c_resourcemanager.get("hob.phone.core.resource.base", "do_dial"), e);
                    } catch (c_phoneexception e) {
                        fire_exception(c_resourcemanager.get("hob.phone.core.resource.base", "do_dial"), e);
                    }
                }
                // Cleared on every path that passes the guard, including errors, so the next dial
                // can run.
                boc_isdialling = false;
            }
        };

        get_sipengine().get_taskqueue().register(ds_task);
    }

    c_sipengine get_sipengine() {
        return ds_sipengine;
    }

    /**
     * Runs on the protocol engine's queue: init first links the sipmanager, and a line whose
     * configuration is incomplete is marked as not set instead of being registered.
     */
    @Override
    public void register() {

        get_protocolengine().get_taskqueue().register(new ci_task() {

            @Override
            public void run() {
                // initialize this line
                init();

                // return if parameters are missing or invalid
                if (!get_configuration().is_set()) {
                    set_not_set();
                    return;
                }

                // line will become active after server returns OK
                set_pending();

                try {
                    // The line stays pending until the server answers; if sending fails,
                    // register(true) only logs and returns, and the state is left as is.
                    register(true);
                } catch (c_phoneexception e) {
                    fire_exception(
                            c_resourcemanager.get("hob.phone.core.resource.base",
                            "register"), e);
                }
            }
        });
    }

    /**
     * bop_register true sends a register request and false an unregister request, both on a fresh
     * dialog; nothing happens when the line is not configured or has no sipmanager.
     */
    private void register(boolean bop_register) throws c_phoneexception {
        if (is_set()) {
            if (null != ds_sipmanager) {
                // Resets the digest to the no-challenge defaults so that values from an earlier
                // challenge are not used for this request.
                final c_sipdialog ds_dialog = ds_sipmanager.create_dialog(this,
                        bop_register);

                // set default digest, it may be changed
                // when authentication is needed
                set_digest(null, null);

                // reconnect the transport if needed
                get_protocoltransport().open(ci_transporter.ie_transporterparams.IM_SIP);

                // send the packet (5 = register, 6 = unregister)
                final ci_packet dsl_request =
                        c_sipmanager.prepare_request(this,
                        bop_register
                        ? 5
                        : 6,
                        ds_dialog);
                
                // If the first send fails, no resend task is made, so nothing retries until the
                // next timed registration.
                boolean bo_sent = get_protocoltransport().send(dsl_request,
                    ci_transporter.ie_transporterparams.IM_SIP);
                if (!bo_sent) {
                    c_debug.m_writetolog(900,
                            "Failed to send register - possible connection problem");
                    return;
                }
                fire_info(c_resourcemanager.get("hob.phone.core.resource.base", "trying_register",
                    get_id()));
                // The first task resends the same packet; the second runs when the wait runs out,
                // sets the line offline and drops the dialog and its map entry.
                c_delayedtask dsl_retryregister = new c_delayedtask(
                        new ci_task() {

                    @Override
                    public void run() {
                        get_protocoltransport().send(dsl_request,
                                ci_transporter.ie_transporterparams.IM_SIP);
                    }
                }, new ci_task() {

                    @Override
                    public void run() {
                        // set to offline
                        set_offline();
                        // wait time exceeded with no response, abort.
                        dsc_delayedtasks.remove(IMC_REGISTERWAITFOROK);
                        ds_sipmanager.remove_dialog(ds_dialog.get_callid());
                    }
                }, null, 500, 4000, 32000);
                // Cancels a resend task left by an earlier registration, so at most one REGISTER
                // is being repeated per line.
                c_delayedtask dsl_retryold = dsc_delayedtasks.get(
                        IMC_REGISTERWAITFOROK);
                if (dsl_retryold != null) {
                    dsl_retryold.m_cancel();
                }
                dsc_delayedtasks.put(IMC_REGISTERWAITFOROK, dsl_retryregister);
            }
        }
    }

    /**
     * Mirrors the configuration's own check; register, dial and unregister use it to skip lines
     * without account data.
     */
    private boolean is_set() {
        ci_lineconfiguration ds_config = get_configuration();

        return ds_config.is_set();
    }

    /**
     * Stops the periodic re-registration before anything else, so that even an unconfigured line
     * has no timed register left.
     */
    @Override
    public void unregister() {
        get_sipengine().get_taskqueue().register(new ci_task() {

            @Override
            public void run() {
                c_timeoutguard.remove(c_line.this);

                if (!is_set()) {
                    return;
                }

                try {
                    // The line is set offline right after the request is sent, without waiting for
                    // the server's answer.
                    register(false);
                    set_offline();
                } catch (c_phoneexception e) {
                    fire_exception(
                            c_resourcemanager.get("hob.phone.core.resource.base",
                            "unregister"), e);
                }
            }
        });
    }

    /**
     * Covers a transport set after init: the existing sipmanager becomes its listener, while set
     * covers the opposite order.
     */
    @Override
    public void set_protocoltransport(ci_transport dsp_transport) {
        super.set_protocoltransport(dsp_transport);
        if (null != ds_sipmanager) {
            dsp_transport.add(ds_sipmanager);
        }
    }

    /**
     * Resets the digest parameters for a REGISTER request.
     * When a challenge is given, realm, nonce and qop are taken from it.
     *
     * @param byrp_message the received message, or null
     * @param imrp_auth offsets and lengths of the parsed challenge, or null
     * @throws c_phoneexception
     *
     */
    void set_digest(byte[] byrp_message, int[] imrp_auth)
            throws c_phoneexception {
        // Both stay null when there is no challenge, so the digest holds null realm and nonce
        // until a challenge arrives.
        byte[] byrl_realm = null;
        byte[] byrl_nonce = null;
        
        int iml_qop = 0;
        
        // imrp_auth holds offset and length pairs from the parser: [4]/[5] for realm, [6]/[7] for
        // nonce, and [19]/[20] for the qop length and bits; an offset of 0 means the field is
        // absent.
        if (imrp_auth != null) {
            /**
             * Using SIP PARSER FINDER information extract the
             * information required to form response information.
             */
            int iml_len = imrp_auth[5];
            int iml_off = imrp_auth[4];
            if (iml_off > 0) {
                byrl_realm = c_parsedmessage2.m_get(byrp_message, iml_off, iml_len);
            }
            iml_len = imrp_auth[7];
            iml_off = imrp_auth[6];
            if (iml_off > 0) {
                byrl_nonce = c_parsedmessage2.m_get(byrp_message, iml_off, iml_len);
            }
            // The qop bits are read only when the parsed qop length is positive, otherwise qop
            // stays 0.
            iml_len = imrp_auth[19];
            if (iml_len > 0) {
                iml_qop = imrp_auth[20];
            }
        }
        // Clearing first means a key not put below, such as CNONCE when qop is 0, has no entry at
        // all.
        ds_digest.clear();
        ds_digest.put(c_sipconstants.c_digestkey.URI,
                String.format("sip:%s",
                get_configuration().get_sipgatewayname()).getBytes());
        ds_digest.put(c_sipconstants.c_digestkey.REALM, byrl_realm);
        ds_digest.put(c_sipconstants.c_digestkey.NONCE, byrl_nonce);

        // The nonce count stays at the fixed value of byrc_nc, since this map is rebuilt for each
        // REGISTER.
        ds_digest.put(c_sipconstants.c_digestkey.NC, byrc_nc);
        // A client nonce is made only when the challenge asked for a qop, as only then is it used.
        if (iml_qop > 0) {
            ds_digest.put(c_sipconstants.c_digestkey.CNONCE,
                    c_digest.m_create_nonce());
        }
        // Opaque not used at present
        ds_digest.put(c_sipconstants.c_digestkey.OPAQUE, new byte[]{0});

        // Set QOP TYPE but also map over to QOP STRING ONLY if type > 0.
        if ((iml_qop & 2) > 0) {
            // auth int (+2)
            ds_digest.put(c_sipconstants.c_digestkey.QOP,
                    new String("auth-int").getBytes());
        } else if ((iml_qop & 1) > 0) {
            // auth//
            ds_digest.put(c_sipconstants.c_digestkey.QOP,
                    new String("auth").getBytes());
        } else {
            // With no qop bits set the QOP entry is present with a null value; with bits 3 the
            // auth-int test above wins.
            ds_digest.put(c_sipconstants.c_digestkey.QOP, null);
        }
        // Stores the raw qop bits as one byte, e.g. 1 for auth and 2 for auth-int.
        ds_digest.put(c_sipconstants.c_digestkey.QOPTYPE,
                new byte[]{(byte) iml_qop});
        // algorithm "MD5"
        ds_digest.put(c_sipconstants.c_digestkey.ALGORITHM,
                new byte[]{0x4D, 0x44, 0x35});

        // The method name is fixed, so these values are always prepared for REGISTER requests.
        ds_digest.put(c_sipconstants.c_digestkey.METHODNAME,
                new String("REGISTER").getBytes());
    }

    // sip:extension@local:port;transport=tcp
    String get_contact() {
        // Host and port come from the local listener, not from get_local, which get_from and
        // get_via use.
        String str_port = get_protocoltransport().get_local_listener().get_secondary();
        String str_userName = get_configuration().get_sipident();
        String str_format;
        // Without a SIP identity the user part is left out: user u, host h, port p gives
        // "<sip:u@h:p;transport=TCP>", and no user gives "<sip:h:p;transport=TCP>".
        if (imc_protocol == 1) {
            // TCP
            str_format = ((null != str_userName) && (str_userName.length() > 0))
                ? "<sip:%3$s@%1$s:%2$s;transport=TCP>"
                : "<sip:%1$s:%2$s;transport=TCP>";
        } else {
            // UDP
            str_format = ((null != str_userName) && (str_userName.length() > 0))
                ? "<sip:%3$s@%1$s:%2$s;transport=UDP>"
                : "<sip:%1$s:%2$s;transport=UDP>";
        }

        // Unused format arguments are ignored, so passing the user name to the no-user format is
        // harmless.
        return String.format(str_format,
            get_protocoltransport().get_local_listener().get_primary(), str_port, str_userName);
    }

    /**
     * The user agent string comes from the resource bundle, not from the configuration.
     */
    byte[] get_useragent() {
        return c_resourcemanager.get("hob.phone.core.resource.base", "hobphoneUA").getBytes();
    }

    String get_from() {
        String str_userName = get_configuration().get_sipident();
        // With an identity the URI is user@gateway-name; without it the local host is used. Either
        // way the header ends with an empty ";tag=" for the caller to complete.
        String str_format = 
                (null != str_userName) && (str_userName.length() > 0)
                ? "From: \"%1$s\" <sip:%2$s@%3$s>;tag="
                : "From: \"%1$s\" <sip:%4$s>;tag=";

        return String.format(str_format, get_configuration().get_fullname(),
            str_userName, get_configuration().get_sipgatewayname(),
                get_protocoltransport().get_local().get_primary());
    }

    /**
     * Gives "Via: SIP/2.0/TCP host:port" or the UDP form from the local address, with no branch
     * parameter; callers add the rest.
     */
    String get_via() {
        if (imc_protocol == 1) {
            // TCP
            return String.format("Via: SIP/2.0/TCP %s:%s",
                    get_protocoltransport().get_local().get_primary(),
                    get_protocoltransport().get_local().get_secondary());
        } else {
            // UDP
            return String.format("Via: SIP/2.0/UDP %s:%s",
                    get_protocoltransport().get_local().get_primary(),
                    get_protocoltransport().get_local().get_secondary());
        }
    }

    /**
     * Handles a request that starts a new dialog: invalid messages get 400, INVITEs open a call,
     * and the other request codes get 488, 200, no answer or 481.
     */
    void received_siprequest(final c_parsedmessage2 ds_msg_in)
            throws c_phoneexception {
        if (!ds_msg_in.m_isvalid()) {
            get_protocoltransport().send(c_sipengine.prepare_response(
                    this, null, 400, "", ds_msg_in),
                    ci_transporter.ie_transporterparams.IM_SIP);
            return;
        }
        // The cases use the parser's request codes: 5 is INVITE per its comment, and the rest are
        // answered by number as shown.
        switch (ds_msg_in.imc_is_request) {
            case 5:
                // INVITE
                if (ds_msg_in.imrc_message[21] > 0) {
                    // only one call set-up at a time
                    synchronized (dsc_diallinglock) {

                        // An INVITE that arrives while a call is being set up is dropped with no
                        // response, leaving the caller to retry.
                        if (boc_isdialling) {
                            break;
                        }
                        boc_isdialling = true;
                    }

                    // Set to true if we have SDP in invite packet
                    // (non-null sdp object in incoming message content)
                    boolean bol_sdp_in_invite = true;

                    // Stays null when the INVITE has no SDP, and then no crypto map is passed to
                    // the dialog.
                    Map<Integer, List<c_indexedcryptosuite>> ds_cryptomap = null;
                    if (ds_msg_in.adsc_content == null) {
                        bol_sdp_in_invite = false;
                    }
                    // Set the supported media. If INVITE packet (incoming) includes SDP, deduce
                    // the set of media supported by the caller, otherwise use standard set of media.
                    Set<Integer> ds_media_set;
                    // Media offered in the SDP decides the media set; without SDP the engine's
                    // full supported set is offered.
                    if (bol_sdp_in_invite) {
                        ds_media_set =
                                ds_msg_in.adsc_content.
                                get_present_media_set();
                        // media type 5 is not accepted for incoming calls
                        ds_media_set.remove(5);
                        // Incoming, retrieve the CRYPTO map from the incoming packet (if it has one).
                        ds_cryptomap =
                                ds_msg_in.adsc_content.get_crypto_map();

                        // Do we have to reject SRTP offered by remote?
                        if (!get_configuration().use_srtp() &&
                                !ds_cryptomap.isEmpty()) {
                            // Yes, reject offer by disabling SRTP
                            c_debug.m_writetolog(
                                    900,
                                    "Rejecting media stream: encryption required but not supported");
                            // Disabling SRTP in the parsed content makes the answer decline the
                            // encrypted offer, as this line's configuration does not allow SRTP.
                            ds_msg_in.adsc_content.m_disable_srtp();
                        }
                    } else {
                        // The engine's set stands in when the caller sent no offer, so the answer
                        // carries the line's own offer.
                        ds_media_set = ds_sipengine.get_supported_media();
                    }


                    // Generate a sip dialog for processing the invite
                    final c_sipdialog ds_dialog =
                            ds_sipmanager.create_dialog(this,
                            ds_media_set,
                            ds_msg_in);
                    // Create call instance with unique callid (dialog instance)
                    c_call ds_call =
                            create_call(ds_dialog, // dialog
                            ds_msg_in.m_get(20), // callid
                            ds_msg_in.m_get(48), // from name
                            ds_msg_in.m_get(50), // from
                            true //incoming=true
                            );
                    // If crypto elements in SDP crypto
                    if (bol_sdp_in_invite) {
                        // Pass crypto map details to the dialog
                        ds_dialog.set_cryptomap(ds_cryptomap);
                    }
                    // Call and dialog exist before the transport starts, so transport events can
                    // find the call by call-id.
                    ds_call.prepare_transport();
                } else {
                    //NO CALL-ID MESSAGE DISCARDED
                    c_debug.out(c_debug.c_level.EXCEPTION, this.getClass().toString(), String.format(
                            "Account %s Msg has no CALL-ID - MSG DISCARDED.",
                            get_id()));

                    // Returns without any SIP response, since a reply would have no Call-ID to
                    // match.
                    return;
                }
                break;
            // Answers 488 at once, with no dialog or call made.
            case 7:
                // 488 Response
                get_protocoltransport().send(c_sipengine.prepare_response(
                        this, null, 488, "", ds_msg_in),
                        ci_transporter.ie_transporterparams.IM_SIP);

                break;

            // Answers 200 at once, with no dialog or call made.
            case 8:
                // Send 200 OK
                get_protocoltransport().send(c_sipengine.prepare_response(
                        this, null, 200, "", ds_msg_in),
                        ci_transporter.ie_transporterparams.IM_SIP);
                break;

            // These request codes get no response and change no state.
            case 4:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // ignored
                break;

            // Any other code is logged and answered with 481.
            default:
                // 481 response
                c_debug.out(c_debug.c_level.EXCEPTION, this.getClass().toString(), String.format(
                        "Invalid NEW Request: %d", ds_msg_in.imc_is_request));
                get_protocoltransport().send(c_sipengine.prepare_response(
                        this, null, 481, "", ds_msg_in),
                        ci_transporter.ie_transporterparams.IM_SIP);
                break;
        }
    }

    /**
     * Links the manager both ways: to the transport as a listener, when one exists, and to this
     * line, so its dialogs can reach the line's digest and headers.
     */
    private void set(c_sipmanager dsp_sipmanager) {
        ds_sipmanager = dsp_sipmanager;

        if (null != get_protocoltransport()) {
            // we have a transport to link to...the sipmanager will
            // then register as a listener for that transport.
            // This is done here as a manager is not necessarily tied
            // to the construction of a transport.
            get_protocoltransport().add(dsp_sipmanager);
        }

        // line will need to be a listener of the sipmanager object
        // in case calls need info such as digest
        dsp_sipmanager.add(this);
    }

    c_sipmanager get_sipmanager() {
        return ds_sipmanager;
    }

    /**
     * Does nothing for an unconfigured line and throws if no transport was set; otherwise it
     * reuses the existing manager or makes one on the protocol engine's queue.
     */
    @Override
    public void init() {
        ci_lineconfiguration ds_config = get_configuration();

        if (!ds_config.is_set()) {
            return;
        }

        if (null == get_protocoltransport()) {
            throw new c_runtimeexception("Cannot init line - no protocoltransport");
        }

        c_sipmanager ds_receiver;

        // A null or empty gateway address leaves the manager unset, and dial and register then
        // report or skip the line.
        String str_sip_host = ds_config.get_sipgatewayaddress();
        ds_receiver = null;
        if (null != str_sip_host &&
            str_sip_host.length() > 0) {

            // see if a sipmanager exists already
            ds_receiver = get_sipmanager();
            if (null == ds_receiver) {
                // no it doesn't so create one
                ds_receiver =
                        new c_sipmanager(get_protocolengine().get_taskqueue());
            }
        }

        // Runs even when the manager existed already, so calling init again adds the same
        // listeners again.
        if (null != ds_receiver) {
            set(ds_receiver);
        } else {
            c_debug.m_writetolog(
                    900,
                    "Cannot Initialise line - Host not found");
        }
    }

    /**
     * These overrides only call the base class; declaring them here makes the protected methods
     * reachable from classes in this package, such as c_call.
     */
    @Override
    protected void fire_exception(String strp_context,
            c_phoneexception dsp_exception) {
        super.fire_exception(strp_context, dsp_exception);
    }

    @Override
    protected void fire_exception(String strp_context, String strp_message) {
        super.fire_exception(strp_context, strp_message);
    }

    @Override
    protected void fire_hold_all() {
        super.fire_hold_all();
    }

    Map<c_sipconstants.c_digestkey, byte[]> get_digest() {
        return ds_digest;
    }

    /**
     * Incoming packets for this line go to its sipmanager; this is null before init has set one.
     */
    @Override
    public ci_packetreceiver get_packetreceiver() {
        return ds_sipmanager;
    }

    /**
     * A transfer target is dialled like a normal number with the configured settings, and the
     * referring dialog is stored with the new call.
     */
    public void referto(String strp_number,
            c_sipdialog dsp_sipdialog) {
        m_dial(strp_number, dsp_sipdialog,
                get_configuration().m_getsettings());
    }

    public byte[] m_get_contact() {
        return get_contact().getBytes();
    }

    public byte[] m_get_from() {
        return get_from().getBytes();
    }

    public byte[] m_get_via() {
        return get_via().getBytes();
    }

    /**
     * Byte form of the gateway name, the same name used in the digest URI and the From header.
     */
    public byte[] get_config_sipgatewayname() {
        return get_configuration().get_sipgatewayname().getBytes();
    }

    /**
     * Gives "sip/tcp" only when imc_protocol is 1, otherwise "sip/udp".
     */
    public String m_getprotocol() {
        if (imc_protocol == 1) {
            return "sip/tcp";
        } else {
            return "sip/udp";
        }
    }

    /**
     * Apply the given rules and return the new number
     *
     * @param dsl_dialplan the dialplan to apply to the raw number
     * @param strp_number the raw number to be processed
     * @param im_index the line number the rules are applied for
     * @return the number once all rules have been applied
     */
    public static String m_parsedialplan(List<ci_dialrule> dsl_dialplan,
            String strp_number, int im_index) {

        // Rules apply in list order, each to the result of the one before, so an earlier rule can
        // change what a later rule sees.
        for (ci_dialrule dsl_rule : dsl_dialplan) {
            Integer iml_line = dsl_rule.m_getline();
            if ((iml_line == 0) || (iml_line == im_index)) {
                boolean bo_wholestring = false;
                String strl_find = dsl_rule.m_getfind();
                String strl_replace = dsl_rule.m_getreplace();

                // A find value in double quotes is an exact, case-insensitive match: rule
                // "\"100\"" with replace 200 turns 100 into 200 and leaves 1001 as it is.
                if (strl_find.startsWith("\"") && strl_find.endsWith("\"")) {
                    bo_wholestring = true;
                }

                if (bo_wholestring) {
                    strl_find = strl_find.substring(1, strl_find.length() - 1);
                    if (strp_number.equalsIgnoreCase(strl_find)) {
                        strp_number = strl_replace;
                    }
                } else if (strl_find.endsWith("*")) {
                    // Prefix rule: only the text before the first * is matched, and the stars are
                    // stripped from the replacement; rule 0* to +44* turns 0123 into +44123.
                    String strl_tofind =
                            strl_find.substring(0, strl_find.indexOf('*'));
                    if (strp_number.startsWith(strl_tofind)) {
                        strl_replace = strl_replace.replace("*", "");
                        // The LITERAL flag and quoteReplacement keep characters such as + or $ in
                        // the rule from being read as regex syntax.
                        strp_number = Pattern.compile(strl_tofind,
                                Pattern.LITERAL).matcher(strp_number).
                                replaceFirst(Matcher.quoteReplacement(
                                strl_replace));
                    }
                } else {
                    // Without quotes or a trailing star, every plain occurrence of the find text
                    // is replaced, e.g. find - replace empty turns 1-2-3 into 123.
                    strp_number = strp_number.replace(
                            strl_find, dsl_rule.m_getreplace());
                }
            }
        }
        return strp_number;
    }

    /**
     * Remove special characters from the raw number
     *
     * @param strp_number the raw number from user
     */
    public static String m_removespecialchars(String strp_number) {
        // Keeps only word characters, so "+44(0)12-3" becomes "440123".
        return strp_number.replaceAll("[^\\w]", "");
    }

    /**
     * Stops resending the pending REGISTER and drops its dialog after imp_timeout seconds, or 900
     * s when the value is zero or negative.
     */
    public void m_cancelregretry(final c_sipdialog dsp_dialog, int imp_timeout) {
        // Removing the entry before cancelling means a later register call does not find and
        // cancel a finished task.
        c_delayedtask dsl_repeatrewg = dsc_delayedtasks.remove(
                IMC_REGISTERWAITFOROK);
        if (dsl_repeatrewg != null) {
            dsl_repeatrewg.m_cancel();
        }
        if (imp_timeout <= 0) {
            imp_timeout = 900;
        }
        // Set a timeout to remove the dialog.
        final int iml_index = imc_delregindex++;
        // E.g. imp_timeout 60 gives a delay of 60,000 ms before the dialog is removed from the
        // sipmanager.
        c_delayedtask dsl_removereg = new c_delayedtask(
                get_protocolengine().get_taskqueue(),
                new ci_task() {

                    @Override
                    public void run() {
                        ds_sipmanager.remove_dialog(dsp_dialog.get_callid());
                        // The task removes its own entry by its unique index, so other pending
                        // removals stay in the map.
                        dsc_delayedtasks.remove(iml_index);
                    }
                }, null, imp_timeout * 1000);
        dsc_delayedtasks.put(iml_index, dsl_removereg);
    }
}
