/*
 * Builds and runs the Swing window of a softphone: a number field and dial pad, a display area,
 * tabs for call history, missed calls, conferences and an optional address book, a row of account
 * labels, mute toggles, and a devices dialog with a volume slider and level meter per audio
 * device. The phone engine drives the window through the overridden methods; most of them wrap
 * their work in a task and hand it to the thread handler, or run it at once on the event dispatch
 * thread and through SwingUtilities.invokeLater otherwise. Calls are tracked by key in three maps
 * that mirror the entries of the history, missed and conference lists. One shared item listener
 * makes the chosen entry's call the active call and mirrors that selection into the other lists.
 * User input flows back from buttons, keys and menus to the engine, the active line or the active
 * call, and a background thread refreshes the text of live calls about once a second until dispose
 * clears the running flag.
 */
package hob.phone.core.ui2;

import hob.phone.common.c_debug;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.ci_task;
import hob.phone.common.ci_taskqueue;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.common.ui2.components.c_backgroundpanel;
import hob.phone.common.ui2.components.c_buttonuisimple;
import hob.phone.common.ui2.components.c_fading_border;
import hob.phone.common.ui2.components.c_stylishpanel;
import hob.phone.core.abstractions.ci_systemhandler;
import hob.phone.core.audio.ca_gendevice;
import hob.phone.core.audio.ci_levelmeter;
import hob.phone.core.audio.ci_levelmeterprovider;
import hob.phone.core.ca_phonegui2;
import hob.phone.core.ca_phonemanager;
import hob.phone.core.ci_phoneengine;
import hob.phone.core.configuration.c_audio;
import hob.phone.core.phone_book.gui.ci_gui;
import hob.phone.core.ui2.actions.c_exitaction;
import hob.phone.core.ui2.actions.c_holdconferenceaction;
import hob.phone.core.ui2.actions.c_registeraction;
import hob.phone.core.ui2.actions.c_registerallaction;
import hob.phone.core.ui2.actions.c_splitconferenceaction;
import hob.phone.core.ui2.actions.c_terminateconferenceaction;
import hob.phone.core.ui2.actions.c_unholdconferenceaction;
import hob.phone.core.ui2.actions.c_unregisteraction;
import hob.phone.core.ui2.actions.c_unregisterallaction;
import hob.tools.logging.Log;

import java.awt.AWTKeyStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;

/**
 * Also implements ci_levelmeterprovider, so the audio side can fetch the level meter drawn inside
 * the slider of a named device through get_levelmeter.
 */
public final class c_guiswing2012wlm extends ca_phonegui2 implements ci_levelmeterprovider
{
	/**
	 * Main window, held at 380 by 700 pixels by the constructor; get_component returns it and
	 * every dialog created here uses it as owner.
	 */
	private final JFrame ds_frame;

	/**
	 * Account menu. It stays disabled until select() runs, which inserts Register and Unregister
	 * items for the active line between the Configuration item and the register-all items.
	 */
	private final JMenu ds_linemenu;

	/**
	 * Conference menu; hidden and disabled after construction, and set_conferencing_enabled
	 * changes only its enabled state.
	 */
	private final JMenu ds_conference_menu;

	/**
	 * Call menu holding Accept, Decline and up to three recorded-message answers;
	 * m_configurecallmenu fills it and it is made visible only when a call reaches the CALLING
	 * state.
	 */
	private final JMenu ds_callmenu;

	private final JPanel ds_display_panel;

	/**
	 * Number field shared by the dial pad, the backspace button, the Enter key handler and both
	 * dial buttons; m_set_dialnumber replaces its text.
	 */
	private final JTextField ds_dial_field;

	/**
	 * One label per line, in the order of the array passed to the constructor. show_linestatus and
	 * update_line index it with ci_line.get_index, so that index must equal the line's position in
	 * that array.
	 */
	private final c_linelabel dsr_indicator_panels[];

	/**
	 * Non-modal dialog with a single label that tells whether the UDP gate is enabled;
	 * set_udp_gate_state updates the label while the dialog exists.
	 */
	private static class c_monitordialog extends JDialog
	{
		private final JLabel ds_udpgate_state;

		public c_monitordialog(JFrame dsp_owner, boolean bop_udpgate_state)
		{
			super(dsp_owner, c_resourcemanager.get("hob.phone.core.resource.base", "monitor_title"));
			setContentPane(new c_stylishpanel());
			this.ds_udpgate_state = new JLabel();
			this.add(this.ds_udpgate_state);
			this.set_udpgate_state(bop_udpgate_state);
			this.pack();
			// Fixing the minimum size at the packed size keeps the label from being cut when the
			// user shrinks the dialog.
			this.setMinimumSize(this.getPreferredSize());
			this.setLocationByPlatform(true);
		}

		public final void set_udpgate_state(boolean bop_state)
		{
			// The enabled or disabled word is looked up first and then inserted as the argument of
			// the udp_gate_state message.
			this.ds_udpgate_state.setText(c_resourcemanager.get("hob.phone.core.resource.base", "udp_gate_state", c_resourcemanager.get("hob.phone.core.resource.base", bop_state ? "enabled" : "disabled")));
		}
	}

	/**
	 * Revalidates and repaints a given component whenever a child is added to or removed from the
	 * container this listener is registered on, so entries added by call updates show up at once.
	 */
	private static class c_repaint_containterlistener implements ContainerListener
	{
		private final JComponent ds_component;

		private c_repaint_containterlistener(JComponent dsp_comp)
		{
			this.ds_component = dsp_comp;
		}

		@Override
		public void componentAdded(ContainerEvent e)
		{
			this.perform();
		}

		@Override
		public void componentRemoved(ContainerEvent e)
		{
			this.perform();
		}

		/**
		 * validate comes first so the repaint draws the new layout rather than the old one.
		 */
		private void perform()
		{
			this.ds_component.validate();
			this.ds_component.repaint();
		}
	}

	/**
	 * Inserts one fixed character into the number field in place of its current selection and
	 * reports the same character to the engine.
	 */
	private class c_dial_button_listener implements ActionListener
	{
		private final char ch_character;

		c_dial_button_listener(char chp_character)
		{
			this.ch_character = chp_character;
		}

		@Override
		public
		void actionPerformed(ActionEvent dsp_event)
		{
			int im_start = ds_dial_field.getSelectionStart();
			int im_end = ds_dial_field.getSelectionEnd();
			String str_text = ds_dial_field.getText();
			// The selection is replaced by the character: with text "123" and characters 1 to 2
			// selected, the result is "1" + '9' + "3" = "193"; with no selection start equals end
			// and the character is simply inserted at the caret.
			ds_dial_field.setText(str_text.substring(0, im_start) + this.ch_character + str_text.substring(im_end));
			// The caret lands right after the inserted character, at position 2 in the example
			// above.
			ds_dial_field.setCaretPosition(im_start + 1);
			// The engine is told about every pad press, not only the text change.
			get_phoneengine().button_pressed(this.ch_character);
		}
	}

	/**
	 * Horizontal bar showing an audio level in the range 0 to 65535, green up to a threshold and
	 * red above it. set_level and reset may be called from audio code, so they never paint
	 * directly but queue a repaint on the task queue.
	 */
	static class c_levelmeter extends JPanel implements ci_levelmeter
	{
		private final ci_taskqueue ds_taskqueue;
		/**
		 * Current displayed level; raised at once by higher samples and decayed slowly by lower
		 * ones in set_level.
		 */
		int               im_level;
		private final float             fl_redlevel;
		private final int               im_barheight;

		c_levelmeter(ci_taskqueue dsp_taskqueue)
		{
			super();
			this.ds_taskqueue = dsp_taskqueue;
			this.im_level = 0;
			// Threshold fraction of the bar where red begins: 10 to the power of -0.15, about
			// 0.708.
			this.fl_redlevel = (float) Math.pow(10.0, -0.15);
			this.im_barheight = 5;

			this.setMinimumSize(new Dimension(10, this.im_barheight));
			this.setOpaque(false);
		}

		@Override
		public
		void paint(Graphics dsp_graphics)
		{
			super.paint(dsp_graphics);
			Dimension ds_size = this.getSize();
			// Six pixels are left free on each side, so the bar is 12 pixels narrower than the
			// panel.
			int im_width = ds_size.width - 12;
			dsp_graphics.setColor(ds_transparent);
			// Subtraction binds tighter than the shift, so this is (height - 5) >> 1, which
			// centres the bar vertically: a 15 pixel high panel draws from y = 5.
			dsp_graphics.fillRect(6, ds_size.height - this.im_barheight >> 1, im_width, this.im_barheight);

			// Maps the level so that 32767.5 becomes 1.0, a full bar; 65535 gives 2.0, which the
			// red branch clamps to 1.0.
			float fl_dlevel = 2f * im_level / 65535;
			// Green stops at the threshold even when the level is higher; the red part continues
			// from there.
			float fl_green = Math.min(fl_dlevel, this.fl_redlevel);
			dsp_graphics.setColor(Color.green);
			dsp_graphics.fillRect(6, ds_size.height - this.im_barheight >> 1, (int) (fl_green * im_width), this.im_barheight);

			if(fl_dlevel >= this.fl_redlevel)
			{
				// Levels above half of 65535 would overrun the bar, so the fraction is capped at a
				// full bar.
				fl_dlevel = fl_dlevel > 1.0f ? 1.0f : fl_dlevel;

				dsp_graphics.setColor(Color.red);
				// Red starts where green ends: with an inner width of 100 and a level fraction of
				// 0.9, green covers 70 pixels, red starts at x = 70 + 6 = 76 and is int(0.192 *
				// 100) = 19 pixels wide.
				dsp_graphics.fillRect((int) (this.fl_redlevel * im_width) + 6, ds_size.height - this.im_barheight >> 1, (int) ((fl_dlevel - this.fl_redlevel) * im_width), this.im_barheight);
			}
		}

		@Override
		public
		void reset()
		{
			// Dropping to zero here skips the slow decay that set_level applies.
			this.im_level = 0;

			this.ds_taskqueue.register(new ci_task()
			{
				@Override
				public
				void run()
				{
					c_levelmeter.this.repaint();
				}
			});
		}

		@Override
		public
		void set_level(int imp_level)
		{
			// Rising levels are taken immediately so peaks show at once.
			if(imp_level > this.im_level)
			{
				this.im_level = imp_level;
			} else
			{
				// Falling levels decay by four percent of the gap per update: from 10000 with an
				// input of 0 the level becomes 9600, then 9216.
				this.im_level = (int) (0.96 * this.im_level + 0.04 * imp_level);
			}

			// A repaint is queued for every update, so the meter is redrawn at the rate the audio
			// side reports levels.
			this.ds_taskqueue.register(new ci_task()
			{
				@Override
				public
				void run()
				{
					c_levelmeter.this.repaint();
				}
			});
		}
	}

	/**
	 * Account indicator whose status icon is scaled to fill the label, with an extra overlay drawn
	 * while its line is active.
	 */
	private static class c_linelabel extends JLabel
	{
		/**
		 * One overlay icon shared by all labels.
		 */
		private static final Icon                         ds_overlay = c_resourcemanager.get_icon("account_active");
		private final        ci_line<ci_settingsconfig> ds_line;

		private c_linelabel(ci_line<ci_settingsconfig> dsp_line)
		{
			this.ds_line = dsp_line;
		}

		private ci_line<ci_settingsconfig> get_line()
		{
			return this.ds_line;
		}

		@Override
		public
		void paint(Graphics dsp_graphics)
		{
			// Painting on a copy keeps the rendering hints and the scale set below from affecting
			// the Graphics the caller passed in.
			Graphics2D g = (Graphics2D) dsp_graphics.create();

			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			// The larger of the two ratios is used, so the icon covers the whole label and may be
			// cropped: a 40 by 30 label with a 20 by 20 icon gives max(2.0, 1.5) = 2.0, drawing
			// the icon at 40 by 40. paint needs an icon to be set; the constructor loop sets
			// account_pending on each label.
			double fd_scale = Math.max((double) this.getWidth() / this.getIcon().getIconWidth(), (double) this.getHeight() / this.getIcon().getIconHeight());

			// Clears the label area with a fully transparent colour before the scaled icon is
			// drawn.
			g.setColor(c_resourcemanager.ds_transparent);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.scale(fd_scale, fd_scale);
			this.getIcon().paintIcon(this, g, 0, 0);

			// The overlay is drawn under the same scale, so it lines up with the status icon.
			if(this.ds_line.is_active())
			{
				c_linelabel.ds_overlay.paintIcon(this, g, 0, 0);
			}
		}
	}

	/**
	 * Selects a line when its label becomes the selected item of the account selector; deselection
	 * events and items that are not line labels are ignored.
	 */
	private static class c_line_item_listener implements ItemListener
	{
		@Override
		public
		void itemStateChanged(ItemEvent dsp_event)
		{
			if(!c_linelabel.class.isInstance(dsp_event.getItem()))
			{
				return;
			}
			c_linelabel ds_label = (c_linelabel) dsp_event.getItem();

			if(dsp_event.getStateChange() == ItemEvent.SELECTED)
			{
				ds_label.get_line().select();
			}
		}
	}

	/**
	 * Background thread that refreshes the text of live calls about once a second; it runs until
	 * dispose clears bo_running.
	 */
	private class c_timer extends Thread
	{
		/**
		 * Work done on the event thread for each tick; the thread itself touches no Swing
		 * component.
		 */
		private final Runnable ds_task = new Runnable()
		{
			@Override
			public
			void run()
			{
				// History and conference entries are gathered into one list, so a conferenced call
				// has its text refreshed in both lists.
				List<c_logentrylist.c_logentry> ds_list = new LinkedList<c_logentrylist.c_logentry>(log_element_map.values());
				ds_list.addAll(c_guiswing2012wlm.this.ds_conferencemap.values());

				for(c_logentrylist.c_logentry ds_entry : ds_list)
				{
					ci_call ds_call = ds_entry.get_call();

					// Only calls that are connected, on hold or held by the far end change their
					// text over time, so finished calls are left alone.
					if(ds_call.is_active() || ds_call.is_hold() || ds_call.is_held())
					{
						// The call text is escaped first and then its line breaks become <br>, so
						// characters such as < in a number cannot break the HTML rendering.
						ds_entry.set_text("<html>" + m_escape_html(ds_call.toString()).replace("\r\n", "<br>").replace("\n", "<br>"));
					}
					// This check sits inside the loop, so while the active call is not callable
					// its info is shown again once per entry on every tick.
					if(null != ds_active_call && !ds_active_call.is_callable())
					{
						show_info(ds_active_call.toString());
					}
				}
			}
		};

		c_timer()
		{
			// Names the thread after the object's toString, which shows up in thread dumps.
			this.setName(this.toString());
		}

		@Override
		public
		void run()
		{
			// The flag is read only at the top of the loop, so after dispose the thread ends
			// within about one second.
			while(bo_running)
			{
				try
				{
					// invokeLater only posts the refresh; the thread then sleeps without waiting
					// for it to run.
					SwingUtilities.invokeLater(this.ds_task);
					sleep(1000);
				} catch(InterruptedException dsp_e)
				{
				}
			}
		}
	}

	/**
	 * Call key to entry in the history list; show_call_status adds entries and delete_call removes
	 * them.
	 */
	private final Map<String, c_logentrylist.c_logentry> log_element_map = new TreeMap<String, c_logentrylist.c_logentry>();
	/**
	 * Call key to entry in the missed-calls list; an entry is added the first time a call reports
	 * is_missed.
	 */
	private final Map<String, c_logentrylist.c_logentry> ds_missedmap    = new TreeMap<String, c_logentrylist.c_logentry>();
	/**
	 * Call key to entry in the conference list; whether it is empty decides if the three
	 * conference buttons are enabled.
	 */
	private final Map<String, c_logentrylist.c_logentry> ds_conferencemap = new TreeMap<String, c_logentrylist.c_logentry>();
	/**
	 * Component of the current address book, kept so set_addressbook_gui can remove it from the
	 * tab pane and m_isaddressbook_selected can compare against it.
	 */
	private       Component                                ds_phonebook_panel;
	private final JPanel            ds_configuration_panel;
	/**
	 * Card panel holding one editor per line configuration; configure rebuilds it on each call and
	 * names the cards "1", "2" and so on, one above the editor index.
	 */
	private       JPanel            ds_lines_editor_panel;
	private       CardLayout        ds_lines_editor_panel_layout;
	/**
	 * Editors of the configuration dialog, indexed like the configuration list passed to
	 * configure.
	 */
	private       c_line_editor[]   ds_line_editors;
	private final JLabel ds_fullname_field;
	/**
	 * Index of the editor shown in the configuration dialog; the combo box listener compares
	 * against it to decide whether unsaved changes must be asked about.
	 */
	private       int   im_last_line_configuration_index;
	private       ci_gui<?, ?>      ds_phonebook;
	private final JButton           ds_conference_hold;
	private final JButton           ds_conference_terminate;
	private final JButton           ds_conference_split;
	/**
	 * Call chosen in any of the three lists; the dial, end, accept and decline actions act on it.
	 * Null until an entry has been selected.
	 */
	private       ci_call ds_active_call;
	/**
	 * Line set by select(); dialing uses it and does nothing while it is null.
	 */
	private       ci_line<ci_settingsconfig> ds_active_line;
	/**
	 * Keeps the refresh thread looping; set in the constructor before the thread starts and
	 * cleared by dispose.
	 */
	private       boolean                    bo_running;
	/**
	 * Tabs by index: 0 dial pad, 1 history, 2 missed calls, 3 conference and 4 address book once
	 * set_addressbook_gui has added it; the key actions below switch on these indices.
	 */
	private final JTabbedPane ds_center_tab;
	private final JPanel      ds_logpanel;
	private final JTextArea   ds_display_info_area;
	private final JButton     ds_dialbutton;
	private final JButton     ds_dialbutton_main;
	private final JButton     ds_endbutton;
	/**
	 * Returned by get_levelmeter when no slider matches a device name and type.
	 */
	private final ci_levelmeter   ds_defaultlevelmeter = new ci_levelmeterprovider.c_defaultlevelmeter();
	private final c_logentrylist ds_entrylist;
	private final c_logentrylist ds_missedlist;
	private final c_logentrylist ds_conferencelist;
	/**
	 * Colour with all four channels zero, used to clear areas so the background shows through.
	 */
	private static final Color   ds_transparent = new Color(0, true);
	private JDialog      ds_configframe;
	private final Border ds_fading_border;
	private final Border ds_fading_border_dark;
	private final Border ds_fading_border_warning;
	/**
	 * Last UDP gate state pushed by the engine; a monitor dialog created later starts with it.
	 */
	private boolean        bo_udpgate_state;
	private c_monitordialog  ds_monitordialog;
	/**
	 * About dialog, created on first use by the About button, the Help menu or m_setsdhversion.
	 */
	private c_aboutdialog    dsc_about          = null;
	final JCheckBoxMenuItem ds_enable_udpgate;
	/**
	 * Index of the account label the mouse last entered; the Configuration menu item and a
	 * right-click on a label open the configuration at this line.
	 */
	private int              imc_currentline    = 0;
	/**
	 * Chooses between an About button in the menu bar and a Help menu with an About item; it is
	 * read only in the constructor.
	 */
	private boolean BO_ABOUTBTN;
	private JScrollPane      ds_volume_scrollpane;
	private c_volume_panel   ds_volume_panel;
	private c_devicesdialog  ds_devicesdialog;
	private c_syssettings    ds_settingsdiag;

