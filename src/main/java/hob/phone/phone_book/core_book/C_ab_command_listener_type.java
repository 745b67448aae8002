/*
 * Pairs an address book listener with one command string and looks listeners up by command. m_add
 * builds one pair per command for a single listener and returns them as a new list for the caller
 * to keep. m_get_listeners_for_command then scans such a list and collects each listener whose
 * stored command matches the given pattern.
 */
package hob.phone.phone_book.core_book;

import hob.phone.core.phone_book.interfacing.Ci_address_book_listener;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class C_ab_command_listener_type {
    
    private final Ci_address_book_listener dsg_address_book_listener;
    private final String strg_command;
    
    public static List<C_ab_command_listener_type> m_add(final Ci_address_book_listener ds_address_book_listener, 
                                            final List<String> ds_str_commandlist) {
        final List<C_ab_command_listener_type> ds_retrun_list = new LinkedList<C_ab_command_listener_type>();
        for (final String str_holder : ds_str_commandlist) {
            ds_retrun_list.add(new C_ab_command_listener_type(ds_address_book_listener,str_holder));
        }
        return ds_retrun_list;
    }
    
    public static Set<Ci_address_book_listener> m_get_listeners_for_command(final List<C_ab_command_listener_type> ds_list_ab_cl,final String strp_command) {
        final Set<Ci_address_book_listener> ds_return_listeners_set = new HashSet<Ci_address_book_listener>();
        for (C_ab_command_listener_type ds_holder : ds_list_ab_cl) {
            // The stored command is the subject and strp_command is the regular expression, so a
            // stored "dial" is picked by "di.*" or "dial" but not by "dia". A listener registered
            // for several matching commands still appears only once in the set.
            if(ds_holder.m_get_command().matches(strp_command)){
                ds_return_listeners_set.add(ds_holder.m_get_address_book_listener());
            }
        }
        return ds_return_listeners_set;
    }
    
    C_ab_command_listener_type() {
        
        this.dsg_address_book_listener = null;
        this.strg_command = null;
        
    }

    private C_ab_command_listener_type(final Ci_address_book_listener dsp_address_book_listener, final String strp_command) {
        this.dsg_address_book_listener = dsp_address_book_listener;
        this.strg_command = strp_command;
    }

    private Ci_address_book_listener m_get_address_book_listener() {
        return dsg_address_book_listener;
    }

    private String m_get_command() {
        return strg_command;
    }
    
}
