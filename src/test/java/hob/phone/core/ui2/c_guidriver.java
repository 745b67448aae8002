package hob.phone.core.ui2;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.c_guiphone;
import hob.phone.core.c_sipp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the main window of a running phone the way a user does, from the
 * test thread: finds components by class, text, icon or tooltip, types into
 * text fields by key events and clicks buttons, all on the event dispatch
 * thread.
 */
final class c_guidriver {

    static final String STRC_BASE = "hob.phone.core.resource.base";

    private c_guidriver() {
    }

    /** runs on the event dispatch thread and returns the result */
    static <T> T m_onedt(Callable<T> dsp_task) throws Exception {
        // The task runs on the event dispatch thread, so its result and any exception it throws
        // are handed back to the calling thread through these holders. invokeAndWait throws an
        // Error when called on that thread, so a task must never call m_onedt itself.
        AtomicReference<T> dsl_result = new AtomicReference<>();
        AtomicReference<Exception> dsl_error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                dsl_result.set(dsp_task.call());
            } catch (Exception e) {
                dsl_error.set(e);
            }
        });
        if (dsl_error.get() != null) {
            // A checked exception from the task is rethrown here on the caller's thread as it is.
            throw dsl_error.get();
        }
        return dsl_result.get();
    }

    /** the components of the class below the root (depth first, in component order) that match */
    static <T extends Component> List<T> m_findall(Container dsp_root, Class<T> dsp_class, Predicate<? super T> dsp_test)
            throws Exception {
        return m_onedt(() -> {
            List<T> dsl_found = new ArrayList<>();
            m_collect(dsp_root, dsp_class, dsp_test, dsl_found);
            return dsl_found;
        });
    }

    private static <T extends Component> void m_collect(Container dsp_container, Class<T> dsp_class,
            Predicate<? super T> dsp_test, List<T> dsp_found) {
        // The test comes before the descent, so a matching container is listed before the matches
        // inside it, and matched containers are searched too.
        for (Component dsl_comp : dsp_container.getComponents()) {
            if (dsp_class.isInstance(dsl_comp) && dsp_test.test(dsp_class.cast(dsl_comp))) {
                dsp_found.add(dsp_class.cast(dsl_comp));
            }
            if (dsl_comp instanceof Container) {
                m_collect((Container) dsl_comp, dsp_class, dsp_test, dsp_found);
            }
        }
    }

    /** whether a component of the class is below the root; on the event dispatch thread */
    static <T extends Component> boolean m_has(Container dsp_root, Class<T> dsp_class) {
        // This does not switch threads, unlike m_findall, so the caller must already be on the
        // event dispatch thread.
        List<T> dsl_found = new ArrayList<>();
        m_collect(dsp_root, dsp_class, dsp_comp -> true, dsl_found);
        return !dsl_found.isEmpty();
    }

    /** the only component of the class below the root that matches */
    static <T extends Component> T m_find(Container dsp_root, Class<T> dsp_class, Predicate<? super T> dsp_test)
            throws Exception {
        List<T> dsl_found = m_findall(dsp_root, dsp_class, dsp_test);
        // Both none and several fail, and the message gives the count.
        if (dsl_found.size() != 1) {
            throw new AssertionError(dsl_found.size() + " components " + dsp_class.getSimpleName() + " found");
        }
        return dsl_found.get(0);
    }

    /** a button showing the icon of the icon bundle */
    static Predicate<AbstractButton> m_icon(String strp_tag) {
        Icon dsl_icon = c_resourcemanager.get_icon(strp_tag);
        // Icons are compared by identity, so a button matches only if it holds the very instance
        // get_icon returns.
        return dsp_button -> dsp_button.getIcon() == dsl_icon;
    }

    /** a button labelled with the text of the base bundle */
    static Predicate<AbstractButton> m_text(String strp_key) {
        // The text is looked up once, when the predicate is made. A button without text never
        // matches.
        String str_text = c_resourcemanager.get(STRC_BASE, strp_key);
        return dsp_button -> str_text.equals(dsp_button.getText());
    }

    /** a button with the tooltip of the help bundle */
    static Predicate<AbstractButton> m_tooltip(String strp_key) {
        String str_text = c_resourcemanager.get_tooltip(strp_key);
        return dsp_button -> str_text.equals(dsp_button.getToolTipText());
    }

    /** the text field into which numbers are dialled, beside the dial and End buttons */
    static JTextField get_dialfield(Window dsp_frame) throws Exception {
        JButton dsl_end = get_endbutton(dsp_frame);
        // The dial field is the only text field in the End button's parent, so a second text field
        // in that container makes m_find fail.
        return m_find(m_onedt(dsl_end::getParent), JTextField.class, dsp_field -> true);
    }

    /** the dial button beside the dial field (the keypad tab has a second one) */
    static JButton get_dialbutton(Window dsp_frame) throws Exception {
        // The first match in depth-first order is taken. The dial button beside the field must
        // come before the keypad's in component order, or the keypad's is clicked.
        return m_findall(dsp_frame, JButton.class, m_icon("dial_large")).get(0);
    }

    /** the End button beside the dial field */
    static JButton get_endbutton(Window dsp_frame) throws Exception {
        return m_find(dsp_frame, JButton.class, m_icon("end_large"));
    }

    /** the label of the line (account) of this index in the account selector */
    static JLabel get_linelabel(Window dsp_frame, int imp_index) throws Exception {
        c_scaling_selector dsl_selector = m_find(dsp_frame, c_scaling_selector.class, dsp_sel -> true);
        // The index counts the selector's direct children. A child that is not a JLabel ends in a
        // ClassCastException rethrown by m_onedt.
        return m_onedt(() -> (JLabel) dsl_selector.getComponent(imp_index));
    }

    /** the centre tabs (keypad, history, missed calls, conference, address book) */
    static JTabbedPane get_tabs(Window dsp_frame) throws Exception {
        return m_find(dsp_frame, JTabbedPane.class, dsp_tabs -> true);
    }

    /** the call list of the history tab */
    static c_logentrylist get_history(Window dsp_frame) throws Exception {
        JTabbedPane dsl_tabs = get_tabs(dsp_frame);
        // The history tab is found by its icon. indexOfTab gives -1 when no tab has it, and
        // getComponentAt(-1) then throws.
        Container dsl_tab = m_onedt(() -> (Container) dsl_tabs.getComponentAt(
                dsl_tabs.indexOfTab(c_resourcemanager.get_icon("history"))));
        return m_find(dsl_tab, c_logentrylist.class, dsp_list -> true);
    }

    /** the entries of a call list, newest first, with whether each is shown */
    static List<c_logentrylist.c_logentry> get_entries(c_logentrylist dsp_list) throws Exception {
        return m_onedt(() -> {
            List<c_logentrylist.c_logentry> dsl_entries = new ArrayList<>();
            for (Component dsl_comp : dsp_list.getComponents()) {
                // Every child is taken as an entry, hidden ones included, because the filter only
                // hides them.
                dsl_entries.add((c_logentrylist.c_logentry) dsl_comp);
            }
            return dsl_entries;
        });
    }

    /** the texts of an entry's buttons, in order */
    static List<String> get_buttons(c_logentrylist.c_logentry dsp_entry) throws Exception {
        List<String> dsl_texts = new ArrayList<>();
        for (JButton dsl_button : m_findall(dsp_entry, JButton.class, dsp_button -> true)) {
            dsl_texts.add(dsl_button.getText());
        }
        return dsl_texts;
    }

    /** the base bundle's texts of these keys, for comparing with get_buttons */
    static List<String> m_texts(String... strrp_keys) {
        List<String> dsl_texts = new ArrayList<>();
        for (String str_key : strrp_keys) {
            dsl_texts.add(c_resourcemanager.get(STRC_BASE, str_key));
        }
        return dsl_texts;
    }

    /** clicks the entry's button labelled with the text of the base bundle key */
    static void m_clickentry(c_logentrylist.c_logentry dsp_entry, String strp_key) throws Exception {
        m_click(m_find(dsp_entry, JButton.class, m_text(strp_key)));
    }

    /** clicks the button as the mouse does (pressed, released, action) */
    static void m_click(AbstractButton dsp_button) throws Exception {
        m_onedt(() -> {
            // Fails instead of clicking, because doClick would fire even on a button a user cannot
            // see or use.
            if (!dsp_button.isShowing() || !dsp_button.isEnabled()) {
                throw new AssertionError("button " + dsp_button.getText() + " not showing or disabled");
            }
            // doClick(0) holds the pressed state for 0 ms, so the event dispatch thread is not put
            // to sleep.
            dsp_button.doClick(0);
            return null;
        });
    }

    /** types the text into the field key by key ('\n' is the Enter key) */
    static void m_type(JTextField dsp_field, String strp_text) throws Exception {
        m_onedt(() -> {
            for (char ch_key : strp_text.toCharArray()) {
                // '\n' becomes the Enter key so that the field's Enter action runs.
                int im_code = ch_key == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch_key);
                long il_when = System.currentTimeMillis();
                dsp_field.dispatchEvent(new KeyEvent(dsp_field, KeyEvent.KEY_PRESSED, il_when, 0, im_code, ch_key));
                // KeyEvent rejects a KEY_TYPED event whose key code is not VK_UNDEFINED. The typed
                // event is the one that inserts the character.
                dsp_field.dispatchEvent(new KeyEvent(dsp_field, KeyEvent.KEY_TYPED, il_when, 0, KeyEvent.VK_UNDEFINED, ch_key));
                dsp_field.dispatchEvent(new KeyEvent(dsp_field, KeyEvent.KEY_RELEASED, il_when, 0, im_code, ch_key));
            }
            return null;
        });
    }

    /** waits until the check, run on the event dispatch thread, holds */
    static void m_await(String strp_what, long ilp_timeout, Callable<Boolean> dsp_check) throws Exception {
        long il_end = System.currentTimeMillis() + ilp_timeout;
        // A null result counts as false. The check runs once before any timeout test, so even a
        // timeout of 0 checks once. Polling every 50 ms can overrun the timeout by one sleep plus
        // one check.
        while (!Boolean.TRUE.equals(m_onedt(dsp_check))) {
            if (System.currentTimeMillis() > il_end) {
                throw new AssertionError("not within " + ilp_timeout + " ms: " + strp_what);
            }
            Thread.sleep(50);
        }
    }

    /** waits for a shown dialog (modal ones included) whose content matches */
    static Window m_awaitwindow(String strp_what, long ilp_timeout, Predicate<Window> dsp_test) throws Exception {
        AtomicReference<Window> dsl_found = new AtomicReference<>();
        m_await(strp_what, ilp_timeout, () -> {
            // getWindows includes the main frame, so the predicate must not match it. The first
            // showing match is taken.
            for (Window dsl_window : Window.getWindows()) {
                if (dsl_window.isShowing() && dsp_test.test(dsl_window)) {
                    dsl_found.set(dsl_window);
                    return true;
                }
            }
            return false;
        });
        return dsl_found.get();
    }

    /** shows the history tab, as a click on its tab does */
    static void m_showhistory(Window dsp_frame) throws Exception {
        JTabbedPane dsl_tabs = get_tabs(dsp_frame);
        m_onedt(() -> {
            dsl_tabs.setSelectedIndex(dsl_tabs.indexOfTab(c_resourcemanager.get_icon("history")));
            return null;
        });
    }

    /**
     * Waits for a new entry at the top of the call list (one more than the
     * list had) and returns it.
     */
    static c_logentrylist.c_logentry m_awaitnewentry(c_logentrylist dsp_list, int imp_before, long ilp_timeout)
            throws Exception {
        // All children are counted, hidden ones included, and index 0 is the newest. If several
        // appear, the newest is returned.
        m_await("a new call list entry", ilp_timeout, () -> dsp_list.getComponentCount() > imp_before);
        return get_entries(dsp_list).get(0);
    }

    /** waits until the entry's buttons are those of the base bundle keys */
    static void m_awaitbuttons(c_logentrylist.c_logentry dsp_entry, long ilp_timeout, String... strrp_keys)
            throws Exception {
        List<String> dsl_expected = m_texts(strrp_keys);
        long il_end = System.currentTimeMillis() + ilp_timeout;
        while (!dsl_expected.equals(get_buttons(dsp_entry))) {
            if (System.currentTimeMillis() > il_end) {
                // The buttons are read again so the message shows the state at the moment of
                // failure.
                throw new AssertionError("entry of " + dsp_entry.get_call().get_number() + " shows buttons "
                        + get_buttons(dsp_entry) + ", not " + dsl_expected + " within " + ilp_timeout + " ms");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Starts the phone with its window on sipp/lines.xml, against sipp as a
     * registrar with digest (granting an hour, so no refresh comes during the
     * tests), and waits until the first account's label shows online.
     */
    static c_guiphone m_startphone(long ilp_timeout) throws Exception {
        // The registrar is started before the phone so that the first REGISTER finds it. With -m
        // 1, sipp ends after one run of the scenario.
        c_sipp dsl_registrar = c_sipp.m_start("/sipp/reg401.xml", "-m", "1", "-key", "expires", "3600");
        c_guiphone dsl_phone = c_guiphone.m_start("/sipp/lines.xml");
        try {
            JLabel dsl_line = get_linelabel(dsl_phone.get_frame(), 0);
            m_await("first account shown online", ilp_timeout,
                    () -> dsl_line.getIcon() == c_resourcemanager.get_icon("account_online"));
            // An exit code of 0 from sipp means the scenario completed.
            if (dsl_registrar.m_await(ilp_timeout) != 0) {
                throw new AssertionError(dsl_registrar.m_report());
            }
            return dsl_phone;
        } catch (Exception | AssertionError e) {
            m_stopphone(dsl_phone, ilp_timeout);
            throw e;
        }
    }

    /**
     * Shuts the phone down (c_guiphone.m_stop), with sipp answering its
     * un-REGISTER, so that no retransmission reaches a later sipp.
     */
    static void m_stopphone(c_guiphone dsp_phone, long ilp_timeout) throws Exception {
        // This is null when starting failed in @BeforeAll, because the phone's field was never
        // assigned.
        if (dsp_phone == null) {
            return;
        }
        // Any sipp left over is stopped first, so the registrar started next is the only one.
        c_sipp.m_stop_all();
        c_sipp dsl_registrar = c_sipp.m_start("/sipp/reg401.xml", "-m", "1", "-key", "expires", "3600");
        dsp_phone.m_stop();
        dsl_registrar.m_await(ilp_timeout);
        c_sipp.m_stop_all();
    }
}
