package hob.phone.core.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_line;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The call log behind the history, missed-calls and conference tabs (headless): selection events as the main
 * window's ItemListener uses them, the filter of the history tab, and the per-state entry buttons, which are the
 * only way into several ci_call methods. Calls are java.lang.reflect.Proxy stand-ins that record what is invoked.
 */
class c_logentrylist_test
{
	/** "method" or "method:arg" per invocation on any stand-in call or line */
	private final List<String> ds_invoked = new ArrayList<String>();
	private final List<ItemEvent> ds_events = new ArrayList<ItemEvent>();
	private c_logentrylist ds_list;

	@BeforeEach
	void m_setup()
	{
		this.ds_list = new c_logentrylist(null, null);
		// Every ItemEvent is recorded, so tests can count what fired.
		this.ds_list.addItemListener(this.ds_events::add);
	}

	private ci_call m_call(final String strp_key, final boolean bop_incoming, final boolean bop_hold)
	{
		final ci_line<?> dsl_line = (ci_line<?>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ci_line.class },
				(dsp_proxy, dsp_method, dsrp_args) ->
				{
					// Only the first argument is recorded, so redial shows up as "dial:number-k".
					this.ds_invoked.add(dsp_method.getName() + (dsrp_args == null ? "" : ":" + dsrp_args[0]));
					return null;
				});
		return (ci_call) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ci_call.class },
				(dsp_proxy, dsp_method, dsrp_args) ->
				{
					switch(dsp_method.getName())
					{
						case "get_key": return strp_key;
						case "get_number": return "number-" + strp_key;
						case "get_line": return dsl_line;
						case "is_incoming": return bop_incoming;
						case "is_hold": return bop_hold;
						case "toString": return strp_key;
						case "hashCode": return System.identityHashCode(dsp_proxy);
						case "equals": return dsp_proxy == dsrp_args[0];
						// Any other method returns null, which suits void methods only.
						default:
							this.ds_invoked.add(dsp_method.getName());
							return null;
					}
				});
	}

	/** Clicks the entry's button at this position and returns what it invoked. */
	private List<String> m_click(c_logentrylist.c_logentry dsp_entry, int imp_index)
	{
		List<JButton> dsl_buttons = new ArrayList<JButton>();
		m_collect(dsp_entry, dsl_buttons);
		// The record is cleared just before the click, so the result holds only what the click
		// invoked.
		this.ds_invoked.clear();
		dsl_buttons.get(imp_index).doClick();
		return new ArrayList<String>(this.ds_invoked);
	}

	private static int m_buttoncount(c_logentrylist.c_logentry dsp_entry)
	{
		List<JButton> dsl_buttons = new ArrayList<JButton>();
		m_collect(dsp_entry, dsl_buttons);
		return dsl_buttons.size();
	}

	private static void m_collect(Container dsp_container, List<JButton> dsp_buttons)
	{
		for(Component dsl_comp : dsp_container.getComponents())
		{
			// The search does not go inside a JButton. Its order is the depth-first order
			// c_guidriver uses.
			if(dsl_comp instanceof JButton) dsp_buttons.add((JButton) dsl_comp);
			else if(dsl_comp instanceof Container) m_collect((Container) dsl_comp, dsp_buttons);
		}
	}

	@Test
	void selection_fires_only_for_new_and_stepped_entries()
	{
		c_logentrylist.c_logentry dsl_a = this.ds_list.create_entry(m_call("a", true, false));
		c_logentrylist.c_logentry dsl_b = this.ds_list.create_entry(m_call("b", false, false));

		// new entries go on top, are selected and fire SELECTED with the entry as item (the window sets its active call)
		assertSame(dsl_b, this.ds_list.getComponent(0));
		assertEquals(2, this.ds_events.size());
		ItemEvent dsl_event = this.ds_events.get(1);
		assertSame(this.ds_list, dsl_event.getSource());
		assertSame(dsl_b, dsl_event.getItem());
		assertEquals(ItemEvent.SELECTED, dsl_event.getStateChange());
		assertEquals("b", ((c_logentrylist.c_logentry) dsl_event.getItem()).get_call().get_key());

		// select(key) marks without firing (the shared listener calls it on the other lists)
		this.ds_list.select("a");
		assertEquals(2, this.ds_events.size());
		assertSame(dsl_a, this.ds_list.getSelectedObjects()[0]);
		this.ds_list.select("unknown");
		assertNull(this.ds_list.getSelectedObjects());

		// cursor keys: step through the entries and fire
		assertSame(dsl_b, this.ds_list.m_selectnext());
		assertSame(dsl_a, this.ds_list.m_selectnext());
		// Staying at the end fires nothing. Three steps fire, so 2 + 3 = 5 events.
		assertSame(dsl_a, this.ds_list.m_selectnext()); // stays at the end
		assertSame(dsl_b, this.ds_list.m_selectprev());
		assertEquals(5, this.ds_events.size());
		assertSame(dsl_b, this.ds_events.get(4).getItem());

		// remove: null (a call that was never missed) is ignored; a removed selected entry is no longer selected
		this.ds_list.remove((c_logentrylist.c_logentry) null);
		// Null is ignored, so the count stays at 2.
		assertEquals(2, this.ds_list.getComponentCount());
		this.ds_list.remove(dsl_b);
		assertEquals(1, this.ds_list.getComponentCount());
		// getSelectedObjects returns null when nothing is selected.
		assertNull(this.ds_list.getSelectedObjects());
	}

	@Test
	void filter_hides_and_shows_entries()
	{
		c_logentrylist.c_logentry dsl_in = this.ds_list.create_entry(m_call("in", true, false));
		c_logentrylist.c_logentry dsl_out = this.ds_list.create_entry(m_call("out", false, false));

		this.ds_list.set_filter(c_logentrylist.c_filter.INCOMING);
		// isVisible is used rather than isShowing, because the list has no window here.
		assertTrue(dsl_in.isVisible());
		assertFalse(dsl_out.isVisible());
		// entries created while filtered follow the filter
		assertFalse(this.ds_list.create_entry(m_call("out2", false, false)).isVisible());
		// stepping skips hidden entries
		assertSame(dsl_in, this.ds_list.m_selectnext());

		this.ds_list.set_filter(c_logentrylist.c_filter.OUTGOING);
		assertFalse(dsl_in.isVisible());
		assertTrue(dsl_out.isVisible());

		this.ds_list.set_filter(c_logentrylist.c_filter.ALL);
		assertTrue(dsl_in.isVisible());
		assertTrue(dsl_out.isVisible());
	}

	@Test
	void buttons_per_call_state_invoke_the_call()
	{
		c_logentrylist.c_logentry dsl_entry = this.ds_list.create_entry(m_call("k", false, false));

		// outgoing, not answered yet
		dsl_entry.show_cancel();
		assertEquals(1, m_buttoncount(dsl_entry));
		assertEquals(List.of("cancel"), m_click(dsl_entry, 0));

		// incoming, ringing
		dsl_entry.show_accept_decline();
		assertEquals(2, m_buttoncount(dsl_entry));
		assertEquals(List.of("accept"), m_click(dsl_entry, 0));
		assertEquals(List.of("decline"), m_click(dsl_entry, 1));

		// connected: hang up, hold, transfer, add to conference
		dsl_entry.show_hangup_hold_transfer();
		assertEquals(4, m_buttoncount(dsl_entry));
		assertEquals(List.of("hangup"), m_click(dsl_entry, 0));
		assertEquals(List.of("hold"), m_click(dsl_entry, 1));
		assertEquals(List.of("transfer"), m_click(dsl_entry, 2));
		assertEquals(List.of("add_to_conference"), m_click(dsl_entry, 3));

		// ended: redial dials the number again on the call's line; delete
		dsl_entry.show_redial_delete();
		assertEquals(2, m_buttoncount(dsl_entry));
		assertEquals(List.of("dial:number-k"), m_click(dsl_entry, 0));
		assertEquals(List.of("delete"), m_click(dsl_entry, 1));

		// a call on hold gets unhold in place of hold
		c_logentrylist.c_logentry dsl_held = this.ds_list.create_entry(m_call("h", false, true));
		dsl_held.show_hangup_hold_transfer();
		// Index 1 is the hold position. It invokes unhold because is_hold is true.
		assertEquals(List.of("unhold"), m_click(dsl_held, 1));
	}
}
