/*
 * Declares what a contact backend offers the phone book: setup from a configuration returning an
 * int, local listing, search, contact update, sending requested contacts to a GUI, and logoff.
 */
package hob.phone.phone_book.database_manager;

import hob.phone.core.configuration.c_addressbookconfiguration;
import hob.phone.core.phone_book.gui.ci_gui;

public interface I_database_communication_manager<T_bfit,T_fit> {
    
    int m_init(final c_addressbookconfiguration ds_address_book_configuration);
    
    c_contactlist m_get_local_contacts();
    
    c_contactlist m_search_contacts(final String strp_search_string);
    
    void m_update_contact(final C_contact dsp_contact);
    
    void m_request_contacts(final ci_gui<T_bfit,T_fit> ds_gui, final String strp_request);
    
    void m_logoff();
    
}
