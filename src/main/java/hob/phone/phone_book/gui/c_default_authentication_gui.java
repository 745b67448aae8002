/*
 * Builds a Swing form for an address book connection: server URL, authentication mode, user
 * credentials, optional gate settings and Kerberos settings, plus a Connect button and a message
 * area. The constructor runs initialize(), which creates each widget through a lazy getter and
 * lays it out in one grid inside a scroll pane. init() later fills the widgets from a stored
 * configuration. Connect copies them back into the address book's configuration, saves it and
 * registers a task that initialises the address book. Most methods read the widget fields
 * directly, so they may only run after initialize() has created them.
 */
package hob.phone.phone_book.gui;

import hob.hlc.HlSet;
import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.ci_task;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.ci_phoneengine;
import hob.phone.core.configuration.c_addressbookconfiguration;
import hob.phone.phone_book.res.c_abresources;
import hob.tools.logging.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * This component defines the user interface for the configuration of a MS exchange connection.
 */
final class c_default_authentication_gui extends JPanel 
{
	private JButton ds_connect_button = null;
	
	private JLabel ds_database_url_label = null;

	private JTextField ds_database_url_component = null;
	private JCheckBox ds_use_gate_checkbox = null;
	private JTextField ds_gate_url_component = null;

	private JLabel ds_gate_url_label = null;

	/**
	 * Read-only text area for status or error text; m_set_comment writes it and hides its scroll
	 * pane when the text is empty.
	 */
	private JTextArea ds_message_component = null;
	private JScrollPane ds_message_scrollpane = null;

	private JLabel ds_gate_username_label = null;
	private JTextField ds_gate_username_component = null;

	private JLabel ds_gate_password_label = null;
	private JPasswordField ds_gate_password_component = null;


	/**
	 * Wraps ds_content_container so the whole form scrolls when the panel is smaller than the
	 * grid.
	 */
	private JScrollPane ds_scrollpane = null;

	private JPanel ds_content_container = null;

	/**
	 * Its entries are the C_authentication_modes objects in dsr_auth_modes; the selected entry
	 * drives which credential fields are enabled.
	 */
	private JComboBox ds_authentication_mode_component = null;
	private JLabel ds_username_label = null;
	private JLabel ds_password_label = null;
	private JTextField ds_username_component = null;
	private JTextField ds_krbtkt_url_component = null;
	private JLabel ds_krbtkt_url_label = null;
	private JPasswordField ds_password_component = null;
	
	/**
	 * Supplies the configuration that decides whether SPNEGO is offered, receives the form values
	 * on Connect, and runs the connect task through register.
	 */
	private final c_addressbook ds_addressbook;
	/**
	 * List the combo box model is built from; m_init_auth_mode_combobox_model only appends, so
	 * init clears it before each rebuild or the entries would be listed twice. Index 0 is always
	 * the blank mode.
	 */
	private final Vector<C_authentication_modes> dsr_auth_modes = new Vector<C_authentication_modes>();
	private JLabel ds_krbtkt_username_label;
	private JTextField ds_krbtkt_username_component;
	private JLabel ds_krbtkt_password_label;
	private JPasswordField ds_krbtgt_password_component;
	/**
	 * Last operating mode applied; m_set_ops_mode compares a new mode against it and does nothing
	 * when they are equal.
	 */
	private ci_phoneengine.c_ops_mode dsc_ops_mode;
	/**
	 * Set at the start of initialize(); m_set_ops_mode refuses to run before then, because it
	 * touches labels and fields created there.
	 */
	private boolean boc_initcalled;
	
