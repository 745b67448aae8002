/*
 * Parses one incoming text control message made of CRLF-terminated lines. The Adler checksum of
 * the first line is looked up in dsrr_message_types to pick the command. Each command branch then
 * walks the following lines with m_findcr and records where each value sits in the received
 * buffer. Positions and lengths go into imrc_values, a few numbers are parsed at once, and a
 * config message also builds c_lineconfiguration objects. All parsing happens in the constructor,
 * so the getters only read what it left behind; m_getstring, m_geterror and m_parse_version turn
 * stored spans back into text or numbers when asked.
 */
package hob.phone.wsp;

import hob.phone.common.c_debug;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.utils.pu;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.configuration.c_lineconfiguration;
import hob.phone.core.configuration.c_settingsconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is built per received message and is only read afterwards; boc_error marks a
 * message whose fixed lines were missing or too short.
 */
final class c_wspctrlmsg_in {

    // adler checksum of the header name, header type
    final static int[][] dsrr_config_headers = {
            { 288359224, 2, },
            { 237503212, 3, },
            { 314377121, 4, },
            { 925828736, 5, },
            { 815793681, 6, },
            { -935064464, 7, },
            { 1428555806, 8, },
            { -1749873984, 9, },
            { 1402603487, 10, },
            { -2128213524, 11, },
            { 361366483, 12, },
            { 398787647, 13, },
            { 562890003, 14, },
            { 450692205, 15, },
            { 244122413, 16, },
            { 893519427, 17, },
            { 1021970117, 18, },
            { 928450121, 19, },
            { 837748221, 20, },
            { 440075368, 21, },
            { 222692035, 22, },
            { 612238667, 23, },
            { 734528921, 24, },
            { 653788493, 25, },
            { 888473147, 26, },
            { 286262130, 27, },
            { 901252706, 28, },
    };

    // adler checksum of the first line, message type
    final static int[][] dsrr_message_types = {
            { 100663734, 1, },          // config
            { 533333014, 6, },          // udp gate enabled
            { 544343057, 2, },          // channel created
            { 301794053, 3, },          // channel removed
            { 552797227, 4, },          // channel updated
            { 222757551, 5, },          // exception
            { 432341919, 7, },          // search number
            { 51380532, 8, },           // keepalive
            { 145031718, 9, },          // version
    };

    private byte[] byrc_text;   // received message for getting parameter from response
    /**
     * Set only by the channel created, removed and updated messages.
     */
    private byte ch_channel_type;
    private byte ch_channel_id;
    /**
     * 0 when the first line matches no known message, otherwise the type from dsrr_message_types
     * (1 to 9).
     */
    private int ds_message_command;

    // based on message type
    private int im_port_local;
    /**
     * Set only by the udp gate message; 0 otherwise.
     */
    private long il_udp_gate_timeout;
    private int im_udp_gate_keepalive;
    c_settingsconfig dsc_settingsconfig;

    /**
     * Filled only by a config message, one entry per block of attribute lines separated by empty
     * lines.
     */
    private final List<c_lineconfiguration> ds_line_configurations

            = new ArrayList<c_lineconfiguration>();

    /**
     * Prefix that marks the optional task line of an exception message; its length is skipped to
     * reach the value.
     */
    private final static byte[] byrc_extask =
            { 0x74,
              0x61,
              0x73,
              0x6b,
              0x3a,
            };

    /**
     * Matched case-insensitively for the two yes/no config flags and case-sensitively for the
     * termination line of an exception message.
     */
    private final static byte[] byrc_yes =
            { 0x79,
              0x65,
              0x73,
            };

    /**
     * Prefix expected on the second line of a search number reply; the number follows it.
     */
    private final static byte[] byrc_number =
            { 0x4e,
              0x75,
              0x6d,
              0x62,
              0x65,
              0x72,
              0x3a,
            };

    /**
     * Prefix expected on the third line of a search number reply; the display name follows it.
     */
    private final static byte[] byrc_displayname =
            { 0x44,
              0x69,
              0x73,
              0x70,
              0x6c,
              0x61,
              0x79,
              0x2d,
              0x6e,
              0x61,
              0x6d,
              0x65,
              0x3a,
            };

