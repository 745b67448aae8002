/*
 * Drives the phone's account dialog through c_guidriver on one phone started for the whole class,
 * with sipp scenarios as the registrar. One test edits the full name, confirms storage and checks
 * through XPath that lines.xml under the phone's home holds the edited value and the untouched
 * ones, after the saved account has un-registered and registered again. Another types an
 * out-of-range port and checks that OK leaves the dialog open behind an error message. A third
 * saves and reloads an audio configuration whose device name holds XML markup characters. Swing
 * access goes through the event dispatch thread, and every sipp process is stopped after each
 * test.
 */
package hob.phone.core.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.c_guiphone;
import hob.phone.core.c_sipp;
import hob.phone.core.configuration.c_audio;
import hob.phone.direct.configuration.c_localconfigurationhandler;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The account dialog of the main window (menu Account, Accounts...), under
 * Xvfb with sipp as the registrar.
 */
class c_accountdialog_sipp_test {

    /**
     * One timeout, in milliseconds, for every wait on windows and on sipp.
     */
    private static final long ILC_WAIT = 10000;

    /**
     * Shared by all tests: started once in start_phone and stopped once in stop_phone, so a test
     * must leave no dialog of its own open.
     */
    private static c_guiphone ds_phone;
    private static JFrame ds_frame;

    @BeforeAll
    static void start_phone() throws Exception {
        // m_startphone waits until the first account shows online against its own sipp, and stops
        // the phone again if that fails.
        ds_phone = c_guidriver.m_startphone(ILC_WAIT);
        ds_frame = ds_phone.get_frame();
    }

    @AfterAll
    static void stop_phone() throws Exception {
        // m_stopphone returns at once on null, so a start that failed and left ds_phone unset is
        // handled here as well.
        c_guidriver.m_stopphone(ds_phone, ILC_WAIT);
    }

    @AfterEach
    void stop_sipp() throws Exception {
        // Stops every sipp process after each test, so that no scenario left waiting answers the
        // next test's requests.
        c_sipp.m_stop_all();
    }

    @Test
    void saving_the_account_dialog_writes_lines_xml() throws Exception {
        // The file that the dialog's save writes, under the phone's home directory.
        Path dsl_saved = ds_phone.get_home().resolve("hobphone").resolve("lines.xml");
        // the saved account is registered anew: un-REGISTER, REGISTER
        c_sipp dsl_registrar = c_sipp.m_start("/sipp/reg401.xml", "-m", "2", "-key", "expires", "3600");

        JDialog dsl_dialog = m_opendialog();
        // The field is found by its current text, so the loaded account must show the full name
        // Test User; typed keys replace it because m_retype selects all first.
        m_retype(dsl_dialog, "Test User", "Dialog User");
        // OK is found by the base bundle's text for key ok; m_click fails if the button is hidden
        // or disabled.
        c_guidriver.m_click(c_guidriver.m_find(dsl_dialog, JButton.class, c_guidriver.m_text("ok")));

        // asked whether the account (with its password) may be stored on this computer: yes
        JDialog dsl_question = (JDialog) c_guidriver.m_awaitwindow("storage question shown", ILC_WAIT,
                dsp_window -> dsp_window instanceof JDialog && c_guidriver.m_has(dsp_window, JOptionPane.class));
        // Yes is matched by the look and feel's yes text in the button's own locale, so the lookup
        // works in any language.
        c_guidriver.m_click(c_guidriver.m_find(dsl_question, JButton.class,
                dsp_button -> UIManager.getString("OptionPane.yesButtonText", dsp_button.getLocale()).equals(dsp_button.getText())));

        // the phone writes lines.xml before it registers the saved account anew
        assertEquals(0, dsl_registrar.m_await(ILC_WAIT), dsl_registrar.m_report());
        // The path is the failure message; m_account gives null for a missing or unreadable file,
        // so that case fails here as a mismatch.
        assertEquals("Dialog User", m_account(dsl_saved, "SIP-fullname"), dsl_saved.toString());
        // Fields that were not edited must come through the save unchanged.
        assertEquals("1001", m_account(dsl_saved, "SIP-ident"));
        assertEquals("secret", m_account(dsl_saved, "SIP-shared-secret"));
        assertEquals("127.0.0.1", m_account(dsl_saved, "ineta-SIP-gateway"));
        assertEquals("5060", m_account(dsl_saved, "port-SIP-gateway"));
    }

