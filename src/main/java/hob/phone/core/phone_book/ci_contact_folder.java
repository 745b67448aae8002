package hob.phone.core.phone_book;

import java.util.SortedSet;

public interface ci_contact_folder<T, T1>
{

	T m_getid();

	String m_getname();

	/**
	 * The folder's contacts come back as a sorted set, so their order follows the set's ordering.
	 */
	SortedSet<ci_contact> m_getpredefinedid();

	boolean m_ispredefinedfolder();

	/**
	 * @return the class of the id of the folders
	 */
	T1 m_getfolderidtype();

}