    // based on config attributes
    private int im_last_line_id;

    // based on error messages
    boolean boc_error;
    /**
     * Start and length of the number and start of the display name, found while parsing a search
     * number reply.
     */
    private int im_numberpos;
    private int im_numberlen;
    private int im_namepos;

    // pairs of position and length of values inside byrc_text
    int[] imrc_values = new int[37];

    c_wspctrlmsg_in(ci_packet dsp_packet, c_settingsconfig dsp_config) {

        // Delegates to the byte array constructor, so the whole packet is parsed during
        // construction.
        this(dsp_packet.get_data(), dsp_packet.get_length(), dsp_config);
    }

    /**
     * Parses byrp_data from 0 to imp_len. An unknown first line leaves ds_message_command at 0 and
     * every slot untouched. Only the exception message can throw, and it does so when its
     * termination line matches.
     */
    c_wspctrlmsg_in(byte[] byrp_data, int imp_len, c_settingsconfig dsp_config) {

        dsc_settingsconfig = dsp_config;

        int iml_packetlen = imp_len;
        int iml_cr;
        int iml_colon;
        int iml_type;
        int iml_next;

        this.ds_message_command = 0;
        // Default channel id, kept when no channel line is parsed.
        this.ch_channel_id = 0x3f;
        this.boc_error = false;

        // The caller's array is kept as is; every span in imrc_values indexes into it.
        byrc_text = byrp_data;
        // iml_cr becomes the start of the second line, just past the first CRLF, or -1 when that
        // terminator is missing. In the failing case the type stays -1 and nothing is parsed.
        iml_cr = m_findcr(byrc_text, 0, iml_packetlen);
        if (iml_cr > 0) {
            // The checksum covers the first line without its CRLF, bytes 0 to iml_cr - 2.
            iml_type = m_findheader(dsrr_message_types, dsrr_message_types.length, byrc_text, 0, iml_cr - 2);
        } else  iml_type = -1;

        switch (iml_type) {
        case 1:
            this.ds_message_command = 1;
            // Reset per config message, so line ids start again at 1.
            this.ds_line_configurations.clear();
            c_lineconfiguration ds_config = null;
            this.im_last_line_id = 0;

            // parse config message and create c_lineconfiguration elements
            iml_next = 0;
            // iml_cr is the start of the current line. An unterminated last line gets iml_next =
            // iml_packetlen + 2, so its value still ends at iml_packetlen and the loop stops after
            // it.
            while (iml_cr < iml_packetlen  &&  iml_next >= 0) {
                iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
                if (iml_next < 0)  iml_next = iml_packetlen + 2;
                iml_colon = pu.m_findnext(byrc_text, iml_cr, iml_next, ':');

                // A line without a colon is skipped unless it is empty, which means its CRLF
                // directly follows the line start.
                if (iml_colon < 0) {
                    if (iml_next != iml_cr + 2) {
                        iml_cr = iml_next;
                        continue;
                    } else  if (ds_config != null) {

                        // an empty line closes the current configuration
                        this.ds_line_configurations.add(ds_config);
                        ds_config = null;
                    }
                }

                // evaluate the parameter name
                iml_type = m_findheader(dsrr_config_headers, dsrr_config_headers.length, byrc_text, iml_cr, iml_colon);
                // Moves past the colon, so every value runs from iml_colon to iml_next - 2, the
                // CR. Example: a line starting at 100 with its colon at 103 and its LF at 110
                // gives iml_next 111, value start 104 and length 111 - 104 - 2 = 5.
                iml_colon++;

                switch (iml_type) {
                case 2:
                    // Header type 2 fills slots 0 and 1, the pair that m_getstring(0) reads.
                    imrc_values[0] = iml_colon;
                    imrc_values[1] = iml_next - iml_colon - 2;
                    break;
                case 3:  // local port
                    long[] ilrl_val = { 0 };
                    // The local port is parsed as a number bounded by 0 and 0xffff.
                    pu.m_checkint(byrc_text, iml_colon, iml_next - 2 - iml_colon, 0, 0xffff, ilrl_val);
                    im_port_local = (int) ilrl_val[0];
                    break;
                case 4:
                    imrc_values[0x20] = iml_colon;
                    imrc_values[0x21] = iml_next - iml_colon - 2;
                    break;
                case 5:
                    imrc_values[6] = iml_colon;
                    imrc_values[7] = iml_next - iml_colon - 2;
                    break;
                case 6:
                    imrc_values[8] = iml_colon;
                    imrc_values[9] = iml_next - iml_colon - 2;
                    break;
                case 7:
                    imrc_values[0xa] = iml_colon;
                    imrc_values[0xb] = iml_next - iml_colon - 2;
                    break;
                case 8:
                    imrc_values[0xc] = iml_colon;
                    imrc_values[0xd] = iml_next - iml_colon - 2;
                    break;
                case 9:
                    imrc_values[0xe] = iml_colon;
                    imrc_values[0xf] = iml_next - iml_colon - 2;
                    break;
                case 10:
                    imrc_values[0x10] = iml_colon;
                    imrc_values[0x11] = iml_next - iml_colon - 2;
                    break;
                case 11:
                    imrc_values[0x12] = iml_colon;
                    imrc_values[0x13] = iml_next - iml_colon - 2;
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 27:
                    // These headers belong to the current line configuration, which m_get_config
                    // opens on first use at the start of the message or after an empty line.
                    ds_config = m_get_config(ds_config);
                    ds_config.set_attribute(iml_type, byrc_text, iml_colon, iml_next - 2);
                    break;
                case 18:
                    // value ends at the next colon or at the end of the line
                    int iml_nextcolon = pu.m_findnext(byrc_text, iml_colon, iml_next, ':');
                    if (iml_nextcolon < 0)  iml_nextcolon = iml_next - 2;
                    ds_config = m_get_config(ds_config);
                    ds_config.set_attribute(18, byrc_text, iml_colon, iml_nextcolon);
                    break;
                case 26:  // allow local pass
                    // The flag defaults to 0 and becomes 1 only when the value matches byrc_yes
                    // ignoring case; m_allow_localpass reads it.
                    this.imrc_values[0x1f] = 0;

                    if (pu.m_compare_ignorecase(byrc_text, iml_colon, iml_next - 2, byrc_yes, byrc_yes.length))
                        this.imrc_values[0x1f] = 1;
                    break;
                case 28:  // client sets keepalive
                    // Same yes/no rule as above, read by m_client_sets_keepalive.
                    this.imrc_values[0x24] = 0;

                    if (pu.m_compare_ignorecase(byrc_text, iml_colon, iml_next - 2, byrc_yes, byrc_yes.length))
                        this.imrc_values[0x24] = 1;
                    break;
                default:
                }

                iml_cr = iml_next;
            }

            // A configuration still open at the end of the packet is kept as if an empty line
            // followed it.
            if (ds_config != null)  this.ds_line_configurations.add(ds_config);
            break;

        case 2:
            // channel created
            this.ds_message_command = 2;
            // The channel type is the byte 13 positions into the second line; a packet that is too
            // short sets the error and stops.
            if (iml_cr + 13 >= iml_packetlen) {
                this.boc_error = true;
                break;
            }
            this.ch_channel_type = byrc_text[iml_cr + 13];
            // iml_cr now starts the third line, whose byte at offset 11 is the channel id.
            iml_cr = m_findcr(byrc_text, iml_cr, iml_packetlen);
            if (iml_cr < 0  ||  iml_cr + 11 >= iml_packetlen) {
                this.boc_error = true;
                break;
            }
            this.ch_channel_id = byrc_text[iml_cr + 11];
            // Moves to the fourth line. A missing terminator gives -1, which m_findcr returns
            // again below, so the check after it catches the failure.
            iml_cr = m_findcr(byrc_text, iml_cr, iml_packetlen);

            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            if (iml_next < 0) {
                this.boc_error = true;
                break;
            }
            // Fourth line, value after an 8-byte prefix, into slots 4 and 5. Example: a line at 40
            // with iml_next 60 gives start 48 and length 60 - 48 - 2 = 10.
            this.imrc_values[4] = iml_cr + 8;
            this.imrc_values[5] = iml_next - ( iml_cr + 8 ) - 2;
            iml_cr = iml_next;

            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            if (iml_next < 0) {
                this.boc_error = true;
                break;
            }
            // Fifth line, value after a 12-byte prefix, into slots 0 and 1.
            this.imrc_values[0] = iml_cr + 12;
            this.imrc_values[1] = iml_next - ( iml_cr + 12 ) - 2;
            iml_cr = iml_next;
            
            // Declared here but in scope for the whole switch block, so case 6 reuses the name and
            // must assign it before use.
            long[] ilrl_val = { 0 };

            // local port
            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            // An unterminated last line ends at the packet end, because iml_next - 2 then equals
            // iml_packetlen.
            if (iml_next < 0)  iml_next = iml_packetlen + 2;

            // Sixth line, port after an 11-byte prefix, bounded by 0 and 0xffff.
            pu.m_checkint(byrc_text, iml_cr + 11, iml_next - 2 - (iml_cr + 11), 0, 0xffff, ilrl_val);
            im_port_local = (int) ilrl_val[0];

            break;
        case 3:
            // channel removed
            this.ds_message_command = 3;
            if (iml_cr + 13 >= iml_packetlen) {
                this.boc_error = true;
                break;
            }
            this.ch_channel_type = byrc_text[iml_cr + 13];
            iml_cr = m_findcr(byrc_text, iml_cr, iml_packetlen);
            if (iml_cr < 0  ||  iml_cr + 11 >= iml_packetlen) {
                this.boc_error = true;
                break;
            }
            this.ch_channel_id = byrc_text[iml_cr + 11];
            iml_cr = m_findcr(byrc_text, iml_cr, iml_packetlen);
            // Skips the third and fourth lines. The fifth line, from offset 12 to the end of the
            // packet, must pass pu.m_isnum, otherwise boc_error is set.
            iml_cr = m_findcr(byrc_text, iml_cr, iml_packetlen);

            // check if it's a number
            if (iml_cr < 0  ||  iml_cr + 12 > iml_packetlen  ||
                    !pu.m_isnum(byrc_text, iml_cr + 12, iml_packetlen - (iml_cr + 12)))  this.boc_error = true;
            break;
        case 4:
            // channel updated
            this.ds_message_command = 4;
            if (iml_cr + 13 >= iml_packetlen) {
                this.boc_error = true;
                break;
            }
            // Only the type and id are read; any further lines are ignored.
            this.ch_channel_type = byrc_text[iml_cr + 13];
            iml_cr = m_findcr(byrc_text, iml_cr, iml_packetlen);
            if (iml_cr < 0  ||  iml_cr + 11 >= iml_packetlen) {
                this.boc_error = true;
                break;
            }
            this.ch_channel_id = byrc_text[iml_cr + 11];
            break;
        case 5:
            // exception
            this.ds_message_command = 5;
            // an exception signals some kind of error

            // optional task header entry
            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            // The optional task line is recognised by the byrc_extask prefix. Its remainder goes
            // to slots 0x14 and 0x15, and parsing moves one line on.
            if (iml_next >= 0  &&  pu.m_compare(byrc_text, iml_cr, iml_next, byrc_extask, byrc_extask.length)) {
                this.imrc_values[0x14] = iml_cr + byrc_extask.length;
                this.imrc_values[0x15] = iml_next - ( iml_cr + byrc_extask.length ) - 2;
                iml_cr = iml_next;
                iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            }

            // exception
            this.imrc_values[0x16] = iml_cr;
            this.imrc_values[0x17] = iml_next - iml_cr - 2;
            iml_cr = iml_next;

            // reason
            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            // The line after that is the reason text, stored in slots 0x18 and 0x19.
            this.imrc_values[0x18] = iml_cr;
            this.imrc_values[0x19] = iml_next - iml_cr - 2;
            iml_cr = iml_next;

            // message terminated?
            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            // A following line matching byrc_yes marks the message as terminating. The thrown
            // c_runtimeexception carries the exception and reason text and aborts the constructor,
            // so the caller never receives this object.
            if (iml_next >= 0  &&  iml_next < iml_packetlen)  {
                if (pu.m_compare(byrc_text, iml_cr, iml_next, byrc_yes, byrc_yes.length)) {
                    this.boc_error = true;
                    throw new c_runtimeexception(String.format("Exception: %s\r\n" +
                            "%s\r\n\r\n" +
                            "HOBPhone is terminating!",
                            new String(byrc_text, this.imrc_values[0x16], this.imrc_values[0x17]),
                            new String(byrc_text, this.imrc_values[0x18], this.imrc_values[0x19])));
                }
            }
            break;
        case 6:
            // udpgate enabled
            this.ds_message_command = 6;
            // Second line, value after a 10-byte prefix, into slots 0 and 1.
            this.imrc_values[0] = iml_cr + 10;
            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            this.imrc_values[1] = iml_next - ( iml_cr + 10 ) - 2;
            iml_cr = iml_next;

            // Assigned anew because the array declared in case 2 is not assigned on this path.
            ilrl_val = new long[] { 0 };
            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            if (iml_next < 0)  iml_next = iml_packetlen + 2;
            // Third line, port after a 9-byte prefix.
            pu.m_checkint(byrc_text, iml_cr + 9, iml_next - 2 - (iml_cr + 9), 0, 0xffff, ilrl_val);
            im_port_local = (int) ilrl_val[0];
            iml_cr = iml_next;

            // Fourth line, value after a 6-byte prefix, into slots 2 and 3.
            this.imrc_values[2] = iml_cr + 6;
            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            this.imrc_values[3] = iml_next - ( iml_cr + 6 ) - 2;
            iml_cr = iml_next;

            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            if (iml_next < 0)  iml_next = iml_packetlen + 2;
            // Fifth line from offset 8: the timeout, bounded by 0 and 0xffff.
            pu.m_checkint(byrc_text, iml_cr + 8, iml_next - 2 - (iml_cr + 8), 0, 0xffff, ilrl_val);
            il_udp_gate_timeout = ilrl_val[0];
            iml_cr = iml_next;

            iml_next = m_findcr(byrc_text, iml_cr, iml_packetlen);
            if (iml_next < 0)  iml_next = iml_packetlen + 2;
            // Reset because ilrl_val still holds the timeout parsed just before.
            ilrl_val[0] = -1;
            // Sixth line from offset 10: the keepalive value.
            pu.m_checkint(byrc_text, iml_cr + 10, iml_next - 2 - (iml_cr + 10), 0, 0xffff, ilrl_val);
            im_udp_gate_keepalive = (int) ilrl_val[0];

            iml_cr = iml_next;
            break;
        case 7:
            // search number
            this.ds_message_command = 7;
            // The number is expected on the second line and the display name on the third;
            // im_namepos and iml_cr become the starts of the third and fourth lines.
            im_numberpos = iml_cr;
            im_numberlen = 0;

            if (im_numberpos > 0) {
                this.im_namepos = m_findcr(byrc_text, im_numberpos, iml_packetlen);
                iml_cr = m_findcr(byrc_text, im_namepos, iml_packetlen);

                if (iml_cr == iml_packetlen || iml_cr >= 0) {

                    if (pu.m_compare(byrc_text, im_numberpos, im_namepos, byrc_number, byrc_number.length)) {
                        // extract the number and the displayname
                        im_numberpos += byrc_number.length;
                        // The number runs to the CR of its line. Example: a number line at 20 with
                        // the 7-byte prefix and the name line at 40 gives start 27 and length 40 -
                        // 27 - 2 = 11.
                        im_numberlen = im_namepos - im_numberpos - 2;

                        // Slots 0x1a to 0x1d are filled only when both prefixes match; otherwise
                        // they stay 0 and m_getstring returns null for them.
                        if (pu.m_compare(byrc_text, im_namepos, iml_cr, byrc_displayname, byrc_displayname.length)) {
                            im_namepos += byrc_displayname.length;

                            this.imrc_values[0x1a] = im_numberpos;
                            this.imrc_values[0x1b] = im_numberlen;
                            this.imrc_values[0x1c] = this.im_namepos;
                            this.imrc_values[0x1d] = iml_cr - 2 - this.im_namepos;
                        }
                    }
                } else c_debug.m_writetolog(800, "Received invalid COMMAND NUMBER SEARCH - no ending line terminator");
            }
            break;
        case 8:
            // keepalive
            this.ds_message_command = 8;
            // The interval defaults to 0; a packet that ends after its first line carries none.
            this.imrc_values[0x1e] = 0;

            if (iml_cr == iml_packetlen)  break;
            im_numberpos = iml_cr;
            iml_cr = m_findcr(byrc_text, iml_cr, iml_packetlen);
            if (iml_cr < 0) {
                c_debug.m_writetolog(800, "Received invalid COMMAND KEEPALIVE REPLY - no ending line terminator");
                break;
            }

            final long[] ilrl_value = { 0 };
            // The second line must pass pu.m_checkint; only a positive value is stored in slot
            // 0x1e.
            if (!pu.m_checkint(byrc_text, im_numberpos, iml_cr - im_numberpos - 2, 0, -1, ilrl_value)) {
                c_debug.m_writetolog(900, "Received invalid KEEPALIVE response from server");
                break;
            }

            // Checking for message terminator
            if (iml_cr == iml_packetlen || iml_cr >= 0) {
                if (ilrl_value[0] > 0)
                    this.imrc_values[0x1e] = (int) ilrl_value[0];
            } else c_debug.m_writetolog(800, "Received invalid COMMAND KEEPALIVE REPLY - no ending line terminator");
            break;
        case 9:
            this.ds_message_command = 9;
            // iml_packetlen is reused as the start of the third line. The version text is the
            // second line without its CRLF, stored in slots 0x22 and 0x23.
            iml_packetlen = m_findcr(byrc_text, iml_cr, iml_packetlen);
            if (iml_packetlen < 0) {
                this.boc_error = true;
                break;
            }
            imrc_values[0x22] = iml_cr;
            imrc_values[0x23] = iml_packetlen - iml_cr - 2;

            c_debug.m_writetolog(900, "SDH VERSION: ", byrc_text, iml_cr, iml_packetlen - iml_cr);
            break;
        default:
        }
    }