    @Test
    void ok_with_an_invalid_port_keeps_the_account_dialog_open() throws Exception {
        JDialog dsl_dialog = m_opendialog();
        // 99999 lies above the highest port, 65535; the port field is the one showing 5060.
        m_retype(dsl_dialog, "5060", "99999");
        JButton dsl_ok = c_guidriver.m_find(dsl_dialog, JButton.class, c_guidriver.m_text("ok"));
        // the error message is modal inside the click: clicked later on the event thread, so that this thread can dismiss it
        SwingUtilities.invokeLater(() -> dsl_ok.doClick(0));
        // The error is recognised as a shown JDialog holding a JOptionPane, awaited from this
        // thread while the click is still running on the event thread.
        JDialog dsl_error = (JDialog) c_guidriver.m_awaitwindow("error message shown", ILC_WAIT,
                dsp_window -> dsp_window instanceof JDialog && c_guidriver.m_has(dsp_window, JOptionPane.class));
        c_guidriver.m_click(c_guidriver.m_find(dsl_error, JButton.class,
                dsp_button -> UIManager.getString("OptionPane.okButtonText", dsp_button.getLocale()).equals(dsp_button.getText())));
        // Read before disposing, and disposed before asserting, so that a failure does not leave
        // the dialog open for later tests.
        boolean bol_open = c_guidriver.m_onedt(dsl_dialog::isDisplayable);
        c_guidriver.m_onedt(() -> {
            dsl_dialog.dispose();
            return null;
        });
        assertTrue(bol_open, "account dialog closed on OK with an invalid port: the edits are lost");
    }

    @Test
    void audio_device_name_with_markup_is_loaded_back() throws Exception {
        // The ampersand and angle brackets are characters that XML must escape, so the save and
        // the load have to carry them through.
        String str_name = "Mic & Line <USB>";
        c_audio dsl_audio = new c_audio();
        dsl_audio.update_recorder(str_name, true);
        c_localconfigurationhandler dsl_handler = new c_localconfigurationhandler(); // DIRECT mode's, on the phone's home
        dsl_handler.save(dsl_audio);
        c_audio dsl_loaded = dsl_handler.load_audioconfiguration();
        // On failure the message is the saved audio_config.xml, showing how the name was written.
        assertTrue(dsl_loaded != null && dsl_loaded.is_recorder(str_name),
                Files.readString(ds_phone.get_home().resolve("hobphone").resolve("audio_config.xml")));
    }

    /** replaces the text of the shown account editor's field that holds strp_old, as a user types it */
    private static void m_retype(JDialog dsp_dialog, String strp_old, String strp_new) throws Exception {
        // Only the showing editor is taken; m_find fails unless exactly one matches.
        c_line_editor dsl_editor = c_guidriver.m_find(dsp_dialog, c_line_editor.class, dsp_editor -> dsp_editor.isShowing());
        // The field is identified by its current text, which must be unique within the editor.
        JTextField dsl_field = c_guidriver.m_find(dsl_editor, JTextField.class, dsp_field -> strp_old.equals(dsp_field.getText()));
        c_guidriver.m_onedt(() -> {
            // Selecting all on the event thread first makes the typed text replace the old value
            // instead of adding to it.
            dsl_field.selectAll();
            return null;
        });
        c_guidriver.m_type(dsl_field, strp_new);
    }

    /** opens the account dialog as a user does: menu Account, Accounts... */
    private static JDialog m_opendialog() throws Exception {
        JMenu dsl_menu = c_guidriver.m_onedt(() -> {
            JMenuBar dsl_bar = ds_frame.getJMenuBar();
            for (int im_m = 0; im_m < dsl_bar.getMenuCount(); im_m++) {
                // Menus are matched by the base bundle's text for key account, so the lookup
                // follows the phone's language.
                if (c_resourcemanager.get(c_guidriver.STRC_BASE, "account").equals(dsl_bar.getMenu(im_m).getText())) {
                    return dsl_bar.getMenu(im_m);
                }
            }
            throw new AssertionError("no menu Account");
        });
        // The menu is clicked first, as a user opens it, before its item is looked up and clicked.
        c_guidriver.m_click(dsl_menu);
        c_guidriver.m_click(c_guidriver.m_onedt(() -> {
            for (int im_i = 0; im_i < dsl_menu.getItemCount(); im_i++) {
                JMenuItem dsl_item = dsl_menu.getItem(im_i);
                // getItem gives null for entries that are not menu items, such as separators; the
                // item wanted carries the text of key configuration.
                if (dsl_item != null && c_resourcemanager.get(c_guidriver.STRC_BASE, "configuration").equals(dsl_item.getText())) {
                    return dsl_item;
                }
            }
            throw new AssertionError("no menu item Accounts...");
        }));
        // The account dialog is the shown JDialog that contains a c_line_editor.
        return (JDialog) c_guidriver.m_awaitwindow("account dialog shown", ILC_WAIT,
                dsp_window -> dsp_window instanceof JDialog && c_guidriver.m_has(dsp_window, c_line_editor.class));
    }

    /** a value of account 1 in the lines.xml file; null if the file is missing or no XML */
    private static String m_account(Path dsp_file, String strp_element) {
        try {
            // Any failure to read or parse the file ends in the catch and gives null.
            Document dsl_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dsp_file.toFile());
            // Selects the element under profile id 1 of SIP-profile; a missing element gives an
            // empty string, and the text is trimmed of the whitespace around it.
            return XPathFactory.newInstance().newXPath().evaluate(
                    "/SIP-profile/profile[@id='1']/" + strp_element, dsl_doc).trim();
        } catch (Exception e) {
            return null;
        }
    }
}
