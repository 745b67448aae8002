/*
 * Draws tool tips on a gradient. installDefaults makes them non-opaque, so no plain fill is done,
 * and paint lays the gradient under the text the basic UI draws.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tool tip on a light gradient.
 */
public class c_tooltipui extends BasicToolTipUI {

	public static ComponentUI createUI(final JComponent dsp_comp) {
		return new c_tooltipui();
	}

	/**
	 * Each UI instance has its own painter, and its colours are read when the instance is created.
	 */
	private final ci_painter ds_painter = new c_gradientpainter(
			c_resourcemanager.get_color("contour"), c_resourcemanager.get_color("background_button_bright"));

	@Override
	protected void installDefaults(final JComponent dsp_comp) {
		super.installDefaults(dsp_comp);
		LookAndFeel.installProperty(dsp_comp, "opaque", Boolean.FALSE);
	}

	@Override
	public void paint(final Graphics dsp_graphics, final JComponent dsp_comp) {
		this.ds_painter.paint(dsp_graphics, dsp_comp);
		// The gradient comes first; the text is then drawn over it.
		super.paint(dsp_graphics, dsp_comp);
	}
}