	/**
	 * Appends the blank, NTLM and Basic modes in that order, then SPNEGO only when the
	 * configuration's operation mode is null or WSP. Example: WSP gives four entries (blank, NTLM,
	 * Basic, SPNEGO), DIRECT gives three. A null address book or configuration also leaves SPNEGO
	 * out. Only Basic enables the user name and password fields.
	 */
	private ComboBoxModel m_init_auth_mode_combobox_model()
	{
		C_authentication_modes ds_auth_mode_basic = new C_authentication_modes();
		ds_auth_mode_basic.str_authentication_mode = c_abresources.m_get("auth_basic");
		ds_auth_mode_basic.bo_enable_user_credentials = true;

		C_authentication_modes ds_auth_mode_ntlm = new C_authentication_modes();
		ds_auth_mode_ntlm.str_authentication_mode = c_abresources.m_get("auth_ntlm");
		ds_auth_mode_ntlm.bo_enable_user_credentials = false;
		
		C_authentication_modes ds_auth_mode_spnego = new C_authentication_modes();
		ds_auth_mode_spnego.str_authentication_mode = c_abresources.m_get("auth_spnego");
		ds_auth_mode_spnego.bo_enable_user_credentials = false;
		
		C_authentication_modes ds_auth_mode_null = new C_authentication_modes();
		// The blank entry's stored mode is the empty string, so saving with it selected writes ""
		// as the authentication mode.
		ds_auth_mode_null.str_authentication_mode = "";
		ds_auth_mode_null.bo_enable_user_credentials = false;
		
		// Insertion order fixes the combo indexes; init relies on index 0 being the blank entry
		// when it sets the first credential state.
		dsr_auth_modes.add(ds_auth_mode_null);
		dsr_auth_modes.add(ds_auth_mode_ntlm);
		dsr_auth_modes.add(ds_auth_mode_basic);
		
		/*
		 * If the operation mode is unset or WSP, add SPNEGO authentication mode
		 */
		if((null != ds_addressbook ) && (null != ds_addressbook.get_configuration()))
		{
			if( (ds_addressbook.get_configuration().get_operation_mode() == null) || (ds_addressbook.get_configuration().get_operation_mode() == ci_phoneengine.c_ops_mode.WSP) )
				dsr_auth_modes.add(ds_auth_mode_spnego);
		}
		
		ComboBoxModel ds_authentication_mode_combo_box_model = new DefaultComboBoxModel<C_authentication_modes>(dsr_auth_modes);
		
		return ds_authentication_mode_combo_box_model;
	}
	
	/**
	 * ds_addressbook must be assigned before initialize(), because building the mode list reads
	 * its configuration. initialize() must run before m_set_ops_mode, which checks boc_initcalled
	 * and uses the widgets it creates.
	 */
	c_default_authentication_gui(c_addressbook dsp_addressbook, ci_phoneengine.c_ops_mode dsp_ops_mode)
    {
		setDoubleBuffered(false);
		setOpaque(false);
        ds_addressbook = dsp_addressbook;
        dsc_ops_mode = dsp_ops_mode;
        initialize();
        m_set_ops_mode(dsp_ops_mode);
    }

