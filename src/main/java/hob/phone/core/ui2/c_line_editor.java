/*
 * Presents one line's settings as a two-tab Swing editor and moves values between the widgets and
 * a ci_lineconfiguration. The constructor builds a general tab (protocol selector, identity,
 * registrar, password and outbound-proxy fields) and an advanced tab (SRTP, autoregister,
 * transport radios, local-address combo), then calls initialize to copy the configuration into the
 * widgets. Text fields, checkboxes and radios are written back only by save_values, while the
 * protocol and local-address combos push a selection into the configuration as soon as it happens.
 * is_valid checks input and reports the first problem in a dialog, and is_changed compares the
 * widgets with the stored values. Local network addresses are enumerated on first use and cached
 * in static state shared by every editor instance.
 */
package hob.phone.core.ui2;

import hob.phone.common.c_debug;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.protocol.ci_protocolengine;
import hob.phone.core.ci_phoneengine;
import hob.phone.core.configuration.c_lineconfiguration;
import hob.phone.core.util.c_processhelper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Tab pane that owns every widget of the editor; ds_line_configuration is the same object that
 * save_values and the two combo listeners modify in place.
 */
public class c_line_editor extends JTabbedPane
{
	/**
	 * Used only by the constructor, to fetch the protocol list from its protocol factory.
	 */
	private ci_phoneengine dsc_phoneengine;
	/**
	 * Parent window for the modal error dialogs raised by is_valid.
	 */
	private final JFrame dsc_frame;
	/**
	 * Configuration being edited: is_changed compares against it, initialize() reloads from it and
	 * save_values writes into it.
	 */
	private final ci_lineconfiguration ds_line_configuration;
	private final JLabel ds_sip_protocol_label;
	/**
	 * Shown disabled, so the user cannot pick a protocol here; its model starts with the current
	 * protocol.
	 */
	private final c_protocolcombobox ds_protocolselector;
	private final JLabel ds_sip_name_label;
	private final JTextField ds_sip_name_field;
	private final JLabel ds_sip_username_label;
	private final JTextField ds_sip_username_field;
	private final JLabel ds_displaynumber_label;
	private final JTextField ds_displaynumber_field;
	private final JLabel ds_sip_gateway_label;
	private final JTextField ds_sip_gateway_field;
	private final JLabel ds_sip_port_label;
	private final JTextField ds_sip_port_field;
	private final JLabel ds_sip_password_label;
	private final JPasswordField ds_sip_password_field;
	private final JLabel ds_adv_use_srtp_label;
	private final JCheckBox ds_adv_use_srtp_checkbox;
	private final JLabel ds_adv_autoregister_label;
	private final JCheckBox ds_adv_autoregister_checkbox;
	private final JLabel ds_adv_siptransport_label;
	private final JRadioButton ds_adv_protocol_tcp_radio;
	private final JRadioButton ds_adv_protocol_udp_radio;
	/**
	 * Groups the UDP and TCP radios so selecting one deselects the other; save_values stores only
	 * whether TCP is selected.
	 */
	private final ButtonGroup ds_adv_protocol_radio;
	private final JLabel ds_adv_localaddress_label;
	/**
	 * Its selection is written into the configuration immediately by its own listeners and again
	 * by save_values.
	 */
	private final c_localaddr_combobox ds_adv_localaddress_combo;
	
	private final JLabel ds_outproxy_label;
	private final JTextField ds_outproxy_field;
	
	private final JLabel ds_outproxyport_label;
	private final JTextField ds_outproxyport_field;
	
	
	
	
	/**
	 * Combo box that writes the chosen protocol's id and name into ds_config whenever a selection
	 * happens. The constructor of the editor fills it with a snapshot element for the configured
	 * protocol, a null entry drawn as a separator, and then the protocol engines from the factory.
	 */
	static class c_protocolcombobox extends JComboBox
	{
		private final ci_lineconfiguration ds_config;

		
			
		/**
		 * Inner element bound to its combo's ds_config; it copies the protocol id and name at
		 * construction, so later edits to the configuration do not change what it shows or
		 * restores.
		 */
		private class c_protocolelement
		{				
			c_protocolelement()
			{				
				if (null == ds_config)
				{
					str_protocolid = null;
					str_protocolname = null;
				}
				else
				{
					str_protocolid = ds_config.get_protocolid();
					str_protocolname = ds_config.get_protocolname();
				}
			}
						
