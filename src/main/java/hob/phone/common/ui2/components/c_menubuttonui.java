/*
 * Button look, one instance per button, for menu-bar style buttons. Pressed or selected buttons
 * get the look and feel's Menu.selectionBackground with a contour outline, and others get the
 * background_dark fill. BasicButtonUI then draws text and icon over it.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class c_menubuttonui extends BasicButtonUI {

	private Color ds_selected;
	private Color ds_unselected = c_resourcemanager.get_color("background_dark");

	@Override
	protected void installDefaults(final AbstractButton b) {
		super.installDefaults(b);
		LookAndFeel.installProperty(b, "opaque", Boolean.FALSE);
	}

	private c_menubuttonui() {
		super();
		// Read once per instance, so a later change of that UIManager entry reaches a button only
		// when its UI is created again.
		this.ds_selected = UIManager.getColor("Menu.selectionBackground");
	}

	public static ComponentUI createUI(final JComponent c) {
		return new c_menubuttonui();
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {
		final AbstractButton ds_b = (AbstractButton) c;
		final ButtonModel    ds_m = ds_b.getModel();

		if (ds_m.isPressed() || ds_m.isSelected()) {
			g.setColor(this.ds_selected);
			g.fillRect(0, 0, c.getWidth(), c.getHeight());
			// The contour colour is looked up again on every paint.
			g.setColor(c_resourcemanager.get_color("contour"));
			g.drawRect(0, 0, c.getWidth(), c.getHeight());

		} else {
			g.setColor(this.ds_unselected);
			g.fillRect(0, 0, c.getWidth(), c.getHeight());
		}

		super.paint(g, c);
	}
}
