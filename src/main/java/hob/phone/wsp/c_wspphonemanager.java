/*
 * Connects a phone client to the SDH over one control connection, ds_wsp_con. Outgoing requests
 * for configuration, version, channel creation and removal, keepalive, contact search and shutdown
 * are built as control messages and sent on that connection. Each incoming packet is wrapped in a
 * task by receive and handled by command number in control_received. Media transports are created
 * asynchronously: request_media stores a listener under a new creation ID keyed by call ID, and
 * the later channel-creation reply builds the transport, maps the call ID to the channel ID and
 * notifies that listener. A registration message fills the per-line local addresses that
 * request_protocol reads later. An optional UDP gate connection is created lazily, and after each
 * message that is handled without an exception the keepalive counter is reset and any existing
 * keepalive task is rescheduled.
 */
package hob.phone.wsp;

import hob.phone.common.c_debug;
import hob.phone.common.c_delayedtask;
import hob.phone.common.c_phoneexception;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.ci_task;
import hob.phone.common.configuration.c_invalidconfigurationexception;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.common.transport.c_unsupportedtransportexception;
import hob.phone.common.transport.ci_locator;
import hob.phone.common.transport.ci_transport;
import hob.phone.common.transport.ci_transportcreationlistener;
import hob.phone.common.transport.ci_transportfactory;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.ca_phonegui2;
import hob.phone.core.ca_phonemanager;
import hob.phone.core.configuration.c_addressbookconfiguration;
import hob.phone.core.configuration.c_lineconfiguration;
import hob.phone.core.configuration.ca_configurationhandler;
import hob.phone.core.crypto.c_cryptomanager;
import hob.phone.core.crypto.ci_cryptosuite;
import hob.phone.core.modules.ci_addressbook;
import hob.phone.core.phone_book.ci_contact;
import hob.phone.core.transport.c_networklocator;
import hob.phone.core.transport.ci_statelistener;
import hob.phone.core.transport.ci_udptransport;
import hob.phone.core.transport.ci_wsptransport;
import hob.phone.wsp.configuration.c_wspconfigurationhandler;
import hob.phone.wsp.connection.c_udpwspconnection;
import hob.phone.wsp.connection.c_wspconnection;
import hob.phone.wsp.transport.c_wspudptransport;
import hob.tools.CHM;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Phone manager for SDH legacy protocol.
 */
public final class c_wspphonemanager extends ca_phonemanager implements ci_packetreceiver, ci_transportfactory {

  /** Contains information on a NAT address. */
  private static class c_inetaddress {

    /** The address. */
    private final String str_address;

    /** The port. */
    private final int im_port;

    /**
     * Constructor for NAT address info.
     * 
     * @param strp_address Outer address part
     * @param imp_port Outer port part
     */
    private c_inetaddress(final String strp_address, final int imp_port) {
      // Instances never change after construction, and a registration message stores one shared
      // instance in every slot of dsr_local.
      str_address = strp_address;
      im_port = imp_port;
    }

    /**
     * @return Outer address part
     */
    private String get_address() {
      return str_address;
    }

    /**
     * @return Outer port part
     */
    private int get_port() {
      return im_port;
    }
  }

  /**
   * Task for processing a control received event.
   */
  private final class c_control_received_task implements ci_task {

    /** The message to be processed. */
    private final c_wspctrlmsg_in message;

    /**
     * Constructor for generation.
     * 
     * @param p_message The message to be processed
     */
    private c_control_received_task(final c_wspctrlmsg_in p_message) {
      // The message is parsed before the task exists; control_received runs only when the task
      // registered through register is executed.
      message = p_message;
    }

    @Override
    public void run() {
      // A c_phoneexception from any command is only logged here and not rethrown. It also skips
      // the keepalive reset at the end of control_received.
      try {
        control_received(message);
      } catch (c_phoneexception e) {
        c_debug.err(this, e);
      }
    }

  }

  /** Turns udp gate on off. */
  private boolean bo_enable_udp_gate = true;

  /** Connection to SDH. */
  private final c_wspconnection ds_wsp_con;

  /** Connection for UDP communication with SDH. */
  private c_udpwspconnection ds_udp_connection;

  /** IP address of SDH. */
  private String strc_udpgate_ineta;

  /** Port to be used fro UDP communication with SDH. */
  private int imc_udpgate_port;

  /** Special nonce valid for UDP communication with SDH. */
  private String strc_udpgate_nonce;

  /** Time fro UPD gate connection. */
  private long ilc_udpgate_timeout;

  /** Keepalive of UDP connection. */
  private int imc_udpgate_keepalive;

  /** Counter for transport creation IDs. */
  private int im_id;

  /** Listeners for creating transports. */
  private final Map<Integer, ci_transportcreationlistener> ds_creationlisteners;

  /** Transport creation IDs by call ID. */
  private final Map<String, Integer> ds_creationids;

  /** Callids for transports. */
  private final Map<String, Byte> dsc_callids;

  /** Flag to set always to reload config etc. on every startup. */
  private boolean BOP_ALWAYS_RELOAD = false;

  /** Constant to always save SDH for this phone. */
  private boolean BOP_SAVE_FOR_RELOAD = false;

  /** Flag, if the client or the server sets the keepalive time out. */
  private boolean boc_client_sets_keepalive;

