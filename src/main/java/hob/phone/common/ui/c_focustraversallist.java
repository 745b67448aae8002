/*
 * Keyboard focus order over a fixed list of components, where stepping past either end hands focus
 * to dsc_next or dsc_prev outside the list. Every policy method ignores its Container argument.
 * m_insert, m_remove and the two setters change the order, and each change takes effect on the
 * next lookup.
 */
package hob.phone.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

public class c_focustraversallist extends FocusTraversalPolicy {
	private final List<Component> dsc_components;
	private Component dsc_next;
	private Component dsc_prev;

	public c_focustraversallist(Component[] dsp_componentlist, Component dsp_nextfocus, Component dsp_previousfocus) {
		// Copies the array so m_insert and m_remove change only this list, not the caller's array.
		this.dsc_components = new ArrayList<Component>(dsp_componentlist.length);
		for (Component dsl_component : dsp_componentlist) {
			this.dsc_components.add(dsl_component);
		}
		this.dsc_next = dsp_nextfocus;
		this.dsc_prev = dsp_previousfocus;
	}

	@Override
	public Component getComponentAfter(Container container,
			Component component) {
		// indexOf matches by equals and takes the first occurrence, so a component listed twice
		// always moves on from its first place; a component not in the list gets null.
		int iml_index = this.dsc_components.indexOf(component);
		if (iml_index == -1) {
			return null;
		}
		iml_index++;
		// With list [a, b, c], the step after c returns dsc_next, which may itself be null.
		if (iml_index == this.dsc_components.size()) {
			return this.dsc_next;
		}
		return this.dsc_components.get(iml_index);
	}

	@Override
	public Component getComponentBefore(Container container,
			Component component) {
		int iml_index = this.dsc_components.indexOf(component);
		if (iml_index == -1) {
			return null;
		}
		iml_index--;
		if (iml_index < 0) {
			return this.dsc_prev;
		}
		return this.dsc_components.get(iml_index);
	}

	@Override
	public Component getFirstComponent(Container container) {
		// An empty list makes this, and so getDefaultComponent, throw IndexOutOfBoundsException.
		return this.dsc_components.get(0);
	}

	@Override
	public Component getLastComponent(Container container) {
		return this.dsc_components.get(this.dsc_components.size() - 1);
	}

	@Override
	public Component getDefaultComponent(Container container) {
		return (this.getFirstComponent(container));
	}

	public void m_setprev(Component dsp_gotfocusfrom) {
		this.dsc_prev = dsp_gotfocusfrom;
	}

	public void m_setnext(Component dsp_cedefocusto) {
		this.dsc_next = dsp_cedefocusto;
	}

	public void m_insert(Component dsp_component, int imp_index) {
		this.dsc_components.add(imp_index, dsp_component);
	}

	public boolean m_remove(Component dsp_component) {
		return this.dsc_components.remove(dsp_component);
	}

}
