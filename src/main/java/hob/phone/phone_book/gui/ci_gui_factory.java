/*
 * Supplies the address book GUI for a given operation mode.
 */
package hob.phone.phone_book.gui;

import hob.phone.core.ci_phoneengine;
import hob.phone.core.phone_book.gui.ci_gui;

public interface ci_gui_factory<T_bfit, T_fit> {

    ci_gui<T_bfit, T_fit> get_gui(final ci_phoneengine.c_ops_mode dsp_opsmode);

}
