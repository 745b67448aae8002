/*
 * Non-opaque panel that paints a default-coloured vertical gradient in place of its own background
 * colour.
 */
package hob.phone.common.ui2.components;

import java.awt.Graphics;

import javax.swing.JPanel;

public class c_backgroundpanel extends JPanel {
	private final ci_painter ds_painter;

	public c_backgroundpanel() {
		super();
		this.setOpaque(false);
		this.ds_painter = new c_gradientpainter();
	}

	@Override
	protected void paintComponent(final Graphics dspp_graphics) {
		this.ds_painter.paint(dspp_graphics, this);
	}
}
