/*
 * Paints a rounded gradient fill and then a two-stroke outline on the same rounded rectangle: a
 * wide stroke in a colour derived from the border, then a narrow stroke in the full border colour.
 * Insets of half the wide stroke on every side replace the component's insets when placing the
 * fill, so fill and outline share one geometry.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JComponent;

public class c_borderedgradientpainter extends c_roundgradientpainter {

	private final Color[] dsr_border_colors = new Color[2];
	private final Stroke ds_small_stroke;
	private final Stroke ds_wide_stroke;
	private final int im_inset;
	private final int im_width;
	private final Insets ds_insets;

	public c_borderedgradientpainter() {
		this(
			c_resourcemanager.get_color("background_dark"),
			c_resourcemanager.get_color("background_bright"),
			c_resourcemanager.get_color("contour"),
			c_resourcemanager.get_int("hob.phone.core.resource.color", "diameter"));
	}

	public c_borderedgradientpainter(final Color dsp_top, final Color dsp_center, final Color dsp_border, final int imp_diameter) {
		super(dsp_top, dsp_center);

		this.dsr_border_colors[0] = dsp_border;
		// Keeps the bits of the border's ARGB value that the aura_mask resource selects, alpha
		// included since hasalpha is true.
		this.dsr_border_colors[1] = new Color(
				((int) (dsp_border.getRGB() & c_resourcemanager.get_long("hob.phone.core.resource.color", "aura_mask"))),
				true);

		this.ds_small_stroke = new BasicStroke( c_resourcemanager.get_int("hob.phone.core.resource.color", "small_stroke"));
		this.im_width = c_resourcemanager.get_int("hob.phone.core.resource.color", "wide_stroke");
		this.ds_wide_stroke = new BasicStroke( this.im_width);
		// Half the wide stroke, so a stroke centred on a rectangle at this offset reaches the
		// component edge; a width of 4 gives offset 2, and the stroke covers 0 to 4.
		this.im_inset = this.im_width >> 1;

		// Set after super, replacing the resource diameter that the inherited constructors stored.
		this.im_diameter = imp_diameter;
		this.ds_insets = new Insets(this.im_inset, this.im_inset, this.im_inset, this.im_inset);
	}

	@Override
	protected void do_paint(final Graphics2D dspp_graphics, final JComponent dsp_component) {
		// Works on a copy so the rendering hints, strokes and colours set here leave the caller's
		// Graphics unchanged.
		final Graphics2D ds_graphics = (Graphics2D) dspp_graphics.create();

		ds_graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		ds_graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		ds_graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		super.do_paint(ds_graphics, dsp_component);

		final Dimension ds_size = dsp_component.getSize();
		ds_graphics.setStroke(this.ds_wide_stroke);
		ds_graphics.setColor(this.dsr_border_colors[1]);
		ds_graphics.drawRoundRect(	this.im_inset, this.im_inset,
									ds_size.width  - this.im_width,
									ds_size.height - this.im_width,
								this.im_diameter, this.im_diameter);

		// The narrow stroke goes second so it stays visible over the middle of the wide one.
		ds_graphics.setStroke(this.ds_small_stroke);
		ds_graphics.setColor(this.dsr_border_colors[0]);
		ds_graphics.drawRoundRect(	this.im_inset, this.im_inset,
									ds_size.width  - this.im_width,
									ds_size.height - this.im_width,
				this.im_diameter, this.im_diameter);
	}

	@Override
	protected Insets get_insets(final JComponent dsp_component) {
		return this.ds_insets;
	}
}
