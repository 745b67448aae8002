package hob.phone.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is an utility class checking user input: the number or address to dial
 * and the port and gateway of an account.
 */
public final class c_processhelper
{
    /**
     * Kind of a dialled number.
     */
    public enum c_number_type
    {
        /** empty, or not usable as the user part of a SIP URI */
        INVALID,
        /** a phone number: digits, '*' and '#', optionally led by '+' */
        NUMBER,
        /** any other user name */
        URI
    }

    /**
     * Result of {@link c_processhelper#get_number_type(String)}.
     */
    public static final class c_number_type_result
    {
        private final c_number_type ds_type;
        private final String str_value;

        private c_number_type_result(c_number_type dsp_type, String strp_value)
        {
            ds_type = dsp_type;
            str_value = strp_value;
        }

        public c_number_type get_type()
        {
            return ds_type;
        }

        /**
         * @return The user part to dial, the part put before "@gateway"
         */
        public String get_value()
        {
            return str_value;
        }
    }

    /** optional "sip:"/"sips:" scheme, user part, optional "@host" */
    private static final Pattern dsc_address =
            Pattern.compile("(?i:sips?:)?([^@]*)(@.*)?");
    /** characters allowed in a user part (RFC 3261 user, plus '#') */
    private static final Pattern dsc_user =
            Pattern.compile("[\\w\\-.!~*'()&=+$,;?/%#]+");
    private static final Pattern dsc_number = Pattern.compile("\\+?[0-9*#]+");
    private static final Pattern dsc_hostname = Pattern.compile(
            "[A-Za-z0-9]([A-Za-z0-9\\-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9\\-]*[A-Za-z0-9])?)*\\.?");
    private static final Pattern dsc_ipv6 = Pattern.compile("\\[?[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*\\]?");

    private c_processhelper()
    {
    }

    /**
     * Finds the kind of a number to dial and the user part to call. A leading
     * "sip:" and a trailing "@host" are removed.
     *
     * @param strp_number The number or address entered
     * @return Kind and user part; INVALID when nothing can be dialled
     */
    public static c_number_type_result get_number_type(String strp_number)
    {
        if (strp_number != null)
        {
            Matcher dsl_matcher = dsc_address.matcher(strp_number.trim());
            if (dsl_matcher.matches())
            {
                String strl_user = dsl_matcher.group(1);
                if (dsc_number.matcher(strl_user).matches())
                {
                    return new c_number_type_result(c_number_type.NUMBER, strl_user);
                }
                if (dsc_user.matcher(strl_user).matches())
                {
                    return new c_number_type_result(c_number_type.URI, strl_user);
                }
            }
        }
        return new c_number_type_result(c_number_type.INVALID, strp_number);
    }

    /**
     * @param strp_port Port as entered
     * @return true, if the text is a port number 1..65535
     */
    public static boolean is_valid_port(String strp_port)
    {
        try
        {
            int iml_port = Integer.parseInt(strp_port);
            return iml_port >= 1 && iml_port <= 65535;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * @param strp_gateway Gateway as entered
     * @return true, if the text is a host name, an IPv4 or an IPv6 address
     */
    public static boolean is_valid_gateway(String strp_gateway)
    {
        return strp_gateway != null
               && (dsc_hostname.matcher(strp_gateway).matches()
                   || dsc_ipv6.matcher(strp_gateway).matches());
    }
}
