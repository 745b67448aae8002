/*
 * Stands in for an address book with no behaviour: every ci_addressbook method is a no-op, so the
 * listeners, configuration and contacts passed in are ignored, and nothing is shown. Lookups give
 * nothing back, so callers of get_gui and m_getcontactname must cope with null results.
 */
package hob.phone.core.modules;

import hob.phone.common.protocol.ci_call;
import hob.phone.core.configuration.c_addressbookconfiguration;
import hob.phone.core.phone_book.ci_contact;
import hob.phone.core.phone_book.gui.ci_gui;
import hob.phone.core.phone_book.interfacing.Ci_address_book_listener;

import java.util.List;

public final class c_addressbookdummy implements ci_addressbook {

	/*
	 * add_listener
	 * @see hob.phone.core.modules.ci_addressbook#add_listener(hob.phone.core.phone_book.interfacing.Ci_address_book_listener, java.util.List)
	 */
	@Override
	public void add_listener(Ci_address_book_listener dsp_listener,
			List<String> dsp_arrayList) {
	}

	/*
	 * get_gui
	 * @see hob.phone.core.modules.ci_addressbook#get_gui()
	 */
	@Override
	public ci_gui<?, ?> get_gui() {
		// Null fits the interface rule that an address book without a gui returns null.
		return null;
	}

	/*
	 * m_init
	 * @see hob.phone.core.modules.ci_addressbook#m_init(hob.phone.core.configuration.c_addressbookconfiguration)
	 */
	@Override
	public int m_init(c_addressbookconfiguration dsp_addressbookconfiguration) {
		// Returns 0 without reading the configuration.
		return 0;
	}

	/*
	 * show_contacts
	 * @see hob.phone.core.modules.ci_addressbook#show_contacts()
	 */
	@Override
	public void show_contacts() {
	}

	/*
	 * show_login
	 * @see hob.phone.core.modules.ci_addressbook#show_login()
	 */
	@Override
	public void show_login() {

	}

	@Override
	public String m_getcontactname(String strp_name, ci_call dsp_cicall) {
		// No contact name is resolved; the result is null for every name and call.
		return null;
	}

	@Override
	public void m_addcontact(ci_contact dsp_ldapcontact) {
		
	}
	
	

}
