/*
 * Contract for a contacts view: it supplies an AWT component, redraws contacts from a list or a
 * filter string, switches between contact and login screens, reports the selection and handles
 * actions and focus moves.
 */
package hob.phone.core.phone_book.gui;

import hob.phone.core.ci_phoneengine;
import hob.phone.core.phone_book.ci_contactlist;

import java.awt.Component;

public interface ci_gui<T_bfit,T_fit>
{
	java.awt.Component get_component();
	
	public void m_update_contacts_display(ci_contactlist<T_bfit, T_fit> contact_list, boolean bo_refresh);

	public void m_update_contacts_display(String str_filter);
	
	public void show_contacts();
	
	public void show_login();

	public String m_get_selectedcontact();
	
	public void m_set_ops_mode(ci_phoneengine.c_ops_mode c_opsmode);
	
	public void m_action(final int im_action);
	
	void m_focus(java.awt.Component ds_source, java.awt.Component ds_current, int imp_direction);
}
