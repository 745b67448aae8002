/*
 * Runs outgoing calls from the real main window to sipp acting as the called party, and checks the
 * dial field, the dial and End buttons, and the history entry's hang-up, hold, resume and transfer
 * buttons. As in the history test, one phone and window are shared by all tests. Each test
 * additionally gets its own loopback UDP socket, whose port is handed to the uas scenario so that
 * the called party's media goes to a port that exists. A test dials, waits for the entry's
 * connected-state buttons, acts, waits for redial and delete, and then checks sipp's exit code and
 * its logged SIP messages.
 */
package hob.phone.core.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.core.c_guiphone;
import hob.phone.core.c_sipp;

import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Outgoing calls from the main window (under Xvfb) to sipp as the called
 * party: the number typed into the dial field, sent with Enter or the dial
 * button; the call ended with the End button or the buttons of its history
 * entry (hang up, hold/resume, transfer).
 */
class c_outgoingcall_sipp_test {

    /**
     * The single timeout used for every wait.
     */
    private static final long ILC_WAIT = 10000;

    private static c_guiphone ds_phone;
    private static JFrame ds_frame;
    private static c_logentrylist ds_history;

    /** where uas.xml points the called party's media */
    private DatagramSocket ds_rtpsink;

    @BeforeAll
    static void start_phone() throws Exception {
        ds_phone = c_guidriver.m_startphone(ILC_WAIT);
        ds_frame = ds_phone.get_frame();
        ds_history = c_guidriver.get_history(ds_frame);
    }

    @AfterAll
    static void stop_phone() throws Exception {
        c_guidriver.m_stopphone(ds_phone, ILC_WAIT);
    }

    @BeforeEach
    void open_rtpsink() throws Exception {
        // Port 0 lets the system pick a free port, so parallel or repeated runs cannot collide on
        // a fixed one.
        ds_rtpsink = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    @AfterEach
    void stop_sipp() throws Exception {
        // Closed before sipp is stopped; a new socket is opened for every test.
        ds_rtpsink.close();
        c_sipp.m_stop_all();
    }

    private c_sipp start_uas() throws Exception {
        // Passes the sink's port to the scenario as the "rtpport" keyword.
        return c_sipp.m_start("/sipp/uas.xml", "-m", "1", "-key", "rtpport", String.valueOf(ds_rtpsink.getLocalPort()));
    }

    /** types the number into the emptied dial field; with "\n" at its end it is sent with Enter */
    private static void type_number(String strp_number) throws Exception {
        JTextField dsl_field = c_guidriver.get_dialfield(ds_frame);
        c_guidriver.m_onedt(() -> {
            // The field is emptied on the event thread before typing, so an earlier number cannot
            // be prefixed to this one.
            dsl_field.setText("");
            return null;
        });
        c_guidriver.m_type(dsl_field, strp_number);
    }

    @Test
    void typed_number_is_called_with_enter_and_ended_with_end_button() throws Exception {
        c_sipp dsl_sipp = start_uas();
        int im_before = c_guidriver.get_entries(ds_history).size();
        type_number("2000\n");
        c_logentrylist.c_logentry dsl_entry = c_guidriver.m_awaitnewentry(ds_history, im_before, ILC_WAIT);
        // These four buttons show that the call is connected; ending it before that point would
        // test cancelling instead.
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "hangup", "hold_call", "transfer", "add_to_conference");
        // Ends the call with the window's End button rather than with the entry's hang-up button.
        c_guidriver.m_click(c_guidriver.get_endbutton(ds_frame));
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "redial", "delete");

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        String str_messages = dsl_sipp.get_messages();
        // Checks the request line, so the typed digits must reach sipp as the user part.
        assertTrue(str_messages.contains("INVITE sip:2000@127.0.0.1 SIP/2.0"), dsl_sipp.m_report());
        assertTrue(str_messages.contains("BYE sip:"), dsl_sipp.m_report());
    }

    @Test
    void entry_buttons_hold_resume_and_hang_up_a_call_from_the_dial_button() throws Exception {
        c_sipp dsl_sipp = start_uas();
        int im_before = c_guidriver.get_entries(ds_history).size();
        // Without a trailing "\n" nothing is sent until the dial button is clicked.
        type_number("2001");
        c_guidriver.m_click(c_guidriver.get_dialbutton(ds_frame));
        c_logentrylist.c_logentry dsl_entry = c_guidriver.m_awaitnewentry(ds_history, im_before, ILC_WAIT);
        c_guidriver.m_showhistory(ds_frame);
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "hangup", "hold_call", "transfer", "add_to_conference");

        c_guidriver.m_clickentry(dsl_entry, "hold_call");
        // A held call shows unhold_call in place of hold_call; the test waits for this before
        // resuming.
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "hangup", "unhold_call", "transfer", "add_to_conference");
        c_guidriver.m_clickentry(dsl_entry, "unhold_call");
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "hangup", "hold_call", "transfer", "add_to_conference");
        c_guidriver.m_clickentry(dsl_entry, "hangup");
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "redial", "delete");

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        String str_messages = dsl_sipp.get_messages();
        assertTrue(str_messages.contains("INVITE sip:2001@127.0.0.1 SIP/2.0"), dsl_sipp.m_report());
        // the re-INVITEs: on hold (sendonly), then resumed (sendrecv)
        int im_hold = str_messages.indexOf("a=sendonly");
        // The search for sendrecv starts after the sendonly hold offer, so only a later resume
        // offer can satisfy it. Both indexes must be above 0.
        assertTrue(im_hold > 0 && str_messages.indexOf("a=sendrecv", im_hold) > 0, dsl_sipp.m_report());
    }

    @Test
    void entry_transfer_button_and_dial_button_transfer_the_call() throws Exception {
        // This scenario answers the call and then handles the transfer; no rtpport key is passed
        // to it.
        c_sipp dsl_sipp = c_sipp.m_start("/sipp/uas_refer.xml", "-m", "1");
        int im_before = c_guidriver.get_entries(ds_history).size();
        type_number("2002\n");
        c_logentrylist.c_logentry dsl_entry = c_guidriver.m_awaitnewentry(ds_history, im_before, ILC_WAIT);
        c_guidriver.m_showhistory(ds_frame);
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "hangup", "hold_call", "transfer", "add_to_conference");

        // the transfer button holds the call; the number typed then and the dial button send the REFER
        c_guidriver.m_clickentry(dsl_entry, "transfer");
        // After transfer the entry shows unhold_call, so the call is on hold while the target
        // number is typed.
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "hangup", "unhold_call", "transfer", "add_to_conference");
        type_number("3000");
        c_guidriver.m_click(c_guidriver.get_dialbutton(ds_frame));
        // The entry reaching redial and delete shows the call ended after the transfer.
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "redial", "delete");

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        String str_messages = dsl_sipp.get_messages();
        assertTrue(str_messages.contains("Refer-To: <sip:3000@127.0.0.1"), dsl_sipp.m_report());
        // The dial button must send a REFER to the target instead of starting a new call to it.
        assertFalse(str_messages.contains("INVITE sip:3000@"), "the transfer target was dialled\n" + dsl_sipp.m_report());
    }
}
