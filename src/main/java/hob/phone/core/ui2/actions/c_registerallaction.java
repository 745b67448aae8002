package hob.phone.core.ui2.actions;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.ci_phoneengine;

import java.awt.event.ActionEvent;

/**
 * Custom action to register all accounts
 */
public final class c_registerallaction extends ca_targetaction<ci_phoneengine>
{
    /**
     * Creates the custom action from phone engine instance
     *
     * @param dsp_phoneengine Engine on which to perform registrations
     */
    public c_registerallaction(ci_phoneengine dsp_phoneengine)
    {
        // Text-only action; a tooltip can be added later through m_settooltip.
        super(dsp_phoneengine, c_resourcemanager.get("hob.phone.core.resource.base",
                                                     "register_all"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // One call on the engine covers every account; no per-line selection is made here.
        ds_target.register_all();
    }
}
