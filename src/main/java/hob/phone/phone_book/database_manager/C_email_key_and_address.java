/*
 * Stores one email address under a key. The key is fixed after construction because its setter is
 * private, while the address can be replaced, which C_contact uses to update an existing entry.
 */
package hob.phone.phone_book.database_manager;

import hob.phone.core.phone_book.ci_email_key_and_address;

public class C_email_key_and_address implements ci_email_key_and_address{
    
    
    private String str_email_key;
    private String str_email_address;

    /**
     * The package-level constructor starts both the key and the address as empty strings rather
     * than null.
     */
    C_email_key_and_address() {
        super();
        str_email_key = null;
        str_email_address = null;
        m_set_email_key("");
        this.str_email_address = "";
    }

    public C_email_key_and_address(final String strp_email_type, final String strp_email_address) {
        super();
        this.str_email_key = null;
        this.str_email_address = null;
        m_set_email_key(strp_email_type);
        this.str_email_address = strp_email_address;
    }

    private void m_set_email_key(final String str_email_type) {
        this.str_email_key = str_email_type;
    }

    @Override
    public String m_get_email_key() {
        return str_email_key;
    }

    public void m_set_email_address(final String strp_email_address) {
        this.str_email_address = strp_email_address;
    }

    @Override
    public String m_get_email_address() {
        return str_email_address;
    }
    
}