    /**
     * Returns the open configuration, or creates one with the next line id, so ids run 1, 2, 3
     * within one config message.
     */
    private c_lineconfiguration m_get_config(c_lineconfiguration dsp_config) {

        if (dsp_config == null) {

            // create a new line configuration
            return new c_lineconfiguration(++im_last_line_id, this.dsc_settingsconfig);
        } else return dsp_config;
    }

    /**
     * Returns the index just past the next CRLF, which is the start of the next line, or -1.
     * pu.m_findnext is bounded by imp_end - 1 so the LF still lies before imp_end, and a CR found
     * at index 0 also gives -1. Example: with CR at 3 and LF at 4, m_findcr(text, 0, 10) returns
     * 5.
     */
    private static int m_findcr(byte[] byrp_text, int imp_start, int imp_end) {

        // A negative or exhausted start gives -1, so chained calls after a failure keep returning
        // -1.
        if (imp_start < 0  ||  imp_start >= imp_end)  return -1;
        final int iml_cr = pu.m_findnext(byrp_text, imp_start, imp_end - 1, '\r');
        if (iml_cr > 0  &&  iml_cr + 1 < imp_end  &&  byrp_text[iml_cr + 1] == '\n')  return iml_cr + 2;
        else return -1;
    }

    /**
     * Hashes imp_start to imp_end with pu.m_calc_adler and returns the type of the first row whose
     * checksum matches, or -1. The do-while reads row 0 before testing imp_numitems, so the table
     * must not be empty.
     */
    private static int m_findheader(int[][] imrr_types, int imp_numitems, byte[] byrp_packet, int imp_start, int imp_end) {

        int iml_hash;
        int iml_pos = 0;

        iml_hash = pu.m_calc_adler(byrp_packet, imp_start, imp_end);
        int iml1 = 0;

        do {
            if (imrr_types[iml1][0] == iml_hash)  return imrr_types[iml1][1];
        } while (++iml1 < imp_numitems);

        return -1;
    }