  /** Address information set in REGISTER. */
  private final c_inetaddress[] dsr_local;

  /**
   * Constructor for generation.
   */
  public c_wspphonemanager() {
    // The superclass receives the WSP configuration handler and the value 5, and dsr_local also
    // has 5 slots. request_protocol indexes those slots by line index, so line indices must stay
    // below 5.
    super(new c_wspconfigurationhandler(), 5);
    ds_wsp_con = new c_wspconnection();
    // These maps hold one entry per outstanding request_media call. The channel-creation reply
    // removes the entries.
    ds_creationlisteners = new HashMap<>(3, (float) 0.8);
    ds_creationids = new HashMap<>(3, (float) 0.8);
    // Maps each call ID to its channel ID. The channel-creation reply fills it, remove_media reads
    // it, and the channel-removal reply deletes the entry.
    dsc_callids = new HashMap<>();
    dsr_local = new c_inetaddress[5];
    // Default keepalive interval. It changes only when a keepalive message is taken over with
    // force in m_keepalive_response.
    imc_timeout = 10000;
  }

  /**
   * Processes a control received event.
   * 
   * @param msg The message to be processed
   * @throws c_phoneexception If anything goes wrong
   */
  private void control_received(final c_wspctrlmsg_in msg) throws c_phoneexception {
    // Each case that finishes normally falls through to the keepalive reset after the switch. An
    // unknown command throws, so that reset is skipped.
    switch (msg.get_command()) {
      case 1:
        //Stores the local address for all lines.
        final c_inetaddress ds_address = new c_inetaddress(msg.m_getstring(0), msg.m_getlocalport());
        for (int im_i = 0; im_i < dsr_local.length; im_i++) {
          dsr_local[im_i] = ds_address;
        }

        // Command 8 reads this flag: when the client sets the keepalive, the interval sent by the
        // server is not forced on the client.
        boc_client_sets_keepalive = msg.m_client_sets_keepalive();
        msg.m_allow_localpass();
        final List<c_lineconfiguration> list = msg.get_lineconfigurations();
        // A null or empty list aborts the message before the address book and line configurations
        // are changed.
        if (list == null) {
          throw new c_phoneexception("Configuration-list null");
        }
        if (list.isEmpty()) {
          throw new c_phoneexception("Configuration-list empty");
        }

        final ca_configurationhandler ds_config_handler = ds_configurationhandler;
        final c_addressbookconfiguration ds_addressbook_configuration = ds_config_handler.get_addressbookconfiguration();
        // The address book settings are read from the fixed string slots 6 to 18 of the same
        // message, in steps of two.
        ds_addressbook_configuration.set_type(msg.m_getstring(6));
        ds_addressbook_configuration.set_url(msg.m_getstring(8));
        ds_addressbook_configuration.set_authenticationmode(msg.m_getstring(10));
        ds_addressbook_configuration.set_username(msg.m_getstring(12));
        ds_addressbook_configuration.set_connectionmode(msg.m_getstring(14));
        ds_addressbook_configuration.set_rdvpnurl(msg.m_getstring(16));
        ds_addressbook_configuration.set_gateusername(msg.m_getstring(18));
        // An empty or null SIP ident, gateway, password or channel aborts the whole message with
        // an exception, even if earlier lines were valid. A missing full name only falls back to
        // the SIP ident.
        for (final ci_lineconfiguration config : list) {
          String str_fullName = null;
          String str_SIPIdent = null;
          String str_SIPGW = null;
          String str_SIPshase = null;
          String str_channel = null;

          boolean bo_valid = false;
          boolean bo_valid_fname = false;
          boolean bo_valid_sident = false;
          boolean bo_valid_sgw = false;
          boolean bo_valid_secret = false;
          boolean bo_valid_ina = false;
          boolean bo_valid_channel = false;

          String str_localINETA = null;
          str_SIPIdent = config.get_sipident();
          bo_valid_sident = validValue(str_SIPIdent);
          str_fullName = config.get_fullname();
          bo_valid_fname = validValue(str_fullName);
          if (!bo_valid_sident) {
            throw new c_phoneexception("REGISTER: SIP ident invalid.");
          }
          if (!bo_valid_fname) {
            c_debug.out(c_debug.c_level.WARNING, getClass().toString(), "REGISTER: FULLNAME invalid. Setting SIP ident instead.");
            str_fullName = str_SIPIdent;
            bo_valid_fname = bo_valid_sident;
          }
          str_SIPGW = config.get_sipgatewayaddress();
          bo_valid_sgw = validValue(str_SIPGW);
          if (!bo_valid_sgw) {
            throw new c_phoneexception("REGISTER: SIP gateway invalid.");
          }
          str_SIPshase = config.get_password();
          bo_valid_secret = validValue(str_SIPshase);
          if (!bo_valid_secret) {
            throw new c_phoneexception("REGISTER: SIP shared secret invalid.");
          }
          // The local address string is checked once per line. Only bo_valid depends on the
          // result, and no exception is thrown.
          str_localINETA = msg.m_getstring(0);
          bo_valid_ina = validValue(str_localINETA);
          str_channel = String.valueOf(config.get_channelid());
          bo_valid_channel = validValue(str_channel);
          if (!bo_valid_channel) {
            throw new c_phoneexception("REGISTER: SIP CHANNEL invalid.");
          }
          // Every other flag is already true here, because each of their failures threw and a bad
          // full name took the valid SIP ident's flag. So bo_valid is false only when string 0 is
          // null or empty, and then the line's SIP ident is cleared.
          bo_valid =
              bo_valid_fname && bo_valid_sident && bo_valid_sgw && bo_valid_secret && bo_valid_ina
                  && bo_valid_channel;

          if (!bo_valid) {
            config.set_sipident(null);
          }

        }

        //Configures sip lines.
        ds_config_handler.replace_lineconfigurations(list, im_lines);
        initialize_lines();

        // Every existing protocol transport is bound to the main connection. The cast holds for
        // c_wspudptransport, which request_protocol creates and which is also used as a
        // ci_wsptransport below.
        for (final ci_line<ci_settingsconfig> ds_line : dsr_lines) {
          final ci_transport ds_transport = ds_line.get_protocoltransport();
          if (ds_transport != null) {
            ((ci_wsptransport) ds_transport).set_transporter(ds_wsp_con);
          }
        }
        // Selecting dsr_lines[0] requires at least one initialized line. The non-empty check above
        // is what makes one likely to exist.
        autoregister();
        dsr_lines[0].select();
        // The address book is initialized on its own thread, so this handler returns without
        // waiting for it.
        final Thread ds_thread = new Thread() {
          @Override
          public void run() {
            init_addressbook();
          }
        };
        ds_thread.start();
        break;
      case 2:
        // Channel-creation reply. String 4 carries the call ID that request_media sent in its
        // create-channel request.
        final String str_call_id = msg.m_getstring(4);
        if (str_call_id == null) {
          throw new c_phoneexception("Invalid channel create message received: call id null");
        }
        final byte ch_channel_id = msg.m_getchannelid();
        // Channel IDs below 65 are rejected before any transport is built.
        if (ch_channel_id < 65) {
          throw new c_phoneexception("cannot get pending ds_sipclient for callID= " + str_call_id);
        }
        // The call must already exist. If it does not, a c_runtimeexception is thrown instead of a
        // c_phoneexception.
        final ci_call ds_call = get_call(str_call_id);
        if (ds_call == null) {
          throw new c_runtimeexception("Illegal state: call not found on set channel");
        }
        ci_wsptransport ds_trans = null;
        final byte byl_channel = msg.m_getchanneltype();
        // The transport is constructed before the type check. An unknown type therefore throws
        // after construction but before the transport is registered anywhere.
        ds_trans = new c_wspudptransport(byl_channel, ch_channel_id);

        switch (byl_channel) {
          // Type 50 sends through the main connection and type 51 through the UDP gate connection.
          // request_media asks for type 51 only while that connection exists and is enabled.
          case 50:
            ds_trans.set_transporter(ds_wsp_con);
            break;
          case 51:
            ds_trans.set_transporter(ds_udp_connection);
            break;
          default:
            throw new c_phoneexception("Illegal channel type for create channel " + byl_channel);
        }

        // Each change of the transport's target sends a set-channel message that tells the SDH the
        // new primary and secondary parts of the target.
        ds_trans.add("target", new PropertyChangeListener() {
          @Override
          public void propertyChange(final PropertyChangeEvent evt) {
            if ("target".equals(evt.getPropertyName())) {
              c_wspctrlmsg_out ds_m = null;
              // For UDP channels of calls that are not secure, a message is sent only when the
              // target is new or its primary or secondary part changed. In that case a crypto
              // suite is set on the UDP connection for this channel first. Every other channel
              // sends the plain form on every target event.
              if (byl_channel == 51 && !ds_call.is_secure()) {
                final ci_locator ds_old = (ci_locator) evt.getOldValue();
                final ci_locator ds_new = (ci_locator) evt.getNewValue();
                if (ds_old == null || ds_new == null
                    || !ds_old.get_primary().equals(ds_new.get_primary())
                    || !ds_old.get_secondary().equals(ds_new.get_secondary())) {
                  final ci_cryptosuite ds_localcrypto = (ci_cryptosuite) c_cryptomanager.m_get_crypto_set().get(0);
                  final ci_cryptosuite ds_remotecrypto = (ci_cryptosuite) c_cryptomanager.m_get_crypto_set().get(0);
                  // The local suite takes its master values from the remote suite's base64
                  // encoding. Both encodings then go into the set-channel message.
                  ds_localcrypto.m_decodebase64_masters(ds_remotecrypto.m_encodebase64_masters());
                  ds_udp_connection.set_crypto(ch_channel_id, ds_localcrypto);

                  ds_m =
                      c_wspctrlmsg_out.m_set_channel(
                          byl_channel,
                          ch_channel_id,
                          ((ci_locator) evt.getNewValue()).get_primary(),
                          Integer.valueOf(((ci_locator) evt.getNewValue()).get_secondary()).intValue(),
                          ds_localcrypto.m_encodebase64_masters(),
                          ds_remotecrypto.m_encodebase64_masters(),
                          false);
                }
              } else {
                ds_m =
                    c_wspctrlmsg_out.m_set_channel(
                        byl_channel,
                        ch_channel_id,
                        ((ci_locator) evt.getNewValue()).get_primary(),
                        Integer.valueOf(((ci_locator) evt.getNewValue()).get_secondary()).intValue());
              }

              // ds_m stays null when a UDP target did not change, so nothing is sent in that case.
              if (ds_m != null) {
                ds_wsp_con.send((byte) 48, (byte) 48, ds_m.m_getdata());
              }
            }
          }
        });

        // The transport is registered with the main connection under its type and channel ID
        // before its local locator is set and the listener is informed.
        ds_wsp_con.add(ds_trans, byl_channel, ch_channel_id);
        final c_networklocator ds_loc = new c_networklocator();
        try {
          // The local locator is built from string 0 and the local port of this message. An
          // unresolvable host becomes a c_runtimeexception.
          ds_loc.set_address(InetAddress.getByName(msg.m_getstring(0)));
        } catch (UnknownHostException e) {
          throw new c_runtimeexception(e);
        }
        ds_loc.set_port(msg.m_getlocalport());
        final String strl_callid = msg.m_getstring(4);
        // String 4 is read again and is the same call ID as str_call_id. The stored channel ID is
        // what remove_media and the channel-removal reply look up later.
        dsc_callids.put(strl_callid, msg.m_getchannelid());
        ds_trans.set_local(ds_loc);
        // The creation ID and its listener are used only once. If no request was made for this
        // call ID, ds_id is null; HashMap.get(null) then returns null, because null is never
        // stored as a key, and no listener is called.
        final Integer ds_id = ds_creationids.get(str_call_id);
        ds_creationids.remove(str_call_id);
        final ci_transportcreationlistener ds_listener = ds_creationlisteners.get(ds_id);
        ds_creationlisteners.remove(ds_id);
        if (ds_listener != null) {
          ds_listener.transport_created(ds_id, ds_trans);
        }
        break;
      case 3:
        // Command 3 has no action of its own, so only the keepalive reset after the switch runs.
        break;
      case 4:
        // Channel-removal message. The receiver is removed from the connection that matches the
        // channel type, and only if that connection exists.
        final byte ie_channel_type = msg.m_getchanneltype();
        switch (ie_channel_type) {
          case 50:
            if (ds_wsp_con != null) {
              ds_wsp_con.remove_receiver(ie_channel_type, msg.m_getchannelid());
            }
            break;
          case 51:
            if (ds_udp_connection != null) {
              ds_udp_connection.remove(ie_channel_type, msg.m_getchannelid());
            }
            break;
          default:
            throw new c_phoneexception(String.format("Illegal channel type %s for remove channel",
                Character.valueOf((char) ie_channel_type)));
        }

        // Finds the call ID mapped to the removed channel ID. If several calls match, a log entry
        // is written and the last one in iteration order is removed. If none matches, dsl_callid
        // stays null and remove(null) leaves the map unchanged, because keys are never null.
        String dsl_callid = null;
        for (final Map.Entry<String, Byte> dsc_entry : dsc_callids.entrySet()) {
          final byte byl_id = dsc_entry.getValue();
          if (byl_id == msg.m_getchannelid()) {
            if (dsl_callid != null) {
              c_debug.m_writetolog(
                  1000,
                  "Channel id " + byl_id + " found for multiple calls: " + dsl_callid + " and " + dsc_entry.getKey());
            }
            dsl_callid = dsc_entry.getKey();
          }
        }
        dsc_callids.remove(dsl_callid);

        break;
      case 5:
        String str_task = msg.m_getstring(20);
        if (str_task == null) {
          str_task = c_resourcemanager.get("hob.phone.wsp.resource.wsp", "sdh_error") + msg.m_getstring(22);
        }
        // Only error tags below 200 are shown to the user, but every error is logged with string
        // 24. An eight-character "message:" prefix is cut off, so "message:busy" with tag 150 is
        // shown as "150-busy".
        final int iml_tag = msg.m_geterror();
        if (iml_tag < 200) {
          final String strl_errmsg = msg.m_getstring(24);
          int iml_start = 0;
          if (strl_errmsg.startsWith("message:")) {
            iml_start = 8;
          }
          show_exception(
              c_resourcemanager.get("hob.phone.wsp.resource.wsp", "sdh_error"),
              iml_tag + "-" + strl_errmsg.substring(iml_start));
        }
        c_debug.out(c_debug.c_level.EXCEPTION, this, msg.m_getstring(24));
        break;
      case 6:

        // The UDP gate parameters are kept in fields so that enable_udpgate can start the gate
        // again with the same values.
        strc_udpgate_ineta = msg.m_getstring(0);
        imc_udpgate_port = msg.m_getlocalport();

        strc_udpgate_nonce = msg.m_getstring(2);
        ilc_udpgate_timeout = msg.m_getudpgatetimeout();

        imc_udpgate_keepalive = msg.m_getudpgatekeepalive();
        m_start_udpgate_connection(
            strc_udpgate_ineta,
            imc_udpgate_port,
            strc_udpgate_nonce,
            ilc_udpgate_timeout,
            imc_udpgate_keepalive);

        break;
      case 7:
        // Contact search result: string 28 is the name found and string 26 is the number that was
        // searched.
        m_receivedsearchresult(msg.m_getstring(28), msg.m_getstring(26));
        break;
      case 8:
        // Value slot 30 carries the interval. It is forced and sent back only when the server, not
        // the client, sets the keepalive.
        m_keepalive_response(msg.imrc_values[30], !boc_client_sets_keepalive);
        break;
      case 9:
        // The version string is shown first and then parsed into three numbers. Version-specific
        // messages are sent only when the parse succeeds.
        ds_gui.m_setsdhversion(msg.m_getstring(34));
        final long[] ilrl_version = { 0, 0, 0 };
        final boolean bo_valid = msg.m_parse_version(ilrl_version);
        if (bo_valid) {
          m_do_versionspecific(ilrl_version);
        }
        break;
      default:
        throw new c_phoneexception("Undefined command received: \r\n" + msg.get_command());
    }
    // received a message from sdh, and so the connection to the sdh seems alive.
    m_keepalive_response(0, false);
  }

