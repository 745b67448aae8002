/*
 * Menu bar look, one instance per bar, that only fills the whole bar with the background_dark
 * colour read when the instance is made; this UI draws nothing else.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

public class c_menubarui extends BasicMenuBarUI {

	public static ComponentUI createUI(final JComponent dsp_comp) {
		return new c_menubarui();
	}

	private final Color ds_background = c_resourcemanager.get_color("background_dark");

	@Override
	public void paint(final Graphics g, final JComponent c) {
		g.setColor(this.ds_background);
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
	}
}