    /**
     * Set by a config, channel created or udp gate message; 0 when none of them did.
     */
    public int m_getlocalport() {
        return im_port_local;
    }

    public long m_getudpgatetimeout() {
        return il_udp_gate_timeout;
    }

    public int m_getudpgatekeepalive() {
        return im_udp_gate_keepalive;
    }

    /**
     * Returns the live list rather than a copy; it stays empty for every message but config.
     */
    List<c_lineconfiguration> get_lineconfigurations() {
        return ds_line_configurations;
    }

    public byte m_getchanneltype() {
        return ch_channel_type;
    }

    /**
     * 0x3f unless a channel message set it.
     */
    public byte m_getchannelid() {
        return ch_channel_id;
    }

    /**
     * imp_type is the even index of a position/length pair in imrc_values, for example 0 for the
     * pair filled by config header 2 or the channel and udp gate lines, and 0x16 for the exception
     * text. Slots 0x1e, 0x1f and 0x24 hold single numbers rather than pairs. Odd, negative or
     * out-of-range indices and empty spans give null.
     */
    public String m_getstring(int imp_type) {

        if (imp_type < 0  ||  imp_type >= 0x25) {
            return null;
        }

        // even indices hold the position, the following odd index the length
        if ( (imp_type & 1) != 0  ||
                this.imrc_values[imp_type] < 0  ||
                this.imrc_values[imp_type+1] <= 0 ) {
                    return null;
        }

        int iml_len = this.imrc_values[imp_type+1];
        final int iml_start = this.imrc_values[imp_type];
        // cleanup trailing nulls
        while (iml_len > 0  &&  this.byrc_text[iml_start + iml_len - 1] == 0)  iml_len--;
        // Decodes with the platform default charset.
        return new String(this.byrc_text, iml_start, iml_len);
    }

