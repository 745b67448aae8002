package hob.phone.common.ui2.components;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Transparent tabbed pane: the tab area and tabs follow TabbedPane.tabsOpaque / tabAreaBackground, so the
 * panel behind shows through.
 */
public class c_tabbedpaneui extends BasicTabbedPaneUI {

	public static ComponentUI createUI(final JComponent dsp_comp) {
		return new c_tabbedpaneui();
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		LookAndFeel.installProperty(this.tabPane, "opaque", Boolean.FALSE);
	}
}