  @Override
  public void enable_udpgate(final boolean bop_enable) {
    // Enabling reuses the parameters from the last UDP gate message; before any such message they
    // are null and zero. Disabling only disables an existing connection and keeps the object.
    if (bop_enable) {
      m_start_udpgate_connection(
          strc_udpgate_ineta,
          imc_udpgate_port,
          strc_udpgate_nonce,
          ilc_udpgate_timeout,
          imc_udpgate_keepalive);
    } else if (ds_udp_connection != null) {
      ds_udp_connection.m_disable();
    }
  }

  /**
   * Starts a UDP connection.
   * 
   * @param strp_ineta IP address of SDH
   * @param imp_port Port to be used
   * @param strp_nonce Special nonce to be used
   * @param ilp_timeout Time for UDP gate
   * @param imp_keeapalive Keep alive interval
   */
  private void m_start_udpgate_connection(
      final String strp_ineta,
      final int imp_port,
      final String strp_nonce,
      final long ilp_timeout,
      final int imp_keeapalive) {

    // The connection is built only once. Later calls only send a keepalive on the existing
    // connection.
    if (ds_udp_connection == null) {

      String ineta = strp_ineta;
      // When CHM.vRD_VPN has entries, its first entry is used as the address instead of the one
      // sent by the SDH.
      if (CHM.vRD_VPN != null && CHM.vRD_VPN.size() > 0) {
        ineta = (String) CHM.vRD_VPN.get(0);
      }

      ds_udp_connection =
          new c_udpwspconnection(this, new ci_statelistener() {
            // Reports go to the SDH on the first state change and on every disable. The condition
            // below skips only an enable that comes after an earlier report.
            boolean bo_signaled_to_wsp = false;

            @Override
            public void enabled(final boolean bop_enable) {
              bo_enable_udp_gate = bop_enable;

              if (!(bo_enable_udp_gate && bo_signaled_to_wsp)) {
                bo_signaled_to_wsp = true;
                // The reported state is enabled OR has_other_calls(null). A disable while that
                // call check is true is therefore reported as enabled, and the connection is kept.
                final boolean bo_has_call = has_other_calls(null);
                get_gui().set_udp_gate_state(bo_enable_udp_gate | bo_has_call);
                final c_wspctrlmsg_out ds_msg = c_wspctrlmsg_out.m_enable_udpwsp(bo_enable_udp_gate | bo_has_call);
                ds_wsp_con.send((byte) 48, (byte) 48, ds_msg.m_getdata());
                // Only when the gate is disabled and no call is found are all calls terminated and
                // the connection closed and cleared. The next start then builds a new connection.
                if (!bo_enable_udp_gate && !bo_has_call && ds_udp_connection != null) {
                  terminate_all_calls();
                  show_info("UDP gate disabled!");
                  ds_udp_connection.close();
                  ds_udp_connection = null;
                }

              }

            }

          }, ineta, imp_port, strp_nonce, ilp_timeout, imp_keeapalive);
      ds_udp_connection.start_receive();

    }
    // A keepalive is sent on every call, both right after the connection is created and when it
    // already exists.
    ds_udp_connection.send_keepalive();
  }

