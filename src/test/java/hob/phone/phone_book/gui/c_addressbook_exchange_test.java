/*
 * Drives the address book tab end to end through c_abtesthost: a test builds a host from an
 * address book setting, connects with an Exchange and a gate password, then waits until the
 * contact tree shows given "folder/contact/number" paths. Swing widgets and the tree are read or
 * changed inside m_on_edt, so that work runs on the event thread, while waiting stays on the test
 * thread. Each host goes into ds_host, which the after-each hook stops, so a test that fails
 * midway still shuts its host down.
 */
package hob.phone.phone_book.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.core.ci_phoneengine;
import hob.phone.core.phone_book.gui.ci_gui;
import hob.phone.phone_book.database_manager.C_contact;
import hob.phone.phone_book.res.c_abresources;

import java.awt.Container;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The address book tab against the Exchange stand-in (hob.standin.c_exchangeserver), joined as the phone joins it
 * (c_abtesthost): log-in through the login panel, the contact tree, directory search, saving a contact, the gate.
 */
class c_addressbook_exchange_test {

    private static final String STR_DIRECT = c_abtesthost.m_addressbook("http://127.0.0.1:@PORT@/EWS/Exchange.asmx", "");

    private c_abtesthost ds_host;

    @AfterEach
    void stop() {
        // Null when the test built no host, as the empty-tab test does.
        if (ds_host != null) ds_host.m_stop();
    }

    /**
     * Returns only once Alice's first number is shown, so callers start with the tree filled.
     */
    private c_abtesthost login(String strp_addressbook) throws Exception {
        ds_host = new c_abtesthost(strp_addressbook);
        ds_host.m_connect("secret", "gatepw");
        ds_host.m_await_shown("Contacts/Adams, Alice/+49 30 1001");
        return ds_host;
    }

    @Test
    void login_shows_the_folders_and_their_contacts() throws Exception {
        login(STR_DIRECT).m_await_shown("Contacts/Adams, Alice/+49 30 1001", "Contacts/Adams, Alice/+49 170 1001",
                "Contacts/Dorn, Dan/+49 40 5005", "Team/Brown, Bob/+49 30 1002", "Team/Brown, Bob/+49 30 2002");
        // Exactly the five paths awaited above are shown, so no other folder or contact appears;
        // m_shown is read a second time only for the failure message.
        assertEquals(5, c_abtesthost.m_on_edt(ds_host::m_shown).size(), c_abtesthost.m_on_edt(ds_host::m_shown).toString());
        // the caller-name lookup uses the contacts read at log-in
        assertEquals("Bob Brown", ds_host.ds_book.m_getcontactname("+49 30 2002", null));
    }

    @Test
    void contacts_shown_before_the_first_login_leave_the_tab_empty() throws Exception {
        // A fresh address book that never logged in: its DIRECT-mode GUI must add no components.
        c_addressbook dsl_book = new c_addressbook();
        assertEquals(0, c_abtesthost.m_on_edt(() -> {
            ci_gui<?, ?> dsl_gui = dsl_book.get_gui_factory().get_gui(ci_phoneengine.c_ops_mode.DIRECT);
            dsl_gui.show_contacts();
            return ((Container) dsl_gui.get_component()).getComponentCount();
        }));
    }

    @Test
    void wrong_password_shows_the_message() throws Exception {
        ds_host = new c_abtesthost(STR_DIRECT);
        ds_host.m_forget();
        ds_host.m_connect("wrong", "");
        ds_host.m_await_command("login error");
        String str_comment = ds_host.m_comment();
        // A wrong Basic password makes the server answer 401, which the message must carry after
        // the errbinding text.
        assertTrue(str_comment.startsWith(c_abresources.m_get("errbinding")) && str_comment.contains("401"), str_comment);
        // A failed log-in builds no tree.
        assertTrue(c_abtesthost.m_on_edt(ds_host::m_tree) == null);
    }

