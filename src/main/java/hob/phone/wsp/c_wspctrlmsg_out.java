/*
 * Builds outgoing control messages as byte arrays. Each static factory formats a request name line
 * followed by CRLF-terminated parameter lines, encodes it with the platform default charset
 * through getBytes, and stores it with a numeric type code. The private constructor makes the
 * factories the only way to create instances, and m_getdata hands out the stored array.
 */
package hob.phone.wsp;

public final class c_wspctrlmsg_out {

    byte[] byrc_message;
    /**
     * One code per factory: 0 to 7, 9 and 10.
     */
    int imc_type;

    private c_wspctrlmsg_out(final int imp_type, final byte[] byrp_params) {
        this.imc_type = imp_type;
        this.byrc_message = byrp_params;
    }

    /**
     * %c writes each byte argument as a single character; a null call id or profile is written as
     * the text null.
     */
    static c_wspctrlmsg_out m_create_channel(final byte byp_channel_type, final String str_callid, final String str_pbxprofile) {
        return new c_wspctrlmsg_out(0,
                String.format("CREATE CHANNEL\r\n" +
                        "channel-type:%c\r\n" +
                        "call-id:%s\r\n" +
                        "pbx-profile:%s\r\n", byp_channel_type, str_callid, str_pbxprofile).getBytes());
    }

    static c_wspctrlmsg_out m_enable_udpwsp(final boolean bop_enable) {
        return new c_wspctrlmsg_out(1,
                String.format("ENABLE UDP GATE\r\n" +
                        "enable:%s\r\n", bop_enable ? "YES": "NO" ).getBytes());
    }

    static c_wspctrlmsg_out m_get_config() {
        return new c_wspctrlmsg_out(2,
                String.format("GET CONFIG\r\n").getBytes());
    }

    /**
     * Both type and id are written as single characters by %c.
     */
    static c_wspctrlmsg_out m_remove_channel(final byte byp_channeltype, final byte byp_channelid) {
        return new c_wspctrlmsg_out(3,
                String.format("REMOVE CHANNEL\r\n" +
                        "channel-type:%c\r\n" +
                        "channel-id:%c\r\n", byp_channeltype, byp_channelid).getBytes());
    }

    /**
     * Passes no master keys and bop_srtp true, so the short form is always produced.
     */
    static c_wspctrlmsg_out m_set_channel(final byte byp_channel_type, final byte byp_channel_id, final String strp_ineta_target, final int imp_port_target) {
        return m_set_channel(byp_channel_type, byp_channel_id, strp_ineta_target, imp_port_target, null, null, true);
    }

    static c_wspctrlmsg_out m_set_channel(final byte byp_channel_type, final byte byp_channel_id, final String strp_ineta_target, final int imp_port_target, String strp_master_local, String strp_master_remote, boolean bop_srtp) {
        String strl_message;
        // The long form with srtp:NO and a master line is used only for channel type 51 with
        // bop_srtp false. Its master value is the local and remote strings joined with no
        // separator.
        if (bop_srtp || byp_channel_type != 51)
            strl_message = String.format("SET CHANNEL\r\n" +
                    "channel-type:%c\r\n" +
                    "channel-id:%c\r\n" +
                    "ineta-target:%s\r\n" +
                    "port-target:%d\r\n", byp_channel_type, byp_channel_id, strp_ineta_target, imp_port_target);
        else
            strl_message = String.format("SET CHANNEL\r\n" +
                    "channel-type:%c\r\n" +
                    "channel-id:%c\r\n" +
                    "ineta-target:%s\r\n" +
                    "port-target:%d\r\n" +
                    "srtp:NO\r\n" +
                    "master:%s%s\r\n", byp_channel_type, byp_channel_id, strp_ineta_target, imp_port_target, strp_master_local, strp_master_remote);
        return new c_wspctrlmsg_out(4, strl_message.getBytes());
    }

    static c_wspctrlmsg_out m_shutdown() {
        return new c_wspctrlmsg_out(5,
                String.format("SHUTDOWN\r\n").getBytes());
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] m_getdata() {
        return byrc_message;
    }
    
    public static c_wspctrlmsg_out m_search_number(final String strp_number) {
        return new c_wspctrlmsg_out(6,
                String.format("SEARCH NUMBER\r\n" +
                        "number:%s\r\n", strp_number).getBytes());
    }

    /**
     * The interval is written as a decimal on its own line, so 30 gives the request line and then
     * 30, each ended by CRLF.
     */
    public static c_wspctrlmsg_out m_keepalive(final int iml_interval) {
        return new c_wspctrlmsg_out(7,
                String.format("PING\r\n" +
                        "%d\r\n", iml_interval).getBytes());
    }

    static c_wspctrlmsg_out m_get_version(final String str_client_version) {
        return new c_wspctrlmsg_out(9,
                String.format("VERSION\r\n" +
                        "%s\r\n", str_client_version).getBytes());
    }

    static c_wspctrlmsg_out m_save_sdh(final String str_devid) {
        return new c_wspctrlmsg_out(10,
                String.format("SAVE SDH\r\n" +
                        "%s\r\n", str_devid).getBytes());
    }
};
