/*
 * Base painter: paint fills the component with c_resourcemanager.ds_transparent, installs a
 * vertical gradient and calls do_paint. Subclasses override do_paint to change the filled shape
 * and get_insets to change the insets used. Colours and fractions are per-instance arrays that
 * create_gradient reads on every paint, so writing dsr_colors takes effect on the next repaint.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;

import javax.swing.JComponent;

public class c_gradientpainter implements ci_painter {
	protected final Color[] dsr_colors = new Color[2];
	protected final float[] fl_fractions = new float[] {
			c_resourcemanager.get_float("hob.phone.core.resource.color", "fraction_0"),
			c_resourcemanager.get_float("hob.phone.core.resource.color", "fraction_1")};

	public c_gradientpainter() {
		this(c_resourcemanager.get_color("background_dark"), c_resourcemanager.get_color("background_bright"));
	}

	public c_gradientpainter(final Color dsp_top, final Color dsp_center) {
		this.dsr_colors[0] = dsp_top;
		this.dsr_colors[1] = dsp_center;
	}

	@Override
	public void paint(final Graphics dsp_graphics, final JComponent dsp_component) {
		dsp_graphics.setColor(c_resourcemanager.ds_transparent);
		dsp_graphics.fillRect(0, 0, dsp_component.getWidth(), dsp_component.getHeight());
		final Graphics2D g2 = (Graphics2D) dsp_graphics;

		g2.setPaint(this.create_gradient(dsp_component));

		this.do_paint(g2, dsp_component);
	}

	protected Paint create_gradient(final JComponent dsp_component) {
		final Insets ds_insets = dsp_component.getInsets();

		// The gradient runs down from half the top inset to half the height, and REFLECT mirrors
		// it below, so the top colour returns at the bottom; with top inset 4 and height 41 it
		// runs from y 2 to y 20.
		try {
			return new LinearGradientPaint(	(ds_insets.left >> 1),
											(ds_insets.top  >> 1),
											(ds_insets.left >> 1),
									((dsp_component.getHeight() - 1) >> 1),
			                            this.fl_fractions,
			                            this.dsr_colors,
			                            MultipleGradientPaint.CycleMethod.REFLECT);
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
			return this.dsr_colors[1];
		}
	}

	protected void do_paint(final Graphics2D dsp_graphics, final JComponent dsp_component) {
		final Insets ds_insets = get_insets(dsp_component);

		// Half of each inset is kept free; with insets of 4 and width 100 the fill spans x 2 to
		// 98.
		dsp_graphics.fillRect(	(ds_insets.left >> 1),
								(ds_insets.top  >> 1),
			(dsp_component.getWidth()  - ((ds_insets.left + ds_insets.right)  >> 1)),
			(dsp_component.getHeight() - ((ds_insets.top  + ds_insets.bottom) >> 1)));
	}

	protected Insets get_insets(final JComponent dsp_component) {
		return dsp_component.getInsets();
	}
}