    @Test
    void directory_search_adds_the_active_directory_folder() throws Exception {
        login(STR_DIRECT);
        c_abtesthost.m_on_edt(() -> {
            // The search field is the first JTextField that is not the password field; "ca"
            // matches the given names Carol and Carl by prefix.
            c_abtesthost.m_find(ds_host.ds_tab, JTextField.class, dsp_f -> !(dsp_f instanceof JPasswordField)).setText("ca");
            // The search button is found by its icon, compared by identity with the resource icon.
            c_abtesthost.m_find(ds_host.ds_tab, AbstractButton.class, dsp_b -> dsp_b.getIcon() == c_abresources.m_geticon("icon_view")).doClick();
            return null;
        });
        ds_host.m_await_shown("Active Directory/Clark, Carol/+49 30 1003", "Active Directory/Clark, Carol/+49 170 1003",
                "Active Directory/Cooper, Carl/+49 30 1004");
        List<String> dsl_shown = c_abtesthost.m_on_edt(ds_host::m_shown);
        // A directory entry whose names don't start with "ca" must not be listed, nor a mailbox
        // contact under Active Directory.
        assertFalse(dsl_shown.toString().contains("Ernst"), dsl_shown.toString());
        assertFalse(dsl_shown.toString().contains("Active Directory/Adams"), dsl_shown.toString());
    }

    @Test
    void saved_contact_is_read_back_from_the_server() throws Exception {
        login(STR_DIRECT);
        C_contact ds_alice = c_abtesthost.m_on_edt(() -> {
            C_contact dsl_c = (C_contact) c_abtesthost.m_node(ds_host.ds_tab, "Contacts/Adams, Alice").getUserObject();
            // what C_contact_details copies from its fields on Save
            dsl_c.m_set_job_title("Manager");
            // An empty business number removes +49 30 1001, which the next step checks is gone.
            dsl_c.m_set_phone_number("BusinessPhone", "");
            dsl_c.m_set_phone_number("MobilePhone", "+49 170 9999");
            dsl_c.m_set_phone_number("HomePhone", "+49 30 7777");
            ((c_default_gui) ds_host.ds_book.get_gui()).m_save_contact(dsl_c);
            return dsl_c;
        });
        ds_host.m_await_shown("Contacts/Adams, Alice/+49 170 9999", "Contacts/Adams, Alice/+49 30 7777");
        C_contact ds_read = c_abtesthost.m_on_edt(() -> {
            assertFalse(ds_host.m_shown().contains("Contacts/Adams, Alice/+49 30 1001"), ds_host.m_shown().toString());
            return (C_contact) c_abtesthost.m_node(ds_host.ds_tab, "Contacts/Adams, Alice").getUserObject();
        });
        assertEquals("Manager", ds_read.m_get_job_title());
        // The title, left untouched above, must survive the save.
        assertEquals("Dr.", ds_read.m_get_title_name());
        assertEquals(ds_alice.m_get_item_id(), ds_read.m_get_item_id());
        // The item keeps its id but gets a new change key, since each update on the server bumps
        // it.
        assertNotEquals(ds_alice.m_get_change_key(), ds_read.m_get_change_key());
        // The caller-name lookup finds the new home number, so the save also refreshed the
        // contacts used for lookups.
        assertEquals("Alice Adams", ds_host.ds_book.m_getcontactname("+49 30 7777", null));
    }

    @Test
    void gate_login_sends_the_cookie_and_disconnect_logs_off() throws Exception {
        login(c_abtesthost.m_addressbook("EWS/Exchange.asmx", "WSG"));
        ds_host.m_forget();
        ds_host.m_click("disconnect");
        // Disconnect clears the tree before the refresh below.
        c_abtesthost.m_await(() -> ds_host.m_tree() == null, () -> "the contact tree");
        // Refresh after the logoff: the gate no longer knows the session cookie the requests carry and sends
        // them to its login page (which the client follows, getting HTML instead of SOAP)
        ds_host.ds_book.m_request_contacts(null);
        ds_host.m_await_command("login error");
        String str_comment = ds_host.m_comment();
        assertTrue(str_comment.startsWith(c_abresources.m_get("errbinding")), str_comment);
    }
}
