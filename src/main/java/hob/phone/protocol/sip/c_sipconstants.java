/*
 * Static tables for SIP message handling. They hold the status codes in ascending order, the
 * standard request method names, and three-letter weekday and month names wrapped as lists for
 * index lookups. A single date formatter is fixed to GMT.
 */
package hob.phone.protocol.sip;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

final class c_sipconstants
{
    /** Status codes. */
    private final static int[] dsr_codes =
    {
        100, 180, 181, 182, 183, 200, 202, 300, 301, 302, 305, 380, 400, 401, 402, 403,
        404, 405, 406, 407, 408, 410, 413, 414, 415, 416, 420, 421, 423, 480, 481, 482,
        483, 484, 485, 486, 487, 488, 491, 493, 500, 501, 502, 503, 504, 505, 513, 600,
        603, 604, 606
    };
    private static boolean boc_codes_sorted = false;

    /** Standard request methods */
    private final static String[] strr_requestmethod =
    {
        "ACK",       "BYE",        "CANCEL",     "INFO",    "INVITE",
        "MESSAGE",   "NOTIFY",     "OPTIONS",    "PRACK",   "PUBLISH",
        "REFER",     "REGISTER",   "SUBSCRIBE",  "UPDATE",
    };
    /**
     * Arrays.asList returns a fixed-size list backed by the array, so indexOf gives a method's
     * position in strr_requestmethod; for example, "ACK" maps to 0.
     */
    private final static List<String> ds_requestmethods = Arrays.asList(strr_requestmethod);
    /** Three character weekday names */
    private final static String[] strr_wkday =
    {
        "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun",
    };
    /** Three character month names */
    private final static String[] strr_month =
    {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
        "Dec",
    };
    /**
     * The week starts on Monday here, so indexOf("Mon") is 0 and indexOf("Sun") is 6.
     */
    private final static List<String> ds_wkdays = Arrays.asList(strr_wkday);
    private final static List<String> ds_months = Arrays.asList(strr_month);
    /**
     * The pattern gives the weekday abbreviation, a two-digit day, the month abbreviation, a
     * four-digit year and a 24-hour time.
     */
    private static SimpleDateFormat dsc_format =
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");
    
    /**
     * The static initializer runs once when the class loads, before any use of dsc_format. Without
     * it, dates would be formatted in the JVM's default time zone.
     */
    static
    {
        // set time zone - all SIP times are GMT.
        dsc_format.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    enum c_digestkey
    {
        URI, REALM, NONCE, NC, CNONCE, OPAQUE, QOP, ALGORITHM, METHODNAME, QOPTYPE
    }
}
