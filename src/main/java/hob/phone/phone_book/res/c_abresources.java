/*
 * Looks up localized strings, string arrays, tooltips and icons by tag in one resource bundle,
 * hob.phone.phone_book.res.abook, handing each lookup to c_resourcemanager with that fixed bundle
 * name.
 */
package hob.phone.phone_book.res;

import hob.phone.common.c_resourcemanager;

import javax.swing.Icon;

public final class c_abresources {
	public static String m_get(String strp_tag) {
		return c_resourcemanager.get("hob.phone.phone_book.res.abook", strp_tag);
	}
    public static String[] m_get_array(String strp_tag) {
        return c_resourcemanager.m_get_array("hob.phone.phone_book.res.abook", strp_tag);
    }

	public static String m_gettooltip(String strp_tag) {
		return c_resourcemanager.m_get_tooltip("hob.phone.phone_book.res.abook", strp_tag);
	}

	public static Icon m_geticon(String strp_tag) {
		return c_resourcemanager.get_icon("hob.phone.phone_book.res.abook", strp_tag);
	}

}
