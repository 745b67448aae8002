/*
 * Gradient painter whose do_paint fills a rounded rectangle instead of a plain one, with corner
 * arcs of im_diameter. Every constructor ends in the three-argument one, which sets the diameter
 * after super.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;

public class c_roundgradientpainter extends c_gradientpainter {

	/**
	 * This initializer runs first and is then overwritten by each constructor.
	 */
	protected int im_diameter = c_resourcemanager.get_int("hob.phone.core.resource.color", "diameter");

	public c_roundgradientpainter() {
		this(
				c_resourcemanager.get_color("background_dark"),
				c_resourcemanager.get_color("background_bright"),
				c_resourcemanager.get_int("hob.phone.core.resource.color", "diameter"));
	}

	public c_roundgradientpainter(final Color dsp_top, final Color dsp_center) {
		this(dsp_top, dsp_center, c_resourcemanager.get_int("hob.phone.core.resource.color", "diameter"));
	}

	public c_roundgradientpainter(final Color dsp_top, final Color dsp_center, final int imp_diameter) {
		super(dsp_top, dsp_center);
		this.im_diameter = imp_diameter;
	}

	@Override
	protected void do_paint(final Graphics2D dspp_graphics, final JComponent dsp_component) {
		final Dimension ds_size = dsp_component.getSize();
		final Insets ds_insets = this.get_insets(dsp_component);
		// The gradient is rebuilt here, so the fill uses it even when do_paint is reached without
		// paint having set it first.
		dspp_graphics.setPaint(this.create_gradient(dsp_component));
		dspp_graphics.fillRoundRect((ds_insets.left >> 1),
								(ds_insets.top  >> 1),
						(ds_size.width  - ((ds_insets.left + ds_insets.right)  >> 1)),
						(ds_size.height - ((ds_insets.top  + ds_insets.bottom) >> 1)),
				this.im_diameter, this.im_diameter);
	}
}