	/**
	 * Lays out a 13-row, two-column grid. Rows 0 to 10 pair a label in column 0 with a field in
	 * column 1, except row 4, which holds only the gate checkbox. Row 11 is the Connect button and
	 * row 12 is the message area. Every widget comes from its lazy getter, so the fields are set
	 * once this method returns.
	 */
	private final void initialize() 
	{
		boc_initcalled = true;
		setBorder(BorderFactory.createTitledBorder(c_abresources.m_get("addressbook_connection"))); //$NON-NLS-1$

		ds_content_container = new JPanel();
		ds_content_container.setBackground(c_resourcemanager.get_color("background_bright"));
		ds_content_container.setOpaque(true);

		GridBagLayout gbl_ds_content_container = new GridBagLayout();
		// Only the last row has weight, so spare height goes below the button and the form stays
		// at the top; there is one weight for each of rows 0 to 12.
		gbl_ds_content_container.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		// Column 0 keeps the label width while column 1, the fields, takes all extra width.
		gbl_ds_content_container.columnWeights = new double[]{0.0, 1.0};
		ds_content_container.setLayout(gbl_ds_content_container);

		GridBagConstraints gbc_database_url_label = new GridBagConstraints();
		gbc_database_url_label.anchor = GridBagConstraints.WEST;
		gbc_database_url_label.gridy = 0;
		gbc_database_url_label.gridx = 0;
		ds_database_url_label = new JLabel(c_abresources.m_get("url")); //$NON-NLS-1$
		ds_content_container.add(ds_database_url_label, gbc_database_url_label);

		GridBagConstraints gbc_database_url_component = new GridBagConstraints();
		gbc_database_url_component.fill = GridBagConstraints.HORIZONTAL;
		gbc_database_url_component.gridy = 0;
		gbc_database_url_component.gridx = 1;
		ds_content_container.add(get_database_url_component(),gbc_database_url_component);

		GridBagConstraints gbc_authentication_label = new GridBagConstraints();
		gbc_authentication_label.anchor = GridBagConstraints.WEST;
		gbc_authentication_label.gridy = 1;
		gbc_authentication_label.gridx = 0;
		ds_content_container.add(new JLabel(c_abresources.m_get("authentication")), gbc_authentication_label); //$NON-NLS-1$

		GridBagConstraints gbc_authentication_component = new GridBagConstraints();
		gbc_authentication_component.gridy = 1;
		gbc_authentication_component.gridx = 1;
		gbc_authentication_component.fill = GridBagConstraints.HORIZONTAL;
		// Creating the combo here builds the authentication model, which is why ds_addressbook
		// must already be set.
		ds_content_container.add(get_authentication_mode_component(), gbc_authentication_component);

		GridBagConstraints gbc_username_label = new GridBagConstraints();
		gbc_username_label.gridy = 2;
		gbc_username_label.gridx = 0;
		gbc_username_label.anchor = GridBagConstraints.WEST;
		ds_username_label = new JLabel(c_abresources.m_get("username")); //$NON-NLS-1$
		ds_content_container.add(ds_username_label, gbc_username_label);

		GridBagConstraints gbc_username_component = new GridBagConstraints();
		gbc_username_component.gridy = 2;
		gbc_username_component.gridx = 1;
		gbc_username_component.fill = GridBagConstraints.HORIZONTAL;
		ds_content_container.add(get_username_component(), gbc_username_component);

		GridBagConstraints gbc_password_label = new GridBagConstraints();
		gbc_password_label.gridy = 3;
		gbc_password_label.gridx = 0;
		gbc_password_label.anchor = GridBagConstraints.WEST;
		ds_password_label = new JLabel(c_abresources.m_get("password")); //$NON-NLS-1$
		ds_content_container.add(ds_password_label, gbc_password_label);

		GridBagConstraints gbc_password_component = new GridBagConstraints();
		gbc_password_component.gridy = 3;
		gbc_password_component.gridx = 1;
		gbc_password_component.fill = GridBagConstraints.HORIZONTAL;
		ds_content_container.add(get_password_component(), gbc_password_component);

		GridBagConstraints gbc_use_gate_checkbox = new GridBagConstraints();
		gbc_use_gate_checkbox.anchor = GridBagConstraints.WEST;
		gbc_use_gate_checkbox.gridy = 4;
		gbc_use_gate_checkbox.gridx = 1;
		// Column 1 with no label in column 0 puts the checkbox under the fields; its text sits
		// before the box.
		ds_content_container.add(get_use_gate_checkbox(), gbc_use_gate_checkbox);

		GridBagConstraints gbc_gate_url_label = new GridBagConstraints();
		gbc_gate_url_label.gridy = 5;
		gbc_gate_url_label.gridx = 0;
		gbc_gate_url_label.anchor = GridBagConstraints.WEST;
		ds_gate_url_label = new JLabel(c_abresources.m_get("vpn_url")); //$NON-NLS-1$
		ds_content_container.add(ds_gate_url_label, gbc_gate_url_label);

		GridBagConstraints gbc_gate_url_component = new GridBagConstraints();
		gbc_gate_url_component.gridy = 5;
		gbc_gate_url_component.gridx = 1;
		gbc_gate_url_component.fill = GridBagConstraints.HORIZONTAL;
		ds_content_container.add(get_gate_url_component(), gbc_gate_url_component);

		GridBagConstraints gbc_gate_username_label = new GridBagConstraints();
		gbc_gate_username_label.gridy = 6;
		gbc_gate_username_label.gridx = 0;
		gbc_gate_username_label.anchor = GridBagConstraints.WEST;
		ds_gate_username_label = new JLabel(c_abresources.m_get("vpn_username")); //$NON-NLS-1$
		ds_content_container.add(ds_gate_username_label, gbc_gate_username_label);

		GridBagConstraints gbc_gate_username_component = new GridBagConstraints();
		gbc_gate_username_component.gridy = 6;
		gbc_gate_username_component.gridx = 1;
		gbc_gate_username_component.fill = GridBagConstraints.HORIZONTAL;
		ds_content_container.add(get_gate_username_component(), gbc_gate_username_component);

		GridBagConstraints gbc_gate_password_label = new GridBagConstraints();
		gbc_gate_password_label.gridy = 7;
		gbc_gate_password_label.gridx = 0;
		gbc_gate_password_label.anchor = GridBagConstraints.WEST;
		ds_gate_password_label = new JLabel(c_abresources.m_get("vpn_password")); //$NON-NLS-1$
		ds_content_container.add(ds_gate_password_label, gbc_gate_password_label);

		GridBagConstraints gbc_gate_password_component = new GridBagConstraints();
		gbc_gate_password_component.gridy = 7;
		gbc_gate_password_component.gridx = 1;
		gbc_gate_password_component.fill = GridBagConstraints.HORIZONTAL;
		ds_content_container.add(get_gate_password_component(),gbc_gate_password_component);

		GridBagConstraints gbc_krbtkt_url_label = new GridBagConstraints();
		gbc_krbtkt_url_label.gridy = 8;
		gbc_krbtkt_url_label.gridx = 0;
		gbc_krbtkt_url_label.anchor = GridBagConstraints.WEST;
		ds_krbtkt_url_label = new JLabel(c_abresources.m_get("kdc_host")); //$NON-NLS-1$
		ds_content_container.add(ds_krbtkt_url_label, gbc_krbtkt_url_label);

		GridBagConstraints gbc_krbtkt_url_component = new GridBagConstraints();
		gbc_krbtkt_url_component.gridy = 8;
		gbc_krbtkt_url_component.gridx = 1;
		gbc_krbtkt_url_component.fill = GridBagConstraints.HORIZONTAL;
		ds_content_container.add(get_krbtkt_url_component(),gbc_krbtkt_url_component);


		GridBagConstraints gbc_krbtkt_username_label = new GridBagConstraints();
		gbc_krbtkt_username_label.gridy = 9;
		gbc_krbtkt_username_label.gridx = 0;
		gbc_krbtkt_username_label.anchor = GridBagConstraints.WEST;
		ds_krbtkt_username_label = new JLabel(c_abresources.m_get("kdc_username")); //$NON-NLS-1$
		ds_content_container.add(ds_krbtkt_username_label, gbc_krbtkt_username_label);

		GridBagConstraints gbc_krbtkt_username_component = new GridBagConstraints();
		gbc_krbtkt_username_component.gridy = 9;
		gbc_krbtkt_username_component.gridx = 1;
		gbc_krbtkt_username_component.fill = GridBagConstraints.HORIZONTAL;
		ds_content_container.add(get_krbtkt_username_component(),gbc_krbtkt_username_component);

		GridBagConstraints gbc_krbtkt_password_label = new GridBagConstraints();
		gbc_krbtkt_password_label.gridy = 10;
		gbc_krbtkt_password_label.gridx = 0;
		gbc_krbtkt_password_label.anchor = GridBagConstraints.WEST;
		ds_krbtkt_password_label = new JLabel(c_abresources.m_get("kdc_password")); //$NON-NLS-1$
		ds_content_container.add(ds_krbtkt_password_label, gbc_krbtkt_password_label);

		GridBagConstraints gbc_krbtgt_password_component = new GridBagConstraints();
		gbc_krbtgt_password_component.gridy = 10;
		gbc_krbtgt_password_component.gridx = 1;
		gbc_krbtgt_password_component.fill = GridBagConstraints.HORIZONTAL;
		ds_content_container.add(get_krbtgt_password_component(),gbc_krbtgt_password_component);

		/*
		 * Connect button
		 */
		GridBagConstraints gbc_connect_button = new GridBagConstraints();
		// Spans both columns so the button is centred under the whole form.
		gbc_connect_button.gridwidth =2;
		gbc_connect_button.gridy = 11;
		gbc_connect_button.gridx = 0;
		gbc_connect_button.anchor = GridBagConstraints.CENTER;
		ds_content_container.add(get_connect_button(), gbc_connect_button);

		/*
		 * Message
		 */
		GridBagConstraints gbc_message_scrollpane = new GridBagConstraints();
		// Spans both columns; weighty 1 matches the last row weight, and the NORTH anchor keeps
		// the message right under the button instead of centring it in the spare height.
		gbc_message_scrollpane.gridwidth = 2;
		gbc_message_scrollpane.weighty = 1.0;
		gbc_message_scrollpane.fill = GridBagConstraints.HORIZONTAL;
		gbc_message_scrollpane.gridy = 12;
		gbc_message_scrollpane.gridx = 0;
		gbc_message_scrollpane.anchor = GridBagConstraints.NORTH;
		ds_content_container.add(get_message_scrollpane(), gbc_message_scrollpane);

		// Replaces JPanel's default flow layout so the scroll pane can fill the panel.
		setLayout(new BorderLayout(0, 0));

		ds_scrollpane = new JScrollPane(ds_content_container);
		ds_scrollpane.setOpaque(true);

		GridBagConstraints gbc_ds_scrollpane = new GridBagConstraints();
		gbc_ds_scrollpane.fill = GridBagConstraints.BOTH;
		gbc_ds_scrollpane.anchor = GridBagConstraints.NORTHWEST;
		// Added without a constraint, the scroll pane goes into the BorderLayout centre and fills
		// the panel.
		add(ds_scrollpane);
		
	}