  /**
   * Returns a device ID.
   * 
   * @return Device ID
   */
  private static String m_get_devid() {
    // System.nanoTime has no fixed origin, so the ID differs from call to call but is not tied to
    // the device.
    final String str_devid = String.valueOf(System.nanoTime());
    return str_devid;
  }

  /**
   * Sends version specific messages to the SDH.
   * 
   * @param ilrp_version SDH Version
   * @throws c_phoneexception If anything goes wrong
   */
  private void m_do_versionspecific(final long[] ilrp_version) throws c_phoneexception {
    if (ilrp_version == null) {
      // shouldnt happen.
      return;
    }
    c_wspctrlmsg_out ds_message;
    // The SDH is asked to save only when BOP_SAVE_FOR_RELOAD is set and the version is newer than
    // 2.0.6858. Any positive comparison result counts, so 2.1.0 (result 2) and 2.0.7000 (result 3)
    // both qualify.
    if (BOP_SAVE_FOR_RELOAD && m_compare_version(ilrp_version, new long[] { 2, 0, 6858 }) > 0) {
      ds_message = c_wspctrlmsg_out.m_save_sdh(m_get_devid());
      if (ds_wsp_con == null) {
        throw new c_phoneexception("Cannot save SDH");
      }
      ds_wsp_con.send((byte) 48, (byte) 48, ds_message.m_getdata());
    }
  }

