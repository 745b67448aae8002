/*
 * Scroll pane and viewport both become non-opaque, since the viewport would otherwise still cover
 * the panel behind.
 */
package hob.phone.common.ui2.components;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * Transparent scroll pane and viewport, so that the panel behind shows through.
 */
public class c_scrollpaneui extends BasicScrollPaneUI {

	public static ComponentUI createUI(final JComponent dsp_comp) {
		return new c_scrollpaneui();
	}

	@Override
	protected void installDefaults(final JScrollPane dsp_pane) {
		super.installDefaults(dsp_pane);
		LookAndFeel.installProperty(dsp_pane, "opaque", Boolean.FALSE);
		// The pane may have no viewport yet.
		if (dsp_pane.getViewport() != null) {
			// This forces the value, unlike installProperty, which keeps a value set by the
			// caller.
			dsp_pane.getViewport().setOpaque(false);
		}
	}
}