	/**
	 * Lazy getter like the others: the first call creates the field and later calls return the
	 * same instance, so initialize() adds each widget once and other methods can use the field
	 * afterwards.
	 */
	private JPasswordField get_krbtgt_password_component() {
		if (ds_krbtgt_password_component == null) {
			ds_krbtgt_password_component = new JPasswordField();
		}
		return ds_krbtgt_password_component;
	}
	private JTextField get_krbtkt_username_component() {
		if (ds_krbtkt_username_component == null) {
			ds_krbtkt_username_component = new JTextField(15);
			ds_krbtkt_username_component.setText("");
		}
		return ds_krbtkt_username_component;
	}
	
	/**
	 * On click, clears the message, copies every form value into the address book's configuration,
	 * saves it, and registers a task that reconnects with it. The same configuration object is
	 * changed, saved and passed to m_init.
	 */
	private final JButton get_connect_button() 
	{
		if (ds_connect_button == null) 
		{
			ds_connect_button = new JButton();
			ds_connect_button.setText(c_abresources.m_get("connect")); //$NON-NLS-1$
			ds_connect_button.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// clear a previously displayed error comment			
					m_set_comment("");
					
					final c_addressbookconfiguration ds_config = ds_addressbook.get_configuration();
					// The gate URL, user and password are written even when the checkbox is off;
					// the checkbox state is stored separately as the connection mode.
					ds_config.set_currentgateurl(ds_gate_url_component.getText());
					ds_config.set_username(ds_username_component.getText());
					// JPasswordField hands out a char array, which is turned into a String for the
					// configuration.
					ds_config.set_password(new String(ds_password_component.getPassword()));
					ds_config.set_url(ds_database_url_component.getText());
					ds_config.set_type("msexchange");
					// "WSG" marks gate use and "" marks no gate; init selects the checkbox only
					// when it reads back exactly "WSG".
					ds_config.set_connectionmode(ds_use_gate_checkbox.isSelected() ? "WSG" : "");
					ds_config.set_gateusername(ds_gate_username_component.getText());
					ds_config.set_gatepassword(new String(ds_gate_password_component.getPassword()));
					if (ds_krbtkt_url_component.getText()!=null) {
						ds_config.set_krbtkt_url(ds_krbtkt_url_component.getText());
						ds_config.set_krb_username(ds_krbtkt_username_component.getText());
						
						try {
							// The Kerberos password is stored only in the form
							// HlSet.m_encrypt_password returns, called with the Kerberos user name
							// as second argument. If it throws, the failure is logged and
							// set_krb_password is skipped, so the configuration keeps its previous
							// Kerberos password and Connect goes on.
							ds_config.set_krb_password(HlSet.m_encrypt_password(new String(ds_krbtgt_password_component.getPassword()), ds_krbtkt_username_component.getText()));
							Log.ds_log.m_log(null, 400, "KRB Password Encoded", null, null);
						} catch (Exception ds_exception){
							Log.ds_log.m_log(null, 400, "KRBTKT password encryprion failed", null, ds_exception);
							ds_exception.printStackTrace();
						}
					}
					
					// The stored mode is the display text of the selected entry, so a saved value
					// is reselected by init only while it equals the current resource text.
					ds_config.set_authenticationmode(((C_authentication_modes)ds_authentication_mode_component.getSelectedItem()).str_authentication_mode);
					try {
						ds_config.save();
					} catch (c_phoneexception phone_exception) {
						// Wraps the checked save failure in an unchecked one; the listener stops
						// here, so no connect task is registered for an unsaved configuration.
						throw new c_runtimeexception(phone_exception);
					}
					// The task shows the "connecting" label through m_action(2), initialises the
					// address book with the saved configuration, then restores the "connect"
					// label.
					ds_addressbook.register(new ci_task() 
					{
						public void run() 
						{
							m_action(2);
							ds_addressbook.m_init(ds_config);
							ds_connect_button.setText(c_abresources.m_get("connect")); //$NON-NLS-1$
							
						}
					});					

				}
			});
		}
		return ds_connect_button;
	}

	private JComponent get_database_url_component() 
	{
		if (ds_database_url_component == null) {
			ds_database_url_component = new JTextField(15);
		}
		return ds_database_url_component;
	}

	/**
	 * This method initializes ds_use_gate_checkbox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox get_use_gate_checkbox() 
	{
		if (ds_use_gate_checkbox == null)
		{
			ds_use_gate_checkbox = new JCheckBox(c_abresources.m_get("use_rdvpn"));
			ds_use_gate_checkbox.setOpaque(false);
			// Places the checkbox text before the box.
			ds_use_gate_checkbox.setHorizontalTextPosition(SwingConstants.LEADING);
			ds_use_gate_checkbox.setSelected(false);
			ds_use_gate_checkbox.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					// Enables or disables the gate fields to match the checkbox and rechecks
					// whether Connect may be pressed.
					set_gate_enabled(ds_use_gate_checkbox.isSelected());
					
				}
			});
		}
		return ds_use_gate_checkbox;
	}
	
	
	/**
	 * Enables/disables the RDVPN component
	 * @param bop_enabled
	 */
	private void set_gate_enabled(final boolean bop_enabled) 
	{
		// Uses the gate fields and Connect button directly, so it must not be called before
		// initialize() has created them.
		ds_gate_url_component.setEnabled(bop_enabled);
		ds_gate_username_component.setEnabled(bop_enabled);
		ds_gate_password_component.setEnabled(bop_enabled);
		// Connect's state depends on both the checkbox and the gate URL, so it is recomputed
		// whenever either changes.
		m_set_vpnconnect_enabled();
		repaint();
	}

	/**
	 * Disables Connect only when the gate checkbox is selected and the gate URL is empty. Example:
	 * checked with "" disables it, checked with any text enables it, and unchecked enables it
	 * whatever the URL holds. It reads the checkbox itself rather than taking a parameter.
	 */
	private void m_set_vpnconnect_enabled()
	{
		final boolean bol_enabled = ds_use_gate_checkbox.isSelected();
		if (bol_enabled && ds_gate_url_component.getText().isEmpty())
			ds_connect_button.setEnabled(false);
		else
			ds_connect_button.setEnabled(true);
	}
	
	/**
	 * This method initializes ds_gate_url_component	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JComponent get_gate_url_component() 
	{
		if (ds_gate_url_component == null) 
		{
			ds_gate_url_component = new JTextField(15);
			// Each insert or removal reruns the Connect check, so typing the first character or
			// deleting the last one flips the button at once.
			ds_gate_url_component.getDocument().addDocumentListener(new DocumentListener()
			{
				@Override
				public void removeUpdate(final DocumentEvent e)
				{
					m_set_vpnconnect_enabled();
					
				}
				// Left empty because attribute changes do not change the text, so they cannot
				// affect the empty-URL check.
				@Override
				public void changedUpdate(final DocumentEvent e)
				{
				}
				@Override
				public void insertUpdate(final DocumentEvent e)
				{
					m_set_vpnconnect_enabled();
					
				}
			});
		}
		return ds_gate_url_component;
	}

	/**
	 * This method initializes ds_message_component	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea get_message_component() 
	{
		if (ds_message_component == null) 
		{
			// Two rows by 25 columns, not editable, wrapping long messages at word boundaries.
			ds_message_component = new JTextArea(2, 25);
			ds_message_component.setEditable(false);
			ds_message_component.setWrapStyleWord(true);
			ds_message_component.setLineWrap(true);
		}
		return ds_message_component;
	}

	/**
	 * Shows str_comment and makes the message scroll pane visible only for non-null, non-empty
	 * text; for example, "" hides it again. validate() runs because showing or hiding the pane
	 * changes the grid layout. Requires initialize() to have run.
	 */
	public void m_set_comment(final String str_comment) 
	{
		ds_message_component.setText(str_comment);
		ds_message_scrollpane.setVisible((str_comment != null) && (str_comment.length() != 0));
		validate();
		repaint();
	}
	

	/**
	 * This method initializes ds_message_scrollpane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane get_message_scrollpane() 
	{
		if (ds_message_scrollpane == null) 
		{
			ds_message_scrollpane = new JScrollPane();
			// A one-pixel line border with rounded corners.
			ds_message_scrollpane.setBorder(new LineBorder(new Color(130, 135, 144), 1, true));
			ds_message_scrollpane.setViewportView(get_message_component());
			// Starts hidden so the form shows no empty message box until m_set_comment receives
			// text.
			ds_message_scrollpane.setVisible(false);
		}
		return ds_message_scrollpane;
	}

	/**
	 * This method initializes ds_gate_username_component	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField get_gate_username_component() 
	{
		if (ds_gate_username_component == null) 
		{
			ds_gate_username_component = new JTextField(15);
			ds_gate_username_component.setText("");
		}
		return ds_gate_username_component;
	}

	/**
	 * This method initializes ds_gate_password_component	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField get_gate_password_component() 
	{
		if (ds_gate_password_component == null) 
		{
			ds_gate_password_component = new JPasswordField();
		}
		return ds_gate_password_component;
	}

	/**
	 * This method initializes ds_authentication_mode_component	
	 * 	
	 * @return JComboBox	
	 */
	private JComboBox get_authentication_mode_component() 
	{
		if (ds_authentication_mode_component == null) 
		{
			ds_authentication_mode_component = new JComboBox<C_authentication_modes>(m_init_auth_mode_combobox_model());
			// Also fires when init selects an entry, so loading a configuration applies the same
			// credential rule.
			ds_authentication_mode_component.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					// Enables user name and password only for the Basic entry; the other entries
					// disable them.
					final boolean bo_enable = ((C_authentication_modes)ds_authentication_mode_component.getSelectedItem()).bo_enable_user_credentials;
					set_user_credentials_enabled(bo_enable);
					//Disable Remote VPN components if authentication mode == SPNEGO
					if(((C_authentication_modes)ds_authentication_mode_component.getSelectedItem()).str_authentication_mode.toUpperCase().matches("SPNEGO"))
					{
						// A mode whose text upper-cases to exactly "SPNEGO" disables the three
						// gate fields. Choosing another mode afterwards leaves them disabled;
						// set_gate_enabled is what turns them on again.
						ds_gate_url_component.setEnabled(false);
						ds_gate_username_component.setEnabled(false);
						ds_gate_password_component.setEnabled(false);	
					}
	
				}
			});
		}
		return ds_authentication_mode_component;
	}

	/**
	 * Switches only the two input fields; their labels stay as they are.
	 */
	private void set_user_credentials_enabled(final boolean bop_enable)
	{
		ds_username_component.setEnabled(bop_enable);
		ds_password_component.setEnabled(bop_enable);
	}
	
	private JTextField get_username_component() 
	{
		if (ds_username_component == null) {
			ds_username_component = new JTextField(15);
		}
		return ds_username_component;
	}

	
	private JTextField get_krbtkt_url_component() 
	{
		if (ds_krbtkt_url_component == null) {
			ds_krbtkt_url_component = new JTextField(15);
			// The tooltip text comes from the resources.
			ds_krbtkt_url_component.setToolTipText(c_abresources.m_gettooltip("tt_kerberos"));
		}
		return ds_krbtkt_url_component;
	}
	

	private JPasswordField get_password_component() 
	{
		if (ds_password_component == null) {
			ds_password_component = new JPasswordField();
		}
		return ds_password_component;
	}
	
	/**
	 * Fills the form from a stored configuration after construction. Each text field is
	 * overwritten only when its configuration value is non-null, so null values keep whatever is
	 * shown; the password fields are never filled from it.
	 */
	public void init(final c_addressbookconfiguration dsp_configuration)
	{
		// the mode list again, now that the address book has its configuration (SPNEGO in WSP mode)
		dsr_auth_modes.clear();
		// The new model comes from the emptied list, so SPNEGO now appears according to the
		// address book's current configuration.
		ds_authentication_mode_component.setModel(m_init_auth_mode_combobox_model());
		
		if (dsp_configuration.get_url() != null) 
		{
			ds_database_url_component.setText(dsp_configuration.get_url());
		}
		
		// Starts from the blank entry's flag, which disables the credentials; a null or unmatched
		// stored mode therefore leaves user name and password disabled.
		set_user_credentials_enabled(dsr_auth_modes.get(0).bo_enable_user_credentials);
		
		/*
		 * Set authentication mode
		 */
		if(dsp_configuration.get_authenticationmode() != null)
		{
			final ComboBoxModel ds_model = ds_authentication_mode_component.getModel();
			final String str_mode = dsp_configuration.get_authenticationmode();
			// Linear search by exact string equality; the first match is selected, and no match
			// leaves the new model's default selection in place.
			for(int im_i=0; im_i<ds_model.getSize(); im_i++)
			{
				if(str_mode.equals(((C_authentication_modes)ds_model.getElementAt(im_i)).str_authentication_mode))
				{
					ds_authentication_mode_component.setSelectedIndex(im_i);
					set_user_credentials_enabled(((C_authentication_modes)ds_authentication_mode_component.getSelectedItem()).bo_enable_user_credentials);
					break;
				}
			}
			
		}
		
		if (dsp_configuration.get_username() != null) 
		{
			ds_username_component.setText(dsp_configuration.get_username());
		}

		
		// Using "WSG".equals means a null connection mode simply reads as no gate.
		final boolean bo_use_gate = "WSG".equals(dsp_configuration.get_connectionmode());
		ds_use_gate_checkbox.setSelected(bo_use_gate);
		
		
		// Runs after the mode is selected, so the gate fields follow the stored connection mode
		// even when the SPNEGO entry disabled them just before.
		set_gate_enabled(bo_use_gate);
		
		if (dsp_configuration.get_currentgateurl() != null) 
		{
			// setText fires the URL field's document listener, which rechecks Connect against the
			// loaded URL rather than the old text.
			ds_gate_url_component.setText(dsp_configuration.get_currentgateurl());
		}
		if (dsp_configuration.get_gateusername() != null)
		{
			ds_gate_username_component.setText(dsp_configuration.get_gateusername());
		}
		if (dsp_configuration.get_krbtkt_url() != null) {
			ds_krbtkt_url_component.setText(dsp_configuration.get_krbtkt_url());
		}
		if (dsp_configuration.get_krb_username() != null) {
			ds_krbtkt_username_component.setText(dsp_configuration.get_krb_username());
		}

	}
	
	
	/**
	 * One combo entry: the mode text, which is both shown and stored, and whether it needs user
	 * name and password. toString gives the text the combo displays, so the blank entry shows as
	 * an empty row.
	 */
	private static class C_authentication_modes
	{
		private boolean bo_enable_user_credentials;
		private String str_authentication_mode;
		
		@Override
		public String toString()
		{
			return str_authentication_mode;
		}
	}
	
	/**
	 * Logs at level 900 and returns if initialize() has not run. Otherwise it acts only on a
	 * non-null mode that differs from the stored one. DIRECT and WSP share one branch that makes
	 * the gate and Kerberos rows visible, and other modes change nothing; no path here hides them.
	 */
	public final void m_set_ops_mode(final ci_phoneengine.c_ops_mode dsp_opsmode) 
    {
    	if(!boc_initcalled)
    	{
    		c_debug.m_writetolog(900,  "Addressbook: setting ops mode to " + dsp_opsmode + " failed: addressbook gui not initialised");
    		return;
    	}
    	if ((dsp_opsmode != null) && ((dsc_ops_mode == null) || (!dsc_ops_mode.equals(dsp_opsmode))))
    	{
    		dsc_ops_mode = dsp_opsmode;
        	switch (dsc_ops_mode)
        	{
        		case DIRECT:
        		case WSP:
        			ds_use_gate_checkbox.setVisible(true);
        			ds_gate_url_label.setVisible(true);
        			ds_gate_url_component.setVisible(true);
        			ds_gate_username_label.setVisible(true);
        			ds_gate_username_component.setVisible(true);
        			ds_gate_password_label.setVisible(true);
        			ds_gate_password_component.setVisible(true);
        			ds_krbtkt_url_label.setVisible(true);
        			ds_krbtkt_url_component.setVisible(true);
        			ds_krbtkt_username_label.setVisible(true);
        			ds_krbtkt_username_component.setVisible(true);
        			ds_krbtkt_password_label.setVisible(true);
        			ds_krbtgt_password_component.setVisible(true);
        			break;
				default:
					break;
        	}
        }
    }

	/**
	 * Sets the Connect button label for a state code: 0 shows "getting_contacts", 1 "connect", 2
	 * "connecting"; other codes leave the label unchanged. The connect task uses 2.
	 */
	public void m_action(final int imp_action)
	{
		switch (imp_action)
		{
			case 0:
			{
				ds_connect_button.setText(c_abresources.m_get("getting_contacts"));
				break;
			}
			case 1:
			{
				ds_connect_button.setText(c_abresources.m_get("connect"));
				break;
			}
			case 2:
			{
				ds_connect_button.setText(c_abresources.m_get("connecting"));
				break;
			}
			default:
				break;
		}
	}

}
