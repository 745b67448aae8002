/*
 * Checks the static validators of c_processhelper on sample input: how dialled text is classed and
 * cut down to the user part, and which port and gateway strings are accepted.
 */
package hob.phone.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.core.util.c_processhelper.c_number_type;
import hob.phone.core.util.c_processhelper.c_number_type_result;

import org.junit.jupiter.api.Test;

class c_processhelper_test {

    /**
     * The result is folded into one string ("INVALID" alone, otherwise type, space, value), so
     * each case fits one assertEquals.
     */
    private static String type_and_value(String strp_number) {
        c_number_type_result dsl_result = c_processhelper.get_number_type(strp_number);
        return dsl_result.get_type() == c_number_type.INVALID ? "INVALID" : dsl_result.get_type() + " " + dsl_result.get_value();
    }

    @Test
    void dialled_text_gives_the_user_part_to_call() {
        assertEquals("NUMBER +4962279000", type_and_value("+4962279000"));
        assertEquals("NUMBER *31#", type_and_value("*31#"));
        // A SIP URI with a numeric user part counts as a NUMBER, and the host is dropped.
        assertEquals("NUMBER 2000", type_and_value("sip:2000@pbx.example.com"));
        // The scheme is matched in any case, the port is dropped, and a non-numeric user part
        // makes a URI.
        assertEquals("URI alice.smith", type_and_value("SIP:alice.smith@example.com:5060"));
        assertEquals("INVALID", type_and_value(""));
        assertEquals("INVALID", type_and_value("sip:@example.com"));
        // Angle brackets around the URI are not accepted.
        assertEquals("INVALID", type_and_value("<sip:2000@example.com>"));
    }

    @Test
    void account_port_and_gateway_are_checked() {
        assertTrue(c_processhelper.is_valid_port("5060"));
        // Both ends of the port range are probed: 0 and 65536 fail, and a value with a letter
        // fails as well.
        assertFalse(c_processhelper.is_valid_port("0"));
        assertFalse(c_processhelper.is_valid_port("65536"));
        assertFalse(c_processhelper.is_valid_port("50a"));
        assertTrue(c_processhelper.is_valid_gateway("sip.example.com"));
        // Host names, IPv4 and bracketed IPv6 pass; an empty string or a space inside the name
        // fails.
        assertTrue(c_processhelper.is_valid_gateway("192.0.2.10"));
        assertTrue(c_processhelper.is_valid_gateway("[2001:db8::1]"));
        assertFalse(c_processhelper.is_valid_gateway(""));
        assertFalse(c_processhelper.is_valid_gateway("sip example.com"));
    }
}
