/*
 * Hands out one GUI per address book, creating it on the first get_gui call and afterwards only
 * passing a changed operation mode to that same instance.
 */
package hob.phone.phone_book.gui;

import com.microsoft.schemas.exchange.services._2006.types.BaseFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.FolderIdType;

import hob.phone.core.ci_phoneengine;
import hob.phone.core.phone_book.gui.ci_gui;

class c_default_gui_factory implements ci_gui_factory<BaseFolderIdType, FolderIdType> {

    private final c_addressbook ds_addressbook;

    private ci_gui<BaseFolderIdType, FolderIdType> ds_gui;

    /**
     * Last mode passed in; compared on each call so m_set_ops_mode runs only on a change, or on
     * every call while it is null.
     */
    ci_phoneengine.c_ops_mode dsc_opsmode;

    protected c_default_gui_factory(final c_addressbook dsp_addressbook) {
        this.ds_addressbook = dsp_addressbook;
    }

    @Override
    public ci_gui<BaseFolderIdType, FolderIdType> get_gui(final ci_phoneengine.c_ops_mode dsp_opsmode) {
        if (this.ds_gui == null) {
	    this.dsc_opsmode = dsp_opsmode;
            this.ds_gui = new c_default_gui(this.ds_addressbook, dsp_opsmode);
        } else if (this.dsc_opsmode == null || !this.dsc_opsmode.equals(dsp_opsmode)) {
            this.dsc_opsmode = dsp_opsmode;
            this.ds_gui.m_set_ops_mode(dsp_opsmode);
        }

        return this.ds_gui;
    }
}
