/*
 * Menu item look, one instance per item, that only makes items non-opaque, unless the application
 * set opacity, so their parent's painting shows through.
 */
package hob.phone.common.ui2.components;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class c_menuitemui extends BasicMenuItemUI {

	public static ComponentUI createUI(final JComponent dsp_comp) {
		return new c_menuitemui();
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		LookAndFeel.installProperty(this.menuItem, "opaque", Boolean.FALSE);
	}
}
