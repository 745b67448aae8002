/*
 * Holds a phone type and number and renders them for a Swing tree. The type is final and the
 * number can be replaced. toString shows the number only when a type is set, and
 * m_get_phone_tree_node makes a leaf node holding this entry for business, home or mobile phones
 * and returns null for anything else.
 */
package hob.phone.phone_book.database_manager;

import hob.phone.core.phone_book.ci_phone_type_and_number;

import javax.swing.tree.DefaultMutableTreeNode;

public class C_phone_type_and_number implements ci_phone_type_and_number<DefaultMutableTreeNode>{
    
    private final String str_phone_type;
    private String str_phone_number ;
    
    C_phone_type_and_number() {
        super();
        this.str_phone_type = "";
        this.str_phone_number = null;
        this.str_phone_number = "";
    }

    public C_phone_type_and_number(final String strp_phone_type, final String strp_phone_number) {
        super();
        this.str_phone_type = strp_phone_type;
        this.str_phone_number = strp_phone_number;
    }

    @Override
    public String toString() {
        if(str_phone_type == null || str_phone_type.isEmpty()) {
            return "";
        } else {
            return str_phone_number;
        }
    }

    @Override
    public String m_get_phone_type() {
        return str_phone_type;
    }

    @Override
    public String m_get_phone_number() {
        return str_phone_number;
    }

    public void m_set_phone_number(final String strp_phone_number) {
        this.str_phone_number = strp_phone_number;
    }
    
    public DefaultMutableTreeNode  m_get_phone_tree_node() {
        final DefaultMutableTreeNode ds_phone_tree_node = new DefaultMutableTreeNode();
        // matches needs the whole type to equal the pattern, so "BusinessPhone" gives a leaf, but
        // "BusinessPhone2" or "Fax" gives null. An empty type also gives null.
        if(!str_phone_type.isEmpty()) {
            if(str_phone_type.matches("BusinessPhone")) {
                ds_phone_tree_node.setUserObject(this);
            } else if(str_phone_type.matches("HomePhone")) {
                ds_phone_tree_node.setUserObject(this);
            } else {
                if(str_phone_type.matches("MobilePhone")) {
                ds_phone_tree_node.setUserObject(this);
                } else {
                    return null;
                }
                
            }
            // Only entries that got a node reach here, and they are made leaves so that no
            // children can be added under a phone.
            ds_phone_tree_node.setAllowsChildren(false);
        } else {
            return null;
        }
        return ds_phone_tree_node;
    }
    
}
