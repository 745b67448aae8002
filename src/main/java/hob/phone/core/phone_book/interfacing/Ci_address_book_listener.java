/*
 * Callbacks for the address book: one takes a contact with a call, the other a contact's name and
 * number.
 */
package hob.phone.core.phone_book.interfacing;

import hob.phone.common.protocol.ci_call;
import hob.phone.core.phone_book.ci_contact;

public interface Ci_address_book_listener
{
	void m_contactupdater(ci_contact ds_contact, ci_call ds_call);

	void m_ab_perform(ci_contact selectedContact, String get_contact_name, String get_contact_number);
}
