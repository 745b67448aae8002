/*
 * Shows one contact in a fixed-layout dialog and writes edits back into it. The constructor builds
 * every widget through getters that create it on first use, so m_load_contact_details can then
 * fill the fields from a C_contact and enable Save only when the contact is editable. Save copies
 * every field back into the same contact object that was loaded, passes it to the calling GUI's
 * m_save_contact, and disposes the dialog. Close and the window's close button only dispose it.
 * The three phone fields are read and written under the keys BusinessPhone, MobilePhone and
 * HomePhone.
 */
package hob.phone.phone_book.gui;

import hob.phone.common.ui2.components.c_stylishpanel;
import hob.phone.phone_book.database_manager.C_contact;
import hob.phone.phone_book.res.c_abresources;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog which shows and edits the details of a single contact
 *
 *
 */
class C_contact_details extends JDialog {

    /** currently displayed contact */
    private C_contact ds_displayed_contact = new C_contact();

    /**
     * Root panel with no layout manager; every child below is placed in pixels by setBounds.
     */
    private c_stylishpanel jContentPane = null;
    private JTextField ds_txt_first_name = null;
    private JLabel ds_lbl_title = null;
    private JLabel ds_lbl_first_name = null;
    private JLabel ds_lbl_middle_name = null;
    private JLabel ds_lbl_last_name = null;
    private JLabel ds_lbl_suffix = null;
    /**
     * Caption of the company field; it is created in getJContentPane and added in
     * getDs_pnl_company_details.
     */
    private JLabel Company = null;
    private JLabel ds_lbl_job_title = null;
    private JComboBox ds_combo_box_title = null;
    private JPanel ds_pnl_name_details = null;
    private JTextField ds_txt_middle_name = null;
    private JTextField ds_txt_last_name = null;
    private JComboBox ds_combo_box_suffix = null;
    private JPanel ds_pnl_company_details = null;
    private JTextField ds_txt_job_title = null;
    private JLabel ds_lbl_email = null;
    private JTextField ds_txt_email = null;
    private JPanel ds_pnl_phone_details = null;
    private JLabel ds_lbl_business_phone = null;
    private JLabel ds_lbl_mobile_phone = null;
    private JTextField ds_txt_mobile_phone = null;
    /**
     * Caption at y 80 of the phone panel, beside ds_txt_home_phone; its text comes from the "home"
     * key.
     */
    private JLabel ds_lbl_email1 = null;
    private JTextField ds_txt_home_phone = null;
    private JTextField ds_txt_business_phone = null;
    private JTextField ds_txt_company = null;
    private JButton ds_btn_save = null;
    private JButton ds_btn_close = null;
    /**
     * Receives the edited contact when Save is clicked; it is set once, in the constructor.
     */
    private final c_default_gui dsg_address_book_gui_caller;

    /**
     * This is the constructor.
     *
     * @param owner Frame: owner of the dialog
     * @param ds_caller_gui c_default_gui: Reference to calling GUI
     */
    protected C_contact_details(Frame owner, c_default_gui ds_caller_gui) {
        super(owner);
        this.setLocationByPlatform(true);
        this.dsg_address_book_gui_caller = ds_caller_gui;
        // Builds the whole widget tree at once, so every field that m_load_contact_details and
        // m_save_contact_details dereference exists before either can run.
        initialize();
    }