  /**
   * Compares SDH version with reference version.
   * 
   * @param ilrp_version1 SDH Version
   * @param ilrp_version2 Reference version
   * @return Result
   */
  private static int m_compare_version(final long[] ilrp_version1, final long[] ilrp_version2) {
    // Fields are compared in order: major, minor, build. The sign gives the order, and the size 1,
    // 2 or 3 names the first field that differs; for example, {2,0,6859} against {2,0,6858} gives
    // 3. Both arrays need at least three elements.
    if (ilrp_version1[0] > ilrp_version2[0]) {
      return 1;
    } else if (ilrp_version1[0] < ilrp_version2[0]) {
      return -1;
    }
    if (ilrp_version1[1] > ilrp_version2[1]) {
      return 2;
    } else if (ilrp_version1[1] < ilrp_version2[1]) {
      return -2;
    }
    if (ilrp_version1[2] > ilrp_version2[2]) {
      return 3;
    } else if (ilrp_version1[2] < ilrp_version2[2]) {
      return -3;
    }
    return 0;
  }

  @Override
  public void init_configuration() throws c_phoneexception {
    // Only the request is sent here. Any answer arrives later through receive and
    // control_received.
    final c_wspctrlmsg_out ds_message = c_wspctrlmsg_out.m_get_config();
    if (ds_wsp_con != null) {
      ds_wsp_con.send((byte) 48, (byte) 48, ds_message.m_getdata());
    } else {
      throw new c_phoneexception("Cannot getWSPConfig - wsp_con is null.");
    }
  }

