package hob.phone.core.phone_book;

public interface ci_contact
{
    /**
     * Sets the display_name
     * @param strp_display_name Name to be displayed
     */
    public void m_set_display_name( String strp_display_name);
    public Object m_get_selected_number();
    /**
     * In ca_contact, a null property gives an empty string and an unknown one gives null.
     */
    public String m_get_property( String strp_property);

}
