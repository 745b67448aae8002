/*
 * Draws buttons with a transparent background. installDefaults turns off opacity, and paint fills
 * a rounded rectangle only when the background is not a UIResource, meaning it was set on the
 * button rather than installed by the look and feel; the basic UI then draws on top.
 */
package hob.phone.common.ui2.components;

import hob.phone.common.c_resourcemanager;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Gradient-less button look: transparent, only a background that was set explicitly is filled.
 */
public class c_buttonuisimple extends BasicButtonUI {

	@Override
	protected void installDefaults(final AbstractButton dsp_button) {
		super.installDefaults(dsp_button);
		// installProperty leaves opaque alone if the caller already set it explicitly on the
		// button.
		LookAndFeel.installProperty(dsp_button, "opaque", Boolean.FALSE);
	}

	@Override
	public void paint(final Graphics dsp_graphics, final JComponent dsp_component) {
		if (!(dsp_component.getBackground() instanceof UIResource)) {
			final int iml_diameter = c_resourcemanager.get_int("hob.phone.core.resource.color", "small_diameter");
			dsp_graphics.setColor(dsp_component.getBackground());
			dsp_graphics.fillRoundRect(0, 0, dsp_component.getWidth(), dsp_component.getHeight(), iml_diameter, iml_diameter);
		}
		// Called after the fill so text, icon and focus are drawn over the rounded background.
		super.paint(dsp_graphics, dsp_component);
	}
}
