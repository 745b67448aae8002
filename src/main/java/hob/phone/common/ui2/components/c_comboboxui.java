/*
 * Only the arrow button is replaced, by a c_arrowbutton pointing SOUTH; all other behaviour comes
 * from BasicComboBoxUI.
 */
package hob.phone.common.ui2.components;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box with the c_arrowbutton arrow.
 */
public class c_comboboxui extends BasicComboBoxUI {

	public static ComponentUI createUI(final JComponent dsp_comp) {
		return new c_comboboxui();
	}

	@Override
	protected JButton createArrowButton() {
		final JButton dsl_button = new c_arrowbutton(SwingConstants.SOUTH);
		// This is the name BasicComboBoxUI gives its own arrow button.
		dsl_button.setName("ComboBox.arrowButton");
		return dsl_button;
	}
}
