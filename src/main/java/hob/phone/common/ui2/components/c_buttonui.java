/*
 * Button look in which one UI instance, built on the first createUI, serves every button. It keeps
 * no per-button state because each paint reads the pressed and selected state from the model. The
 * gradient is drawn first, and BasicButtonUI then adds text and icon over it.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class c_buttonui extends BasicButtonUI {
	private final c_roundgradientpainter ds_painter;
	private final c_roundgradientpainter ds_painter_pressed;

	public c_buttonui() {
		this.ds_painter = new c_roundgradientpainter();
		// Overwrites the default background colours that the no-argument painter loaded;
		// create_gradient reads this array on every paint.
		this.ds_painter.dsr_colors[0] = c_resourcemanager.get_color("background_button_dark");
		this.ds_painter.dsr_colors[1] = c_resourcemanager.get_color("background_button_bright");

		this.ds_painter_pressed = new c_roundgradientpainter();
		this.ds_painter_pressed.dsr_colors[0] = c_resourcemanager.get_color("background_button_bright");
		this.ds_painter_pressed.dsr_colors[1] = c_resourcemanager.get_color("background_button_dark");
	}

	private static c_buttonui ds_shared;
	public static ComponentUI createUI(final JComponent c) {
		if (c_buttonui.ds_shared == null) {
			c_buttonui.ds_shared = new c_buttonui();
		}
		return c_buttonui.ds_shared;
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {
		final AbstractButton ds_b = (AbstractButton) c;
		final ButtonModel    ds_m = ds_b.getModel();

		// Selected toggle buttons share the pressed look, with the gradient colours swapped.
		if (ds_m.isPressed() || ds_m.isSelected()) {
			this.ds_painter_pressed.paint(g, c);
		} else {
			this.ds_painter.paint(g, c);
		}

		super.paint(g, c);
	}

	/**
	 * Left empty so the inherited pressed fill cannot cover the gradient drawn in paint.
	 */
	@Override
	protected void paintButtonPressed(final Graphics g, final AbstractButton b) {
		// NOTE see paint
	}

	@Override
	protected void installDefaults(final AbstractButton b) {
		super.installDefaults(b);
		// installProperty leaves opaque alone if the application set it explicitly; otherwise the
		// rounded gradient's corners show what lies behind.
		LookAndFeel.installProperty(b, "opaque", Boolean.FALSE);
	}

	@Override
	protected void paintFocus(final Graphics targ, final AbstractButton b, final Rectangle viewRect, final Rectangle textRect,
			final Rectangle iconRect) {
		final int width  = b.getWidth();
	    final int height = b.getHeight();
		targ.setColor(Color.BLACK);
		BasicGraphicsUtils.drawDashedRect(targ, 0, 0, width, height);
	}
}
