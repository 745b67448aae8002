package hob.phone.core.ui2.actions;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.ci_phoneengine;

import java.awt.event.ActionEvent;

/**
 * Custom action to split a conference call.
 */
public final class c_splitconferenceaction extends ca_targetaction<ci_phoneengine>
{
    /**
     * Creates the custom action from phone engine instance
     *
     * @param dsp_phoneengine Engine on which to perform split conference
     */
    public c_splitconferenceaction(ci_phoneengine dsp_phoneengine)
    {
        // Text-only label under the "split" key, with no icon, unlike the hold and unhold
        // conference actions.
        super(dsp_phoneengine, c_resourcemanager.get("hob.phone.core.resource.base",
                                                     "split"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The event is ignored; the engine decides which conference is split.
        ds_target.split_conference();
    }
}
