package hob.phone.core.modules;

import hob.phone.common.protocol.ci_call;
import hob.phone.core.configuration.c_addressbookconfiguration;
import hob.phone.core.phone_book.ci_contact;
import hob.phone.core.phone_book.gui.ci_gui;
import hob.phone.core.phone_book.interfacing.Ci_address_book_listener;

import java.util.List;

/**
 * Contract for an address book module. c_addressbookdummy implements every method as a no-op or a
 * null result.
 */
public interface ci_addressbook {

	/**
	 * Add a listener to this address book
	 * @param dsp_listener A Listener
	 * @param dsp_types a list of the types of listener
	 */
	public void add_listener(Ci_address_book_listener dsp_listener,
			List<String> dsp_types);

	/**
	 * @return Returns the gui of this addressbook or null if this address book does not provide one
	 */
	public ci_gui<?, ?> get_gui();

	/**
	 * Initializes the address book
	 */
	public int m_init(c_addressbookconfiguration dsp_addressbookconfiguration);

	/**
	 * Shows the contacts of this address book to the user
	 */
	public void show_contacts();

	/**
	 * Shows the login prozesdure to the user or does nothing, if login is not needed
	 */
	public void show_login();

	/**
	 * Resolves a contact name from the given name and call. c_addressbookdummy returns null, so
	 * callers must handle null.
	 */
	public String m_getcontactname(String strp_name, ci_call dsp_cicall);

	/**
	 * c_addressbookdummy ignores the contact.
	 */
	public void m_addcontact(ci_contact dsp_ldapcontact);

}
