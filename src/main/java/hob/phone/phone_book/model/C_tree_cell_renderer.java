/*
 * Tree renderer for the phone book that adds icons on top of the default rendering: contact nodes
 * at depth 2 get an icon by contact source and a longer text when selected, and number nodes at
 * depth 3 get an icon by phone type. Other nodes, and values not matched, keep the look set by the
 * superclass call.
 */
package hob.phone.phone_book.model;

import com.microsoft.schemas.exchange.services._2006.types.ContactSourceType;

import hob.phone.phone_book.database_manager.C_contact;
import hob.phone.phone_book.database_manager.C_phone_type_and_number;
import hob.tools.CHM;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class C_tree_cell_renderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean bop_selected, final boolean expanded, final boolean leaf, final int row, final boolean bop_focus) {
        // Called first so label text, colors and default icon are set before the overrides below.
        super.getTreeCellRendererComponent(tree, value, bop_selected, expanded, leaf, row, bop_focus);

        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        // level 2 holds contacts, level 3 their phone numbers
        if (node.getLevel() != 1) {
            if (node.getLevel() == 2) {
                // Depth-2 user objects are cast to C_contact; only STORE and ACTIVE_DIRECTORY
                // sources get their own icon.
                if (((C_contact) node.getUserObject()).m_get_source().toString().matches(ContactSourceType.STORE.toString())) {
                    setIcon(new ImageIcon(m_get_image("hob/phone/phone_book/res/user.png")));
                } else if (((C_contact) node.getUserObject()).m_get_source().toString().matches(ContactSourceType.ACTIVE_DIRECTORY.toString())) {
                     setIcon(new ImageIcon(m_get_image("hob/phone/phone_book/res/user_earth.png")));
                }

                if (bop_selected){
		    setText(((C_contact) node.getUserObject()).to_string_if_selected());
		}
            } else if (node.getLevel() == 3) {
                // Depth-3 user objects are cast to C_phone_type_and_number; only the three type
                // names below change the icon.
                if (((C_phone_type_and_number) node.getUserObject()).m_get_phone_type().matches("BusinessPhone")) {
                    setIcon(new ImageIcon(m_get_image("hob/phone/phone_book/res/office_building.png")));
                } else if (((C_phone_type_and_number) node.getUserObject()).m_get_phone_type().matches("HomePhone")) {
                    setIcon(new ImageIcon(m_get_image("hob/phone/phone_book/res/house.png")));
                } else if (((C_phone_type_and_number) node.getUserObject()).m_get_phone_type().matches("MobilePhone")) {
                    setIcon(new ImageIcon(m_get_image("hob/phone/phone_book/res/mobilephone.png")));
                }
            }
        }

        return this;
    }

    private Image m_get_image(String str_hobimgpath) {
        Image m_image = null;
        String str_file = str_hobimgpath;
        InputStream in = null;
        try {
            in = CHM.getResourceAsStream(getClass(), str_file);
            // Reads the resource into a buffer sized by available() and lets the default Toolkit
            // decode it; each render call loads the image again, and on IOException the trace is
            // printed and null returned.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            m_image = Toolkit.getDefaultToolkit().createImage(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return m_image;
    }
}
