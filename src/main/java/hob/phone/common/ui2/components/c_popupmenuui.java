/*
 * Popup menu look, one instance per popup, that paints a default-coloured c_gradientpainter over
 * the whole popup instead of the inherited background.
 */
package hob.phone.common.ui2.components;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class c_popupmenuui extends BasicPopupMenuUI {

	public static ComponentUI createUI(final JComponent x) {
		return new c_popupmenuui();
	}

	private ci_painter ds_painter = new c_gradientpainter();

	@Override
	public void paint(final Graphics g, final JComponent c) {
		this.ds_painter.paint(g, c);
	}
}
