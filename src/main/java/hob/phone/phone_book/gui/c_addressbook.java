/*
 * Connects the phone client to an address book backend: m_init stores the configuration, starts
 * the inherited task worker once, builds an Exchange communication manager bound to the GUI and
 * caches its local contacts. Caller-name lookups search that cached list under ds_contactslock,
 * and on a miss can hand the number to listeners registered for "search_number". Listeners are
 * kept as command-keyed entries, and m_fire_update notifies only those matching a command. Most
 * methods use ds_configuration or the manager, so m_init must run first.
 */
package hob.phone.phone_book.gui;

import com.microsoft.schemas.exchange.services._2006.types.BaseFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.FolderIdType;

import hob.phone.common.protocol.ci_call;
import hob.phone.core.configuration.c_addressbookconfiguration;
import hob.phone.core.modules.ci_addressbook;
import hob.phone.core.phone_book.ci_contact;
import hob.phone.core.phone_book.ci_contactlist;
import hob.phone.core.phone_book.gui.ci_gui;
import hob.phone.core.phone_book.interfacing.Ci_address_book_listener;
import hob.phone.phone_book.core_book.C_ab_command_listener_type;
import hob.phone.phone_book.database_manager.C_contact;
import hob.phone.phone_book.database_manager.C_phone_type_and_number;
import hob.phone.phone_book.database_manager.I_database_communication_manager;
import hob.phone.phone_book.database_manager.c_contactlist;
import hob.phone.phone_book.database_manager.exchange.C_exchange_manager;
import hob.tools.logging.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class c_addressbook extends ca_addressbook implements ci_addressbook {

    private c_contactlist dsc_contacts = null;
    private final Object ds_contactslock = new Object();
    /**
     * Created lazily by get_gui_factory with this address book; all GUI access goes through it, so
     * one cached GUI is shared.
     */
    private ci_gui_factory<BaseFolderIdType, FolderIdType> ds_gui_factory;

    public ci_gui_factory<BaseFolderIdType, FolderIdType> get_gui_factory() {
        if (ds_gui_factory == null) {
            ds_gui_factory = new c_default_gui_factory(this);
        }
        return ds_gui_factory;
    }

    /**
     * This private final list contains all listeners.
     */
    private final List<C_ab_command_listener_type> ds_ab_command_listeners
	    = new LinkedList<C_ab_command_listener_type>();
    /**
     * Null until m_init; m_is_init reports initialization by checking it.
     */
    private I_database_communication_manager<BaseFolderIdType, FolderIdType> ds_database_communication_manager = null;
    private c_addressbookconfiguration ds_configuration;

    protected boolean m_is_init() {
        if (this.ds_database_communication_manager == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int m_init(final c_addressbookconfiguration dsp_config) {
        this.ds_configuration = dsp_config;

	// Keeps ds_workerthread from being started twice, since Thread.start throws on a second call;
	// repeated m_init calls reuse the running worker.
	if (!bo_working) {
	    bo_working = true;
	    ds_workerthread.start();
	}
        
        final String str_type = dsp_config.get_type();

        // The type only chooses the log message; both branches go on to use the Exchange manager
        // below.
        if (str_type != null && str_type.matches("msexchange")) {
            Log.ds_log.m_info("Exchange Server Mode Selected");
        } else {
            Log.ds_log.m_info("Unrecognised Database Selected; Will try to use Exchange instead");
        }

        // The manager gets the GUI for the configured operation mode, which the factory creates on
        // first use.
        this.ds_database_communication_manager = new C_exchange_manager(this.get_gui_factory().get_gui(dsp_config.get_operation_mode()));
        final int im_result = this.ds_database_communication_manager.m_init(dsp_config);

        this.get_gui_factory().get_gui(this.ds_configuration.get_operation_mode()).m_action(0);
        // A null local list is reported through m_action(5) and leaves name lookups finding
        // nothing until m_update_contacts reloads it.
        this.dsc_contacts = this.ds_database_communication_manager.m_get_local_contacts();
        if (this.dsc_contacts == null) {
            this.get_gui_factory().get_gui(this.ds_configuration.get_operation_mode()).m_action(5);
        }
        // A non-negative result counts as a successful login; listeners registered for "login ok"
        // or "login error" are told with no contact or property.
        if (im_result >= 0) {
            m_fire_update(null, null, "login ok");
        } else {
            m_fire_update(null, null, "login error");
        }
        return im_result;
    }

    /**
     * Retrieves an updated list of contacts if possible and sets an updated
     * contact (even a new one) if not null.
     *
     * @param ds_updated_contact that has been updated
     */
    public void m_update_contacts(final C_contact ds_updated_contact) {
        // The changed contact is handed to the manager before the list is reloaded.
        if (ds_updated_contact != null) {
            this.ds_database_communication_manager.m_update_contact(ds_updated_contact);
        }
        // Replaced under the lock so m_get_contact_from_number never iterates a list while it is
        // swapped.
        synchronized (ds_contactslock) {
            this.dsc_contacts = this.ds_database_communication_manager.m_get_local_contacts();
        }
    }

    protected void m_request_contacts(final String strSearchString) {
        // Before m_init there is no manager, so the request is logged and dropped instead of
        // failing.
        if (this.ds_database_communication_manager == null) {
            Log.ds_log.m_log(null, 1000, "Comunication manager not found", null, null);
            return;
        }
        this.ds_database_communication_manager.m_request_contacts(this.get_gui_factory().get_gui(this.ds_configuration.get_operation_mode()), strSearchString);
    }

    protected void m_fire_update(final C_contact dsp_contact, final String strp_property, final String strp_command) {
        // Only listeners whose registered commands match strp_command are called.
        final Set<Ci_address_book_listener> ds_ab_listener = C_ab_command_listener_type.m_get_listeners_for_command(ds_ab_command_listeners, strp_command);
        for (final Ci_address_book_listener ds_listener_holder : ds_ab_listener) {
            ds_listener_holder.m_ab_perform(dsp_contact, strp_property, strp_command);
        }
    }

    @Override
    public void add_listener(final Ci_address_book_listener dsp_listener, final List<String> dsp_commands) {
        // m_add expands one listener and its commands into entries that are appended, so
        // registering the same listener again adds further entries.
        this.ds_ab_command_listeners.addAll(C_ab_command_listener_type.m_add(dsp_listener, dsp_commands));
    }

    @Override
    public void show_contacts() {
        this.get_gui_factory().get_gui(this.ds_configuration.get_operation_mode()).show_contacts();
    }

    @Override
    public void show_login() {
        this.get_gui_factory().get_gui(this.ds_configuration.get_operation_mode()).show_login();
    }

    protected c_addressbookconfiguration get_configuration() {
        return this.ds_configuration;
    }

    @Override
    public ci_gui<BaseFolderIdType, FolderIdType> get_gui() {
        // Passes a null operation mode; the factory then stores null and forwards it to an
        // existing GUI through m_set_ops_mode.
        return this.get_gui_factory().get_gui(null);
    }

    @Override
    public String m_getcontactname(final String str_phonenumber, final ci_call dsp_call) {
	// Null or empty numbers yield null without touching the contact list.
	if (null == str_phonenumber || 0 == str_phonenumber.length()) {
	    return null;
	}
	final C_contact dsl_contact = this.m_get_contact_from_number(str_phonenumber);
	if (null != dsl_contact) {
	    // A local match gives first name and surname joined by one space, e.g. "Ann" and "Lee"
	    // give "Ann Lee".
	    return dsl_contact.m_get_first_name()+" "+dsl_contact.m_get_surname();
	} else {
	    // not known locally: ask the directory search listeners
	    if (ds_configuration.get_allow_ad_search()) {
		final Set<Ci_address_book_listener> dsl_listeners = C_ab_command_listener_type.m_get_listeners_for_command(this.ds_ab_command_listeners, "search_number");
		// A placeholder contact carries only the number, under phone type "NUMBER", and goes with
		// the call to each search listener; this method still returns null.
		final C_contact dsl_ldapcontact = new C_contact();
		dsl_ldapcontact.m_set_phone_number("NUMBER", str_phonenumber);
		for (final Ci_address_book_listener dsl_listener : dsl_listeners) {
		    dsl_listener.m_contactupdater(dsl_ldapcontact, dsp_call);
		}
	    }
	}
	return null;
    }

    @Override
    public void m_addcontact(final ci_contact dsp_ldapcontact) {
        // Wraps the single contact as a global contact in a fresh list so the GUI can show it
        // through its list-based display update.
        final ci_contactlist<BaseFolderIdType, FolderIdType> dsl_contactlist = new c_contactlist();
        dsl_contactlist.m_addglobalcontact(dsp_ldapcontact);
        final ci_gui<BaseFolderIdType, FolderIdType> dsl_gui = this.get_gui();
        dsl_gui.m_update_contacts_display(dsl_contactlist, true);
    }

    protected C_contact m_get_contact_from_number(final String strp_number) {
	if (null == strp_number || 0 == strp_number.length()) {
	    return null;
	}
	synchronized (ds_contactslock) {
	    // Matches exactly on each number's toString text and returns the first contact with an
	    // equal number; each element is cast to C_contact.
	    if (null != dsc_contacts && 0 != dsc_contacts.size()) {
		for (final ci_contact dsl_c : dsc_contacts) {
		    final C_contact dsl_contact = (C_contact) dsl_c;
		    final ArrayList<C_phone_type_and_number> dsl_numbers = dsl_contact.m_get_al_phone_type_and_number();
		    for (final C_phone_type_and_number dsl_number : dsl_numbers) {
			if (dsl_number.toString().equals(strp_number)) {
			    return dsl_contact;
			}
		    }
		}
	    }
	}
	return null;
    }

    public void m_logoff() {
	// Requires m_init to have set the manager.
	this.ds_database_communication_manager.m_logoff();
    }
}