    /**
     * Splits the stored version text at its first two dots and passes each part to pu.m_checkint.
     * For 10.2.17 the parts are 10, 2 and 17, written to ilrp_version[0], [1] and [2] as each
     * check succeeds. It returns false on a missing dot or a failed check, and may by then have
     * written the earlier entries.
     */
    public boolean m_parse_version(final long[] ilrp_version) {
        final long[] ilrl_temp = { 0 };
        boolean bo_ret;

        // find end packet
        int iml_start = this.imrc_values[0x22];
        final int iml_end = iml_start + this.imrc_values[0x23];

        int iml_pos = pu.m_findnext(this.byrc_text, iml_start, iml_end, '.');
        // A dot position before iml_start, such as a not-found result, means the text has too few
        // parts.
        if (iml_pos < iml_start)  return false;
        bo_ret = pu.m_checkint(this.byrc_text, iml_start, iml_pos - iml_start, 2, -1, ilrl_temp);
        if (!bo_ret)  return false;

        ilrp_version[0] = ilrl_temp[0];
        iml_start = iml_pos + 1;
        iml_pos = pu.m_findnext(this.byrc_text, iml_start, iml_end, '.');
        if (iml_pos < iml_start)  return false;
        bo_ret = pu.m_checkint(this.byrc_text, iml_start, iml_pos - iml_start, 0, -1, ilrl_temp);
        if (!bo_ret)  return false;

        ilrp_version[1] = ilrl_temp[0];
        iml_start = iml_pos + 1;
        bo_ret = pu.m_checkint(this.byrc_text, iml_start, iml_end - iml_start, 0, -1, ilrl_temp);
        if (!bo_ret)  return false;

        ilrp_version[2] = ilrl_temp[0];
        return true;
    }

    int get_command() {
        return ds_message_command;
    }

    public boolean m_allow_localpass() {
        return this.imrc_values[0x1f] == 1;
    }

    public boolean m_client_sets_keepalive() {
        return this.imrc_values[0x24] == 1;
    }

    /**
     * Parses the exception line after its first 4 bytes as an integer; a 7-byte line, for example,
     * yields the number in its last 3 bytes. Returns -1 when the line is 4 bytes or shorter or is
     * not numeric.
     */
    public int m_geterror() {

        int iml_pos = this.imrc_values[0x16];
        int iml_len = this.imrc_values[0x17];

        // skip the first 4 characters of the exception line
        if (iml_len > 4) {
            iml_pos += 4;
            iml_len -= 4;

            final long[] ilrl_out = { 0 };
            if (pu.m_checkint(this.byrc_text, iml_pos, iml_len, 0, -1, ilrl_out))
                return (int) ilrl_out[0];
        }

        return -1;
    }
};
