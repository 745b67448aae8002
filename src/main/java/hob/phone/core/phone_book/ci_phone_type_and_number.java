/*
 * Pairs a phone type with a number; ca_contact matches types against lookup keys.
 */
package hob.phone.core.phone_book;

public interface ci_phone_type_and_number <T>
{
    public String m_get_phone_type();
    public String m_get_phone_number();

}
