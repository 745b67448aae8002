/*
 * A contact collection that can be iterated directly or viewed per folder, each folder paired with
 * its sorted contacts, plus m_addglobalcontact to add a contact.
 */
package hob.phone.core.phone_book;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

public interface ci_contactlist<T, T1> extends Iterable<ci_contact>
{
	Set<Map.Entry<ci_contact_folder<T, T1>, SortedSet<ci_contact>>> m_entryset();

	void m_addglobalcontact( ci_contact dsp_contact );
}
