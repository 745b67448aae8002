/*
 * Gives check boxes and radio buttons a transparent background. createUI picks the property prefix
 * from the component type, so one class serves both, while BasicRadioButtonUI installs the
 * matching defaults.
 */
package hob.phone.common.ui2.components;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonUI;

/**
 * Transparent check box and radio button (put in UIManager for both); keeps the look and feel's icon.
 */
public class c_checkboxui extends BasicRadioButtonUI {

	public static ComponentUI createUI(final JComponent dsp_comp) {
		// Any component that is not a JCheckBox, such as a JRadioButton, gets the RadioButton.
		// prefix.
		return new c_checkboxui(dsp_comp instanceof JCheckBox);
	}

	private final boolean bo_checkbox;

	private c_checkboxui(final boolean bop_checkbox) {
		this.bo_checkbox = bop_checkbox;
	}

	@Override
	protected String getPropertyPrefix() {
		// The prefix decides which UIManager keys the defaults come from, e.g. "CheckBox.icon".
		return this.bo_checkbox ? "CheckBox." : "RadioButton.";
	}

	@Override
	protected void installDefaults(final AbstractButton dsp_button) {
		super.installDefaults(dsp_button);
		// An opaque value set explicitly by the caller is kept.
		LookAndFeel.installProperty(dsp_button, "opaque", Boolean.FALSE);
	}
}
