/*
 * A non-opaque panel hands all background painting to a ci_painter chosen in the constructor.
 * paintComponent does not call super, so only the painter draws.
 */
package hob.phone.common.ui2.components;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Non-opaque panel whose background is a rounded gradient (c_roundgradientpainter).
 */
public class c_stylishpanel extends JPanel {
	private final ci_painter ds_painter;

	public c_stylishpanel() {
		// Non-opaque tells Swing to paint what lies behind first, so it shows past the rounded
		// corners.
		this.setOpaque(false);
		this.ds_painter = new c_roundgradientpainter();
	}

	public c_stylishpanel(final Color dsp_top, final Color dsp_center, final int imp_diameter) {
		this.setOpaque(false);
		this.ds_painter = new c_roundgradientpainter(dsp_top, dsp_center, imp_diameter);
	}

	@Override
	protected void paintComponent(final Graphics dspp_graphics) {
		// Children are painted after this by paintChildren, so they sit on top.
		this.ds_painter.paint(dspp_graphics, this);
	}
}
