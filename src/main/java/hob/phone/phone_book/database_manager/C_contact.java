/*
 * Holds one address book contact with its phone and email entries, each list keyed by a type
 * string. The setters replace the value of the first entry whose type matches, or append a new
 * entry. m_get_contact_tree_node turns the contact into a Swing tree node with one leaf per
 * displayable phone. Contacts are ordered by a concatenation of their name parts and item id.
 */
package hob.phone.phone_book.database_manager;

import com.microsoft.schemas.exchange.services._2006.types.ContactSourceType;

import hob.phone.core.phone_book.ca_contact;
import hob.phone.core.phone_book.ci_phone_type_and_number;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public class C_contact extends ca_contact<C_contact, ContactSourceType, DefaultMutableTreeNode, C_email_key_and_address, C_phone_type_and_number> {
    
    /**
     * Names start as empty strings and both lists start empty, so the setters and the tree
     * building below find no null list on a fresh contact.
     */
    public C_contact() {
        super();
        this.str_first_name = "";
        this.str_display_name = "";
        this.str_surname = "";
        this.ds_al_phone_type_and_number = new ArrayList<C_phone_type_and_number>();
        this.ds_al_email_key_and_address = new ArrayList<C_email_key_and_address>();
    }
    
    public DefaultMutableTreeNode m_get_contact_tree_node() {
        final DefaultMutableTreeNode ds_contact_tree_node = new DefaultMutableTreeNode();
        ds_contact_tree_node.setAllowsChildren(true);
        ds_contact_tree_node.setUserObject(this);
        if(this.ds_al_phone_type_and_number != null) {
            final int im_size = this.ds_al_phone_type_and_number.size();
            for (int i = 0; i < im_size; i++) {
                // Each call to m_get_phone_tree_node builds a new node. A phone whose type yields
                // no node is left out, so a contact with only a fax entry becomes a node with no
                // children.
                if(ds_al_phone_type_and_number.get(i).m_get_phone_tree_node() != null) {
                ds_contact_tree_node.add(ds_al_phone_type_and_number.get(i).m_get_phone_tree_node());
                }
            }
        }
        return ds_contact_tree_node;
    }

    public void m_set_phone_number(final String strp_phone_type,final String strp_phone_number) {
        if(ds_al_phone_type_and_number == null) {
            ds_al_phone_type_and_number = new ArrayList<C_phone_type_and_number>();
        }
        for (ci_phone_type_and_number<DefaultMutableTreeNode> ds_phone_type_and_number_holder : ds_al_phone_type_and_number) {
            // The argument is used as a regular expression against the stored type, so only the
            // first matching entry is updated. With entries "HomePhone" and "MobilePhone", setting
            // "MobilePhone" to 555 updates the second entry, while "Pager" is appended as a new
            // one.
            if (ds_phone_type_and_number_holder.m_get_phone_type().matches(strp_phone_type)) {
                ds_al_phone_type_and_number.get(ds_al_phone_type_and_number.indexOf(ds_phone_type_and_number_holder)).m_set_phone_number(strp_phone_number);
                return;
            }
        }
        ds_al_phone_type_and_number.add(new C_phone_type_and_number(strp_phone_type, strp_phone_number));
    }

    @Override
    public void m_set_email_address(final String strp_email_address_key, final String strp_email_address) {
        if(ds_al_email_key_and_address == null) {
            ds_al_email_key_and_address = new ArrayList<C_email_key_and_address>();
        }
        for (C_email_key_and_address ds_email_key_and_address_holder : ds_al_email_key_and_address) {
            if (ds_email_key_and_address_holder.m_get_email_key().matches(strp_email_address_key)) {
                ds_al_email_key_and_address.get(ds_al_email_key_and_address.indexOf(ds_email_key_and_address_holder)).m_set_email_address(strp_email_address);
                return;
            }
        }
        ds_al_email_key_and_address.add(new C_email_key_and_address(strp_email_address_key, strp_email_address));
    }

    @Override
    public int compareTo(final C_contact dsp_contact) {
        return m_to_compare_string().compareTo(dsp_contact.m_to_compare_string());
	}

    protected String m_to_compare_string()
        {
            // Parts are joined without separators, and a null part becomes the text "null". So
            // surname "Li" with first name "Sa" sorts the same as surname "Lis" with first name
            // "a" until the later parts differ.
            return str_surname + 
		str_first_name + str_middle_name+ str_suffix_name +
                str_item_id;
        }
}