    /**
     * This method initializes this Dialog
     *
     */
    private void initialize() {
        // 318 by 522 fits the panels, which reach y 431, and the button row ending at y 471, with
        // room left for the window decorations.
        this.setSize(318, 522);
        this.setTitle(c_abresources.m_get("details"));
        this.setContentPane(this.getJContentPane());
        // Closing the window disposes it just as the Close button does, without copying any
        // entries.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel: jContentPane
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            // These six captions are created here, before the panel getters run, because
            // getDs_name_details and getDs_pnl_company_details add them through the fields rather
            // than through getters. Building a panel first would pass null to add.
            ds_lbl_job_title = new JLabel();
            ds_lbl_job_title.setText(c_abresources.m_get("job_title"));
            ds_lbl_job_title.setBounds(new Rectangle(10, 40, 61, 21));
            Company = new JLabel();
            Company.setText(c_abresources.m_get("company"));
            Company.setBounds(new Rectangle(10, 10, 61, 21));
            ds_lbl_suffix = new JLabel();
            ds_lbl_suffix.setText(c_abresources.m_get("suffix"));
            ds_lbl_suffix.setBounds(new Rectangle(10, 140, 61, 21));
            ds_lbl_last_name = new JLabel();
            ds_lbl_last_name.setText(c_abresources.m_get("last"));
            ds_lbl_last_name.setBounds(new Rectangle(10, 110, 61, 21));
            ds_lbl_middle_name = new JLabel();
            ds_lbl_middle_name.setText(c_abresources.m_get("middle"));
            ds_lbl_middle_name.setBounds(new Rectangle(10, 80, 61, 21));
            ds_lbl_first_name = new JLabel();
            ds_lbl_first_name.setText(c_abresources.m_get("first"));
            ds_lbl_first_name.setBounds(new Rectangle(10, 50, 61, 21));

            jContentPane = new c_stylishpanel();
            // Children keep the bounds they set: the name panel starts at y 10 (height 181), the
            // company panel at y 200 (height 101), the phone panel at y 310 (height 121), and the
            // buttons at y 440.
            jContentPane.setLayout(null);
            jContentPane.add(getDs_name_details(), null);
            jContentPane.add(getDs_pnl_company_details(), null);
            jContentPane.add(getDs_pnl_phone_details(), null);
            jContentPane.add(getDs_btn_save(), null);
            jContentPane.add(getDs_btn_close(), null);
        }
        return jContentPane;
    }

    /**
     * This method initializes ds_txt_first_name
     *
     * @return javax.swing.JTextField ds_txt_first_name
     */
    private JTextField getDs_txt_first_name() {
        // Each getter of this kind creates its widget only on the first call and returns the same
        // instance afterwards. getJContentPane's build calls them once, and later code uses the
        // fields directly.
        if (ds_txt_first_name == null) {
            ds_txt_first_name = new JTextField();
            ds_txt_first_name.setText("");
            ds_txt_first_name.setBounds(new Rectangle(80, 50, 191, 21));
        }
        return ds_txt_first_name;
    }

    /**
     * This method initializes ds_lbl_title
     *
     * @return javax.swing.JLabel ds_lbl_title
     */
    private JLabel getDs_lbl_title() {
        if (ds_lbl_title == null) {
            ds_lbl_title = new JLabel();
            ds_lbl_title.setText(c_abresources.m_get("title"));
            ds_lbl_title.setBounds(new Rectangle(10, 20, 61, 21));
        }
        return ds_lbl_title;
    }

    /**
     * This method initializes ds_combo_box_title
     *
     * @return javax.swing.JComboBox ds_combo_box_title
     */
    private JComboBox getDs_combo_box_title() {
        if (ds_combo_box_title == null) {
            // Editable, so a title missing from the resource list can be typed. The typed text
            // becomes the selected item that save reads, and load can show a stored value that is
            // not in the list.
            ds_combo_box_title = new JComboBox(c_abresources.m_get_array("name_title_list"));
            ds_combo_box_title.setEditable(true);
            ds_combo_box_title.setBounds(new Rectangle(80, 20, 191, 21));
        }
        return ds_combo_box_title;
    }

    /**
     * This method initializes ds_pnl_name_details
     *
     * @return javax.swing.JPanel ds_pnl_name_details
     */
    private JPanel getDs_name_details() {
        if (ds_pnl_name_details == null) {
            ds_pnl_name_details = new JPanel();
            // Not opaque, so the content pane's own painting shows behind it; the other two panels
            // do the same.
            ds_pnl_name_details.setOpaque(false);
            ds_pnl_name_details.setLayout(null);
            ds_pnl_name_details.setBounds(new Rectangle(10, 10, 281, 181));
            // Rows in this panel step by 30 pixels (title 20, first 50, middle 80, last 110,
            // suffix 140), with captions at x 10 and inputs at x 80.
            ds_pnl_name_details.add(getDs_combo_box_title(), null);
            ds_pnl_name_details.add(getDs_lbl_title(), null);
            ds_pnl_name_details.add(ds_lbl_first_name, null);
            ds_pnl_name_details.add(getDs_txt_first_name(), null);
            ds_pnl_name_details.add(ds_lbl_middle_name, null);
            ds_pnl_name_details.add(ds_lbl_last_name, null);
            ds_pnl_name_details.add(ds_lbl_suffix, null);
            ds_pnl_name_details.add(getDs_txt_middle_name(), null);
            ds_pnl_name_details.add(getDs_txt_last_name(), null);
            ds_pnl_name_details.add(getDs_combo_box_suffix(), null);
            ds_pnl_name_details.setBorder(BorderFactory.createTitledBorder(c_abresources.m_get("name")));
        }
        return ds_pnl_name_details;
    }

    /**
     * This method initializes ds_txt_middle_name
     *
     * @return javax.swing.JTextField ds_txt_middle_name
     */
    private JTextField getDs_txt_middle_name() {
        if (ds_txt_middle_name == null) {
            ds_txt_middle_name = new JTextField();
            ds_txt_middle_name.setBounds(new Rectangle(80, 80, 191, 21));
            ds_txt_middle_name.setText("");
        }
        return ds_txt_middle_name;
    }

    /**
     * This method initializes ds_txt_last_name
     *
     * @return javax.swing.JTextField ds_txt_last_name
     */
    private JTextField getDs_txt_last_name() {
        if (ds_txt_last_name == null) {
            ds_txt_last_name = new JTextField();
            ds_txt_last_name.setBounds(new Rectangle(80, 110, 191, 21));
            ds_txt_last_name.setText("");
        }
        return ds_txt_last_name;
    }

    /**
     * This method initializes ds_combo_box_suffix
     *
     * @return javax.swing.JComboBox ds_combo_box_suffix
     */
    private JComboBox getDs_combo_box_suffix() {
        if (ds_combo_box_suffix == null) {
            // Editable for the same reason as the title box, so any suffix text survives a load
            // and a save.
            ds_combo_box_suffix = new JComboBox(c_abresources.m_get_array("name_suffix_list"));
            ds_combo_box_suffix.setEditable(true);
            ds_combo_box_suffix.setBounds(new Rectangle(80, 140, 191, 23));
        }
        return ds_combo_box_suffix;
    }

    /**
     * This method initializes ds_pnl_company_details
     *
     * @return javax.swing.JPanel ds_pnl_company_details
     */
    private JPanel getDs_pnl_company_details() {
        if (ds_pnl_company_details == null) {
            ds_lbl_email = new JLabel();
            ds_lbl_email.setBounds(new Rectangle(10, 70, 61, 21));
            ds_lbl_email.setText(c_abresources.m_get("email"));
            ds_pnl_company_details = new JPanel();
            ds_pnl_company_details.setOpaque(false);
            ds_pnl_company_details.setLayout(null);
            // Rows: company at y 10, job title at 40, email at 70, with captions at x 10 and
            // inputs at x 80.
            ds_pnl_company_details.setBounds(new Rectangle(10, 200, 281, 101));
            ds_pnl_company_details.add(Company, null);
            ds_pnl_company_details.add(ds_lbl_job_title, null);
            ds_pnl_company_details.add(getDs_txt_job_title(), null);
            ds_pnl_company_details.add(ds_lbl_email, null);
            ds_pnl_company_details.add(getDs_txt_email(), null);
            ds_pnl_company_details.add(getDs_txt_company(), null);

        }
        return ds_pnl_company_details;
    }

    /**
     * This method initializes ds_txt_job_title
     *
     * @return javax.swing.JTextField ds_txt_job_title
     */
    private JTextField getDs_txt_job_title() {
        if (ds_txt_job_title == null) {
            ds_txt_job_title = new JTextField();
            ds_txt_job_title.setBounds(new Rectangle(80, 40, 191, 21));
            ds_txt_job_title.setText("");
        }
        return ds_txt_job_title;
    }

    /**
     * This method initializes ds_txt_email
     *
     * @return javax.swing.JTextField ds_txt_email
     */
    private JTextField getDs_txt_email() {
        if (ds_txt_email == null) {
            ds_txt_email = new JTextField();
            ds_txt_email.setBounds(new Rectangle(80, 70, 191, 21));
            ds_txt_email.setText("");

        }
        return ds_txt_email;
    }

    /**
     * This method initializes ds_pnl_phone_details
     *
     * @return javax.swing.JPanel ds_pnl_phone_details
     */
    private JPanel getDs_pnl_phone_details() {
        if (ds_pnl_phone_details == null) {
            ds_lbl_email1 = new JLabel();
            ds_lbl_email1.setBounds(new Rectangle(10, 80, 61, 21));
            ds_lbl_email1.setText(c_abresources.m_get("home"));
            ds_lbl_mobile_phone = new JLabel();
            ds_lbl_mobile_phone.setBounds(new Rectangle(10, 50, 61, 21));
            ds_lbl_mobile_phone.setText(c_abresources.m_get("mobile"));
            ds_lbl_business_phone = new JLabel();
            ds_lbl_business_phone.setBounds(new Rectangle(10, 20, 61, 21));
            ds_lbl_business_phone.setText(c_abresources.m_get("business"));
            ds_pnl_phone_details = new JPanel();
            ds_pnl_phone_details.setOpaque(false);
            ds_pnl_phone_details.setLayout(null);
            // Rows: business at y 20, mobile at 50, home at 80.
            ds_pnl_phone_details.setBounds(new Rectangle(10, 310, 281, 121));
            ds_pnl_phone_details.add(ds_lbl_business_phone, null);
            ds_pnl_phone_details.add(ds_lbl_mobile_phone, null);
            ds_pnl_phone_details.add(getDs_txt_mobile_phone(), null);
            ds_pnl_phone_details.add(ds_lbl_email1, null);
            ds_pnl_phone_details.add(getDs_txt_home_phone(), null);
            ds_pnl_phone_details.add(getDs_txt_business_phone(), null);
            ds_pnl_phone_details.setBorder(BorderFactory.createTitledBorder(c_abresources.m_get("phone")));
        }
        return ds_pnl_phone_details;
    }

    /**
     * This method initializes ds_txt_mobile_phone
     *
     * @return javax.swing.JTextField ds_txt_mobile_phone
     */
    private JTextField getDs_txt_mobile_phone() {
        if (ds_txt_mobile_phone == null) {
            ds_txt_mobile_phone = new JTextField();
            ds_txt_mobile_phone.setBounds(new Rectangle(80, 50, 191, 21));
            ds_txt_mobile_phone.setText("");
        }
        return ds_txt_mobile_phone;
    }

    /**
     * This method initializes ds_txt_home_phone
     *
     * @return javax.swing.JTextField ds_txt_home_phone
     */
    private JTextField getDs_txt_home_phone() {
        if (ds_txt_home_phone == null) {
            ds_txt_home_phone = new JTextField();
            ds_txt_home_phone.setBounds(new Rectangle(80, 80, 191, 21));
            ds_txt_home_phone.setText("");
        }
        return ds_txt_home_phone;
    }

    /**
     * This method initializes ds_txt_business_phone
     *
     * @return javax.swing.JTextField ds_txt_business_phone
     */
    private JTextField getDs_txt_business_phone() {
        if (ds_txt_business_phone == null) {
            ds_txt_business_phone = new JTextField();
            ds_txt_business_phone.setBounds(new Rectangle(80, 20, 191, 21));
            ds_txt_business_phone.setText("");
        }
        return ds_txt_business_phone;
    }

    /**
     * This method initializes ds_txt_company
     *
     * @return javax.swing.JTextField ds_txt_company
     */
    private JTextField getDs_txt_company() {
        if (ds_txt_company == null) {
            ds_txt_company = new JTextField();
            ds_txt_company.setBounds(new Rectangle(80, 10, 191, 21));
            ds_txt_company.setText("");

        }
        return ds_txt_company;
    }

    /**
     * This method closes the contact details dialog
     *
     */
    private void m_close_dialog() {
        // Used by both buttons; Save reaches it only after the caller has been given the contact.
        this.dispose();
    }

    /**
     * This method initializes ds_btn_save
     *
     * @return javax.swing.JButton ds_btn_save
     */
    private JButton getDs_btn_save() {
        if (ds_btn_save == null) {
            ds_btn_save = new JButton();
            ds_btn_save.setBounds(new Rectangle(20, 440, 121, 31));
            ds_btn_save.setText(c_abresources.m_get("save"));
            ds_btn_save.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // copy the entries into the contact and hand it to the calling GUI
                    dsg_address_book_gui_caller.m_save_contact(m_save_contact_details());
                    // Disposal follows the hand-off. If m_save_contact throws, this line is not
                    // reached and the dialog stays open.
                    m_close_dialog();
                }
            });
        }
        return ds_btn_save;
    }

    /**
     * This method initializes ds_btn_close
     *
     * @return javax.swing.JButton ds_btn_close
     */
    private JButton getDs_btn_close() {
        if (ds_btn_close == null) {
            ds_btn_close = new JButton();
            ds_btn_close.setBounds(new Rectangle(160, 440, 121, 31));
            ds_btn_close.setText(c_abresources.m_get("close"));
            ds_btn_close.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Edits are discarded, because entries reach the contact only through
                    // m_save_contact_details.
                    m_close_dialog();
                }
            });
        }
        return ds_btn_close;
    }

    /**
     * Loads a contact into the contact details dialog
     * @param dsp_contact C_contact: Contact to be loaded into the dialog
     */
    protected void m_load_contact_details(C_contact dsp_contact) {
        // A null contact is ignored, which leaves the field contents, the displayed contact and
        // the Save state as they were.
        if (dsp_contact == null) {
            return;
        }
        // The reference is kept rather than copied, so a later save writes into the same object
        // the caller passed in.
        this.ds_displayed_contact = dsp_contact;
        // An item not in the list is still shown, because both combo boxes are editable.
        this.ds_combo_box_title.setSelectedItem(dsp_contact.m_get_title_name());
        this.ds_txt_first_name.setText(dsp_contact.m_get_first_name());
        this.ds_txt_middle_name.setText(dsp_contact.m_get_middle_name());
        this.ds_txt_last_name.setText(dsp_contact.m_get_surname());
        this.ds_combo_box_suffix.setSelectedItem(dsp_contact.m_get_suffix_name());
        this.ds_txt_company.setText(dsp_contact.m_get_company_name());
        this.ds_txt_job_title.setText(dsp_contact.m_get_job_title());
        this.ds_txt_email.setText(dsp_contact.m_get_email_address_default());
        // These keys must match those in m_save_contact_details, or an edited number would be
        // stored under a different entry than the one shown.
        this.ds_txt_business_phone.setText(dsp_contact.m_get_phone_number_for_key("BusinessPhone"));
        this.ds_txt_mobile_phone.setText(dsp_contact.m_get_phone_number_for_key("MobilePhone"));
        this.ds_txt_home_phone.setText(dsp_contact.m_get_phone_number_for_key("HomePhone"));
        // Save is enabled only for editable contacts, so a read-only contact can be viewed and
        // closed but not saved. Before any load, Save keeps Swing's default enabled state.
        if (dsp_contact.m_is_editable()) {
            this.ds_btn_save.setEnabled(true);
        } else {
            this.ds_btn_save.setEnabled(false);
        }
    }

    /**
     * Copies every field into the displayed contact and returns that same object. If nothing was
     * loaded, it fills the empty contact the field started with, so the caller gets a new contact;
     * otherwise the loaded contact is changed in place.
     */
    private C_contact m_save_contact_details() {
        if (this.ds_displayed_contact == null) {
            this.ds_displayed_contact = new C_contact();
        }
        // copy the changed entries into the contact
        this.ds_displayed_contact.m_set_title_name(this.ds_combo_box_title.getSelectedItem().toString());
        this.ds_displayed_contact.m_set_first_name(this.ds_txt_first_name.getText());
        this.ds_displayed_contact.m_set_middle_name(this.ds_txt_middle_name.getText());
        this.ds_displayed_contact.m_set_surname(this.ds_txt_last_name.getText());
        // toString of the selected item stores whatever the editable box holds, including typed
        // text.
        this.ds_displayed_contact.m_set_suffix_name(this.ds_combo_box_suffix.getSelectedItem().toString());
        this.ds_displayed_contact.m_set_company_name(this.ds_txt_company.getText());
        this.ds_displayed_contact.m_set_job_title(this.ds_txt_job_title.getText());
        this.ds_displayed_contact.m_set_email_address_default(this.ds_txt_email.getText());
        // Blank fields are passed on as empty strings from getText, so a cleared box reaches the
        // contact as an empty number.
        this.ds_displayed_contact.m_set_phone_number("BusinessPhone", this.ds_txt_business_phone.getText());
        this.ds_displayed_contact.m_set_phone_number("MobilePhone", this.ds_txt_mobile_phone.getText());
        this.ds_displayed_contact.m_set_phone_number("HomePhone", this.ds_txt_home_phone.getText());
        return this.ds_displayed_contact;
    }
}
