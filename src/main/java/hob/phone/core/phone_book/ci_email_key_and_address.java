/*
 * Pairs an email key with its address; ca_contact matches keys against lookup patterns.
 */
package hob.phone.core.phone_book;

public interface ci_email_key_and_address {

	public String m_get_email_key();
	public String m_get_email_address();
}