  @Override
  public void get_version() throws c_phoneexception {
    // The superclass version handling runs before the client version from the license resources is
    // sent to the SDH.
    super.get_version();
    final String str_cversion = c_resourcemanager.get("hob.phone.core.resource.license", "hobphoneversion");
    final c_wspctrlmsg_out ds_message = c_wspctrlmsg_out.m_get_version(str_cversion);
    if (ds_wsp_con != null) {
      ds_wsp_con.send((byte) 48, (byte) 48, ds_message.m_getdata());
    } else {
      throw new c_phoneexception("Cannot get version");
    }
  }

  @Override
  public void init_phone() throws c_phoneexception {
    if (ds_wsp_con == null) {
      throw new c_phoneexception("WSP connection not set");
    }
    // Opens the SSL connection with the stored user name and password. It passes this object,
    // whose receive method takes the incoming packets, together with the BOP_ALWAYS_RELOAD flag.
    ds_wsp_con.connect_ssl(
        ds_configurationhandler.get_username(),
        ds_configurationhandler.get_password(),
        this,
        BOP_ALWAYS_RELOAD);
  }

  @Override
  public void receive(final ci_packet dsp_packet) {
    // Each packet is parsed right away with the current codecs configuration, and its handling is
    // put off to a registered task.
    register(new c_control_received_task(new c_wspctrlmsg_in(
        dsp_packet,
        ds_configurationhandler.m_get_codecsconfig())));
  }

  public void remove_channel(final byte byp_channel_type, final byte byp_channel_id) {
    final c_wspctrlmsg_out ds_msg = c_wspctrlmsg_out.m_remove_channel(byp_channel_type, byp_channel_id);
    // Crypto suites for the channel are dropped from the UDP connection first, if one exists. The
    // removal request is then sent with the channel ID as its second send argument, instead of the
    // fixed value used by other requests.
    if (ds_udp_connection != null) {
      ds_udp_connection.remove_crypto_suites(byp_channel_id);
    }
    ds_wsp_con.send((byte) 48, byp_channel_id, ds_msg.m_getdata());
  }

  @Override
  public void save(final ci_lineconfiguration ds_line_configuration) {
    // Line configurations cannot be stored through this manager. The task only shows an info
    // message, and the given configuration is not used.
    register(new ci_task() {
      @Override
      public void run() {
        show_info(c_resourcemanager.get("hob.phone.wsp.resource.wsp", "cannot_store_config_in_wsp"));
      }
    });
  }

  @Override
  protected void shutdown_local() {
    // The keepalive task is cancelled first so that no keepalive follows the shutdown message. The
    // shutdown message is sent before the connection is terminated.
    if (dsc_keepalive != null) {
      dsc_keepalive.m_cancel();
    }
    if (ds_wsp_con != null) {
      c_debug.out(c_debug.c_level.INFO, this, "Sending SHUTDOWN");
      final c_wspctrlmsg_out ds_msg = c_wspctrlmsg_out.m_shutdown();
      ds_wsp_con.send((byte) 48, (byte) 48, ds_msg.m_getdata());
      c_debug.out(c_debug.c_level.INFO, this, "Terminating connection");
      ds_wsp_con.terminate();
    } else {
      c_debug.out(c_debug.c_level.EXCEPTION, getClass().toString(), "Cannot terminate WSPConnection - wsp_con is null.");
    }
  }

  @Override
  protected void terminate_all_calls() {
    super.terminate_all_calls();
  }

