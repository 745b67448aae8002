/*
 * Draws a scroll bar with no track. installDefaults turns off opacity and paintTrack draws
 * nothing, so the parent shows through. Both ends get a c_arrowbutton built with the orientation
 * BasicScrollBarUI passes in, and paintThumb fills a rounded thumb in thumbColor.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Scroll bar without track, with a rounded thumb (ScrollBar.thumb) and c_arrowbutton arrows.
 */
public class c_scrollbarui extends BasicScrollBarUI {

	public static ComponentUI createUI(final JComponent dsp_comp) {
		return new c_scrollbarui();
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		LookAndFeel.installProperty(this.scrollbar, "opaque", Boolean.FALSE);
	}

	@Override
	protected JButton createDecreaseButton(final int imp_orientation) {
		return new c_arrowbutton(imp_orientation);
	}

	@Override
	protected JButton createIncreaseButton(final int imp_orientation) {
		return new c_arrowbutton(imp_orientation);
	}

	@Override
	protected void paintTrack(final Graphics dsp_graphics, final JComponent dsp_comp, final Rectangle dsp_bounds) {
		// NOTE transparent track
	}

	@Override
	protected void paintThumb(final Graphics dsp_graphics, final JComponent dsp_comp, final Rectangle dsp_bounds) {
		// The thumb bounds are empty when nothing can be scrolled; a disabled scroll bar also
		// shows no thumb.
		if (dsp_bounds.isEmpty() || !this.scrollbar.isEnabled()) {
			return;
		}
		final int iml_diameter = c_resourcemanager.get_int("hob.phone.core.resource.color", "small_diameter");
		dsp_graphics.setColor(this.thumbColor);
		// Inset by one pixel on each side: a 12x40 thumb at (0,100) is filled as 10x38 at (1,101).
		dsp_graphics.fillRoundRect(dsp_bounds.x + 1, dsp_bounds.y + 1, dsp_bounds.width - 2, dsp_bounds.height - 2, iml_diameter, iml_diameter);
	}
}
