/*
 * Runs the phone's real main window against sipp processes and checks the history tab's
 * incoming-call handling, its filter and its delete button. One phone, frame and history list are
 * shared by every test in the class, and each test stops all sipp processes afterwards. The
 * history keeps entries from earlier tests, so each test first counts the entries and then waits
 * for a new one past that count. It then waits for the entry's buttons to reach the expected
 * state, clicks them, and finally checks sipp's exit code and the SIP messages it logged.
 */
package hob.phone.core.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.core.c_guiphone;
import hob.phone.core.c_sipp;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The history tab of the main window (under Xvfb) with sipp calling the
 * phone: incoming calls appear there and are answered or declined by their
 * entry's buttons; the all/incoming/outgoing filter and the delete button.
 */
class c_history_sipp_test {

    /**
     * The one timeout passed to every wait and to starting and stopping the phone.
     */
    private static final long ILC_WAIT = 10000;

    /**
     * Set once in start_phone and read by every test, so tests must not stop or replace them.
     */
    private static c_guiphone ds_phone;
    private static JFrame ds_frame;
    private static c_logentrylist ds_history;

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

    @AfterEach
    void stop_sipp() throws Exception {
        // Runs after each test, pass or fail, so a caller left running by a failed test cannot
        // ring into the next test.
        c_sipp.m_stop_all();
    }

    /** sipp (2002) calls the phone's account 1001 with the scenario */
    private static c_sipp call_phone(String strp_scenario) throws Exception {
        // With "-m 1", sipp runs the scenario for a single call, and "-s 1001" puts the account
        // into the request URI. The target is the phone's own SIP port on the loopback address.
        return c_sipp.m_start(strp_scenario, "-m", "1", "-s", "1001", "127.0.0.1:" + ds_phone.get_sipport());
    }