  /**
   * holds true for valid values, null and length=0 for invalid values
   * 
   * @param str Value to check
   * @return True if the value is neither null nor empty
   */
  private static boolean validValue(final String str) {
    // Only null and the empty string are invalid. A whitespace-only value such as " " has length 1
    // and counts as valid.
    if (str != null && str.length() > 0) {
      return true;
    }
    return false;
  }

  @Override
  public Integer request_media(
      final Class<? extends ci_transport> dsp_type,
      final ci_transportcreationlistener dsp_listener,
      final String strp_callid,
      final ci_lineconfiguration dsp_config)
      throws c_unsupportedtransportexception, IllegalArgumentException {
    // Only ci_udptransport requests are served. The method returns the creation ID at once, and
    // the transport reaches the listener later with the channel-creation reply. A second request
    // for the same call ID replaces that call's creation ID.
    if (ci_udptransport.class == dsp_type) {
      if (strp_callid == null || strp_callid.length() == 0) {
        throw new IllegalArgumentException("Call ID not set: " + strp_callid);
      }
      if (dsp_config == null) {
        throw new IllegalArgumentException("Configuration null");
      }
      final String str_pbxprofile = dsp_config.get_pbxprofile();
      if (str_pbxprofile == null || str_pbxprofile.length() == 0) {
        throw new IllegalArgumentException("PBX profile not set");
      }
      // The counter is pre-incremented, so IDs start at 1 and never clash with the 0 that
      // request_protocol reports.
      final Integer ds_next = ++im_id;
      ds_creationlisteners.put(ds_next, dsp_listener);
      ds_creationids.put(strp_callid, ds_next);
      c_wspctrlmsg_out msg;
      // The channel type follows the UDP connection state at request time: 51 when the connection
      // exists and is enabled, otherwise 50.
      if (ds_udp_connection != null && ds_udp_connection.is_enabled()) {
        msg = c_wspctrlmsg_out.m_create_channel((byte) 51, strp_callid, str_pbxprofile);
      } else {
        msg = c_wspctrlmsg_out.m_create_channel((byte) 50, strp_callid, str_pbxprofile);
      }
      ds_wsp_con.send((byte) 48, (byte) 48, msg.m_getdata());
      return ds_next;
    } else {
      throw new c_unsupportedtransportexception(dsp_type.toString());
    }
  }

  @Override
  public void request_protocol(
      final String strp_protocol,
      final ci_transportcreationlistener dsp_listener,
      final int imp_lineindex,
      final ci_lineconfiguration dsp_config)
      throws c_invalidconfigurationexception {
    // Only "sip/udp" is accepted, in any letter case. The transport is created synchronously, and
    // the listener is called with ID 0 before the method returns.
    if ("sip/udp".equalsIgnoreCase(strp_protocol)) {
      try {
        if (!dsp_config.is_set()) {
          throw new c_invalidconfigurationexception("Not configured");
        }
        final c_networklocator ds_loc = new c_networklocator();
        // Requires a registration message to have filled dsr_local, and an index below 5. Before
        // that message every slot is null.
        ds_loc.set_address(InetAddress.getByName(dsr_local[imp_lineindex].get_address()));
        ds_loc.set_port(dsr_local[imp_lineindex].get_port());

        // Line transports use channel type 49 with the channel ID from the line configuration.
        final ci_udptransport ds_trans =
            new c_wspudptransport((byte) 49, dsp_config.get_channelid());
        ds_trans.set_local(ds_loc);
        dsp_listener.transport_created(0, ds_trans);
      } catch (UnknownHostException e) {
        throw new c_runtimeexception(e);
      }
    } else {
      throw new c_unsupportedtransportexception("Unsupported type: " + strp_protocol);
    }
  }

  @Override
  public void m_prepare_shutdown() {

  }

  @Override
  public void m_restartphone() {
    ds_gui.m_restart();
  }

  @Override
  public void remove_media(final String strp_callid) {
    // The channel type follows the UDP connection state at removal time, the same rule
    // request_media uses at creation. The map entry is not removed here; that happens when the SDH
    // sends the channel-removal message.
    final Byte dsl_channel = dsc_callids.get(strp_callid);
    if (dsl_channel != null) {
      if (ds_udp_connection != null && ds_udp_connection.is_enabled()) {
        remove_channel((byte) 51, dsl_channel.byteValue());
      } else {
        remove_channel((byte) 50, dsl_channel.byteValue());
      }
    } else {
      // An unknown call ID is only logged, and no request is sent.
      c_debug.m_writetolog(900, "Call id not " + strp_callid + " not found");
    }

  }

  /**
   * container to receive contact information on incoming calls from SDH.
   */
  class c_contactinf {

    ci_call dsc_call;

    ci_contact dsc_contact;

    ca_phonegui2 dsc_gui;

    ci_addressbook dsc_addressbook;

    public c_contactinf(
        final ci_contact dsp_contact,
        final ci_call dsp_call,
        final ca_phonegui2 dsp_gui,
        final ci_addressbook dsp_addressbook) {
      // Holds what m_receivedsearchresult needs to update the contact, the call status and the
      // address book once the SDH answers.
      dsc_contact = dsp_contact;
      dsc_call = dsp_call;
      dsc_gui = dsp_gui;
      dsc_addressbook = dsp_addressbook;

    }

  }

  // Pending contact searches by phone number.
  static final Map<String, c_contactinf> dsc_contactsearches = new HashMap<>();

