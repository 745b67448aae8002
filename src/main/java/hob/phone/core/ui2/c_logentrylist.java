package hob.phone.core.ui2;

import hob.phone.common.c_resourcemanager;
import hob.phone.common.protocol.ci_call;
import hob.phone.core.ca_phonemanager;
import hob.phone.core.c_phonemain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Call log behind the history, missed-calls and conference tabs. Its direct children are the entries (newest on top);
 * each entry carries the buttons for its call's state. Selecting an entry by mouse, by m_selectnext/m_selectprev or by
 * create_entry fires an ItemEvent (SELECTED, item = entry); select(key) only marks.
 */
public class c_logentrylist extends JPanel implements ItemSelectable
{
	private static final String STR_BASE = "hob.phone.core.resource.base";

	public static enum c_filter
	{
		ALL, INCOMING, OUTGOING;

		boolean m_accepts(ci_call dsp_call)
		{
			return this == ALL || (this == INCOMING) == dsp_call.is_incoming();
		}
	}

	/**
	 * One call in the list: its text and the buttons for the call's state.
	 */
	public class c_logentry extends JPanel
	{
		private final ci_call ds_call;
		private final JLabel ds_text = new JLabel();
		private final JPanel ds_buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		private boolean bo_selected;

		c_logentry(ci_call dsp_call)
		{
			super(new BorderLayout());
			this.ds_call = dsp_call;
			this.setOpaque(false);
			this.ds_buttons.setOpaque(false);
			this.add(this.ds_text, BorderLayout.CENTER);
			this.add(this.ds_buttons, BorderLayout.SOUTH);
			MouseAdapter dsl_click = new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent dsp_event)
				{
					m_select(c_logentry.this, true);
				}
			};
			this.addMouseListener(dsl_click);
			this.ds_text.addMouseListener(dsl_click);
		}

		public ci_call get_call()
		{
			return this.ds_call;
		}

		public void set_text(String strp_html)
		{
			this.ds_text.setText(strp_html);
		}

		/** Outgoing call, not yet answered. */
		public void show_cancel()
		{
			m_setbuttons(m_button("cancel", this.ds_call::cancel));
		}

		/** Incoming call, ringing. */
		public void show_accept_decline()
		{
			m_setbuttons(m_button("accept", this.ds_call::accept),
					m_button("decline", this.ds_call::decline));
		}

		/** Connected, on hold or held: hold toggles with unhold. */
		public void show_hangup_hold_transfer()
		{
			JButton dsl_hold = this.ds_call.is_hold()
					? m_button("unhold_call", this.ds_call::unhold)
					: m_button("hold_call", this.ds_call::hold);
			m_setbuttons(m_button("hangup", this.ds_call::hangup),
					dsl_hold,
					m_button("transfer", this.ds_call::transfer),
					m_button("add_to_conference", this.ds_call::add_to_conference));
		}

		/** Ended call: dial the number again on the call's line, or delete the call. */
		public void show_redial_delete()
		{
			m_setbuttons(m_button("redial", this::m_redial),
					m_button("delete", this.ds_call::delete));
		}

		private void m_redial()
		{
			String strl_number = this.ds_call.get_number();
			if(c_logentrylist.this.ds_gui != null) c_logentrylist.this.ds_gui.m_set_dialnumber(strl_number);
			ca_phonemanager dsl_engine = (ca_phonemanager) c_phonemain.get_phoneengine();
			this.ds_call.get_line().dial(strl_number, dsl_engine == null ? null : dsl_engine.get_configuration_handler().m_get_codecsconfig());
		}

		private void m_setbuttons(JButton... dsrp_buttons)
		{
			this.ds_buttons.removeAll();
			for(JButton dsl_button : dsrp_buttons) this.ds_buttons.add(dsl_button);
			this.revalidate();
			this.repaint();
		}

		@Override
		public Dimension getMaximumSize()
		{
			// full width, but never taller than needed (BoxLayout would stretch it)
			return new Dimension(Integer.MAX_VALUE, this.getPreferredSize().height);
		}

		@Override
		protected void paintComponent(Graphics dsp_graphics)
		{
			super.paintComponent(dsp_graphics);
			if(this.bo_selected)
			{
				int iml_diameter = c_resourcemanager.get_int("hob.phone.core.resource.color", "small_diameter");
				dsp_graphics.setColor(ds_selectcolor);
				dsp_graphics.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), iml_diameter, iml_diameter);
			}
		}
	}

	private final c_guiswing2012wlm ds_gui;
	private final Color ds_selectcolor = new Color((int) (c_resourcemanager.get_color("contour").getRGB() & c_resourcemanager.get_long("hob.phone.core.resource.color", "aura_mask")), true);
	private c_filter ds_filter = c_filter.ALL;
	private c_logentry ds_selected;

	/**
	 * @param dsp_gui the main window (redial puts the number into its dial field); may be null
	 * @param dsp_neighbour focus neighbour of the list in the window (not used)
	 */
	public c_logentrylist(c_guiswing2012wlm dsp_gui, Component dsp_neighbour)
	{
		this.ds_gui = dsp_gui;
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/** Adds an entry for the call at the top, selects it and fires. */
	public c_logentry create_entry(ci_call dsp_call)
	{
		c_logentry dsl_entry = new c_logentry(dsp_call);
		dsl_entry.setVisible(this.ds_filter.m_accepts(dsp_call));
		this.add(dsl_entry, 0);
		this.revalidate();
		m_select(dsl_entry, true);
		return dsl_entry;
	}

	/** Removes the entry; null is ignored. */
	public void remove(c_logentry dsp_entry)
	{
		if(dsp_entry == null) return;
		if(dsp_entry == this.ds_selected) this.ds_selected = null;
		super.remove(dsp_entry);
		this.revalidate();
		this.repaint();
	}

	/** Marks the entry of the call with this key (or none), without firing. */
	public void select(String strp_key)
	{
		c_logentry dsl_found = null;
		for(Component dsl_comp : this.getComponents())
		{
			if(((c_logentry) dsl_comp).get_call().get_key().equals(strp_key)) dsl_found = (c_logentry) dsl_comp;
		}
		m_select(dsl_found, false);
	}

	public void set_filter(c_filter dsp_filter)
	{
		this.ds_filter = dsp_filter;
		for(Component dsl_comp : this.getComponents())
		{
			dsl_comp.setVisible(dsp_filter.m_accepts(((c_logentry) dsl_comp).get_call()));
		}
		this.revalidate();
		this.repaint();
	}

	/** Selects the next visible entry below the selected one (or the first) and fires; returns the selected entry. */
	public c_logentry m_selectnext()
	{
		return m_step(1);
	}

	/** Selects the next visible entry above the selected one (or the last) and fires; returns the selected entry. */
	public c_logentry m_selectprev()
	{
		return m_step(-1);
	}

	private c_logentry m_step(int imp_direction)
	{
		int iml_count = this.getComponentCount();
		int iml_index = this.ds_selected == null ? (imp_direction > 0 ? -1 : iml_count) : this.getComponentZOrder(this.ds_selected);
		for(iml_index += imp_direction; iml_index >= 0 && iml_index < iml_count; iml_index += imp_direction)
		{
			if(this.getComponent(iml_index).isVisible())
			{
				m_select((c_logentry) this.getComponent(iml_index), true);
				break;
			}
		}
		return this.ds_selected;
	}

	private void m_select(c_logentry dsp_entry, boolean bop_fire)
	{
		if(this.ds_selected != null)
		{
			this.ds_selected.bo_selected = false;
			this.ds_selected.repaint();
		}
		this.ds_selected = dsp_entry;
		if(dsp_entry == null) return;
		dsp_entry.bo_selected = true;
		dsp_entry.repaint();
		if(bop_fire)
		{
			ItemEvent dsl_event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, dsp_entry, ItemEvent.SELECTED);
			for(ItemListener dsl_listener : this.listenerList.getListeners(ItemListener.class))
			{
				dsl_listener.itemStateChanged(dsl_event);
			}
		}
	}

	/** A small button labelled from the base bundle. */
	private static JButton m_button(String strp_key, final Runnable dsp_action)
	{
		JButton dsl_button = new JButton(c_resourcemanager.get(STR_BASE, strp_key));
		dsl_button.setMargin(new Insets(1, 4, 1, 4));
		dsl_button.setFocusable(false);
		dsl_button.addActionListener(dsp_event -> dsp_action.run());
		return dsl_button;
	}

	@Override
	public Object[] getSelectedObjects()
	{
		return this.ds_selected == null ? null : new Object[] { this.ds_selected };
	}

	@Override
	public void addItemListener(ItemListener dsp_listener)
	{
		this.listenerList.add(ItemListener.class, dsp_listener);
	}

	@Override
	public void removeItemListener(ItemListener dsp_listener)
	{
		this.listenerList.remove(ItemListener.class, dsp_listener);
	}
}