    /** waits for the entry of the incoming call, shown with its accept and decline buttons */
    private static c_logentrylist.c_logentry await_ringing(int imp_before) throws Exception {
        // The entry must be found before its buttons are awaited, since a new entry may appear
        // before the ringing state has set its buttons.
        c_logentrylist.c_logentry dsl_entry = c_guidriver.m_awaitnewentry(ds_history, imp_before, ILC_WAIT);
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "accept", "decline");
        return dsl_entry;
    }

    @Test
    void incoming_call_appears_in_history_and_its_accept_button_answers_it() throws Exception {
        // the keypad tab in front
        JTabbedPane dsl_tabs = c_guidriver.get_tabs(ds_frame);
        // Another tab is put in front first, so that the check after the call arrives can show
        // that the window switched tabs itself.
        c_guidriver.m_onedt(() -> {
            dsl_tabs.setSelectedIndex(0);
            return null;
        });
        // Counted before sipp starts, so the incoming entry is the first one past this count.
        int im_before = c_guidriver.get_entries(ds_history).size();
        c_sipp dsl_sipp = call_phone("/sipp/uac_in.xml");
        c_logentrylist.c_logentry dsl_entry = await_ringing(im_before);
        // the window turns to the history tab by itself
        assertTrue(c_guidriver.m_onedt(() -> SwingUtilities.isDescendingFrom(ds_history, dsl_tabs.getSelectedComponent())));

        c_guidriver.m_clickentry(dsl_entry, "accept");
        // sipp hangs up after half a second
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "redial", "delete");

        // Exit code 0 from sipp means its scenario ran to the end; the report is shown only when
        // the check fails.
        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        String str_messages = dsl_sipp.get_messages();
        // A BYE shows the call was answered and then ended, and the absence of 486 shows the
        // accept button did not decline it.
        assertTrue(str_messages.contains("BYE sip:"), "call not answered\n" + dsl_sipp.m_report());
        assertFalse(str_messages.contains("SIP/2.0 486"), dsl_sipp.m_report());
    }

    @Test
    void decline_button_declines_an_incoming_call() throws Exception {
        int im_before = c_guidriver.get_entries(ds_history).size();
        c_sipp dsl_sipp = call_phone("/sipp/uac_in.xml");
        c_logentrylist.c_logentry dsl_entry = await_ringing(im_before);

        c_guidriver.m_clickentry(dsl_entry, "decline");
        c_guidriver.m_awaitbuttons(dsl_entry, ILC_WAIT, "redial", "delete");

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        String str_messages = dsl_sipp.get_messages();
        // Declining answers the INVITE with 486, and no BYE may follow because no dialog was ever
        // set up.
        assertTrue(str_messages.contains("SIP/2.0 486"), dsl_sipp.m_report());
        assertFalse(str_messages.contains("BYE sip:"), "call answered\n" + dsl_sipp.m_report());
    }

    @Test
    void filter_shows_incoming_or_outgoing_calls_and_delete_removes_entries() throws Exception {
        // an outgoing call, cancelled by its entry's cancel button while it rings
        c_sipp dsl_sipp = c_sipp.m_start("/sipp/uas_cancel.xml", "-m", "1");
        int im_before = c_guidriver.get_entries(ds_history).size();
        JTextField dsl_field = c_guidriver.get_dialfield(ds_frame);
        c_guidriver.m_onedt(() -> {
            // The field is cleared first so text left by an earlier test is not sent along with
            // the number.
            dsl_field.setText("");
            return null;
        });
        c_guidriver.m_type(dsl_field, "2003\n");
        c_logentrylist.c_logentry dsl_outgoing = c_guidriver.m_awaitnewentry(ds_history, im_before, ILC_WAIT);
        // Brings the history tab to the front before the entry's buttons are used.
        c_guidriver.m_showhistory(ds_frame);
        c_guidriver.m_awaitbuttons(dsl_outgoing, ILC_WAIT, "cancel");
        c_guidriver.m_clickentry(dsl_outgoing, "cancel");
        c_guidriver.m_awaitbuttons(dsl_outgoing, ILC_WAIT, "redial", "delete");
        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());

        // an incoming call the caller gives up
        dsl_sipp = call_phone("/sipp/uac_cancel.xml");
        // The outgoing entry already added one, so the incoming one is awaited past im_before + 1.
        c_logentrylist.c_logentry dsl_incoming = c_guidriver.m_awaitnewentry(ds_history, im_before + 1, ILC_WAIT);
        c_guidriver.m_awaitbuttons(dsl_incoming, ILC_WAIT, "redial", "delete");
        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());

        // Each pair is (outgoing, incoming); for example, the incoming filter must give false for
        // the outgoing entry and true for the incoming one.
        m_filter("calls_incoming");
        assertEquals(List.of(false, true), m_shown(dsl_outgoing, dsl_incoming));
        m_filter("calls_outgoing");
        assertEquals(List.of(true, false), m_shown(dsl_outgoing, dsl_incoming));
        m_filter("calls_all_calls");
        assertEquals(List.of(true, true), m_shown(dsl_outgoing, dsl_incoming));

        c_guidriver.m_clickentry(dsl_outgoing, "delete");
        c_guidriver.m_clickentry(dsl_incoming, "delete");
        // Deletion is awaited rather than checked at once, and then the count must be back to
        // where the test began.
        c_guidriver.m_await("both entries deleted from the history", ILC_WAIT,
                () -> dsl_outgoing.getParent() == null && dsl_incoming.getParent() == null);
        assertEquals(im_before, c_guidriver.get_entries(ds_history).size());
    }

    /** clicks the history's filter button with this tooltip */
    private static void m_filter(String strp_tooltip) throws Exception {
        // The toggle button is found by the tooltip given for this key.
        c_guidriver.m_click(c_guidriver.m_find(ds_frame, JToggleButton.class, c_guidriver.m_tooltip(strp_tooltip)));
    }

    /** whether the entries are shown */
    private static List<Boolean> m_shown(c_logentrylist.c_logentry... dsrp_entries) throws Exception {
        // isShowing is read on the event thread; it is false when the entry or any of its
        // ancestors is hidden.
        return c_guidriver.m_onedt(() -> {
            Boolean[] dsrl_shown = new Boolean[dsrp_entries.length];
            for (int im_i = 0; im_i < dsrp_entries.length; im_i++) {
                dsrl_shown[im_i] = dsrp_entries[im_i].isShowing();
            }
            return List.of(dsrl_shown);
        });
    }
}
