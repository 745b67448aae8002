/*
 * Draws a slider with a transparent background and its own thumb. installDefaults turns off
 * opacity, and paintThumb replaces the basic thumb with a rounded rectangle that is filled and
 * outlined inside thumbRect, which the basic UI has already laid out.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Transparent slider with a rounded thumb in the button colours.
 */
public class c_sliderui extends BasicSliderUI {

	public static ComponentUI createUI(final JComponent dsp_comp) {
		// Any component that is not a JSlider fails here with a ClassCastException.
		return new c_sliderui((JSlider) dsp_comp);
	}

	public c_sliderui(final JSlider dsp_slider) {
		super(dsp_slider);
	}

	@Override
	protected void installDefaults(final JSlider dsp_slider) {
		super.installDefaults(dsp_slider);
		LookAndFeel.installProperty(dsp_slider, "opaque", Boolean.FALSE);
	}

	@Override
	public void paintThumb(final Graphics dsp_graphics) {
		final Rectangle dsl_thumb = this.thumbRect;
		final int iml_diameter = c_resourcemanager.get_int("hob.phone.core.resource.color", "small_diameter");
		dsp_graphics.setColor(c_resourcemanager.get_color("background_button_bright"));
		// Width and height are reduced by one so the outline stays inside thumbRect: for an 11x20
		// thumb, a 10x19 shape is drawn, and its outline covers 11x20 pixels.
		dsp_graphics.fillRoundRect(dsl_thumb.x, dsl_thumb.y, dsl_thumb.width - 1, dsl_thumb.height - 1, iml_diameter, iml_diameter);
		// The contour is drawn after the fill so it stays visible on top.
		dsp_graphics.setColor(c_resourcemanager.get_color("contour_dark"));
		dsp_graphics.drawRoundRect(dsl_thumb.x, dsl_thumb.y, dsl_thumb.width - 1, dsl_thumb.height - 1, iml_diameter, iml_diameter);
	}
}