			/**
			 * Picks the label: with no id (null or empty) the localized "not_set" text, with an id
			 * but no name the id itself, otherwise the name. Example: an id that is set with an
			 * empty name shows the id.
			 */
			public String toString()
			{
				String str_not_set = c_resourcemanager.get("hob.phone.core.resource.base", "not_set");
				if ((null==str_protocolid)||(0==str_protocolid.length())) return str_not_set;
				if ((null==str_protocolname)||(0==str_protocolname.length())) return str_protocolid;
				
				return str_protocolname;
			}

			private String get_protocolid() { return str_protocolid; }
			private String get_protocolname() { return str_protocolname; }
			
			private final String str_protocolid;
			private final String str_protocolname;
		}
		
		/**
		 * Ignores action events when the combo was built without a configuration; otherwise defers
		 * to item_selected.
		 */
		private class c_protocolactionlistener implements ActionListener
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (null == ds_config) return;
				item_selected();
			}
			
		}
		
		/**
		 * Reacts only to SELECTED, so the DESELECTED event for the previous item is skipped. Swing
		 * fires both this and the action event for one change, so item_selected can run twice; the
		 * second run writes the same values again.
		 */
		private class c_protocolitemlistener implements ItemListener
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED) item_selected();
			}
		}
		
		
		/**
		 * Listeners are attached here, before the caller installs the model, so every later
		 * selection change reaches item_selected.
		 */
		private c_protocolcombobox(ci_lineconfiguration dsp_config)
		{
			ds_config = dsp_config;
			
			addActionListener(new c_protocolactionlistener());			
			addItemListener(new c_protocolitemlistener());
		}
				
		/**
		 * Copies the selected entry's protocol id and name into ds_config. A snapshot element
		 * restores the values captured when the editor was built; a protocol engine supplies its
		 * own.
		 */
		private void item_selected()
		{
			// the separator entry is null; step back to the previous entry
			if (null == getSelectedItem())
			{
				// Steps from the separator to the entry above it, clamped at 0. Example: with
				// model [snapshot, null, engine A], choosing index 1 selects index 0.
				// setSelectedIndex fires the listeners again, so the snapshot is applied in that
				// nested call before this call continues and applies it once more.
				int im_index = getSelectedIndex()-1;
				if (im_index<0) im_index = 0;
				setSelectedIndex(im_index);
			}
			
			Object ds_item = getSelectedItem();
			if (ds_item instanceof c_protocolelement)
			{
				c_protocolelement ds_element = (c_protocolelement)ds_item;
				ds_config.set_protocolid(ds_element.get_protocolid());
				ds_config.set_protocolname(ds_element.get_protocolname());
			}
			else if (ds_item instanceof ci_protocolengine)
			{
				ci_protocolengine ds_engine = (ci_protocolengine)ds_item;
				ds_config.set_protocolid(ds_engine.get_protocolid());
				ds_config.set_protocolname(ds_engine.get_protocolname());
			}
		}
	}
	
	/**
	 * Combo box for the local address the line should use; each selection writes the chosen
	 * address string, or null for the automatic entry, into ds_config. The editor's constructor
	 * fills it with a snapshot of the configured address, a null separator, an automatic entry and
	 * one entry per cached local address.
	 */
	private static class c_localaddr_combobox
	extends
		JComboBox
	{
		private class c_localaddrelement
		{							
			/**
			 * Snapshot of the configuration's local address at construction; a missing
			 * configuration gives null, shown with the automatic label.
			 */
			c_localaddrelement()
			{
				if (null == ds_config)
				{
					str_localaddr = null;
				}
				else
				{
					str_localaddr = ds_config.m_getlocaladdress();
				}
			}
			
			/**
			 * Wraps a given address string; null makes the automatic entry, whose selection sets
			 * the configured address to null.
			 */
			public c_localaddrelement(String strp_localaddress)
			{								
				str_localaddr = strp_localaddress;				
			}

			
			/**
			 * A null or empty address displays the localized "auto" text; anything else displays
			 * the address string unchanged.
			 */
			public String toString()
			{
				String str_not_set = c_resourcemanager.get("hob.phone.core.resource.base", "auto");
				if ((null==str_localaddr)||(0==str_localaddr.length())) return str_not_set;
										
				return str_localaddr;
			}

			String get_str_localaddr()
			{
				return str_localaddr;
			}
    		
				
			private final String str_localaddr;
		}
		
		/**
		 * Ignores action events until the shared address list exists; after that it defers to
		 * item_selected.
		 */
		private class c_localaddractionlistener implements ActionListener
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (null == dsc_localaddresses) return;
				item_selected();
			}
			
		}
		
		private class c_localaddritemlistener implements ItemListener
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED) item_selected();
			}
		}
		
		
		/**
		 * ds_config must be non-null, because its gateway address is read to choose which address
		 * families to enumerate. Since the result is cached, only the gateway of the first editor
		 * that completes the enumeration decides the families for all later editors.
		 */
		private c_localaddr_combobox(ci_lineconfiguration dsp_config)
		{
			ds_config = dsp_config;
			
			addActionListener(new c_localaddractionlistener());			
			addItemListener(new c_localaddritemlistener());
			m_enumerate_localaddresses(ds_config.get_sipgatewayaddress());
		}
				
		
		/**
		 * Same separator handling as the protocol combo: a null selection steps to the entry
		 * above, clamped at 0. The chosen element's string, or a raw InetAddress's getHostAddress
		 * text, is then stored in ds_config.
		 */
		private void item_selected()
		{
			// the separator entry is null; step back to the previous entry
			if (null == getSelectedItem())
			{
				int im_index = getSelectedIndex()-1;
				if (im_index<0) im_index = 0;
				setSelectedIndex(im_index);
			}
			
			Object ds_item = getSelectedItem();
			if (ds_item instanceof c_localaddrelement)
			{
				c_localaddrelement ds_element = (c_localaddrelement)ds_item;
				ds_config.m_set_localaddress(ds_element.get_str_localaddr());
			}
			else if (ds_item instanceof InetAddress)
			{
				InetAddress ds_element = (InetAddress)ds_item;
				ds_config.m_set_localaddress(ds_element.getHostAddress());
			}
		}
		
		private final ci_lineconfiguration ds_config;
		
		/**
		 * Fills the shared dsc_localaddresses list, synchronized on the class so concurrent
		 * callers run it one at a time. The target decides the families: null or unresolvable
		 * keeps IPv4 and IPv6, an IPv4 result keeps only IPv4 addresses, an IPv6 result keeps only
		 * IPv6 addresses. boc_addressesenumerated is set only after the loop completes, so a
		 * SocketException leaves it false and the next call starts over.
		 */
		private synchronized static void m_enumerate_localaddresses(String strp_target)
		{
			if (false == boc_addressesenumerated)
			{
		        try
				{
		        	boolean bol_ipv4target = false;
		        	boolean bol_ipv6target = false;
		        	
		        	if (null == strp_target)
		        	{
		        		bol_ipv4target = true;
		        		bol_ipv6target = true;
		        	}
		        	else
		        	{    
		        		try
						{
							// getByName resolves a host name through the system resolver and can
							// block while the lookup runs; a literal address is only checked for
							// format.
							InetAddress dsl_targetaddress = InetAddress.getByName(strp_target);
							if (dsl_targetaddress instanceof Inet4Address) bol_ipv4target = true;
			        		else if (dsl_targetaddress instanceof Inet6Address) bol_ipv6target = true;
						} 
		        		catch (UnknownHostException e)
						{
							// An unresolvable target keeps both families rather than dropping
							// every address.
							bol_ipv4target = true;
			        		bol_ipv6target = true;
							e.printStackTrace();
						}						
		        	}
		        	
		        	// A new list replaces any partial list left by an earlier failed attempt.
		        	dsc_localaddresses = new LinkedList<InetAddress>();
					
					Enumeration<NetworkInterface> ds_interfaces = NetworkInterface.getNetworkInterfaces();
					
					while (ds_interfaces.hasMoreElements())
					{
						NetworkInterface ds_interface = ds_interfaces.nextElement();
						
						// Virtual sub-interfaces, loopback and interfaces that are down are
						// skipped; these queries can throw SocketException, which ends the whole
						// run through the outer catch.
						if (ds_interface.isVirtual()) continue;
						if (ds_interface.isLoopback()) continue;
						if (!ds_interface.isUp()) continue;
												
						Enumeration<InetAddress> ds_inetas = ds_interface.getInetAddresses();
						while (ds_inetas.hasMoreElements())
						{
							InetAddress ds_ineta = ds_inetas.nextElement();
							// Only addresses of the allowed families are kept, in the order the
							// platform reports interfaces and their addresses.
							if ((ds_ineta instanceof Inet4Address)&&(bol_ipv4target))
								dsc_localaddresses.add(ds_ineta);
							else if ((ds_ineta instanceof Inet6Address)&&(bol_ipv6target))
								dsc_localaddresses.add(ds_ineta);
						}
					}
					// Set last, so only a completed enumeration is treated as cached.
					boc_addressesenumerated = true;										
				} catch (SocketException e)
				{
					e.printStackTrace();
				}																
			}
			
		}
		
		/**
		 * Wraps each cached address in an element labelled with its numeric getHostAddress text;
		 * it reads the static list, so the enumeration must have created it first, which the
		 * constructor does.
		 */
		private LinkedList<c_localaddrelement> m_get_addresslist()
		{
			LinkedList<c_localaddrelement> dsl_iplist = new LinkedList<c_localaddrelement>();
			for(InetAddress dsl_address : dsc_localaddresses)
			{
				dsl_iplist.add(new c_localaddrelement(dsl_address.getHostAddress()));
			}
			
			return dsl_iplist;
		}
	
		/**
		 * Shared by all instances: true after one complete enumeration, after which
		 * m_enumerate_localaddresses returns at once.
		 */
		private static boolean boc_addressesenumerated = false;
		/**
		 * Cached local addresses for every editor; null until the first enumeration starts.
		 */
		private static List<InetAddress> dsc_localaddresses = null;
	}
	
	/**
	 * Draws the null model entry as a disabled separator and every other entry with the default
	 * label, which shows the entry's toString text.
	 */
	private static class c_localaddrrenderer
	extends
		DefaultListCellRenderer
	{
		c_localaddrrenderer()
		{
			// One separator instance is reused for every null cell this renderer draws.
			ds_separator.setEnabled(false);
		}
		
		public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus
                )
		{
			if (null == value)
			{
				return ds_separator;
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						
		}
		
		private final JSeparator ds_separator = new JSeparator();
	}
	
	/**
	 * Read in each constructor; while false the transport label and both radios are hidden, yet
	 * the radios are still set by initialize and the TCP state is still saved.
	 */
	private static boolean BO_TCP = false;
	
	/**
	 * Same separator rendering as c_localaddrrenderer, used by the protocol combo.
	 */
	private static class c_protocolrenderer
	extends
		DefaultListCellRenderer
	{
		c_protocolrenderer()
		{
			ds_separator.setEnabled(false);
		}
		
		public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus
                )
		{
			if (null == value)
			{
				return ds_separator;
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						
		}
		
		private final JSeparator ds_separator = new JSeparator();
	}
	
	/**
	 * bop_editable makes the text fields editable and enables the two checkboxes and the
	 * local-address combo; dsp_phoneengine must be non-null because its protocol factory is read
	 * here.
	 */
	c_line_editor(
			ci_lineconfiguration dsp_line_configuration,
			boolean bop_editable,
			ci_phoneengine.c_ops_mode dsp_mode,
			ci_phoneengine dsp_phoneengine,
			JFrame dsp_parent)
	{
		
		ds_line_configuration = dsp_line_configuration;			
		
		dsc_phoneengine = dsp_phoneengine;
		
		dsc_frame = dsp_parent;
		
		final JPanel ds_line_sip_tab = new JPanel();
		ds_line_sip_tab.setBorder(null);
		ds_line_sip_tab.setOpaque(false);
		// Added first, so it is the tab shown initially.
		addTab(c_resourcemanager.get("hob.phone.core.resource.base", "general"), null, ds_line_sip_tab, null);
		
		ds_sip_protocol_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "protocol"));

		ds_protocolselector = new c_protocolcombobox(dsp_line_configuration);
		ds_protocolselector.setRenderer(new c_protocolrenderer());
		{
			
			Vector<Object> ds_vec = new Vector<Object>();
			// Created through ds_protocolselector so it reads that combo's configuration; as index
			// 0 it becomes the initial selection, since DefaultComboBoxModel selects its first
			// element.
			ds_vec.add(ds_protocolselector.new c_protocolelement());
			// Null entry that c_protocolrenderer draws as a separator and item_selected steps away
			// from.
			ds_vec.add(null);
			ds_vec.addAll(dsc_phoneengine.get_protocolfactory().get_protocols());			
			DefaultComboBoxModel ds_model = new DefaultComboBoxModel(ds_vec);
		
			ds_protocolselector.setModel(ds_model);
			// Disabled, so users cannot open it, though its listeners stay attached.
			ds_protocolselector.setEnabled(false);
		}		
		
		ds_sip_name_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "fullname"));
		ds_sip_name_field = new JTextField();		
		ds_sip_name_field.setToolTipText(c_resourcemanager.get_tooltip("fullname"));
		ds_sip_name_field.setEditable(bop_editable);
		
		ds_sip_username_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "ident"));
		ds_sip_username_field = new JTextField();		
		ds_sip_username_field.setToolTipText(c_resourcemanager.get_tooltip("SIP_Ident"));
		ds_sip_username_field.setEditable(bop_editable);
		
		ds_displaynumber_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "display_number"));
		ds_displaynumber_field = new JTextField();		
		ds_displaynumber_field.setToolTipText(c_resourcemanager.get_tooltip("display_number"));
		ds_displaynumber_field.setEditable(bop_editable);
		
		ds_sip_gateway_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "registrar"));
		ds_sip_gateway_field = new JTextField();
		ds_sip_gateway_field.setToolTipText(c_resourcemanager.get_tooltip("registrar"));
		ds_sip_gateway_field.setEditable(bop_editable);
		
		ds_sip_port_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "port"));
		ds_sip_port_field = new JTextField();
		ds_sip_port_field.setToolTipText(c_resourcemanager.get_tooltip("sip_port"));
		ds_sip_port_field.setEditable(bop_editable);
		
		ds_outproxy_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "outproxy"));
		ds_outproxy_field = new JTextField();
		ds_outproxy_field.setToolTipText(c_resourcemanager.get_tooltip("outbound_proxy"));
		ds_outproxy_field.setEditable(bop_editable);
		
		ds_outproxyport_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "outproxyport"));
		ds_outproxyport_field = new JTextField();
		ds_outproxyport_field.setToolTipText(c_resourcemanager.get_tooltip("proxy_port"));
		ds_outproxyport_field.setEditable(bop_editable);
				
		
		ds_sip_password_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "password"));
		ds_sip_password_field = new JPasswordField();
		ds_sip_password_field.setToolTipText(c_resourcemanager.get_tooltip("password"));
		ds_sip_password_field.setEditable(bop_editable);
		
		ds_line_sip_tab.setLayout(new GridBagLayout());
					
		// All four constraints use column 0 with RELATIVE rows, so each added component starts a
		// new row: a label row, then its field row. Labels keep their size and hug the west edge;
		// fields take the extra width (weightx 1) and stretch horizontally.
		GridBagConstraints ds_label_constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST , GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0);
		GridBagConstraints ds_field_constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 3, 3), 0, 0);
		// gridwidth 0 is GridBagConstraints.REMAINDER, so the component fills the rest of its row
		// without stretching.
		GridBagConstraints ds_combobox_constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 0, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 3, 3), 0, 0);
		// The spacer's weighty 1 takes all leftover height, which keeps the rows packed at the
		// top.
		GridBagConstraints ds_spacer_constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 0, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		
		//----------------------------------------------------------------------------------------------------------
		//
		//
		//		GENERAL CONFIG 
		//
		//----------------------------------------------------------------------------------------------------------

		ds_line_sip_tab.add(ds_sip_protocol_label, ds_label_constraints);
		// The protocol combo uses the field constraints, so it stretches to the tab width like the
		// text fields.
		ds_line_sip_tab.add(ds_protocolselector, ds_field_constraints);	
						
		ds_line_sip_tab.add(ds_sip_name_label, ds_label_constraints.clone());
		ds_line_sip_tab.add(ds_sip_name_field, ds_field_constraints.clone());
		
		ds_line_sip_tab.add(ds_sip_username_label, ds_label_constraints.clone());
		ds_line_sip_tab.add(ds_sip_username_field, ds_field_constraints.clone());
		
		ds_line_sip_tab.add(ds_displaynumber_label, ds_label_constraints.clone());
		ds_line_sip_tab.add(ds_displaynumber_field, ds_field_constraints.clone());
		
		ds_line_sip_tab.add(ds_sip_gateway_label, ds_label_constraints.clone());
		ds_line_sip_tab.add(ds_sip_gateway_field, ds_field_constraints.clone());
		
		ds_line_sip_tab.add(ds_sip_port_label, ds_label_constraints.clone());
		ds_line_sip_tab.add(ds_sip_port_field, ds_field_constraints.clone());
		
		ds_line_sip_tab.add(ds_sip_password_label, ds_label_constraints.clone());
		ds_line_sip_tab.add(ds_sip_password_field, ds_field_constraints.clone());
		
		ds_line_sip_tab.add(ds_outproxy_label, ds_label_constraints.clone());
		ds_line_sip_tab.add(ds_outproxy_field, ds_field_constraints.clone());
		
		ds_line_sip_tab.add(ds_outproxyport_label, ds_label_constraints.clone());
		ds_line_sip_tab.add(ds_outproxyport_field, ds_field_constraints.clone());
		
		// Empty panel added last to carry the spacer constraints.
		ds_line_sip_tab.add(new JPanel(), ds_spacer_constraints);
		
		//----------------------------------------------------------------------------------------------------------
		//
		//
		//		ADVANCED CONFIG 
		//
		//----------------------------------------------------------------------------------------------------------
		
		JPanel ds_lineAdvancedTab = new JPanel();
		ds_lineAdvancedTab.setOpaque(false);		
		addTab(c_resourcemanager.get("hob.phone.core.resource.base", "advancedconfig"), null, ds_lineAdvancedTab, null);
		
		JPanel ds_pnltop = new JPanel();
		ds_pnltop.setBorder(null);
		ds_pnltop.setAlignmentX(Component.LEFT_ALIGNMENT);
		ds_pnltop.setOpaque(false);		
				
		ds_adv_protocol_radio = new ButtonGroup();
		GridBagLayout gbl_ds_lineAdvancedTab = new GridBagLayout();
		// One column and one row with weight 1 give all extra space to the single top panel.
		gbl_ds_lineAdvancedTab.columnWeights = new double[]{1.0};
		gbl_ds_lineAdvancedTab.rowWeights = new double[]{1.0};
		ds_lineAdvancedTab.setLayout(gbl_ds_lineAdvancedTab);
		
		// Uses column 1, while the labels use column 0.
		GridBagConstraints ds_checkbox_constraints = new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 3, 3), 0, 0);
		
		
		ds_adv_use_srtp_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "use_srtp"));
		ds_adv_use_srtp_checkbox = new JCheckBox();		
		ds_adv_use_srtp_checkbox.setToolTipText(c_resourcemanager.get_tooltip("srtp"));
		ds_adv_use_srtp_checkbox.setEnabled(bop_editable);
		
		ds_adv_autoregister_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "autoregister"));		
		ds_adv_autoregister_checkbox = new JCheckBox();
		ds_adv_autoregister_checkbox.setEnabled(bop_editable);		
		ds_adv_autoregister_checkbox.setToolTipText(c_resourcemanager.get_tooltip("auto_register"));
		
		ds_adv_siptransport_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "sip_transport"));
		ds_adv_protocol_udp_radio = new JRadioButton(c_resourcemanager.get("hob.phone.core.resource.base", "sip_transport_udp"));
		ds_adv_protocol_udp_radio.setToolTipText(c_resourcemanager.get_tooltip("sip_over_udp"));
		ds_adv_protocol_tcp_radio = new JRadioButton(c_resourcemanager.get("hob.phone.core.resource.base", "sip_transport_tcp"));
		ds_adv_protocol_tcp_radio.setToolTipText(c_resourcemanager.get_tooltip("sip_over_tcp"));
		
		ds_adv_protocol_radio.add(ds_adv_protocol_udp_radio);
		ds_adv_protocol_radio.add(ds_adv_protocol_tcp_radio);
		
		// With BO_TCP false the transport choice is not shown at all.
		if (!BO_TCP)
		{
			ds_adv_protocol_tcp_radio.setVisible(false);
			ds_adv_protocol_udp_radio.setVisible(false);
			ds_adv_siptransport_label.setVisible(false);
		}
		
		
		ds_adv_localaddress_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "local_address"));
		// Constructing this combo runs the address enumeration on first use, so building the first
		// editor can wait on name resolution and interface queries.
		ds_adv_localaddress_combo = new c_localaddr_combobox(dsp_line_configuration);
		ds_adv_localaddress_combo.setToolTipText(c_resourcemanager.get_tooltip("local_address"));
		ds_adv_localaddress_combo.setRenderer(new c_localaddrrenderer());
		{
			
			Vector<Object> ds_lavec = new Vector<Object>();
			// Index 0 holds the configuration's current address and becomes the initial selection;
			// if that address is also a local address, it appears again further down.
			ds_lavec.add(ds_adv_localaddress_combo.new c_localaddrelement());
			ds_lavec.add(null);
			// Automatic entry: selecting it stores null as the local address.
			ds_lavec.add(ds_adv_localaddress_combo.new c_localaddrelement(null));
			ds_lavec.addAll(ds_adv_localaddress_combo.m_get_addresslist());			
			DefaultComboBoxModel ds_lamodel = new DefaultComboBoxModel(ds_lavec);
		
			ds_adv_localaddress_combo.setModel(ds_lamodel);
			ds_adv_localaddress_combo.setEnabled(bop_editable);
		}						
		
		ds_pnltop.setLayout(new GridBagLayout());
		
		ds_pnltop.add(ds_adv_use_srtp_label, ds_label_constraints.clone());
		ds_pnltop.add(ds_adv_use_srtp_checkbox, ds_checkbox_constraints);
		
		ds_pnltop.add(ds_adv_autoregister_label, ds_label_constraints.clone());
		ds_pnltop.add(ds_adv_autoregister_checkbox, ds_checkbox_constraints.clone());
		
		ds_pnltop.add(ds_adv_siptransport_label, ds_label_constraints.clone());
		ds_pnltop.add(ds_adv_protocol_udp_radio, ds_combobox_constraints.clone());
		ds_pnltop.add(ds_adv_protocol_tcp_radio, ds_combobox_constraints.clone());
		
		ds_pnltop.add(ds_adv_localaddress_label, ds_label_constraints.clone());
		ds_pnltop.add(ds_adv_localaddress_combo, ds_field_constraints.clone());

		
	
		GridBagConstraints gbc_ds_pnltop = new GridBagConstraints();
		gbc_ds_pnltop.fill = GridBagConstraints.HORIZONTAL;
		// Anchored to the top and stretched horizontally, the settings sit at the top of the
		// advanced tab at full width.
		gbc_ds_pnltop.anchor = GridBagConstraints.NORTH;
		gbc_ds_pnltop.insets = new Insets(0, 0, 5, 0);
		gbc_ds_pnltop.gridx = 0;
		gbc_ds_pnltop.gridy = 0;
		ds_lineAdvancedTab.add(ds_pnltop, gbc_ds_pnltop);
		
		
		// Fills text fields, checkboxes and radios from the configuration; the two combos already
		// show it through their snapshot entries.
		initialize(ds_line_configuration);
	}
	
	/**
	 * Returns true at the first difference between a trimmed field and the configuration, or
	 * between a checkbox or the TCP radio and its flag. Each getter's result is dereferenced, so
	 * none may return null. The protocol and local address are not compared; their combos write
	 * them straight into the configuration.
	 */
	boolean is_changed()
	{
		if (!ds_line_configuration.get_fullname().equals(ds_sip_name_field.getText().trim())) return true;
		if (!ds_line_configuration.get_sipident().equals(ds_sip_username_field.getText().trim())) return true;
		if (!ds_line_configuration.get_displaynumber().equals(ds_displaynumber_field.getText().trim())) return true;
		
		if (!ds_line_configuration.get_sipgatewayname().equals(ds_sip_gateway_field.getText().trim())) return true;
		if (!ds_line_configuration.get_sipgatewayport().equals(ds_sip_port_field.getText().trim())) return true;
		
		if (!ds_line_configuration.get_password().equals(new String(ds_sip_password_field.getPassword()).trim()))return true;
		if (ds_line_configuration.use_srtp() != ds_adv_use_srtp_checkbox.isSelected()) return true;
		if (ds_line_configuration.m_usetcp() != ds_adv_protocol_tcp_radio.isSelected()) return true;
		
		if (ds_line_configuration.is_autoregister() != ds_adv_autoregister_checkbox.isSelected()) return true;
		
		if (!ds_line_configuration.m_getoutboundproxyname().equals(ds_outproxy_field.getText().trim())) return true;
		if (!ds_line_configuration.m_getoutboundproxyport().equals(ds_outproxyport_field.getText().trim())) return true;

		return false;
	}
	
	void delete_values()
	{
		// Builds a throwaway configuration with index -1 over the same settings object and loads
		// it into the widgets; ds_line_configuration itself changes only if save_values runs
		// later. The combos keep their current selection.
		ci_lineconfiguration ds_temp_lineconfig = new c_lineconfiguration(-1, ds_line_configuration.m_getsettings());
		initialize(ds_temp_lineconfig);
	}
	
	ci_lineconfiguration get_line_configuration() { return ds_line_configuration; }
	
	/**
	 * Reloads every field from the edited configuration, discarding unsaved typing.
	 */
	void initialize()
	{
		initialize(ds_line_configuration);
	}
	
	/**
	 * Works on whatever configuration is passed in, which lets delete_values show a different one
	 * without replacing ds_line_configuration.
	 */
	private void initialize(ci_lineconfiguration dsp_line_configuration)
	{
		ds_sip_name_field.setText(dsp_line_configuration.get_fullname());
		
		ds_sip_username_field.setText(dsp_line_configuration.get_sipident());
		ds_sip_password_field.setText(dsp_line_configuration.get_password());
		ds_displaynumber_field.setText(dsp_line_configuration.get_displaynumber());
		
		
		ds_sip_gateway_field.setText(dsp_line_configuration.get_sipgatewayname());
		ds_sip_port_field.setText(dsp_line_configuration.get_sipgatewayport());
		
		ds_adv_use_srtp_checkbox.setSelected(dsp_line_configuration.use_srtp());
		ds_adv_autoregister_checkbox.setSelected(dsp_line_configuration.is_autoregister());
		// Selecting one radio through the group deselects the other, so after this step exactly
		// one transport is marked.
		if (dsp_line_configuration.m_usetcp())
		{
			ds_adv_protocol_tcp_radio.setSelected(true);
		}
		else
		{
			ds_adv_protocol_udp_radio.setSelected(true);
		}
		
		ds_outproxy_field.setText(dsp_line_configuration.m_getoutboundproxyname());
		ds_outproxyport_field.setText(dsp_line_configuration.m_getoutboundproxyport());
				
	}
	
	/**
	 * Copies every widget into ds_line_configuration: text values trimmed, the password as typed,
	 * the checkboxes, whether TCP is selected, the local address and the proxy fields. No checks
	 * run here; is_valid performs them separately.
	 */
	protected void save_values()
	{
		String str_text = null;
		
		str_text = ds_sip_name_field.getText().trim();
		ds_line_configuration.set_fullname(str_text);
		str_text = ds_sip_username_field.getText().trim();
		ds_line_configuration.set_sipident(str_text);
		
		str_text = ds_displaynumber_field.getText().trim();
		ds_line_configuration.set_displaynumber(str_text);
				
		str_text = ds_sip_gateway_field.getText().trim();		
		ds_line_configuration.set_sipgatewayname(str_text);
		str_text = ds_sip_port_field.getText().trim();
		ds_line_configuration.set_sipgatewayport(str_text);
		// The password is stored untrimmed, while is_changed compares a trimmed copy.
		ds_line_configuration.set_password(new String(ds_sip_password_field.getPassword()));
		
		ds_line_configuration.set_srtp(ds_adv_use_srtp_checkbox.isSelected());			
		ds_line_configuration.set_autoregister(ds_adv_autoregister_checkbox.isSelected());
		ds_line_configuration.m_settcp(ds_adv_protocol_tcp_radio.isSelected());
		
		Object o = ds_adv_localaddress_combo.getSelectedItem();
		// Only c_localaddrelement selections are saved; any other selected object leaves the
		// configured address as it is and is only logged.
		if (o instanceof c_localaddr_combobox.c_localaddrelement)
		{
			ds_line_configuration.m_set_localaddress(((c_localaddr_combobox.c_localaddrelement)o).get_str_localaddr());
		}
		else
		{
			c_debug.m_writetolog(900, "Unknown type of local address");
		}
		
		str_text = ds_outproxy_field.getText().trim();
		ds_line_configuration.m_setoutboundproxyname(str_text);
		str_text = ds_outproxyport_field.getText().trim();
		ds_line_configuration.m_setoutboundproxyport(str_text);
	}
	
	
	

	
	private void show_error_message(String str_text)
	{
		// Modal dialog over dsc_frame with the localized "input_error" title; it blocks until
		// dismissed.
		JOptionPane.showMessageDialog(dsc_frame, str_text, c_resourcemanager.get("hob.phone.core.resource.base", "input_error"), JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * An entirely blank form with autoregister checked passes at once as the default values; this
	 * test uses untrimmed lengths, so whitespace-only text counts as input. Otherwise the checks
	 * run in order (username required, port checked only if given, gateway always checked) and the
	 * first failure shows one dialog and returns false. Example: an empty username with a filled
	 * registrar shows "must_set_username" and returns false.
	 */
	public boolean is_valid()
	{
		if ((0==ds_sip_username_field.getText().length())
				&&(0==ds_displaynumber_field.getText().length())
				&&(0==ds_sip_name_field.getText().length())
				&&(0==ds_sip_gateway_field.getText().length())
				&&(0==ds_sip_port_field.getText().length())
				&&(0==ds_sip_password_field.getPassword().length)
				&&(ds_adv_autoregister_checkbox.isSelected())
				&&(0==ds_outproxy_field.getText().length())
				&&(0==ds_outproxyport_field.getText().length()))
		{
			return true; // default values 
		}
		if (0==ds_sip_username_field.getText().trim().length())
		{
			show_error_message(c_resourcemanager.get("hob.phone.core.resource.base", "must_set_username"));
			return false;
		}
		// The port is optional; only a non-blank value is passed to is_valid_port.
		if ((0!=ds_sip_port_field.getText().trim().length()))
		{
			if (!c_processhelper.is_valid_port(ds_sip_port_field.getText().trim()))
			{
				show_error_message(c_resourcemanager.get("hob.phone.core.resource.base", "port_invalid_range"));
				return false;
			}
		}
		// The gateway is checked even when blank, so whether an empty registrar is accepted
		// depends on is_valid_gateway.
		if (!c_processhelper.is_valid_gateway(ds_sip_gateway_field.getText().trim()))
		{
			show_error_message(c_resourcemanager.get("hob.phone.core.resource.base", "gateway_invalid"));
			return false;
		}
		
		return true;
	}
	
}