	/**
	 * Builds the whole window, installs the look and feel, wires every listener and key binding,
	 * and finally starts the refresh thread. The lines array decides how many account labels exist
	 * and the engine's default line decides which one starts selected.
	 */
	public c_guiswing2012wlm(ci_phoneengine.c_ops_mode dsp_mode, ci_systemhandler dsp_system_handler, ca_phonemanager dsp_phoneengine, ci_line<ci_settingsconfig>[] dsrp_lines)
	{
		super(dsp_mode, dsp_system_handler, dsp_phoneengine);
		// Set before the refresh thread is started at the end of the constructor, so the thread's
		// loop runs.
		this.bo_running = true;

		try
		{
			// If the system look and feel cannot be loaded the default one stays in place and
			// construction goes on.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException dsp_e)
		{
			// Dieser Fehler kann wohl ignoriert werden
		}

		// The borders are created before the UIManager entries below, which refer to them.
		this.ds_fading_border = new c_fading_border(c_resourcemanager.get_color("contour"));
		this.ds_fading_border_dark = new c_fading_border(c_resourcemanager.get_color("contour_dark"));
		this.ds_fading_border_warning = new c_fading_border(c_resourcemanager.get_color("warning"));

		// UIManager entries are global: they apply to every Swing component created afterwards in
		// the process, which is why they are set before any component of this window is built.
		UIManager.put("TabbedPane.tabsOpaque", Boolean.FALSE);
		ColorUIResource ds_resource = new ColorUIResource(ds_transparent);
		UIManager.put("TabbedPane.tabAreaBackground", ds_resource);
		UIManager.put("TabbedPane.tabsOverlapBorder", Boolean.FALSE);
		// Component UI classes are given by fully qualified class name; Swing loads them by that
		// name when each component is created.
		UIManager.put("TabbedPaneUI", "hob.phone.common.ui2.components.c_tabbedpaneui");
		UIManager.put("TabbedPane.contentOpaque", Boolean.FALSE);

		UIManager.put("ScrollPaneUI", "hob.phone.common.ui2.components.c_scrollpaneui");
		UIManager.put("ScrollPane.background", ds_resource);
		UIManager.put("ScrollPane.border", new BorderUIResource(new EmptyBorder(new Insets(0, 0, 0, 0))));
		UIManager.put("Viewport.background", ds_resource);

		UIManager.put("ButtonUI", "hob.phone.common.ui2.components.c_buttonui");
		UIManager.put("Button.border", new BorderUIResource(this.ds_fading_border));
		UIManager.put("ToggleButtonUI", "hob.phone.common.ui2.components.c_buttonui");

		UIManager.put("ToolTipUI", "hob.phone.common.ui2.components.c_tooltipui");
		UIManager.put("ToolTip.border", new BorderUIResource(this.ds_fading_border_dark));

		UIManager.put("TextField.border", new BorderUIResource(this.ds_fading_border));
		UIManager.put("PasswordField.border", new BorderUIResource(this.ds_fading_border));

		UIManager.put("ScrollBarUI", "hob.phone.common.ui2.components.c_scrollbarui");
		UIManager.put("ScrollBar.thumb", new ColorUIResource(c_resourcemanager.get_color("hob.phone.core.resource.color", "background_dark")));

		UIManager.put("CheckBoxUI", "hob.phone.common.ui2.components.c_checkboxui");
		UIManager.put("SliderUI", "hob.phone.common.ui2.components.c_sliderui");

		UIManager.put("ComboBoxUI", "hob.phone.common.ui2.components.c_comboboxui");
		UIManager.put("ComboBox.border", new BorderUIResource(this.ds_fading_border));

		UIManager.put("MenuBarUI", "hob.phone.common.ui2.components.c_menubarui");
		UIManager.put("MenuItemUI", "hob.phone.common.ui2.components.c_menuitemui");
		UIManager.put("PopupMenuUI", "hob.phone.common.ui2.components.c_popupmenuui");

		UIManager.put("RadioButtonUI", "hob.phone.common.ui2.components.c_checkboxui");

		// The frame gets a fixed width of 380 pixels; width and height are also set as preferred
		// and maximum size before the first pack.
		this.ds_frame = new JFrame("HOBPhone");
		this.ds_frame.setFocusTraversalPolicyProvider(true);
		// A click on a free area of the frame moves focus to the frame itself, away from the
		// number field.
		this.ds_frame.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				ds_frame.requestFocus();
			}
		});
		this.ds_frame.setSize(new Dimension(380, 700));
		this.ds_frame.setPreferredSize(new Dimension(380, 700));
		this.ds_frame.setMaximumSize(new Dimension(380, 700));
		this.ds_frame.pack();

		JPanel ds_panel = new c_backgroundpanel();
		ds_panel.setFocusable(false);
		// The devices dialog is built here, before anything else may need it, because its
		// constructor creates ds_volume_panel, which set_audio_devices and get_levelmeter read.
		this.ds_devicesdialog = new c_devicesdialog();
		this.ds_devicesdialog.setLocationByPlatform(true);
		ds_panel.setMaximumSize(new Dimension(380, Short.MAX_VALUE));
		this.ds_frame.setContentPane(ds_panel);

		List<Image> ds_icons = new LinkedList<Image>();
		ds_icons.add(((ImageIcon) c_resourcemanager.get_icon("icon_24")).getImage());
		ds_icons.add(((ImageIcon) c_resourcemanager.get_icon("icon_16")).getImage());
		this.ds_frame.setIconImages(ds_icons);

		// Closing the window does nothing by itself; the listener below routes the close request
		// to exit().
		this.ds_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.ds_frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowActivated(WindowEvent e)
			{
				super.windowActivated(e);
				// Each time the window is activated the number field takes focus with its text
				// selected, so typing replaces the old number.
				ds_dial_field.requestFocusInWindow();
				ds_dial_field.selectAll();
			}

			@Override
			public
			void windowClosing(WindowEvent dsp_e)
			{
				c_guiswing2012wlm.this.exit();
			}
		});

		// Large font for the pad and dial buttons: one and a half times the default button font,
		// so a 12 point default becomes 18 points.
		final Font ds_basefont = new JButton().getFont();
		float fl_size = ds_basefont.getSize2D();
		fl_size *= 1.5f;
		final Font ds_font = ds_basefont.deriveFont(fl_size);

		JMenuBar ds_menubar = new JMenuBar();
		ds_menubar.setFocusable(false);
		ds_menubar.setBackground(new Color(c_resourcemanager.get_int("hob.phone.core.resource.color", "background_dark")));
		this.ds_frame.setJMenuBar(ds_menubar);

		JMenu ds_phonemenu = new JMenu(c_resourcemanager.get("hob.phone.core.resource.base", "phone"));
		ds_menubar.add(ds_phonemenu);
		JMenuItem ds_devconfigmenuitem = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "devconfig"));
		ds_devconfigmenuitem.setToolTipText(c_resourcemanager.get_tooltip("configure_devices"));
		ds_phonemenu.add(ds_devconfigmenuitem);

		ds_devconfigmenuitem.addActionListener(new ActionListener()
		{
			@Override
			public
			void actionPerformed(ActionEvent dsp_e)
			{
				show_devconfig();
			}
		});

		JMenuItem ds_advancedsettings = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "preferences"));
		ds_advancedsettings.setToolTipText(c_resourcemanager.get_tooltip("soundconfig"));
		ds_phonemenu.add(ds_advancedsettings);

		ds_advancedsettings.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent dsp_e)
			{
				// The settings dialog is created once, on first use, and shown again on later
				// clicks; m_configurecallmenu may already have created it.
				if(ds_settingsdiag == null)
				{
					ds_settingsdiag = new c_syssettings(ds_phoneengine);
				}
				ds_settingsdiag.m_display();
			}
		});


		// The UDP gate monitor item is added only in WSP mode.
		if(dsp_mode == ci_phoneengine.c_ops_mode.WSP)
		{
			JMenuItem ds_monitor = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "monitor"));
			ds_monitor.setToolTipText(c_resourcemanager.get_tooltip("UDP_Gate_Monitor"));
			if(dsp_mode != ci_phoneengine.c_ops_mode.WSP)
			{
				ds_monitor.setEnabled(false);
			}
			ds_phonemenu.add(ds_monitor);

			ds_monitor.addActionListener(new ActionListener()
			{
				@Override
				public
				void actionPerformed(ActionEvent dsp_e)
				{
					// A new dialog is made when none exists yet or the previous one has been
					// disposed, and it starts with the last state the engine reported.
					if(ds_monitordialog == null || !ds_monitordialog.isDisplayable())
					{
						ds_monitordialog = new c_monitordialog(ds_frame, bo_udpgate_state);
						ds_monitordialog.setLocationByPlatform(true);
					}

					ds_monitordialog.setVisible(true);
				}
			});
		}

		ds_phonemenu.addSeparator();
		c_exitaction ds_exitaction = new c_exitaction(dsp_system_handler);
		ds_exitaction.m_settooltip(c_resourcemanager.get_tooltip("exit_hobphone"));

		// Menu checkbox that switches the UDP gate on the engine; set_udp_gate_state pushes the
		// engine's state back into it.
		this.ds_enable_udpgate = new JCheckBoxMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "enable_udpgate"));
		this.ds_enable_udpgate.setOpaque(false);
		this.ds_enable_udpgate.addActionListener(new ActionListener()
		{
			@Override
			public
			void actionPerformed(ActionEvent dsp_e)
			{
				// The checkbox's new selection is passed straight to the engine.
				if(ds_enable_udpgate.isSelected())
				{
					ds_phoneengine.enable_udpgate(true);
				} else
				{
					ds_phoneengine.enable_udpgate(false);
				}
			}
		});

		ds_phonemenu.add(this.ds_enable_udpgate);

		this.ds_linemenu = new JMenu(c_resourcemanager.get("hob.phone.core.resource.base", "account"));
		ds_menubar.add(this.ds_linemenu);
		// Disabled until select() has added the per-line items and enabled it.
		this.ds_linemenu.setEnabled(false);

		JMenuItem ds_configurationitem = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "configuration"));
		this.ds_linemenu.add(ds_configurationitem);
		this.ds_linemenu.addSeparator();
		ds_configurationitem.setToolTipText(c_resourcemanager.get_tooltip("configure_accounts"));

		ds_configurationitem.addActionListener(new ActionListener()
		{
			@Override
			public
			void actionPerformed(ActionEvent dsp_e)
			{
				ds_phoneengine.configure(imc_currentline);
			}
		});

		// With Configuration and its separator these two actions give the menu four items;
		// select() relies on that count.
		c_registerallaction ds_registerallaction = new c_registerallaction(ds_phoneengine);
		ds_registerallaction.m_settooltip(c_resourcemanager.get_tooltip("register_all"));
		this.ds_linemenu.add(ds_registerallaction);
		c_unregisterallaction ds_unregisterallaction = new c_unregisterallaction(ds_phoneengine);
		ds_unregisterallaction.m_settooltip(c_resourcemanager.get_tooltip("unregister_all"));
		this.ds_linemenu.add(ds_unregisterallaction);

		this.ds_conference_menu = new JMenu(c_resourcemanager.get("hob.phone.core.resource.base", "conference"));
		ds_menubar.add(this.ds_conference_menu);
		this.ds_conference_menu.setEnabled(false);

		// With the flag set, glue pushes a toolbar with an About button to the right end of the
		// menu bar; otherwise an ordinary Help menu with an About item is added.
		if(BO_ABOUTBTN)
		{
			Component horizontalGlue = Box.createHorizontalGlue();
			ds_menubar.add(horizontalGlue);

			JToolBar ds_toolbar = new JToolBar();
			ds_menubar.add(ds_toolbar);
			ds_toolbar.setFloatable(false);


			final JButton ds_btnabout = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "about"));
			ds_btnabout.setUI(new c_buttonuisimple());
			ds_btnabout.setBackground(new Color(c_resourcemanager.get_int("hob.phone.core.resource.color", "background_dark")));
			ds_btnabout.setBorderPainted(false);
			// On rollover the button gets the lighter background and a painted border; leaving
			// only restores the background, so the border stays painted.
			ds_btnabout.getModel().addChangeListener(new ChangeListener()
			{
				@Override
				public
				void stateChanged(ChangeEvent e)
				{
					ButtonModel dsl_model = (ButtonModel) e.getSource();
					if(dsl_model.isRollover())
					{
						ds_btnabout.setBackground(new Color(c_resourcemanager.get_int("hob.phone.core.resource.color", "background_button_dark")));
						ds_btnabout.setBorderPainted(true);
					} else
					{
						ds_btnabout.setBackground(new Color(c_resourcemanager.get_int("hob.phone.core.resource.color", "background_dark")));
					}
				}
			});

			ds_toolbar.add(ds_btnabout);

			ds_btnabout.addActionListener(new ActionListener()
			{
				@Override
				public
				void actionPerformed(ActionEvent dsp_e)
				{
					if(dsc_about == null)
					{
						dsc_about = new c_aboutdialog();
					}
					dsc_about.setVisible(true);
				}
			});
		} else
		{
			JMenu ds_help_menu = new JMenu(c_resourcemanager.get("hob.phone.core.resource.base", "help"));
			ds_menubar.add(ds_help_menu);

			JMenuItem ds_aboutitem = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "about"));
			ds_aboutitem.addActionListener(new ActionListener()
			{
				@Override
				public
				void actionPerformed(ActionEvent dsp_e)
				{
					if(dsc_about == null)
					{
						dsc_about = new c_aboutdialog();
					}
					dsc_about.setVisible(true);
				}
			});

			ds_help_menu.add(ds_aboutitem);
			ds_help_menu.setVisible(true);
		}

		this.ds_conference_menu.setVisible(false);

		this.ds_callmenu = new JMenu("Call");
		ds_menubar.add(this.ds_callmenu);
		// m_configurecallmenu needs ds_callmenu to exist and creates the settings dialog if it is
		// still missing.
		m_configurecallmenu();

		this.ds_callmenu.setVisible(false);

		ds_panel.setMinimumSize(new Dimension(380, 670));
		GridBagLayout gbl_ds_panel = new GridBagLayout();
		// Six rows; only the last, with the mute and account panels, takes extra vertical space,
		// with a minimum height of 40.
		gbl_ds_panel.rowHeights = new int[]
				{0, 0, 0, 0, 0, 40};
		gbl_ds_panel.rowWeights = new double[]
				{0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		gbl_ds_panel.columnWeights = new double[]
				{1.0, 1.0};
		ds_panel.setLayout(gbl_ds_panel);

		// Display area at the top, spanning three columns and three rows, showing the account name
		// and call information.
		this.ds_display_panel = new c_stylishpanel(c_resourcemanager.get_color("hob.phone.core.resource.color", "background_button_dark"), c_resourcemanager.get_color("hob.phone.core.resource.color", "background_button_bright"), c_resourcemanager.get_int("hob.phone.core.resource.color", "small_diameter"));
		this.ds_display_panel.setFocusable(false);
		this.ds_display_panel.setMinimumSize(new Dimension(10, 150));
		this.ds_display_panel.setBorder(this.ds_fading_border_dark);
		this.ds_display_panel.setPreferredSize(new Dimension(200, 150));
		ds_panel.add(this.ds_display_panel, new GridBagConstraints(0, 0, 3, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 15, 10, 15), 0, 0));

		GridBagLayout gbl_ds_display_panel = new GridBagLayout();
		gbl_ds_display_panel.columnWeights = new double[]
				{0.0, 0.0, 0.0};
		gbl_ds_display_panel.rowWeights = new double[]
				{0.0, 0.0, 0.0};
		this.ds_display_panel.setLayout(gbl_ds_display_panel);

		// Anzeige des Accounts
		this.ds_fullname_field = new JLabel();
		this.ds_fullname_field.setOpaque(false);
		this.ds_fullname_field.setFocusable(false);
		this.ds_fullname_field.setToolTipText(c_resourcemanager.get_tooltip("account_name"));
		GridBagConstraints gbc_ds_fullname_field = new GridBagConstraints();
		gbc_ds_fullname_field.gridwidth = 3;
		gbc_ds_fullname_field.fill = GridBagConstraints.BOTH;
		gbc_ds_fullname_field.insets = new Insets(0, 0, 5, 0);
		gbc_ds_fullname_field.gridx = 0;
		gbc_ds_fullname_field.gridy = 0;
		this.ds_display_panel.add(this.ds_fullname_field, gbc_ds_fullname_field);

		// Anzeige des Anrufstatus
		this.ds_display_info_area = new JTextArea();
		// Read-only, non-focusable text area that wraps at word boundaries; show_text writes all
		// its content.
		this.ds_display_info_area.setMinimumSize(new Dimension(4, 150));
		this.ds_display_info_area.setLineWrap(true);
		this.ds_display_info_area.setWrapStyleWord(true);
		this.ds_display_info_area.setOpaque(false);
		this.ds_display_info_area.setEditable(false);
		this.ds_display_info_area.setFocusable(false);
		this.ds_display_info_area.setToolTipText(c_resourcemanager.get_tooltip("Account_info"));
		GridBagConstraints gbc_ds_display_info_area = new GridBagConstraints();
		gbc_ds_display_info_area.weightx = 1.0;
		gbc_ds_display_info_area.weighty = 1.0;
		gbc_ds_display_info_area.insets = new Insets(0, 0, 5, 5);
		gbc_ds_display_info_area.gridheight = 2;
		gbc_ds_display_info_area.gridwidth = 3;
		gbc_ds_display_info_area.anchor = GridBagConstraints.WEST;
		gbc_ds_display_info_area.fill = GridBagConstraints.HORIZONTAL;
		gbc_ds_display_info_area.gridx = 0;
		gbc_ds_display_info_area.gridy = 1;
		this.ds_display_panel.add(this.ds_display_info_area, gbc_ds_display_info_area);

		// Dial-Eingabefeld mit Waehl- und Auflegeknopf
		JPanel panel = new JPanel();
		panel.setFocusable(false);
		panel.setPreferredSize(new Dimension(10, 40));
		panel.setMinimumSize(new Dimension(10, 40));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.gridwidth = 3;
		gbc_panel.insets = new Insets(0, 15, 5, 15);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 3;
		ds_panel.add(panel, gbc_panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		// Large dial button next to the number field; with c_acceptbutton_listener it dials,
		// accepts or transfers depending on the active call.
		this.ds_dialbutton_main = new JButton(c_resourcemanager.get_icon("dial_large"));
		this.ds_dialbutton_main.setFocusable(false);
		this.ds_dialbutton_main.setPreferredSize(new Dimension(64, 40));
		this.ds_dialbutton_main.setToolTipText(c_resourcemanager.get_tooltip("dial"));
		this.ds_dialbutton_main.setFont(ds_font);

		// Passing this window lets the listener dial the contact selected in the address book when
		// the number field is empty.
		this.ds_dialbutton_main.addActionListener(new c_acceptbutton_listener(this));
		this.ds_dial_field = new JTextField();

		panel.add(this.ds_dial_field);
		this.ds_dial_field.setFont(ds_font);
		this.ds_dial_field.addKeyListener(new KeyListener()
		{
			@Override
			public
			void keyPressed(KeyEvent e)
			{
			}

			@Override
			public
			void keyReleased(KeyEvent e)
			{
			}

			@Override
			public
			void keyTyped(KeyEvent e)
			{
				// Enter without modifiers dials the field's text on the active line; with no
				// active line nothing is dialled.
				if((e.getKeyChar() == '\n') && (0 == e.getModifiers()))
				{
					// Selecting all first means the next number typed replaces the one just
					// dialled.
					c_guiswing2012wlm.this.ds_dial_field.selectAll();

					if(c_guiswing2012wlm.this.ds_active_line != null)
					{
						c_guiswing2012wlm.this.ds_active_line.dial(c_guiswing2012wlm.this.ds_dial_field.getText(), ds_phoneengine.get_configuration_handler().m_get_codecsconfig());
					}
				} else
				{
					// Every other typed character, including digits, is reported to the engine as
					// a button press.
					get_phoneengine().button_pressed(e.getKeyChar());
				}
			}
		});

		this.ds_dial_field.addFocusListener(new FocusListener()
		{
			// Caret and selection saved on focus loss and put back on focus gain, so returning to
			// the field does not lose where the user was.
			private int iml_caretpos;
			private int iml_selstart;
			private int iml_selend;

			@Override
			public
			void focusGained(FocusEvent e)
			{
				ds_dial_field.setCaretPosition(this.iml_caretpos);
				ds_dial_field.setSelectionStart(this.iml_selstart);
				ds_dial_field.setSelectionEnd(this.iml_selend);
			}

			@Override
			public
			void focusLost(FocusEvent e)
			{
				this.iml_caretpos = ds_dial_field.getCaretPosition();
				this.iml_selstart = ds_dial_field.getSelectionStart();
				this.iml_selend = ds_dial_field.getSelectionEnd();
			}
		});

		Insets ds_field_insets = this.ds_dial_field.getInsets();
		this.ds_dial_field.setPreferredSize(new Dimension(this.ds_dial_field.getPreferredSize().width - ds_field_insets.left - ds_field_insets.right, this.ds_dial_field.getSize().height - ds_field_insets.top - ds_field_insets.bottom));
		panel.add(this.ds_dialbutton_main);

		this.ds_endbutton = new JButton(c_resourcemanager.get_icon("end_large"));
		this.ds_endbutton.setFocusable(false);
		this.ds_endbutton.setPreferredSize(new Dimension(64, 40));
		panel.add(this.ds_endbutton);
		this.ds_endbutton.setToolTipText(c_resourcemanager.get_tooltip("hangup_all"));
		this.ds_endbutton.setFont(ds_font);
		// The end button declines an incoming call, cancels an outgoing one, and otherwise hangs
		// up; when no call is active it does nothing.
		this.ds_endbutton.addActionListener(new ActionListener()
		{
			@Override
			public
			void actionPerformed(ActionEvent dsp_e)
			{
				if(null != ds_active_call)
				{
					// is_calling marks the incoming case (show_call_status shows accept and
					// decline then) and is_ringing the outgoing one, which is cancelled.
					if(ds_active_call.is_calling())
					{
						ds_active_call.decline();
					} else if(ds_active_call.is_ringing())
					{
						ds_active_call.cancel();
					} else
					{
						// Calls of every line are collected in a set, so a call listed under more
						// than one line counts once.
						Set<ci_call> dsl_allcalls = new HashSet<ci_call>();

						for(ci_line<ci_settingsconfig> ds_line : dsp_phoneengine.get_lines())
						{
							dsl_allcalls.addAll(ds_line.get_calls());
						}

						final JPopupMenu ds_hangupmenu = new JPopupMenu();
						// With exactly one call it is hung up at once; with several a popup lists
						// their numbers so the user picks which one to end; with none nothing
						// happens.
						if(dsl_allcalls.size() == 1)
						{
							for(final ci_call ds_call : dsl_allcalls)
							{
								ds_call.hangup();
							}
						} else if(dsl_allcalls.size() > 1)
						{
							for(final ci_call ds_call : dsl_allcalls)
							{
								JMenuItem ds_item = new JMenuItem(ds_call.get_number());
								ds_item.addActionListener(new ActionListener()
								{
									@Override
									public
									void actionPerformed(ActionEvent dspstp_e)
									{
										ds_call.hangup();
									}
								});
								ds_hangupmenu.add(ds_item);
							}
							// The popup opens at the top left corner of the end button.
							ds_hangupmenu.show(ds_endbutton, 0, 0);
						}
					}
				}
			}
		});

		// Centre tab pane; the dial pad, history, missed and conference tabs are added in that
		// order, giving indices 0 to 3, and the address book later becomes index 4.
		this.ds_center_tab = new JTabbedPane(SwingConstants.TOP);
		this.ds_center_tab.setBorder(this.ds_fading_border);
		this.ds_center_tab.setOpaque(false);
		ds_panel.add(this.ds_center_tab, new GridBagConstraints(0, 4, 3, 1, 0.0, 20.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 15, 10, 15), 0, 0));

		// die "Dialieren" Oberflaeche
		JPanel ds_dialPanel = new JPanel();
		ds_dialPanel.setPreferredSize(new Dimension(300, 300));
		ds_dialPanel.setOpaque(false);
		// Tabs have only an icon and no title.
		this.ds_center_tab.addTab(null, c_resourcemanager.get_icon("dialtab"), ds_dialPanel);
		GridBagLayout gbl_ds_dialPanel = new GridBagLayout();
		gbl_ds_dialPanel.rowHeights = new int[]
				{10, 1, 1, 100};
		gbl_ds_dialPanel.rowWeights = new double[]
				{0.0, 1.0, 1.0, 0.0};
		gbl_ds_dialPanel.columnWeights = new double[]
				{0.0, 1.0, 1.0};
		ds_dialPanel.setLayout(gbl_ds_dialPanel);

		// die Ziffernknoepfe
		JPanel panel_5 = new JPanel();
		panel_5.setFocusable(false);
		panel_5.setOpaque(false);
		GridBagConstraints gbc_panel_5 = new GridBagConstraints();
		gbc_panel_5.gridwidth = 3;
		gbc_panel_5.insets = new Insets(0, 10, 5, 10);
		gbc_panel_5.fill = GridBagConstraints.BOTH;
		gbc_panel_5.gridx = 0;
		gbc_panel_5.gridy = 1;
		ds_dialPanel.add(panel_5, gbc_panel_5);
		// Four rows of three pad keys each: 1 to 3, 4 to 6, 7 to 9, and *, 0, #.
		panel_5.setLayout(new GridLayout(4, 1, 10, 5));

		JPanel panel_1 = new JPanel();
		panel_1.setFocusable(false);
		panel_5.add(panel_1);
		panel_1.setOpaque(false);
		panel_1.setLayout(new GridLayout(1, 3, 10, 0));

		JButton ds_button1 = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "digit_1"));
		panel_1.add(ds_button1);
		ds_button1.setPreferredSize(new Dimension(45, 29));
		ds_button1.setFont(ds_font);
		ds_button1.setFocusable(false);

		JButton ds_button2 = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "digit_2"));
		panel_1.add(ds_button2);
		ds_button2.setFont(ds_font);
		ds_button2.setFocusable(false);
		ds_button2.addActionListener(new c_dial_button_listener('2'));

		JButton ds_button3 = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "digit_3"));
		panel_1.add(ds_button3);
		ds_button3.setFont(ds_font);
		ds_button3.setFocusable(false);

		JPanel panel_2 = new JPanel();
		panel_2.setFocusable(false);
		panel_5.add(panel_2);
		panel_2.setOpaque(false);
		panel_2.setLayout(new GridLayout(1, 3, 10, 0));

		JButton ds_button4 = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "digit_4"));
		panel_2.add(ds_button4);
		ds_button4.setFont(ds_font);
		ds_button4.setFocusable(false);
		ds_button4.addActionListener(new c_dial_button_listener('4'));

		JButton ds_button5 = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "digit_5"));
		panel_2.add(ds_button5);
		ds_button5.setFont(ds_font);
		ds_button5.setFocusable(false);
		ds_button5.addActionListener(new c_dial_button_listener('5'));

		JButton ds_button6 = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "digit_6"));
		panel_2.add(ds_button6);
		ds_button6.setFont(ds_font);
		ds_button6.setFocusable(false);

		JPanel panel_3 = new JPanel();
		panel_3.setFocusable(false);
		panel_5.add(panel_3);
		panel_3.setOpaque(false);
		panel_3.setLayout(new GridLayout(0, 3, 10, 0));

		JButton ds_button7 = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "digit_7"));
		panel_3.add(ds_button7);
		ds_button7.setFont(ds_font);
		ds_button7.setFocusable(false);
		ds_button7.addActionListener(new c_dial_button_listener('7'));

		JButton ds_button8 = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "digit_8"));
		panel_3.add(ds_button8);
		ds_button8.setFont(ds_font);
		ds_button8.setFocusable(false);
		ds_button8.addActionListener(new c_dial_button_listener('8'));

		JButton ds_button9 = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "digit_9"));
		panel_3.add(ds_button9);
		ds_button9.setFont(ds_font);
		ds_button9.setFocusable(false);

		JPanel panel_4 = new JPanel();
		panel_4.setFocusable(false);
		panel_5.add(panel_4);
		panel_4.setOpaque(false);
		panel_4.setLayout(new GridLayout(0, 3, 10, 0));

		JButton ds_buttona = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "asterisk"));
		panel_4.add(ds_buttona);
		ds_buttona.setFont(ds_font);
		ds_buttona.setFocusable(false);
		ds_buttona.addActionListener(new c_dial_button_listener('*'));

		JButton ds_button0 = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "digit_0"));
		panel_4.add(ds_button0);
		ds_button0.setFont(ds_font);
		ds_button0.setFocusable(false);
		ds_button0.addActionListener(new c_dial_button_listener('0'));

		int im_max_width = ds_button0.getPreferredSize().width;
		im_max_width = Math.max(im_max_width, ds_button0.getPreferredSize().width);

		ds_button0.setPreferredSize(new Dimension(im_max_width, ds_button0.getPreferredSize().height));

		JButton ds_buttonh = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "hash"));
		panel_4.add(ds_buttonh);
		ds_buttonh.setFont(ds_font);
		ds_buttonh.setFocusable(false);
		ds_buttonh.addActionListener(new c_dial_button_listener('#'));

		im_max_width = Math.max(im_max_width, ds_buttonh.getPreferredSize().width);
		ds_buttonh.setPreferredSize(new Dimension(im_max_width, ds_buttonh.getPreferredSize().height));

		// Keys 9, 6, 3 and 1 get their listeners here, so with the ones above all twelve pad keys
		// insert their character.
		ds_button9.addActionListener(new c_dial_button_listener('9'));
		ds_button6.addActionListener(new c_dial_button_listener('6'));
		ds_button3.addActionListener(new c_dial_button_listener('3'));
		ds_button1.addActionListener(new c_dial_button_listener('1'));

		JPanel ds_dialsubpanel = new JPanel();
		ds_dialsubpanel.setFocusable(false);
		ds_dialsubpanel.setOpaque(false);
		ds_dialsubpanel.setLayout(new GridLayout(1, 2, 10, 0));
		ds_dialPanel.add(ds_dialsubpanel, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 10, 10, 10), 0, 0));
		this.ds_dialbutton = new JButton(c_resourcemanager.get_icon("dial_large"));
		this.ds_dialbutton.setFocusable(false);
		this.ds_dialbutton.setToolTipText(c_resourcemanager.get_tooltip("dial"));
		this.ds_dialbutton.setFont(ds_font);
		ds_dialsubpanel.add(this.ds_dialbutton);

		JButton ds_backspaceButton = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "symbol_backspace"));
		ds_dialsubpanel.add(ds_backspaceButton);
		ds_backspaceButton.setFont(ds_font);
		ds_backspaceButton.setFocusable(false);

		// Deletes the selection, or without a selection the character before the caret.
		ds_backspaceButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent dsp_e)
			{
				int im_start = ds_dial_field.getSelectionStart();
				int im_end = ds_dial_field.getSelectionEnd();

				// When the selection or caret ends at position 1 the first character is removed,
				// so "123" with the caret after "1" becomes "23" with the caret at 0; at position
				// 0 nothing is deleted.
				if(1 == im_end)
				{
					String str_text = ds_dial_field.getText();
					ds_dial_field.setText(str_text.substring(im_end));
					ds_dial_field.setCaretPosition(0);
				} else if(im_end > 1)
				{
					String str_text = ds_dial_field.getText();
					// ohne Selektion wird das Zeichen vor dem Cursor geloescht
					ds_dial_field.setText(str_text.substring(0, im_start - (im_start == im_end ? 1 : 0)) + str_text.substring(im_end));
					ds_dial_field.setCaretPosition(im_start - (im_start == im_end ? 1 : 0));
				}
			}
		});

		// The pad's dial button behaves exactly like the one next to the number field.
		this.ds_dialbutton.addActionListener(new c_acceptbutton_listener(this));

		// der Rattenfaenger, der ein ueberwachendes Auge auf alle Log-Listen wirft
		ItemListener ds_loglistener = new ItemListener()
		{
			@Override
			public
			void itemStateChanged(ItemEvent e)
			{
				if(c_logentrylist.class.isInstance(e.getSource()))
				{
					// When an entry is chosen its call becomes the active call, the secure state
					// and the display text are updated, and the same call is selected in the other
					// two lists by its key.
					c_logentrylist ds_list = (c_logentrylist) e.getSource();
					// aktiven Anruf bestimmen
					c_guiswing2012wlm.this.ds_active_call = ((c_logentrylist.c_logentry) e.getItem()).get_call();
					// Secure-Anzeige aktualisieren
					update_secure(c_guiswing2012wlm.this.ds_active_call);
					// Anruf-Infofeld aktualisieren
					show_info(c_guiswing2012wlm.this.ds_active_call.toString());

					// alle Listen aktualisieren
					if(ds_entrylist != ds_list) ds_entrylist.select(c_guiswing2012wlm.this.ds_active_call.get_key());
					// The list that fired the event is skipped, so it is not told again to select
					// the entry it just selected.
					if(ds_missedlist != ds_list) ds_missedlist.select(c_guiswing2012wlm.this.ds_active_call.get_key());
					if(ds_conferencelist != ds_list) ds_conferencelist.select(c_guiswing2012wlm.this.ds_active_call.get_key());
				}
			}
		};

		final KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();

		// Log-Buttons und interne Logliste anlegen, dann Panel fuellen
		final JToggleButton ds_all = new JToggleButton(c_resourcemanager.get_icon("all_calls"));
		this.ds_entrylist = new c_logentrylist(this, ds_all);
		this.ds_entrylist.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A click in the history list moves focus to the All button inside the log panel,
				// so the panel's up and down bindings, which act while a child has focus, then
				// move through the list.
				ds_all.requestFocus();
			}
		});
		this.ds_entrylist.setOpaque(false);
		this.ds_entrylist.addItemListener(ds_loglistener);

		this.ds_logpanel = new JPanel();
		this.ds_logpanel.setFocusTraversalPolicyProvider(true);
		// The log panel forms its own focus cycle, so the arrow traversal keys set below stay
		// among its buttons.
		this.ds_logpanel.setFocusCycleRoot(true);

		// Reiter fuer den Gespraechsverlauf
		this.ds_center_tab.addTab(null, c_resourcemanager.get_icon("history"), this.ds_logpanel, c_resourcemanager.get_tooltip("tab_history"));
		this.ds_logpanel.setOpaque(false);
		this.ds_logpanel.setLayout(new GridBagLayout());
		GridBagConstraints ds_buttoncons = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0);
		ds_all.setToolTipText(c_resourcemanager.get_tooltip("calls_all_calls"));
		this.ds_logpanel.add(ds_all, ds_buttoncons);
		final JToggleButton ds_incoming = new JToggleButton(c_resourcemanager.get_icon("incoming_calls"));
		ds_incoming.setToolTipText(c_resourcemanager.get_tooltip("calls_incoming"));
		ds_buttoncons = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0);
		this.ds_logpanel.add(ds_incoming, ds_buttoncons);
		final JToggleButton ds_outgoing = new JToggleButton(c_resourcemanager.get_icon("outgoing_calls"));
		ds_outgoing.setToolTipText(c_resourcemanager.get_tooltip("calls_outgoing"));

		// Lets the three filter buttons act as a radio group and applies the matching filter to
		// the history list.
		ActionListener ds_buttoncontrol = new ActionListener()
		{
			@Override
			public
			void actionPerformed(ActionEvent e)
			{
				JToggleButton ds_source = (JToggleButton) e.getSource();

				if(ds_source.isSelected())
				{
					if(ds_source != ds_all) ds_all.setSelected(false);
					if(ds_source != ds_incoming) ds_incoming.setSelected(false);
					if(ds_source != ds_outgoing) ds_outgoing.setSelected(false);

					if(ds_source == ds_all) c_guiswing2012wlm.this.ds_entrylist.set_filter(c_logentrylist.c_filter.ALL);
					if(ds_source == ds_incoming) c_guiswing2012wlm.this.ds_entrylist.set_filter(c_logentrylist.c_filter.INCOMING);
					if(ds_source == ds_outgoing) c_guiswing2012wlm.this.ds_entrylist.set_filter(c_logentrylist.c_filter.OUTGOING);
				} else
				{
					// Clicking the selected button would turn it off; it is switched back on, so
					// exactly one filter stays active.
					ds_source.setSelected(true);
				}
			}
		};

		ds_all.addActionListener(ds_buttoncontrol);
		ds_incoming.addActionListener(ds_buttoncontrol);
		ds_outgoing.addActionListener(ds_buttoncontrol);

		ds_buttoncons = new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0);
		this.ds_logpanel.add(ds_outgoing, ds_buttoncons);
		// The All filter starts selected; setSelected fires no action event, so the list keeps
		// whatever filter it starts with.
		ds_all.setSelected(true);

		JScrollPane ds_log_pane = new JScrollPane();
		ds_log_pane.setViewportView(this.ds_entrylist);
		// A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so the scroll pane
		// takes the rest of the row and column below the filter buttons.
		this.ds_logpanel.add(ds_log_pane, new GridBagConstraints(0, 1, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.ds_entrylist.addContainerListener(new c_repaint_containterlistener(this.ds_logpanel));

		// Reiter fuer die Liste der verpassten Anrufe
		final JScrollPane ds_missedpane = new JScrollPane();
		// Missed calls are shown in their own list and tab; entries are added by show_call_status
		// when a call reports is_missed.
		this.ds_missedlist = new c_logentrylist(this, ds_missedpane);
		this.ds_missedlist.setFocusable(false);
		this.ds_missedlist.addItemListener(ds_loglistener);
		ds_missedpane.setFocusCycleRoot(true);
		ds_missedpane.setFocusable(false);
		this.ds_center_tab.addTab(null, c_resourcemanager.get_icon("missed_calls"), ds_missedpane, c_resourcemanager.get_tooltip("tab_missed_calls"));
		ds_missedpane.setViewportView(this.ds_missedlist);

		// Reiter fuer die Konferenz-Ansicht
		JPanel ds_conference_panel = new JPanel();
		ds_conference_panel.setFocusCycleRoot(true);
		ds_conference_panel.setFocusable(false);
		ds_conference_panel.setPreferredSize(new Dimension(300, 300));
		this.ds_center_tab.addTab(null, c_resourcemanager.get_icon("conference"), ds_conference_panel, c_resourcemanager.get_tooltip("tab_conference"));
		ds_conference_panel.setOpaque(false);
		ds_conference_panel.setLayout(new GridBagLayout());

		// The hold button starts with the hold action; its listener swaps in the unhold action
		// after a click, and back again on the next one.
		this.ds_conference_hold = new JButton(new c_holdconferenceaction(ds_phoneengine));
		this.ds_conferencelist = new c_logentrylist(this, this.ds_conference_hold);
		this.ds_conferencelist.setFocusable(false);
		this.ds_conferencelist.addItemListener(ds_loglistener);
		final JScrollPane ds_conference_sp = new JScrollPane(this.ds_conferencelist);
		ds_conference_sp.setFocusable(false);
		this.ds_conferencelist.addContainerListener(new c_repaint_containterlistener(ds_conference_panel));
		ds_conference_panel.add(ds_conference_sp, new GridBagConstraints(0, 1, 0, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		this.ds_conference_hold.setToolTipText(c_resourcemanager.get_tooltip("conference_hold"));
		this.ds_conference_hold.addActionListener(new ActionListener()
		{
			@Override
			public
			void actionPerformed(ActionEvent dspstp_e)
			{
				// After each click the action is swapped, so the next click does the opposite.
				if(c_holdconferenceaction.class.isInstance(ds_conference_hold.getAction()))
				{
					ds_conference_hold.setAction(new c_unholdconferenceaction(get_phoneengine()));
				} else
				{
					ds_conference_hold.setAction(new c_holdconferenceaction(get_phoneengine()));
				}
			}
		});
		GridBagConstraints ds_button_constraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0);
		ds_conference_panel.add(this.ds_conference_hold, ds_button_constraints);

		ds_button_constraints = (GridBagConstraints) ds_button_constraints.clone();

		this.ds_conference_terminate = new JButton(c_resourcemanager.get_icon("conference_end"));
		this.ds_conference_terminate.setToolTipText(c_resourcemanager.get_tooltip("conference_end"));
		this.ds_conference_terminate.addActionListener(new ActionListener()
		{
			@Override
			public
			void actionPerformed(ActionEvent dspstp_e)
			{
				// A new action is made for each click and run directly with the button's event.
				c_terminateconferenceaction ds_action = new c_terminateconferenceaction(dsp_phoneengine);
				ds_action.actionPerformed(dspstp_e);
			}
		});

		ds_button_constraints = new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0);
		ds_conference_panel.add(this.ds_conference_terminate, ds_button_constraints);

		this.ds_conference_split = new JButton(c_resourcemanager.get_icon("conference_split"));
		this.ds_conference_split.setToolTipText(c_resourcemanager.get_tooltip("conference_split"));
		this.ds_conference_split.addActionListener(new ActionListener()
		{
			@Override
			public
			void actionPerformed(ActionEvent dspstp_e)
			{
				c_splitconferenceaction ds_action = new c_splitconferenceaction(dsp_phoneengine);
				ds_action.actionPerformed(dspstp_e);
			}
		});
		ds_button_constraints = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0);
		ds_conference_panel.add(this.ds_conference_split, ds_button_constraints);

		// Panel mit Muting-Buttons
		JPanel ds_mutepanel = new c_stylishpanel();
		// Panel with the speaker and microphone toggles; its Tab, Shift-Tab and arrow handling is
		// set up near the end of the constructor.
		ds_mutepanel.setFocusTraversalPolicyProvider(true);
		ds_mutepanel.setPreferredSize(new Dimension(10, 45));
		ds_mutepanel.setMinimumSize(new Dimension(10, 45));
		ds_mutepanel.setOpaque(false);
		ds_mutepanel.setBorder(this.ds_fading_border);

		GridBagConstraints gbc_ds_mutepanel = new GridBagConstraints();
		gbc_ds_mutepanel.anchor = GridBagConstraints.SOUTH;
		gbc_ds_mutepanel.weightx = 1.0;
		gbc_ds_mutepanel.insets = new Insets(0, 15, 15, 5);
		gbc_ds_mutepanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_ds_mutepanel.gridx = 0;
		gbc_ds_mutepanel.gridy = 5;
		ds_panel.add(ds_mutepanel, gbc_ds_mutepanel);
		ds_mutepanel.setLayout(new GridLayout(0, 2, 0, 0));

		final c_togglelabel2 ds_mute_speaker = new c_togglelabel2(c_resourcemanager.get_icon("speaker_on"), c_resourcemanager.get_icon("speaker_off"));
		ds_mute_speaker.setOpaque(false);
		ds_mutepanel.add(ds_mute_speaker);
		ds_mute_speaker.setToolTipText(c_resourcemanager.get_tooltip("mute_speaker"));

		final c_togglelabel2 ds_mute_mic = new c_togglelabel2(c_resourcemanager.get_icon("mic_on"), c_resourcemanager.get_icon("mic_off"));
		ds_mutepanel.add(ds_mute_mic);
		ds_mute_mic.setOpaque(false);
		ds_mute_mic.setToolTipText(c_resourcemanager.get_tooltip("mute_mic"));

		ds_mute_mic.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// m_toggle flips the button and returns the new state, which becomes the mute
				// state sent to the engine.
				get_phoneengine().mute_mics(ds_mute_mic.m_toggle());
			}
		});

		ds_mute_speaker.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				get_phoneengine().mute_speakers(ds_mute_speaker.m_toggle());
			}
		});

		// Accountauswahl
		JPanel ds_lines_panel = new c_stylishpanel();
		// Panel with the account labels, sitting beside the mute panel in the last row.
		ds_lines_panel.setMaximumSize(new Dimension(Short.MAX_VALUE, 40));
		ds_lines_panel.setPreferredSize(new Dimension(10, 45));
		ds_lines_panel.setMinimumSize(new Dimension(10, 45));
		ds_lines_panel.setBorder(this.ds_fading_border);
		ds_lines_panel.setFocusable(false);
		ds_lines_panel.setOpaque(false);
		ds_panel.add(ds_lines_panel, new GridBagConstraints(1, 5, 2, 1, 2.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 15, 15), 0, 0));
		GridBagLayout gbl_ds_lines_panel = new GridBagLayout();
		gbl_ds_lines_panel.columnWeights = new double[]
				{0.0, 0.0, 0.0, 0.0};
		gbl_ds_lines_panel.rowWeights = new double[]
				{0.0};
		ds_lines_panel.setLayout(gbl_ds_lines_panel);

		// Holds one label per line; its item listener selects the line of the label that becomes
		// selected.
		c_scaling_selector ds_selector = new c_scaling_selector();
		ds_selector.setFocusable(false);
		ds_selector.setOpaque(false);
		ds_selector.addItemListener(new c_line_item_listener());
		GridBagConstraints gbc_ds_selector = new GridBagConstraints();
		gbc_ds_selector.gridx = 3;
		gbc_ds_selector.gridy = 0;
		ds_lines_panel.add(ds_selector, gbc_ds_selector);
		// Handles hover and clicks on the account labels: hovering builds the tooltip and
		// remembers the line, clicks select, register or configure it.
		MouseListener ds_llmouselistener = new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent dsp_event)
			{
				if(!c_linelabel.class.isInstance(dsp_event.getSource()))
				{
					return;
				}

				ci_line<ci_settingsconfig> ds_line = ((c_linelabel) dsp_event.getSource()).get_line();
				ci_lineconfiguration ds_config = ds_line.get_configuration();
				if(null == ds_config)
				{
					super.mouseEntered(dsp_event);
					return;
				}

				// Missing SIP identity or gateway names show as empty text instead of the word
				// null.
				String str_config_name = null != ds_config.get_sipident() ? ds_config.get_sipident() : "";
				String str_gateway = null != ds_config.get_sipgatewayname() ? ds_config.get_sipgatewayname() : "";

				final String text;
				if(ds_config.is_set())
				{
					// Tooltip order: full name, a rule, protocol, SIP identity, gateway; the
					// argument numbers pick them out of the call's order, and each value is
					// escaped first.
					text = String.format("<html>%3$s<br><hr>%4$s<br>%1$s<br>%2$s", m_escape_html(str_config_name), m_escape_html(str_gateway), m_escape_html(ds_config.get_fullname()), m_escape_html(ds_config.get_protocolname()));
				} else
				{
					text = "<html>" + c_resourcemanager.get("hob.phone.core.resource.base", "not_set");
				}
				dsr_indicator_panels[ds_line.get_index()].setToolTipText(text);
				// The hovered line becomes the target of the Configuration menu item and of a
				// right-click.
				imc_currentline = ds_line.get_index();
				((JComponent) dsp_event.getComponent()).setToolTipText(text);
				super.mouseEntered(dsp_event);
			}

			@Override
			public void mouseClicked(MouseEvent dsp_event)
			{
				if(!c_linelabel.class.isInstance(dsp_event.getSource()))
				{
					return;
				}
				ci_line<ci_settingsconfig> ds_line = ((c_linelabel) dsp_event.getSource()).get_line();
				// Swing reports a double click as a click with count 1 followed by one with count
				// 2, so the line is selected first and then registered.
				if((dsp_event.getButton() == MouseEvent.BUTTON1) && (1 == dsp_event.getClickCount()))
				{
					ds_line.select();
				} else if((dsp_event.getButton() == MouseEvent.BUTTON1) && (2 == dsp_event.getClickCount()))
				{
					ds_line.register();
				} else if((dsp_event.getButton() == MouseEvent.BUTTON3))
				{
					ds_phoneengine.configure(imc_currentline);
				}
			}
		};

		this.dsr_indicator_panels = new c_linelabel[dsrp_lines.length];
		// The engine's default line is one-based: a default of 2 with three lines gives index 1. A
		// value outside 0 to the line count falls back to index 0, and a default of 0 gives -1, so
		// no label is preselected.
		int iml_selected = dsp_phoneengine.m_getdefaultline();
		if(iml_selected <= dsrp_lines.length && iml_selected >= 0)
		{
			iml_selected--;
		} else
		{
			iml_selected = 0;
		}
		for(int i = 0; i < dsrp_lines.length; i++)
		{
			ci_line<ci_settingsconfig> line = dsrp_lines[i];
			this.dsr_indicator_panels[i] = new c_linelabel(line);
			this.dsr_indicator_panels[i].setHorizontalAlignment(SwingConstants.CENTER);
			this.dsr_indicator_panels[i].setOpaque(true);
			this.dsr_indicator_panels[i].setFocusable(true);
			// Every label starts with the pending icon until show_linestatus reports a state.
			this.dsr_indicator_panels[i].setIcon(c_resourcemanager.get_icon("account_pending"));
			this.dsr_indicator_panels[i].addMouseListener(ds_llmouselistener);
			ds_selector.add(this.dsr_indicator_panels[i]);

			if(iml_selected == i)
			{
				// Selecting the label fires the selector's item listener, which selects the line.
				ds_selector.select(this.dsr_indicator_panels[i]);
			}
		}

		ds_button_constraints.gridy = 0;

		// Focus inside the main panel follows the visual layout of the components.
		ds_panel.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());

		ds_button_constraints = (GridBagConstraints) ds_button_constraints.clone();
		ds_button_constraints.gridx = 2;

		// Konferenzbuttons sperren, falls Liste leer ist
		update_conference_buttons();

		// Content of the configuration dialog; configure clears and refills it each time.
		this.ds_configuration_panel = new JPanel();
		this.ds_configuration_panel.setLayout(new GridBagLayout());
		this.ds_configuration_panel.setBackground(new Color(c_resourcemanager.get_int("hob.phone.core.resource.color", "background_dark")));

		// diverse globale Tasteneinstellungen vornehmen
		// 1.: Tabbedpane - Abarbeitung von Shift+Tab und Tab
		final Set<AWTKeyStroke> ds_forwardkeys = new HashSet<AWTKeyStroke>(1);
		// Traversal id 0 is the forward set; leaving it empty stops the focus manager from taking
		// Tab on the tab pane, so the binding below gets it.
		this.ds_center_tab.setFocusTraversalKeys(0, ds_forwardkeys);

		// The binding is active while the tab pane or any component inside it has focus.
		this.ds_center_tab.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "action_tab_next");
		this.ds_center_tab.getActionMap().put("action_tab_next", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Tab moves from the selected tab's controls onward: on history and conference
				// tabs it first enters their buttons and then jumps to the speaker toggle, the
				// first control of the mute panel.
				switch(c_guiswing2012wlm.this.ds_center_tab.getSelectedIndex())
				{
					case 1: // Call history
					{
						Component dsl_focusowner = kfm.getFocusOwner();
						if((!dsl_focusowner.equals(ds_all)) && (!dsl_focusowner.equals(ds_incoming)) && (!dsl_focusowner.equals(ds_outgoing)))
						{
							ds_all.requestFocus();
						} else
						{
							ds_mute_speaker.requestFocus();
						}
					}
					break;
					case 3: // Conference control
					{
						Component dsl_focusowner = kfm.getFocusOwner();
						if((!dsl_focusowner.equals(ds_conference_hold)) && (!dsl_focusowner.equals(ds_conference_terminate)) && (!dsl_focusowner.equals(ds_conference_split)))
						{
							ds_conference_hold.requestFocus();
						} else
						{
							ds_mute_speaker.requestFocus();
						}

					}
					break;
					case 4: // Address book
					{
						// Index 4 exists only after set_addressbook_gui added the address book
						// tab; focus moves within the address book, leaving towards the speaker
						// toggle.
						c_guiswing2012wlm.this.ds_phonebook.m_focus(kfm.getFocusOwner(), ds_mute_speaker, 1);
					}
					break;
					default: // all others
					{
						ds_mute_speaker.requestFocus();
					}
				}
			}
		});

		// Shift-Tab walks back: from the dial tab to the number field, from filter or conference
		// buttons to the tab pane, and inside the address book by its own m_focus.
		this.ds_center_tab.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "action_tab_prev");
		this.ds_center_tab.getActionMap().put("action_tab_prev", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				switch(c_guiswing2012wlm.this.ds_center_tab.getSelectedIndex())
				{
					// On the dial tab the field above the tab pane is the previous stop.
					case 0: // Call edit
					{
						c_guiswing2012wlm.this.ds_dial_field.requestFocus();
					}
					break;
					case 1: // Call history
					{
						Component dsl_focusowner = kfm.getFocusOwner();
						if((dsl_focusowner.equals(ds_all)) || (dsl_focusowner.equals(ds_incoming)) || (dsl_focusowner.equals(ds_outgoing)))
						{
							// From any filter button focus returns to the tab header in one step.
							c_guiswing2012wlm.this.ds_center_tab.requestFocus();
						}
					}
					break;
					case 3: // Conference control
					{
						Component dsl_focusowner = kfm.getFocusOwner();
						if((dsl_focusowner.equals(ds_conference_hold)) || (dsl_focusowner.equals(ds_conference_terminate)) || (dsl_focusowner.equals(ds_conference_split)))
						{
							c_guiswing2012wlm.this.ds_center_tab.requestFocus();
						}
					}
					break;
					case 4: // Address book
					{
						c_guiswing2012wlm.this.ds_phonebook.m_focus(c_guiswing2012wlm.this.ds_center_tab, kfm.getFocusOwner(), -1);
					}
					break;
					default: // all others
					{
						c_guiswing2012wlm.this.ds_dial_field.requestFocus();
					}
				}
			}
		});

		// nicer: Cursor-Up/Cursor-Down im Tabbedpane
		this.ds_center_tab.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "action_tab_down");
		// Down on the tab header enters the selected tab: the All button on history, the next
		// missed entry on the missed tab, the hold button on the conference tab.
		this.ds_center_tab.getActionMap().put("action_tab_down", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				switch(c_guiswing2012wlm.this.ds_center_tab.getSelectedIndex())
				{
					case 1:
					{
						ds_all.requestFocus();
					}
					break;
					case 2:
					{
						// An empty list is skipped, since there is nothing to select.
						if(c_guiswing2012wlm.this.ds_missedlist.getComponentCount() > 0)
						{
							c_logentrylist.c_logentry dsl_entry = c_guiswing2012wlm.this.ds_missedlist.m_selectnext();
							// The newly selected entry is scrolled into view if part of it is
							// hidden.
							c_guiswing2012wlm.m_scrolltovisible(dsl_entry);
						}
					}
					break;
					case 3:
					{
						c_guiswing2012wlm.this.ds_conference_hold.requestFocus();
					}
					break;
					default:
					{
						// do nothing
					}
				}
			}
		});

		// Up on the missed tab selects the previous entry; on other tabs it does nothing.
		this.ds_center_tab.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "action_tab_up");
		this.ds_center_tab.getActionMap().put("action_tab_up", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				switch(c_guiswing2012wlm.this.ds_center_tab.getSelectedIndex())
				{
					case 2:
					{
						if(c_guiswing2012wlm.this.ds_missedlist.getComponentCount() > 0)
						{
							c_logentrylist.c_logentry dsl_entry = c_guiswing2012wlm.this.ds_missedlist.m_selectprev();
							c_guiswing2012wlm.m_scrolltovisible(dsl_entry);
						}
					}
					break;
					default:
					{
						// do nothing
					}
				}
			}
		});

		// 2.: Log event listener - nicer: Links/Rechts im Tabbedpane
		final Set<AWTKeyStroke> ds_forwardkeys1 = new HashSet<AWTKeyStroke>(1);
		ds_forwardkeys1.add(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
		// Inside the log panel the right arrow takes over as the forward traversal key, moving
		// between the filter buttons.
		this.ds_logpanel.setFocusTraversalKeys(0, ds_forwardkeys1);

		final Set<KeyStroke> ds_backkeys = new HashSet<KeyStroke>(1);
		ds_backkeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
		// The left arrow becomes the backward traversal key, so the arrows step through the filter
		// buttons.
		this.ds_logpanel.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, ds_backkeys);

		// nicer: Cursor-Up/Cursor-Down in der Loglist und Eintragsselektor
		this.ds_logpanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "action_log_down");
		// Up and down move the selection in the history list while anything in the log panel has
		// focus.
		this.ds_logpanel.getActionMap().put("action_log_down", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(c_guiswing2012wlm.this.ds_entrylist.getComponentCount() > 0)
				{
					c_logentrylist.c_logentry dsl_entry = c_guiswing2012wlm.this.ds_entrylist.m_selectnext();
					c_guiswing2012wlm.m_scrolltovisible(dsl_entry);
				}
			}
		});

		this.ds_logpanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "action_log_up");
		this.ds_logpanel.getActionMap().put("action_log_up", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(c_guiswing2012wlm.this.ds_entrylist.getComponentCount() > 0)
				{
					c_logentrylist.c_logentry dsl_entry = c_guiswing2012wlm.this.ds_entrylist.m_selectprev();
					c_guiswing2012wlm.m_scrolltovisible(dsl_entry);
				}
			}
		});

		// 3.: conference panel - nicer: Links/Rechts im Tabbedpane
		final Set<AWTKeyStroke> ds_forwardkeys2 = new HashSet<AWTKeyStroke>(1);
		ds_forwardkeys2.add(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
		// The conference panel gets the same arrow traversal as the log panel, moving between
		// hold, split and terminate.
		ds_conference_panel.setFocusTraversalKeys(0, ds_forwardkeys2);

		final Set<KeyStroke> ds_backkeys1 = new HashSet<KeyStroke>(1);
		ds_backkeys1.add(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
		ds_conference_panel.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, ds_backkeys1);

		// nicer: Cursor-Up/Cursor-Down in der Konferenzliste
		ds_conference_panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "action_conf_down");
		// Up and down step through conference entries while focus is inside the conference panel.
		ds_conference_panel.getActionMap().put("action_conf_down", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(c_guiswing2012wlm.this.ds_conferencelist.getComponentCount() > 0)
				{
					c_logentrylist.c_logentry dsl_entry = c_guiswing2012wlm.this.ds_conferencelist.m_selectnext();
					c_guiswing2012wlm.m_scrolltovisible(dsl_entry);
				}
			}
		});

		ds_conference_panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "action_conf_up");
		ds_conference_panel.getActionMap().put("action_conf_up", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(c_guiswing2012wlm.this.ds_conferencelist.getComponentCount() > 0)
				{
					c_logentrylist.c_logentry dsl_entry = c_guiswing2012wlm.this.ds_conferencelist.m_selectprev();
					c_guiswing2012wlm.m_scrolltovisible(dsl_entry);
				}
			}
		});

		// 4.: mute panel - Tab, Shift-Tab und Links/Rechts abarbeiten
		final Set<AWTKeyStroke> ds_forwardkeys3 = new HashSet<AWTKeyStroke>(1);
		// Both traversal sets of the mute panel are emptied, so Tab and Shift-Tab reach the
		// bindings below instead of the focus manager.
		ds_mutepanel.setFocusTraversalKeys(0, ds_forwardkeys3);

		final Set<KeyStroke> ds_backkeys2 = new HashSet<KeyStroke>(1);
		ds_mutepanel.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, ds_backkeys2);

		// Tab from the mute panel wraps round to the number field, closing the keyboard cycle.
		ds_mutepanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "action_mute_tab");
		ds_mutepanel.getActionMap().put("action_mute_tab", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				c_guiswing2012wlm.this.ds_dial_field.requestFocus();
			}
		});

		ds_mutepanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "action_mute_stab");
		ds_mutepanel.getActionMap().put("action_mute_stab", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Shift-Tab goes back into the address book when it is the selected tab, otherwise
				// to the tab header.
				if(c_guiswing2012wlm.this.ds_center_tab.getSelectedIndex() == 4)
				{
					c_guiswing2012wlm.this.ds_phonebook.m_focus(c_guiswing2012wlm.this.ds_center_tab, kfm.getFocusOwner(), -1);
				} else
				{
					c_guiswing2012wlm.this.ds_center_tab.requestFocus();
				}
			}
		});

		ds_mutepanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "action_mute_arrow");
		ds_mutepanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "action_mute_arrow");
		// Left and right both swap focus between the two mute toggles, since there are only two.
		ds_mutepanel.getActionMap().put("action_mute_arrow", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(ds_mute_mic.hasFocus())
				{
					ds_mute_speaker.requestFocus();
				} else
				{
					ds_mute_mic.requestFocus();
				}
			}
		});

		// Packs with all components present, then fixes the minimum size at 380 by 700.
		this.ds_frame.pack();

		this.ds_frame.setMinimumSize(new Dimension(380, 700));

		// Fenster auf dem Bildschirm zentrieren
		this.ds_frame.setLocationRelativeTo(null);

		// Logge, dass das Laden erfolgreich war
		Log.ds_log.m_log(null, 800, "Finished loading GUI", null, null);

		// Falls Logeintraege dargestellt werden muessen, lass' es laufen...
		c_timer ds_timer = new c_timer();
		// Started last, so the refresh thread only ever sees the fully built lists and maps.
		ds_timer.start();
	}

	/**
	 * Escapes &, <, >, " and ' for HTML rendering and returns null for null; "<a&b>" becomes
	 * "&lt;a&amp;b&gt;". Line breaks are kept, so callers can turn them into <br> afterwards.
	 */
	private static String m_escape_html(String strp_text)
	{
		if(strp_text == null)
		{
			return null;
		}
		// Sixteen extra characters of capacity leave room for a few entities before the builder
		// must grow.
		StringBuilder ds_builder = new StringBuilder(strp_text.length() + 16);
		for(int i = 0; i < strp_text.length(); i++)
		{
			char ch = strp_text.charAt(i);
			switch(ch)
			{
				case '&': ds_builder.append("&amp;"); break;
				case '<': ds_builder.append("&lt;"); break;
				case '>': ds_builder.append("&gt;"); break;
				case '"': ds_builder.append("&quot;"); break;
				case '\'': ds_builder.append("&#39;"); break;
				default: ds_builder.append(ch);
			}
		}
		return ds_builder.toString();
	}

	/**
	 * Scrolls a list entry into view, and does nothing for null.
	 */
	protected static void m_scrolltovisible(c_logentrylist.c_logentry dsp_entry)
	{
		if(dsp_entry != null)
		{
			Rectangle dsl_visible = dsp_entry.getVisibleRect();
			// A visible part smaller than the whole entry means it is partly or fully scrolled
			// out; only then is scrolling requested.
			if(!dsl_visible.getSize().equals(dsp_entry.getSize()))
			{
				Rectangle dsl_bounds = dsp_entry.getBounds();
				dsp_entry.scrollRectToVisible(dsl_bounds);
			}
		}
	}

	/**
	 * Asks the editor at the given index whether its fields differ from the stored values; the
	 * index must lie within the editors built by configure.
	 */
	private boolean is_changed(int imp_line_index)
	{
		return this.ds_line_editors[imp_line_index].is_changed();
	}

	/**
	 * True when the address book tab is the selected one; the dial button then dials the selected
	 * contact when the number field is empty.
	 */
	boolean m_isaddressbook_selected()
	{
		if(this.ds_center_tab.getSelectedComponent() == this.ds_phonebook_panel)
		{
			return true;
		}

		return false;
	}

	/**
	 * Shows the modal configuration dialog with one editor per line configuration, opened at the
	 * given account index; the editors can save, delete or revert only when editable is true.
	 */
	@Override
	public void configure(final List<ci_lineconfiguration> dsp_line_configurations, final boolean bop_editable, final int imp_initialaccount)
	{
		this.ds_threadhandler.register(new ci_task()
		{
			@Override
			public void run()
			{
				// The dialog is built once and built again only after it has been disposed, for
				// example by the OK button.
				if((c_guiswing2012wlm.this.ds_configframe == null) || !c_guiswing2012wlm.this.ds_configframe.isDisplayable())
				{
					// Application-modal, so the rest of the application waits while it is open.
					c_guiswing2012wlm.this.ds_configframe = new JDialog(c_guiswing2012wlm.this.ds_frame, c_resourcemanager.get("hob.phone.core.resource.base", "configuration_frame_title", c_resourcemanager.get("hob.phone.core.resource.base", "hobphone")), Dialog.ModalityType.APPLICATION_MODAL);
					c_guiswing2012wlm.this.ds_configframe.setLocationRelativeTo(c_guiswing2012wlm.this.ds_frame);
					c_guiswing2012wlm.this.ds_configframe.setContentPane(c_guiswing2012wlm.this.ds_configuration_panel);
				}

				// Clearing the panel lets each call rebuild the combo box, buttons and editors
				// from the new list of configurations.
				c_guiswing2012wlm.this.ds_configuration_panel.removeAll();

				int im_count = dsp_line_configurations.size();

				String[] strr_line_titles = new String[im_count];

				for(int i = 0; i < im_count; i++)
				{
					// Each entry title is the account_w_index message filled with that
					// configuration's line id.
					strr_line_titles[i] = c_resourcemanager.get("hob.phone.core.resource.base", "account_w_index", dsp_line_configurations.get(i).get_lineid());
				}

				// Switching accounts first settles unsaved changes of the shown editor, then shows
				// and initializes the chosen one.
				final JComboBox ds_line_selector = new JComboBox(strr_line_titles);
				ds_line_selector.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// wurde veraendert und nicht gespeichert?
						if(bop_editable && is_changed(c_guiswing2012wlm.this.im_last_line_configuration_index))
						{
							// try_save returns false when the user cancels or the save fails; the
							// combo box is then set back to the previous account and nothing else
							// changes.
							if(!try_save(c_guiswing2012wlm.this.im_last_line_configuration_index))
							{
								// Nutzer hat Aktion abgebrochen. Auswahlliste auf vorheriges
								// Element zuruecksetzen
								ds_line_selector.setSelectedIndex(c_guiswing2012wlm.this.im_last_line_configuration_index);
								return;
							}
						}

						// The newly chosen index becomes the one checked for changes on the next
						// switch.
						c_guiswing2012wlm.this.im_last_line_configuration_index = ((JComboBox) e.getSource()).getSelectedIndex();

						// nun hat aktuelles Element angezeigt zu werden
						c_guiswing2012wlm.this.ds_line_editors[c_guiswing2012wlm.this.im_last_line_configuration_index].initialize();
						// Card names are the index plus one, matching the names given when the
						// editors are added below.
						c_guiswing2012wlm.this.ds_lines_editor_panel_layout.show(c_guiswing2012wlm.this.ds_lines_editor_panel, String.valueOf(c_guiswing2012wlm.this.im_last_line_configuration_index + 1));
					}
				});

				// RELATIVE rows stack the components in the order they are added: selector, delete
				// button, editors, then OK and Revert.
				c_guiswing2012wlm.this.ds_configuration_panel.add(ds_line_selector, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 0, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 250, 0));

				if(bop_editable)
				{
					// falls editierbar wird nun der "delete" Button aufgeschaltet
					JButton ds_delete_button = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "delete_entry"));
					ds_delete_button.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent dspstp_e)
						{
							// Delete clears the values of the editor chosen in the combo box;
							// nothing is saved until OK.
							c_guiswing2012wlm.this.delete_line_configuration(ds_line_selector.getSelectedIndex());
						}
					});

					c_guiswing2012wlm.this.ds_configuration_panel.add(ds_delete_button, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 0, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
				}

				c_guiswing2012wlm.this.ds_lines_editor_panel = new JPanel();
				c_guiswing2012wlm.this.ds_lines_editor_panel.setOpaque(false);
				c_guiswing2012wlm.this.ds_lines_editor_panel_layout = new CardLayout(3, 3);
				c_guiswing2012wlm.this.ds_lines_editor_panel.setLayout(c_guiswing2012wlm.this.ds_lines_editor_panel_layout);

				c_guiswing2012wlm.this.ds_configuration_panel.add(c_guiswing2012wlm.this.ds_lines_editor_panel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

				if(bop_editable)
				{
					JButton ds_ok_button = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "ok"));
					ds_ok_button.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							// aktuelles Element muss noch gerettet werden
							if(local_save_line_configuration(c_guiswing2012wlm.this.im_last_line_configuration_index))
							{
								// The dialog closes only when the editor's values were valid and
								// have been handed to the engine.
								c_guiswing2012wlm.this.ds_configframe.dispose();
							}
						}
					});

					c_guiswing2012wlm.this.ds_configuration_panel.add(ds_ok_button, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

					JButton ds_cancel_button = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "revert"));
					ds_cancel_button.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							// Revert asks the engine to configure again, which reopens the dialog
							// with stored values through this method.
							get_phoneengine().configure();
						}
					});

					c_guiswing2012wlm.this.ds_configuration_panel.add(ds_cancel_button, new GridBagConstraints(2, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				}

				// A fresh editor array replaces the old one on every call, matching the new combo
				// box entries.
				c_guiswing2012wlm.this.ds_line_editors = new c_line_editor[im_count];

				for(int i = 0; i < im_count; i++)
				{
					final c_line_editor ds_line_editor = new c_line_editor((ci_lineconfiguration) dsp_line_configurations.get(i), bop_editable, c_guiswing2012wlm.this.ds_mode, c_guiswing2012wlm.this.ds_phoneengine, c_guiswing2012wlm.this.ds_frame);

					c_guiswing2012wlm.this.ds_lines_editor_panel.add(ds_line_editor, String.valueOf(i + 1));

					c_guiswing2012wlm.this.ds_line_editors[i] = ds_line_editor;

					// Each editor is initialized once here; the chosen one is initialized again
					// when shown.
					ds_line_editor.initialize();
				}

				c_guiswing2012wlm.this.im_last_line_configuration_index = imp_initialaccount;

				// With no configurations the combo box is empty, so nothing is selected and no
				// card is shown.
				if(ds_line_selector.getItemCount() > 0)
				{
					// setSelectedIndex fires the combo box's action listener, which may ask about
					// unsaved changes of the editor at this index.
					ds_line_selector.setSelectedIndex(c_guiswing2012wlm.this.im_last_line_configuration_index);

					c_guiswing2012wlm.this.ds_line_editors[c_guiswing2012wlm.this.im_last_line_configuration_index].initialize();

					c_guiswing2012wlm.this.ds_lines_editor_panel_layout.show(c_guiswing2012wlm.this.ds_lines_editor_panel, String.valueOf(c_guiswing2012wlm.this.im_last_line_configuration_index + 1));
				}

				c_guiswing2012wlm.this.ds_configframe.pack();
				// Because the dialog is modal, setVisible(true) does not return until the dialog
				// is closed.
				c_guiswing2012wlm.this.ds_configframe.setVisible(true);
			}
		});
	}

	/**
	 * Clears the fields of one editor; the configuration itself changes only when it is saved.
	 */
	private void delete_line_configuration(int imp_line_index)
	{
		this.ds_line_editors[imp_line_index].delete_values();
	}

	/**
	 * Queues shutdown: the refresh thread stops after its current sleep and the frame is disposed.
	 */
	@Override
	public void dispose()
	{
		this.ds_threadhandler.register(new ci_task()
		{
			@Override
			public void run()
			{
				bo_running = false;
				ds_frame.dispose();
			}
		});
	}

	@Override
	public Component get_component()
	{
		return this.ds_frame;
	}

	@Override
	public void init()
	{
		// Registers a task that does nothing.
		this.ds_threadhandler.register(new ci_task()
		{
			@Override
			public void run()
			{
			}
		});
	}

	/**
	 * Saves only when the editor reports valid input: the editor writes its fields into its
	 * configuration, which is then passed to the engine. Returns whether it saved.
	 */
	private boolean local_save_line_configuration(int imp_line_index)
	{
		if(this.ds_line_editors[imp_line_index].is_valid())
		{
			this.ds_line_editors[imp_line_index].save_values();

			this.ds_phoneengine.save(this.ds_line_editors[imp_line_index].get_line_configuration());

			return true;
		}

		return false;
	}

	/**
	 * Shows the frame if hidden, restores it from the iconified state and brings it to the front.
	 */
	@Override
	public void request_focus()
	{
		this.ds_threadhandler.register(new ci_task()
		{
			@Override
			public void run()
			{
				if(!ds_frame.isVisible())
				{
					ds_frame.setVisible(true);
				}

				int ds_state = ds_frame.getExtendedState();

				if((ds_state & JFrame.ICONIFIED) == JFrame.ICONIFIED)
				{
					// Only the iconified bit is cleared: iconified plus maximized (1 | 6 = 7)
					// becomes 6, so the window comes back maximized, while iconified alone (1)
					// becomes 0, the normal state.
					ds_state ^= JFrame.ICONIFIED;

					if((ds_state & JFrame.NORMAL) == ds_state)
					{
						ds_state = JFrame.NORMAL;
					}
				}

				ds_frame.setExtendedState(ds_state);
				ds_frame.toFront();
			}
		});
	}

	/**
	 * Replaces the address book tab with the component of the given gui, or removes the tab when
	 * null is passed.
	 */
	@Override
	public void set_addressbook_gui(final ci_gui<?, ?> dsp_addressbook_gui)
	{
		this.ds_threadhandler.register(new ci_task()
		{
			@Override
			public void run()
			{
				ds_phonebook = dsp_addressbook_gui;

				// With null the old tab is removed and ds_phonebook stays null; tab index 4 then
				// no longer exists.
				if(null == ds_phonebook)
				{
					if(null != ds_phonebook_panel)
					{
						ds_center_tab.remove(ds_phonebook_panel);
					}

					return;
				}

				if(null != ds_phonebook_panel)
				{
					ds_center_tab.remove(ds_phonebook_panel);
				}

				// The new address book becomes the last tab, index 4, which the key actions
				// assume.
				ds_phonebook_panel = ds_phonebook.get_component();
				ds_center_tab.addTab(null, c_resourcemanager.get_icon("addressbooktab"), ds_phonebook_panel);

				// The address book is held at 300 by 300 pixels.
				int in_pb_width = 300;
				int inpb_height = 300;

				ds_phonebook_panel.setFocusable(true);

				ds_phonebook_panel.setMinimumSize(new Dimension(in_pb_width, inpb_height));
				ds_phonebook_panel.setPreferredSize(new Dimension(in_pb_width, inpb_height));
				ds_phonebook_panel.setMaximumSize(new Dimension(in_pb_width, inpb_height));

				// The old minimum is cleared so pack can compute the size with the new tab, which
				// then becomes the new minimum.
				ds_frame.setMinimumSize(null);
				ds_frame.pack();
				ds_frame.setMinimumSize(ds_frame.getPreferredSize());
			}
		});
	}

	@Override
	public void set_aec(boolean bop_enable)
	{
	}

	/**
	 * Brings the devices dialog's sliders in line with the given device list and loads each
	 * slider's checkboxes and volume from the audio configuration.
	 */
	@Override
	public void set_audio_devices(final List<? extends ca_gendevice> dsp_devices, final c_audio dsp_config)
	{
		this.ds_threadhandler.register(new ci_task()
		{
			@Override
			public void run()
			{
				String str_last = null;
				// Every existing slider is marked stale first; add_slider unmarks the ones still
				// present, and clear_dirty below removes the rest.
				c_guiswing2012wlm.this.ds_volume_panel.mark_dirty();
				for(ca_gendevice ds_device : dsp_devices)
				{
					final String str_current = ds_device.get_name();

					// Each slider is placed after the previous device's slider, so the panel
					// follows the order of the device list.
					ca_volumeslider ds_slider = c_guiswing2012wlm.this.ds_volume_panel.add_slider(ds_device.is_source(), str_current, str_last);
					// These setters change the checkboxes and the slider value, and Swing fires
					// their listeners when a value changes, so loading a configuration can also
					// call the engine's set_talkdevice and set_ringdevice.
					ds_slider.set_recorder(dsp_config.is_recorder(str_current), dsp_config.get_recordervolume(str_current));
					ds_slider.set_player(dsp_config.is_player(str_current), dsp_config.get_playervolume(str_current));
					ds_slider.set_ringer(dsp_config.is_ringer(str_current), dsp_config.get_ringervolume(str_current));
					str_last = str_current;
				}
				c_guiswing2012wlm.this.ds_volume_panel.clear_dirty();
				// Borders are recomputed after the removal so warnings reflect only the remaining
				// devices.
				c_guiswing2012wlm.this.ds_volume_panel.update_borders();
				c_guiswing2012wlm.this.ds_volume_panel.validate();

				// An open devices dialog is resized to fit the new set of sliders.
				if(c_guiswing2012wlm.this.ds_devicesdialog != null && c_guiswing2012wlm.this.ds_devicesdialog.isVisible())
				{
					c_guiswing2012wlm.this.ds_devicesdialog.m_devicesupdated();
				}
			}
		});
	}

	/**
	 * Enables or disables the conference menu; the menu stays hidden either way.
	 */
	@Override
	public void set_conferencing_enabled(final boolean bop_conferencing)
	{
		final ci_task ds_task = new ci_task()
		{
			@Override
			public void run()
			{
				c_guiswing2012wlm.this.ds_conference_menu.setEnabled(bop_conferencing);
			}
		};

		// Already on the event thread the change runs immediately; otherwise it is posted with
		// invokeLater.
		if(SwingUtilities.isEventDispatchThread())
		{
			ds_task.run();
		} else
		{
			SwingUtilities.invokeLater(ds_task);
		}
	}

	/**
	 * Stores the UDP gate state and shows it in the monitor dialog and the menu checkbox; unlike
	 * most methods here it is not queued but runs on the caller's thread.
	 */
	@Override
	public void set_udp_gate_state(boolean bop_state)
	{
		this.bo_udpgate_state = bop_state;
		if(this.ds_monitordialog != null)
		{
			this.ds_monitordialog.set_udpgate_state(bop_state);
		}

		if(this.ds_enable_udpgate != null)
		{
			// setSelected fires no action event, so updating the checkbox does not call
			// enable_udpgate back on the engine.
			this.ds_enable_udpgate.setSelected(bop_state);
		}
	}

	/**
	 * Shows or hides the main window; showing also runs request_focus, which queues a further task
	 * to restore and raise it.
	 */
	@Override
	public void set_visible(final boolean bo_visible)
	{
		this.ds_threadhandler.register(new ci_task()
		{
			@Override
			public void run()
			{
				c_guiswing2012wlm.this.ds_frame.setVisible(bo_visible);

				if(bo_visible)
				{
					request_focus();
				}
			}
		});
	}

	/**
	 * Same as the two-argument form without a caller name.
	 */
	@Override
	public void show_call_status(ci_call dsp_call)
	{
		show_call_status(dsp_call, null);
	}

	/**
	 * Creates or updates the entries of a call in the history, missed and conference lists, keeps
	 * the conference buttons in step, and adjusts entry buttons, tooltips and the call menu to the
	 * call's state.
	 */
	@Override
	public void show_call_status(final ci_call dsp_call, final String str_name)
	{
		final ci_task ds_task = new ci_task()
		{
			@Override
			public void run()
			{
				// Entries are found by the call's key; a call seen for the first time gets a new
				// history entry.
				c_logentrylist.c_logentry ds_entry = c_guiswing2012wlm.this.log_element_map.get(dsp_call.get_key());

				if(null == ds_entry)
				{
					// new call, create a new log entry
					ds_entry = c_guiswing2012wlm.this.ds_entrylist.create_entry(dsp_call);
					// New entries are scrolled into view at once.
					c_guiswing2012wlm.m_scrolltovisible(ds_entry);
					ds_entry.setBorder(c_guiswing2012wlm.this.ds_fading_border);
					c_guiswing2012wlm.this.log_element_map.put(dsp_call.get_key(), ds_entry);
				}
				// The same escaped HTML text is given to all of the call's entries; the caller
				// name is included through toStringwcaller.
				String str_info = String.format("<html>%s", m_escape_html(dsp_call.toStringwcaller(str_name)).replace("\r\n", "<br>").replace("\n", "<br>"));
				ds_entry.set_text(str_info);

				// The display area follows only the active call, compared by reference.
				if(dsp_call == c_guiswing2012wlm.this.ds_active_call)
					// represents the current call, thus show the text in the info area
				{
					show_info(dsp_call.toStringwcaller(str_name));
				}

				// create missed call log, if missed
				c_logentrylist.c_logentry ds_mentry = null;
				// A missed entry is created once per call key and gets its text only then; later
				// updates of that call do not change it.
				if(dsp_call.is_missed())
				{
					ds_mentry = c_guiswing2012wlm.this.ds_missedmap.get(dsp_call.get_key());
					if(ds_mentry == null)
					{
						ds_mentry = c_guiswing2012wlm.this.ds_missedlist.create_entry(dsp_call);
						c_guiswing2012wlm.m_scrolltovisible(ds_mentry);
						ds_mentry.setBorder(c_guiswing2012wlm.this.ds_fading_border);
						c_guiswing2012wlm.this.ds_missedmap.put(dsp_call.get_key(), ds_mentry);
						ds_mentry.set_text(str_info);
					}
				}

				// create conference call log, if conferenced call
				c_logentrylist.c_logentry ds_centry = c_guiswing2012wlm.this.ds_conferencemap.get(dsp_call.get_key());
				// A call that is no longer a conference leaves the conference list and map, and
				// validate lays the list out again.
				if(null != ds_centry && !dsp_call.is_conference())
					// conferenced call already listed but not conferenced anymore
				{
					c_guiswing2012wlm.this.ds_conferencemap.remove(dsp_call.get_key());
					c_guiswing2012wlm.this.ds_conferencelist.remove(ds_centry);
					c_guiswing2012wlm.this.ds_conferencelist.validate();
				} else if(dsp_call.is_conference())
				{
					// A conference call seen for the first time gets a new conference entry;
					// existing ones only get new text.
					if(null == ds_centry)
					{
						ds_centry = c_guiswing2012wlm.this.ds_conferencelist.create_entry(dsp_call);
						ds_centry.setBorder(c_guiswing2012wlm.this.ds_fading_border);
						c_guiswing2012wlm.this.ds_conferencemap.put(dsp_call.get_key(), ds_centry);
					}

					ds_centry.set_text(str_info);
				}

				// Called after every update, since the conference map may just have gained or lost
				// an entry.
				c_guiswing2012wlm.this.update_conference_buttons();

				if(0 == c_guiswing2012wlm.this.log_element_map.size())
				{
					show_info(c_resourcemanager.get("hob.phone.core.resource.base", "no_entries"));
				}

				// The state picks which buttons the entries show and what the dial and end
				// buttons' tooltips say.
				switch(dsp_call.get_state())
				{
					// Outgoing call still setting up: its entries offer cancel, and the end
					// button's tooltip says cancel.
					case RINGING:
					case DIALING:
					{
						// outgoing call
						ds_entry.show_cancel();

						if(null != ds_centry)
						{
							ds_centry.show_cancel();
						}

						c_guiswing2012wlm.this.ds_endbutton.setToolTipText(c_resourcemanager.get_tooltip("cancel"));
					}

					break;

					// Incoming call: its entries offer accept and decline, the buttons are
					// relabelled, the call menu appears and the history tab is brought to the
					// front.
					case CALLING:
					{
						// incoming call
						ds_entry.show_accept_decline();

						if(null != ds_centry)
						{
							ds_centry.show_accept_decline();
						}

						c_guiswing2012wlm.this.ds_dialbutton_main.setToolTipText(c_resourcemanager.get_tooltip("accept"));
						c_guiswing2012wlm.this.ds_dialbutton.setToolTipText(c_resourcemanager.get_tooltip("accept"));
						c_guiswing2012wlm.this.ds_endbutton.setToolTipText(c_resourcemanager.get_tooltip("decline"));

						c_guiswing2012wlm.this.ds_callmenu.setVisible(true);

						c_guiswing2012wlm.this.ds_center_tab.setSelectedComponent(c_guiswing2012wlm.this.ds_logpanel);
					}
					break;

					// Connected, on hold or held by the far end: entries offer hang-up, hold and
					// transfer, and the call menu is closed and hidden.
					case ACTIVE:
					case HOLD:
					case HELD:
					{
						// connected, on hold, or remote-held
						ds_entry.show_hangup_hold_transfer();

						if(null != ds_centry)
						{
							ds_centry.show_hangup_hold_transfer();
						}

						c_guiswing2012wlm.this.ds_dialbutton_main.setToolTipText(c_resourcemanager.get_tooltip("dial"));
						c_guiswing2012wlm.this.ds_dialbutton.setToolTipText(c_resourcemanager.get_tooltip("dial"));
						c_guiswing2012wlm.this.ds_endbutton.setToolTipText(c_resourcemanager.get_tooltip("hangup_all"));
						c_guiswing2012wlm.this.ds_callmenu.setPopupMenuVisible(false);
						c_guiswing2012wlm.this.ds_callmenu.setVisible(false);
					}
					break;

					// Finished calls: every entry of the call, missed entry included, offers
					// redial and delete.
					case TERMINATED:
					case CANCELLED:
					case MISSED:
					{
						ds_entry.show_redial_delete();

						if(null != ds_centry)
						{
							ds_centry.show_redial_delete();
						}

						if(ds_mentry != null)
						{
							ds_mentry.show_redial_delete();
						}

						c_guiswing2012wlm.this.ds_dialbutton_main.setToolTipText(c_resourcemanager.get_tooltip("dial"));
						c_guiswing2012wlm.this.ds_dialbutton.setToolTipText(c_resourcemanager.get_tooltip("dial"));
						c_guiswing2012wlm.this.ds_endbutton.setToolTipText(c_resourcemanager.get_tooltip("hangup_all"));
						c_guiswing2012wlm.this.ds_callmenu.setPopupMenuVisible(false);
						c_guiswing2012wlm.this.ds_callmenu.setVisible(false);
					}
					break;

					// A call to an unknown number shows its state in the display area before
					// offering redial and delete.
					case NOT_FOUND:
					{
						c_guiswing2012wlm.this.show_info(dsp_call.get_state().toString());
						ds_entry.show_redial_delete();
						c_guiswing2012wlm.this.ds_dialbutton_main.setToolTipText(c_resourcemanager.get_tooltip("dial"));
						c_guiswing2012wlm.this.ds_dialbutton.setToolTipText(c_resourcemanager.get_tooltip("dial"));
						c_guiswing2012wlm.this.ds_endbutton.setToolTipText(c_resourcemanager.get_tooltip("hangup_all"));
					}
					break;

					// Refused or busy calls offer redial and delete; the conference and missed
					// entries keep their buttons.
					case FORBIDDEN:
					case BUSY_HERE:
					{
						ds_entry.show_redial_delete();
						c_guiswing2012wlm.this.ds_dialbutton_main.setToolTipText(c_resourcemanager.get_tooltip("dial"));
						c_guiswing2012wlm.this.ds_dialbutton.setToolTipText(c_resourcemanager.get_tooltip("dial"));
						c_guiswing2012wlm.this.ds_endbutton.setToolTipText(c_resourcemanager.get_tooltip("hangup_all"));
					}
					break;

					// Any other state is reported in the display area as unknown, together with
					// its name.
					default:
						c_guiswing2012wlm.this.show_info(c_resourcemanager.get("hob.phone.core.resource.base", "unknown_callstate"), dsp_call.get_state().toString());
						break;
				}

				if(c_guiswing2012wlm.this.ds_active_call == dsp_call) update_secure(dsp_call);
				// Repaints the label of the call's line so its active overlay is current.
				c_guiswing2012wlm.this.update_line(dsp_call.get_line());

				// validate lays out entries added or removed above.
				c_guiswing2012wlm.this.ds_frame.validate();
			}
		};

		if(SwingUtilities.isEventDispatchThread())
		{
			ds_task.run();
		} else
		{
			SwingUtilities.invokeLater(ds_task);
		}
	}

	/**
	 * Queues show_text so the display area is written on the thread handler's schedule; several
	 * strings are shown on separate lines.
	 */
	@Override
	public void show_info(final String... strrp_text)
	{
		this.ds_threadhandler.register(new ci_task()
		{
			@Override
			public void run()
			{
				show_text(strrp_text);
			}
		});
	}

	/**
	 * Reports a line's state in the display area and switches its account label to the matching
	 * icon; other states keep the current icon.
	 */
	@Override
	public void show_linestatus(final ci_line<ci_settingsconfig> dsp_line)
	{
		this.ds_threadhandler.register(new ci_task()
		{
			@Override
			public void run()
			{
				// The message gets id, state, index and state again as its four arguments.
				c_guiswing2012wlm.this.show_info(c_resourcemanager.get("hob.phone.core.resource.base", "account_status_message", dsp_line.get_id(), dsp_line.get_state(), dsp_line.get_index(), dsp_line.get_state()));
				int im_index = dsp_line.get_index();

				switch(dsp_line.get_state())
				{
					case OFFLINE:
					{
						c_guiswing2012wlm.this.dsr_indicator_panels[im_index].setIcon(c_resourcemanager.get_icon("account_offline"));
					}
					break;

					case PENDING:
					{
						c_guiswing2012wlm.this.dsr_indicator_panels[im_index].setIcon(c_resourcemanager.get_icon("account_pending"));
					}
					break;

					case READY:
					{
						c_guiswing2012wlm.this.dsr_indicator_panels[im_index].setIcon(c_resourcemanager.get_icon("account_online"));
					}
					break;

					case NOT_SET:
					{
						c_guiswing2012wlm.this.dsr_indicator_panels[im_index].setIcon(c_resourcemanager.get_icon("account_not_set"));
					}
					break;

					default:
						break;
				}

				// The whole root pane is repainted, since the label's size and the overlay depend
				// on the new icon.
				c_guiswing2012wlm.this.dsr_indicator_panels[im_index].getRootPane().repaint();
			}
		});
	}

	/**
	 * Joins the strings with the system line separator and puts the result in the display area.
	 */
	private void show_text(String... strrp_text)
	{
		// baut induktiv Teil-String fuer String
		StringBuilder ds_builder = new StringBuilder(1024);
		String str_separator = System.getProperty("line.separator");

		for(String str_text : strrp_text)
		{
			// The separator is added before the empty check, so only leading empty or null strings
			// are dropped: ("a", null, "b") gives "a", a blank line, then "b".
			if(0 != ds_builder.length()) ds_builder.append(str_separator);
			if(null == str_text || 0 == str_text.length()) continue;

			ds_builder.append(str_text);
		}

		this.ds_display_info_area.setText(ds_builder.toString());
	}

	/**
	 * Asks whether to save changes. Yes saves and returns whether saving worked, No returns true
	 * without saving, and Cancel or closing the prompt returns false so the caller stays on the
	 * current account.
	 */
	private boolean try_save(int imp_line_index)
	{
		// bittet den Benutzer um Erlaubnis, falls vorher auf "Cancel" gedrueckt wurde,
		// darf das Programm nicht weiterlaufen
		int im_result = JOptionPane.showConfirmDialog(this.ds_frame, c_resourcemanager.get("hob.phone.core.resource.base", "save_changes"));

		switch(im_result)
		{
			case JOptionPane.YES_OPTION:
			{
				return local_save_line_configuration(imp_line_index);
			}

			case JOptionPane.NO_OPTION:
			{
				return true;
			}

			default:
			{
				return false;
			}
		}
	}

	/**
	 * The hold, terminate and split buttons are usable only while at least one conference entry
	 * exists.
	 */
	private void update_conference_buttons()
	{
		boolean bo_empty = this.ds_conferencemap.isEmpty();

		this.ds_conference_hold.setEnabled(!bo_empty);
		this.ds_conference_terminate.setEnabled(!bo_empty);
		this.ds_conference_split.setEnabled(!bo_empty);
	}

	/**
	 * Queues a repaint of a line's label, which redraws its active overlay.
	 */
	public void update_line(final ci_line<ci_settingsconfig> dsp_line)
	{
		this.ds_threadhandler.register(new ci_task()
		{
			@Override
			public void run()
			{
				c_guiswing2012wlm.this.dsr_indicator_panels[dsp_line.get_index()].repaint();
			}
		});
	}

	private void update_secure(ci_call dsp_call)
	{
	}

	private ci_phoneengine get_phoneengine()
	{
		return this.ds_phoneengine;
	}

	/**
	 * Removes a call's entries from the history and missed lists and from their maps; its
	 * conference entry is not touched here.
	 */
	@Override
	public void delete_call(final ci_call dsp_call)
	{
		final ci_task ds_task = new ci_task()
		{
			@Override
			public void run()
			{
				c_guiswing2012wlm.this.ds_entrylist.remove(c_guiswing2012wlm.this.log_element_map.get(dsp_call.get_key()));
				c_guiswing2012wlm.this.log_element_map.remove(dsp_call.get_key());
				c_guiswing2012wlm.this.ds_missedlist.remove(c_guiswing2012wlm.this.ds_missedmap.get(dsp_call.get_key()));
				c_guiswing2012wlm.this.ds_missedmap.remove(dsp_call.get_key());

				c_guiswing2012wlm.this.ds_frame.validate();

				// With the history list empty the whole frame is repainted as well.
				if(0 == c_guiswing2012wlm.this.ds_entrylist.getComponentCount())
				{
					c_guiswing2012wlm.this.ds_frame.repaint();
				}
			}
		};

		if(SwingUtilities.isEventDispatchThread())
		{
			ds_task.run();
		} else
		{
			SwingUtilities.invokeLater(ds_task);
		}
	}

	/**
	 * Makes a line the active one: rebuilds the line items of the account menu for it, enables the
	 * menu and shows its full name and number in the display.
	 */
	@Override
	public void select(final ci_line<ci_settingsconfig> dsp_line)
	{
		final ci_task ds_task = new ci_task()
		{
			@Override
			public void run()
			{
				c_guiswing2012wlm.this.ds_active_line = dsp_line;

				boolean bol_reset = false;
				// The menu has 4 items before any line is selected (Configuration, separator,
				// Register all, Unregister all) and 7 after, with Register, Unregister and a
				// separator at positions 2 to 4.
				switch(c_guiswing2012wlm.this.ds_linemenu.getItemCount())
				{
					case 4:
					{

					}
					break;
					case 7:
					{
						try
						{
							// Removing position 2 three times takes out the previous line's
							// Register, Unregister and separator, bringing 7 items back to 4.
							c_guiswing2012wlm.this.ds_linemenu.remove(2);
							c_guiswing2012wlm.this.ds_linemenu.remove(2);
							c_guiswing2012wlm.this.ds_linemenu.remove(2);
						} catch(IllegalArgumentException e)
						{
							// Any other item count, or a failed removal, leads to a full rebuild
							// of the menu below.
							c_debug.m_writetolog(900, "Resetting Accounts menu Error:" + c_guiswing2012wlm.this.ds_linemenu.getItemCount());
							bol_reset = true;
						}
					}
					break;
					default:
					{
						c_debug.m_writetolog(900, "Resetting Accounts menu err:" + c_guiswing2012wlm.this.ds_linemenu.getItemCount());
						bol_reset = true;
					}
				}

				if(bol_reset)
				{

					// The rebuild starts from the Configuration item and its separator; the
					// register-all items are added again after the line items.
					c_guiswing2012wlm.this.ds_linemenu.removeAll();

					JMenuItem ds_configurationitem = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "configuration"));
					c_guiswing2012wlm.this.ds_linemenu.add(ds_configurationitem);
					c_guiswing2012wlm.this.ds_linemenu.addSeparator();
					ds_configurationitem.setToolTipText(c_resourcemanager.get_tooltip("configure_accounts"));

					ds_configurationitem.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent dsp_e)
						{
							// In a rebuilt menu the Configuration item opens the active line,
							// whereas the one from the constructor opens the last hovered line.
							ds_phoneengine.configure(ds_active_line.get_index());
						}
					});

				}

				// The line items are always inserted at positions 2 to 4, right after
				// Configuration and its separator.
				c_guiswing2012wlm.this.ds_linemenu.insert(new c_registeraction(c_guiswing2012wlm.this.ds_active_line), 2);
				c_guiswing2012wlm.this.ds_linemenu.insert(new c_unregisteraction(c_guiswing2012wlm.this.ds_active_line), 3);
				c_guiswing2012wlm.this.ds_linemenu.insertSeparator(4);

				if(bol_reset)
				{
					c_registerallaction ds_registerallaction = new c_registerallaction(ds_phoneengine);
					ds_registerallaction.m_settooltip(c_resourcemanager.get_tooltip("register_all"));
					c_guiswing2012wlm.this.ds_linemenu.add(ds_registerallaction);
					c_unregisterallaction ds_unregisterallaction = new c_unregisterallaction(ds_phoneengine);
					ds_unregisterallaction.m_settooltip(c_resourcemanager.get_tooltip("unregister_all"));
					c_guiswing2012wlm.this.ds_linemenu.add(ds_unregisterallaction);
				}

				c_guiswing2012wlm.this.ds_linemenu.setEnabled(true);
				ci_lineconfiguration ds_config = c_guiswing2012wlm.this.ds_active_line.get_configuration();

				if(null != ds_config)
				{
					// When the configuration has no display number the SIP identity is shown
					// instead, as "fullname - number".
					String ds_dis_num = ds_config.get_displaynumber();
					if(null == ds_dis_num || 0 == ds_dis_num.length())
					{
						ds_dis_num = ds_config.get_sipident();
					}
					if(c_guiswing2012wlm.this.ds_fullname_field != null)
					{
						c_guiswing2012wlm.this.ds_fullname_field.setText(String.format("%s - %s", ds_config.get_fullname(), ds_dis_num));
					}
				}
			}
		};

		if(SwingUtilities.isEventDispatchThread())
		{
			ds_task.run();
		} else
		{
			SwingUtilities.invokeLater(ds_task);
		}
	}

	/**
	 * Dialog with one volume slider per audio device; its constructor also creates the volume
	 * panel and its scroll pane on the outer object.
	 */
	private class c_devicesdialog extends JDialog
	{
		public c_devicesdialog()
		{
			super(c_guiswing2012wlm.this.ds_frame, c_resourcemanager.get("hob.phone.core.resource.base", "devtitle"));

			JPanel ds_backpanel = new JPanel();
			ds_backpanel.setLayout(new GridLayout());
			ds_backpanel.setBackground(new Color(c_resourcemanager.get_int("hob.phone.core.resource.color", "background_dark")));

			c_guiswing2012wlm.this.ds_volume_panel = new c_volume_panel();
			c_guiswing2012wlm.this.ds_volume_panel.setOpaque(false);
			c_guiswing2012wlm.this.ds_volume_scrollpane = new JScrollPane(c_guiswing2012wlm.this.ds_volume_panel);
			c_guiswing2012wlm.this.ds_volume_scrollpane.setOpaque(false);
			c_guiswing2012wlm.this.ds_volume_scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

			c_guiswing2012wlm.this.ds_volume_scrollpane.setBorder(c_guiswing2012wlm.this.ds_fading_border);

			this.setContentPane(ds_backpanel);

			int im_inset = 15;
			Insets ds_insets = new Insets(im_inset, im_inset, im_inset, im_inset);
			ds_backpanel.add(c_guiswing2012wlm.this.ds_volume_scrollpane, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ds_insets, 0, 0));
		}

		/**
		 * Set after the first display, so size and position are computed only once and later calls
		 * just show the dialog.
		 */
		private boolean boc_displayed = false;

		public void m_display()
		{
			if(!this.boc_displayed)
			{
				c_guiswing2012wlm.this.ds_devicesdialog.pack();

				Dimension ds_devicesdiagsize = this.getSize();
				// The dialog keeps its packed width, but its height is capped at 700 pixels: a
				// packed height of 900 gives a 700 pixel high dialog with a scrollbar.
				Dimension ds_minsize = new Dimension(ds_devicesdiagsize.width, ds_devicesdiagsize.height > 700 ? 700 : ds_devicesdiagsize.height);

				c_guiswing2012wlm.this.ds_devicesdialog.setMinimumSize(ds_minsize);
				c_guiswing2012wlm.this.ds_devicesdialog.setSize(ds_minsize);
				c_guiswing2012wlm.this.ds_devicesdialog.setMaximumSize(ds_devicesdiagsize);

				Rectangle ds_framebounds = c_guiswing2012wlm.this.ds_frame.getBounds();
				Dimension ds_screensize = Toolkit.getDefaultToolkit().getScreenSize();

				int iml_xpos = 0;
				// The dialog is placed beside the main window when the screen is wide enough for
				// both. With a 1920 pixel screen, a 380 pixel frame at x = 100 and a 400 pixel
				// dialog, left of the frame gives -300, so it goes right at 480, which fits; with
				// the frame at x = 800 it goes left at 400.
				if(ds_screensize.width > (ds_framebounds.width + ds_devicesdiagsize.getWidth()))
				{
					iml_xpos = ds_framebounds.x - (int) ds_devicesdiagsize.getWidth();
					if(iml_xpos < 0)
					{
						iml_xpos = ds_framebounds.x + ds_framebounds.width;
						if((iml_xpos + ds_devicesdiagsize.getWidth()) > ds_screensize.width)
						{
							iml_xpos = 0;
						}
					}

					if(iml_xpos > 0)
					{
						c_guiswing2012wlm.this.ds_devicesdialog.setLocation(iml_xpos, ds_framebounds.y);
					}
				}
				// When no side fits, or the computed x is exactly 0, the platform picks the
				// position.
				if(iml_xpos == 0)
				{
					c_guiswing2012wlm.this.ds_devicesdialog.setLocationByPlatform(true);
				}
				this.boc_displayed = true;
			}
			c_guiswing2012wlm.this.ds_devicesdialog.setVisible(true);

		}

		/**
		 * Called when the device list changes while the dialog is shown: the minimum is dropped so
		 * pack can also shrink the dialog, then the 700 pixel height cap is applied again.
		 */
		public void m_devicesupdated()
		{
			this.setMinimumSize(new Dimension(1, 1));
			this.pack();

			Dimension ds_devicesdiagsize = this.getSize();
			Dimension ds_minsize = new Dimension(ds_devicesdiagsize.width, ds_devicesdiagsize.height > 700 ? 700 : ds_devicesdiagsize.height);
			this.setMinimumSize(ds_minsize);
			this.setSize(ds_minsize);
		}
	}

	/**
	 * A labelled volume slider with a level meter for one device; its component name is the device
	 * name, which add_slider and get_levelmeter search for.
	 */
	private abstract class ca_volumeslider extends c_stylishpanel
	{
		private final String str_label;
		private final JSlider ds_slider;
		private final JLabel ds_label;
		private final c_levelmeter ds_meter;
		/**
		 * Kind of device: 1 for playback sliders, 2 for recording sliders; get_levelmeter matches
		 * it against the requested type.
		 */
		private final int imc_type;

		protected ca_volumeslider(String strp_label, int imp_type)
		{
			super();
			this.setLayout(new GridBagLayout());
			// Naming the component after the device lets the volume panel look sliders up by
			// device name.
			this.setName(strp_label);
			this.str_label = strp_label;
			this.ds_label = new JLabel(strp_label);
			this.ds_label.setToolTipText(strp_label);
			// The slider runs from 0 to 100 percent; subclasses convert to and from the 0 to 65535
			// range the engine uses.
			this.ds_slider = new JSlider(0, 100);
			this.ds_slider.setOpaque(false);
			this.ds_slider.setFocusable(false);
			// Meter repaints go through the window's thread handler.
			this.ds_meter = new c_levelmeter(c_guiswing2012wlm.this.get_threadhandler());
			this.imc_type = imp_type;
		}

		protected String get_label()
		{
			return this.str_label;
		}

		protected JSlider get_slider()
		{
			return this.ds_slider;
		}

		/**
		 * Adds label, slider and meter in that order; subclasses call init at the end of their own
		 * constructors because their overrides use fields set there.
		 */
		protected void init()
		{
			this.add(this.ds_label, new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
			this.add(this.ds_slider, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			this.add(this.ds_meter, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		protected abstract void set_player(boolean bop_player, int imp_volume);

		protected abstract void set_recorder(boolean bop_recorder, int imp_volume);

		protected abstract void set_ringer(boolean bop_ringer, int imp_volume);
	}

	/**
	 * Slider for an output device, with checkboxes for playback and ringing; its volume applies to
	 * both.
	 */
	class c_player_volume_slider extends ca_volumeslider
	{
		private final JCheckBox ds_ringbox;
		private final JCheckBox ds_talkbox;

		c_player_volume_slider(String strp_label)
		{
			super(strp_label, 1);
			this.ds_ringbox = new JCheckBox();
			this.ds_ringbox.setOpaque(false);
			this.ds_talkbox = new JCheckBox();
			this.ds_talkbox.setOpaque(false);
			// Called only after both checkboxes exist, since init adds and wires them.
			this.init();
		}

		@Override
		protected final void init()
		{
			super.init();

			this.ds_talkbox.setText(c_resourcemanager.get("hob.phone.core.resource.base", "playback"));
			this.ds_talkbox.setFocusable(false);
			this.ds_talkbox.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					// Playback on or off for this device is sent to the engine, and the borders
					// are recomputed because they depend on the checkboxes of all sliders.
					get_phoneengine().set_talkdevice(get_label(), e.getStateChange() == ItemEvent.SELECTED, true);
					c_guiswing2012wlm.this.ds_volume_panel.update_borders();
				}
			});
			this.add(this.ds_talkbox, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(0, 2, 0, 2), 0, 0));

			this.ds_ringbox.setText(c_resourcemanager.get("hob.phone.core.resource.base", "ring"));
			this.ds_ringbox.setFocusable(false);
			this.ds_ringbox.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					// Ringing on or off for this device, followed by the same border update.
					get_phoneengine().set_ringdevice(get_label(), e.getStateChange() == ItemEvent.SELECTED);
					c_guiswing2012wlm.this.ds_volume_panel.update_borders();
				}
			});
			this.add(this.ds_ringbox, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(0, 2, 0, 2), 0, 0));

			this.get_slider().addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					int iml_volume = get_slider().getValue();
					// Percent becomes engine volume: 50 gives round(0.5 * 65535) = round(32767.5)
					// = 32768; the same value is sent for playback and ringing.
					get_phoneengine().set_talkdevice(get_label(), (int) Math.round((iml_volume / 100.0) * 65535.0));
					get_phoneengine().set_ringdevice(get_label(), (int) Math.round((iml_volume / 100.0) * 65535.0));
				}
			});

			// The maximum height is pinned to the preferred height so the vertical layout does not
			// stretch the slider.
			this.setMaximumSize(new Dimension(Integer.MAX_VALUE, this.getPreferredSize().height));
		}

		@Override
		protected void set_player(boolean bop_player, int imp_volume)
		{
			this.ds_talkbox.setSelected(bop_player);
			// Engine volume becomes percent: 32768 gives round(50.0008) = 50, and 65535 gives 100.
			this.get_slider().setValue((int) Math.round(100.0 * imp_volume / 65535.0));
		}

		@Override
		protected void set_recorder(boolean bop_recorder, int imp_volume)
		{
			// ignore: player is never a recorder
		}

		@Override
		protected void set_ringer(boolean bop_ringer, int imp_volume)
		{
			this.ds_ringbox.setSelected(bop_ringer);
		}
	}

	/**
	 * Slider for an input device, with a single record checkbox.
	 */
	class c_recorder_volume_slider extends ca_volumeslider
	{
		private final JCheckBox ds_talkbox;

		c_recorder_volume_slider(String strp_label)
		{
			super(strp_label, 2);
			this.ds_talkbox = new JCheckBox();
			this.ds_talkbox.setOpaque(false);
			this.init();
		}

		@Override
		protected final void init()
		{
			super.init();

			this.ds_talkbox.setText(c_resourcemanager.get("hob.phone.core.resource.base", "record"));
			this.ds_talkbox.setFocusable(false);
			this.ds_talkbox.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					// Recording on or off is sent with false as the last argument, where the
					// playback slider sends true.
					get_phoneengine().set_talkdevice(get_label(), e.getStateChange() == ItemEvent.SELECTED, false);
					c_guiswing2012wlm.this.ds_volume_panel.update_borders();
				}
			});

			this.get_slider().addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					// Uses the same percent to 0 to 65535 conversion as the playback slider.
					get_phoneengine().set_talkdevice(get_label(), (int) Math.round((c_recorder_volume_slider.this.get_slider().getValue() / 100.0) * 65535.0));
				}
			});
			this.add(this.ds_talkbox, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(0, 2, 0, 2), 0, 0));

			this.setMaximumSize(new Dimension(Integer.MAX_VALUE, this.getPreferredSize().height));
		}

		@Override
		protected void set_player(boolean bop_player, int imp_volume)
		{
			// ignore: recorder cannot play
		}

		@Override
		protected void set_recorder(boolean bop_recorder, int imp_volume)
		{
			this.ds_talkbox.setSelected(bop_recorder);
			// Loads the recording volume with the same conversion back to percent.
			this.get_slider().setValue((int) Math.round(100.0 * imp_volume / 65535.0));
		}

		@Override
		protected void set_ringer(boolean bop_ringer, int imp_volume)
		{
			// ignore: recorder cannot ring
		}
	}

	/**
	 * Vertical list of device sliders that set_audio_devices keeps in step with the device list.
	 */
	private class c_volume_panel extends JPanel
	{
		private final Insets ds_insets = new Insets(1, 5, 1, 5);
		/**
		 * Sliders not yet confirmed during the current set_audio_devices pass; whatever is left is
		 * removed by clear_dirty.
		 */
		private final List<Component> ds_dirty_components;
		private final GridBagConstraints ds_constraints_entry;

		c_volume_panel()
		{
			super();
			this.ds_dirty_components = new ArrayList<Component>(10);
			this.ds_constraints_entry = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, this.ds_insets, 0, 0);
			this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		}

		/**
		 * Returns the slider for a device, reusing one with the same name and kind or creating one
		 * placed right after the slider named strp_behind.
		 */
		private ca_volumeslider add_slider(boolean bop_source, String strp_label, String strp_behind)
		{
			// check to see if that component already exists
			Component[] ds_comps = this.getComponents();
			for(Component ds_comp : ds_comps)
			{
				String str_compname = ds_comp.getName();
				if(str_compname != null && str_compname.equals(strp_label))
				{
					// Source devices match recording sliders and other devices match playback
					// sliders; a reused slider is taken off the stale list.
					if(ds_comp instanceof c_recorder_volume_slider && bop_source)
					{
						this.ds_dirty_components.remove(ds_comp);
						return (ca_volumeslider) ds_comp;
					}
					if(ds_comp instanceof c_player_volume_slider && !bop_source)
					{
						this.ds_dirty_components.remove(ds_comp);
						return (ca_volumeslider) ds_comp;
					}
				}
			}

			// The new position is just past the slider named strp_behind; if that name is not
			// found, or strp_behind is null, the slider goes at the start or the end as the loop
			// leaves it.
			int im_index = 0;
			if(null != strp_behind)
			{
				for(Component ds_comp : ds_comps)
				{
					if(ds_comp.getName().equals(strp_behind))
					{
						im_index++;
						break;
					}
					im_index++;
				}
			}

			ca_volumeslider ds_slider = null;
			if(bop_source)
			{
				ds_slider = new c_recorder_volume_slider(strp_label);
			}
			else
			{
				ds_slider = new c_player_volume_slider(strp_label);
			}
			ds_slider.setBorder(c_guiswing2012wlm.this.ds_fading_border);

			// An empty panel just receives the slider.
			if(ds_comps.length == 0)
			{
				this.add(ds_slider, this.ds_constraints_entry);
				return ds_slider;
			}

			// All children are added again in the new order; adding a child a container already
			// has moves it. With [A, B, C] and position 1 the result is [A, new, B, C].
			for(int i = 0; i <= ds_comps.length; i++)
			{
				if(i < im_index)
				{
					this.add(ds_comps[i], this.ds_constraints_entry);
				} else if(i == im_index)
				{
					this.add(ds_slider, this.ds_constraints_entry);
				} else
				{
					this.add(ds_comps[i - 1], this.ds_constraints_entry);
				}
			}
			return ds_slider;
		}

		/**
		 * Removes sliders of devices that were not in the latest list and empties the stale list.
		 */
		private void clear_dirty()
		{
			for(Component ds_c : this.ds_dirty_components)
			{
				this.remove(ds_c);
			}
			this.ds_dirty_components.clear();
		}

		/**
		 * Marks every current slider as stale before a new device list is applied.
		 */
		private void mark_dirty()
		{
			this.ds_dirty_components.clear();
			for(Component ds_c : this.getComponents())
			{
				this.ds_dirty_components.add(ds_c);
			}
		}

		/**
		 * Marks sliders with the warning border when no device is selected for a role: playback
		 * sliders warn unless some one has playback and some one has ring checked, recording
		 * sliders warn unless some recorder is checked.
		 */
		private void update_borders()
		{
			boolean bo_player = false;
			boolean bo_recorder = false;
			boolean bo_ringer = false;
			for(Component ds_c : this.getComponents())
			{
				if(ds_c instanceof c_player_volume_slider)
				{
					c_player_volume_slider ds_s = (c_player_volume_slider) ds_c;
					bo_player |= ds_s.ds_talkbox.isSelected();
					bo_ringer |= ds_s.ds_ringbox.isSelected();
				} else if(ds_c instanceof c_recorder_volume_slider)
				{
					c_recorder_volume_slider ds_s = (c_recorder_volume_slider) ds_c;
					bo_recorder |= ds_s.ds_talkbox.isSelected();
				}
			}
			for(Component ds_c : this.getComponents())
			{
				if(ds_c instanceof c_player_volume_slider)
				{
					// Both a playback device and a ring device must be chosen somewhere for
					// playback sliders to lose the warning.
					if(bo_player && bo_ringer)
					{
						((JComponent) ds_c).setBorder(c_guiswing2012wlm.this.ds_fading_border);
					} else
					{
						((JComponent) ds_c).setBorder(c_guiswing2012wlm.this.ds_fading_border_warning);
					}
				}
				if(ds_c instanceof c_recorder_volume_slider)
				{
					// One checked recorder anywhere clears the warning on all recording sliders.
					if(!bo_recorder)
					{
						((JComponent) ds_c).setBorder(c_guiswing2012wlm.this.ds_fading_border_warning);
					} else
					{
						((JComponent) ds_c).setBorder(c_guiswing2012wlm.this.ds_fading_border);
					}
				}
			}
		}
	}

	/**
	 * Finds the meter inside the slider whose name equals the device name and whose kind equals
	 * the type; otherwise returns the default meter. It reads the panel's children directly,
	 * without queuing.
	 */
	@Override
	public ci_levelmeter get_levelmeter(String strp_name, int imp_type)
	{
		Component[] ds_comps = this.ds_volume_panel.getComponents();
		for(Component ds_comp : ds_comps)
		{
			String str_compname = ds_comp.getName();
			if(ds_comp instanceof ca_volumeslider && null != str_compname && strp_name.equals(str_compname) && ((ca_volumeslider)ds_comp).imc_type == imp_type)
			{
				return ((ca_volumeslider)ds_comp).ds_meter;
			}
		}
		return this.ds_defaultlevelmeter;

	}

	/**
	 * Shared by the dial buttons and the Accept menu item: transfers the active call to the typed
	 * number when it is in transfer mode, accepts it when it is incoming, and dials otherwise.
	 */
	private class c_acceptbutton_listener implements ActionListener
	{
		/**
		 * Window used for address book dialing; left null by the no-argument constructor, so the
		 * Accept menu item never dials from the address book.
		 */
		c_guiswing2012wlm dsc_gui = null;

		public c_acceptbutton_listener()
		{
		}

		public c_acceptbutton_listener(c_guiswing2012wlm dsp_gui)
		{
			this.dsc_gui = dsp_gui;
		}

		@Override
		public
		void actionPerformed(ActionEvent e)
		{
			// Transfer mode is checked first, so a transfer takes the typed number even if the
			// call is also incoming.
			if(null != c_guiswing2012wlm.this.ds_active_call && c_guiswing2012wlm.this.ds_active_call.is_transfer())
			{
				c_guiswing2012wlm.this.ds_active_call.transfer(c_guiswing2012wlm.this.ds_dial_field.getText());
			} else if(null != c_guiswing2012wlm.this.ds_active_call && c_guiswing2012wlm.this.ds_active_call.is_calling())
			{
				c_guiswing2012wlm.this.ds_active_call.accept();
			} else
			{
				// Nummer holen
				boolean bol_dial_from_addressbook = false;
				String strl_dialno = c_guiswing2012wlm.this.ds_dial_field.getText();
				// With an empty field and the address book tab selected, the selected contact is
				// dialled on the active line instead.
				if(strl_dialno.length() == 0)
				{
					if(dsc_gui != null && dsc_gui.m_isaddressbook_selected())
					{
						ci_gui<?, ?> dsl_addressbookgui = dsc_gui.get_addressbook_gui();
						if(dsl_addressbookgui != null)
						{
							if(c_guiswing2012wlm.this.ds_active_line != null)
							{
								c_guiswing2012wlm.this.ds_active_line.dial(dsl_addressbookgui.m_get_selectedcontact(), ds_phoneengine.get_configuration_handler().m_get_codecsconfig());
								bol_dial_from_addressbook = true;

							}
						}
					}
				}
				// When the address book was not used, the field's text is dialled as it is, even
				// when it is empty.
				if(!bol_dial_from_addressbook)
				{
					if(c_guiswing2012wlm.this.ds_active_line != null)
					{
						c_guiswing2012wlm.this.ds_active_line.dial(strl_dialno, ds_phoneengine.get_configuration_handler().m_get_codecsconfig());
					}
				}
			}
		}
	}

	/**
	 * Accepts an incoming active call with one of the recorded messages, numbered 1 to 3.
	 */
	private class c_acceptcustom_listener implements ActionListener
	{
		int imc_msg = 0;

		public c_acceptcustom_listener(int imp_msg)
		{
			this.imc_msg = imp_msg;
		}

		@Override
		public
		void actionPerformed(ActionEvent e)
		{
			if(null != c_guiswing2012wlm.this.ds_active_call && c_guiswing2012wlm.this.ds_active_call.is_calling())
			{
				c_guiswing2012wlm.this.ds_active_call.accept_custom(this.imc_msg);
			}
		}
	}


	/**
	 * Current address book gui, null until set_addressbook_gui gives one.
	 */
	public ci_gui<?, ?> get_addressbook_gui()
	{
		return this.ds_phonebook;
	}

	/**
	 * Swaps in a new line object for the active line when the ids match, so later dialing uses the
	 * updated configuration.
	 */
	@Override
	public void changedconf(final ci_line<ci_settingsconfig> dsp_line)
	{
		final ci_task ds_task = new ci_task()
		{
			@Override
			public void run()
			{
				if(c_guiswing2012wlm.this.ds_active_line.get_id() == dsp_line.get_id())
				{
					c_guiswing2012wlm.this.ds_active_line = dsp_line;
				}
			}
		};

		if(SwingUtilities.isEventDispatchThread())
		{
			ds_task.run();
		} else
		{
			SwingUtilities.invokeLater(ds_task);
		}
	}

	/**
	 * Rebuilds the call menu, which picks up changed recorded-message settings.
	 */
	@Override
	public void m_reconfiguregui()
	{
		this.m_configurecallmenu();
	}

	/**
	 * Fills the call menu with Accept, Decline and one item for each recorded message enabled in
	 * the settings, then hides it until a call is incoming.
	 */
	void m_configurecallmenu()
	{
		this.ds_callmenu.removeAll();

		JMenuItem ds_callmenu_accept = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "accept"));
		// The no-argument listener lets Accept accept or transfer the active call but never dial
		// from the address book.
		ds_callmenu_accept.addActionListener(new c_acceptbutton_listener());
		this.ds_callmenu.add(ds_callmenu_accept);
		JMenuItem ds_callmenu_decline = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "decline"));

		ds_callmenu_decline.addActionListener(new ActionListener()
		{
			@Override
			public
			void actionPerformed(ActionEvent dspstp_e)
			{
				// Decline acts only on an incoming active call.
				if(null != c_guiswing2012wlm.this.ds_active_call && c_guiswing2012wlm.this.ds_active_call.is_calling())
				{
					c_guiswing2012wlm.this.ds_active_call.decline();
				}
			}
		});
		this.ds_callmenu.add(ds_callmenu_decline);

		// The settings dialog is created here when needed, since it answers which recorded
		// messages are enabled.
		if(this.ds_settingsdiag == null)
		{
			this.ds_settingsdiag = new c_syssettings(this.ds_phoneengine); 
		}
		if(this.ds_settingsdiag != null)
		{
			if(this.ds_settingsdiag.m_isrecordedmessageenabled(1))
			{
				JMenuItem ds_callmenu_opt1 = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "call_option1"));
				ds_callmenu_opt1.addActionListener(new c_acceptcustom_listener(1));
				this.ds_callmenu.add(ds_callmenu_opt1);
			}
			if(this.ds_settingsdiag.m_isrecordedmessageenabled(2))
			{
				JMenuItem ds_callmenu_opt2 = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "call_option2"));
				ds_callmenu_opt2.addActionListener(new c_acceptcustom_listener(2));
				this.ds_callmenu.add(ds_callmenu_opt2);
			}
			if(this.ds_settingsdiag.m_isrecordedmessageenabled(3))
			{
				JMenuItem ds_callmenu_opt3 = new JMenuItem(c_resourcemanager.get("hob.phone.core.resource.base", "call_option3"));
				ds_callmenu_opt3.addActionListener(new c_acceptcustom_listener(3));
				this.ds_callmenu.add(ds_callmenu_opt3);
			}
		}

		// Hidden after every rebuild; show_call_status shows it again when a call is in the
		// CALLING state.
		this.ds_callmenu.setVisible(false);


	}

	/**
	 * Shows the devices dialog, creating it first if it does not exist.
	 */
	@Override
	public
	void show_devconfig()
	{
		if(this.ds_devicesdialog == null)
		{
			this.ds_devicesdialog = new c_devicesdialog();
		}
		this.ds_devicesdialog.m_display();

	}

	/**
	 * Replaces the number field's text, on the event thread.
	 */
	@Override
	public void m_set_dialnumber(final String str_num)
	{
		final ci_task ds_task = new ci_task()
		{
			@Override
			public void run()
			{
				c_guiswing2012wlm.this.ds_dial_field.setText(str_num);
			}
		};

		if(SwingUtilities.isEventDispatchThread())
		{
			ds_task.run();
		} else
		{
			SwingUtilities.invokeLater(ds_task);
		}
	}

	/**
	 * Passes a version string to the About dialog, creating the dialog first if needed; it runs on
	 * the caller's thread.
	 */
	@Override
	public void m_setsdhversion(String strp_sdhver)
	{
		if(this.dsc_about == null)
		{
			this.dsc_about = new c_aboutdialog();
		}
		this.dsc_about.m_setsdhversion(strp_sdhver);

	}
}
