/*
 * Border that reserves the wide-stroke width on each side and draws two rounded outlines there.
 * The wide outline uses a colour derived through aura_mask, and the narrow one uses the given
 * colour. Stroke sizes and the corner diameter are read once, when the class loads.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.border.EmptyBorder;

public class c_fading_border extends EmptyBorder {

	private final Color ds_contour1;
	private final Color ds_contour2;
	private static final Stroke ds_small_stroke =
			new BasicStroke( c_resourcemanager.get_int("hob.phone.core.resource.color", "small_stroke"));
	private static final int im_wide = c_resourcemanager.get_int("hob.phone.core.resource.color", "wide_stroke");
	/**
	 * The shift happens on the int before ceil, so a width of 5 gives 2.
	 */
	private static final int im_half_wide = (int) Math.ceil(im_wide >> 1);
	private static final Stroke ds_wide_stroke = new BasicStroke(im_wide);
	private static final int im_diameter = c_resourcemanager.get_int("hob.phone.core.resource.color", "diameter");

	public c_fading_border(final Color dsp_color) {
		super(im_wide, im_wide, im_wide, im_wide);

		this.ds_contour1 = dsp_color;
		this.ds_contour2 = new Color(
				((int) (this.ds_contour1.getRGB() & c_resourcemanager.get_long("hob.phone.core.resource.color", "aura_mask"))),
				true);
	}

	@Override
	 public void paintBorder(final Component dsp_component,
			 final Graphics dsp_graphics,
			 final int imp_x,
			 final int imp_y,
			 final int imp_width,
			 final int imp_height)
	{
		// Only width and height are used: the outline sits at im_half_wide from the graphics
		// origin whatever imp_x and imp_y are, and the stroke and colour stay set on the caller's
		// Graphics.
		final Graphics2D g2 = (Graphics2D) dsp_graphics;

		// draw contour
		g2.setStroke(ds_wide_stroke);
		g2.setColor(this.ds_contour2);
		g2.drawRoundRect(im_half_wide, im_half_wide,
						imp_width  - im_wide,
						imp_height - im_wide,
						im_diameter, im_diameter);

		g2.setStroke(ds_small_stroke);
		g2.setColor(this.ds_contour1);
		g2.drawRoundRect(im_half_wide, im_half_wide,
						imp_width  - im_wide,
						imp_height - im_wide,
						im_diameter, im_diameter);
	 }
}
