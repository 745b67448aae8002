/*
 * Strategy for painting a component's background, used by c_stylishpanel and c_tooltipui.
 */
package hob.phone.common.ui2.components;

import java.awt.Graphics;

import javax.swing.JComponent;

public interface ci_painter {
	void paint(Graphics dsp_graphics, JComponent dsp_component);
}
