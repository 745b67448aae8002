/*
 * Arrow button drawn without the look and feel's background or border. It paints a bordered
 * gradient in button colours, swapped while pressed, with the arrow triangle centred on top.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicArrowButton;

public class c_arrowbutton extends BasicArrowButton {

	private static final Color ds_transparent = new Color(0, true);

	private final ci_painter ds_painter;
	private final ci_painter ds_painter_pressed;


	public c_arrowbutton(final int imp_orientation) {
		super(imp_orientation);

		this.setOpaque(false);
		this.ds_painter = new c_borderedgradientpainter(
				c_resourcemanager.get_color("background_button_dark"),
				c_resourcemanager.get_color("background_button_bright"),
				c_resourcemanager.get_color("contour_dark"),
				c_resourcemanager.get_int("hob.phone.core.resource.color", "diameter"));
		this.ds_painter_pressed = new c_borderedgradientpainter(
				c_resourcemanager.get_color("background_button_bright"),
				c_resourcemanager.get_color("background_button_dark"),
				c_resourcemanager.get_color("contour_dark"),
				c_resourcemanager.get_int("hob.phone.core.resource.color", "diameter"));
	}

	@Override
	public void paint(final Graphics dsp_graphics) {
		final int iml_width = this.getWidth();
		final int iml_height = this.getHeight();

		dsp_graphics.setColor(c_arrowbutton.ds_transparent);
		dsp_graphics.fillRect(0, 0, iml_width, iml_height);

		if (this.getModel().isPressed()) {
			this.ds_painter_pressed.paint(dsp_graphics, this);
		}
		else {
			this.ds_painter.paint(dsp_graphics, this);
		}

		// Below 5 pixels in either direction only the gradient is painted, with no arrow.
		if ((iml_height < 5) || (iml_width < 5)) {
			return;
		}

		// The triangle side is a third of the smaller dimension after a 6-pixel margin, at least
		// 2. For 30 by 24 it is min(6, 8) = 6, placed at x = ((30 - 6) >> 1) + 1 = 13 and y = ((24
		// - 6) >> 1) + 1 = 10, since the shift binds looser than the minus.
		int iml_size = Math.min((iml_height - 6) / 3, (iml_width - 6) / 3);
		iml_size = Math.max(iml_size, 2);
		this.paintTriangle(dsp_graphics, (iml_width - iml_size >> 1) + 1, (iml_height - iml_size >> 1) + 1, iml_size, this.direction, this.getModel().isEnabled());
	}

	/**
	 * Every border is ignored, so the painter's outline is the only edge drawn.
	 */
	@Override @SuppressWarnings("unused")
	public void setBorder(final Border dsp_border) {
		// NOTE empty
	}

}