  /**
   * Keepalive interval sent to the SDH and used as the delay of the keepalive task. It starts at
   * 10000 from the constructor.
   */
  private int imc_timeout;

  @Override
  public boolean m_searchcontact(
      final ci_contact dsp_contact,
      final ci_call dsp_call,
      final ca_phonegui2 dsp_gui,
      final ci_addressbook dsp_addressbook,
      final String strp_phone) {
    // The search message is built before the connection check, even when it will not be sent.
    final c_wspctrlmsg_out ds_message = c_wspctrlmsg_out.m_search_number(strp_phone);

    if (ds_wsp_con != null) {
      // only one search per number is pending at a time.
      synchronized (dsc_contactsearches) {
        // A second search for a pending number sends nothing and keeps the first entry, so only
        // the first caller's contact and GUI are updated. True is still returned.
        if (!dsc_contactsearches.containsKey(strp_phone)) {
          ds_wsp_con.send((byte) 48, (byte) 48, ds_message.m_getdata());
          dsc_contactsearches.put(strp_phone, new c_contactinf(dsp_contact, dsp_call, dsp_gui, dsp_addressbook));
        }
      }
      return true;
    } else  // no connection to the SDH.
    {
      c_debug.m_writetolog(900, "connection not established - failed to lookip number: " + strp_phone);
      return false;
    }
  }

  /**
   * Applies a contact search result received from the SDH.
   *
   * @param strp_name Name found, "*" if none
   * @param strp_number Number searched for
   */
  private static void m_receivedsearchresult(final String strp_name, final String strp_number) {
    c_contactinf dsl_contactinf;
    // A null name or number leaves the pending entry in place. A name of "*" means nothing was
    // found, so the entry is removed without touching the contact, the call status or the address
    // book.
    if (strp_name != null && strp_number != null) {
      dsl_contactinf = dsc_contactsearches.get(strp_number);
      if (dsl_contactinf == null) {
        // number was not received, shouldnt happen.
        return;
      }
      if (!strp_name.equalsIgnoreCase("*")) {
        dsl_contactinf.dsc_contact.m_set_display_name(strp_name);
        dsl_contactinf.dsc_gui.show_call_status(dsl_contactinf.dsc_call, strp_name);
        dsl_contactinf.dsc_addressbook.m_addcontact(dsl_contactinf.dsc_contact);
      }

      synchronized (dsc_contactsearches) {
        dsc_contactsearches.remove(strp_number);
      }
    }
  }

  /**
   * Counts keepalive messages sent since the last handled SDH message. m_keepalive_response resets
   * it to zero.
   */
  int imc_count = 0;

  int IM_KA_NOREPLY_LIMIT = 3;

  /**
   * Stays null until m_keepalive_response receives a positive interval, so keepalives start only
   * after the SDH reports an interval.
   */
  c_delayedtask dsc_keepalive;

  /**
   * create keep alive timer for this process.
   *
   * @return The keep alive task
   */
  private c_delayedtask m_setup_keepalive() {
    // The first task counts and sends a keepalive carrying the current imc_timeout; the timeout
    // task does nothing. The delay is imc_timeout read when the task is created.
    final c_delayedtask dsl_keepalive = new c_delayedtask(new ci_task() {
      @Override
      public void run() {
        imc_count++;

        c_wspctrlmsg_out ds_message;
        ds_message = c_wspctrlmsg_out.m_keepalive(imc_timeout);
        if (ds_wsp_con != null) {
          ds_wsp_con.send((byte) 48, (byte) 48, ds_message.m_getdata());
        }
      }
    }, null, new ci_task() {
      @Override
      public void run() {
        // nothing to do on timeout.
      }
    }, imc_timeout, true);
    return dsl_keepalive;
  }

  /**
   * set keep alive timeout interval, 0 if not supported(i.E. by SDH).
   *
   * @param imp_interval the interval received, 0 if none
   * @param bop_forcechange flag whether the received interval is taken over and sent back to the SDH. if this is
   *        false, the current interval is used.
   */
  private void m_keepalive_response(final int imp_interval, final boolean bop_forcechange) {
    // Worked cases: 20000 with force stores 20000, echoes it to the SDH and reschedules with
    // 20000. 20000 without force reschedules with the current imc_timeout, such as 10000. 0, as
    // passed after every handled message, changes no setting and reschedules an existing task with
    // 0.
    imc_count = 0;
    int iml_interval = imp_interval;
    if (imp_interval > 0) {
      if (bop_forcechange) {
        imc_timeout = imp_interval;

        c_wspctrlmsg_out ds_message;
        ds_message = c_wspctrlmsg_out.m_keepalive(imc_timeout);
        if (ds_wsp_con != null) {
          ds_wsp_con.send((byte) 48, (byte) 48, ds_message.m_getdata());
        }
      } else  // use current interval
      {
        iml_interval = imc_timeout;
      }
      // not set up yet?
      if (dsc_keepalive == null) {
        // The task is created only for a positive interval, so the 0 passed after ordinary
        // messages never starts keepalives on its own.
        dsc_keepalive = m_setup_keepalive();
      }
    }
    if (dsc_keepalive != null) {
      dsc_keepalive.m_reschedule(iml_interval);
    }
  }

}
