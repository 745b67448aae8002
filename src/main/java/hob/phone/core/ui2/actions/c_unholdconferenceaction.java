package hob.phone.core.ui2.actions;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.ci_phoneengine;

import java.awt.event.ActionEvent;

/**
 * Conference action class for unholding all conference calls (audio only)
 */
public class c_unholdconferenceaction extends ca_targetaction<ci_phoneengine>
{
    /**
     * Creates the action to apply to the given phone engine instance.
     *
     * @param dsp_engine Phone engine on which to apply action.
     */
    public c_unholdconferenceaction(ci_phoneengine dsp_engine)
    {
        // Icon-only counterpart of c_holdconferenceaction; the null text leaves buttons without a
        // label.
        super(dsp_engine, null, c_resourcemanager.get_icon("conference_unhold"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Reverses the hold applied by c_holdconferenceaction; the event is ignored.
        ds_target.unhold_conference();
    }
}
