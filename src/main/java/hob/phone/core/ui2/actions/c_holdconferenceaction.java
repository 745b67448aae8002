package hob.phone.core.ui2.actions;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.ci_phoneengine;

import java.awt.event.ActionEvent;

/**
 * Conference action class for holding all conference calls (audio only)
 */
public class c_holdconferenceaction extends ca_targetaction<ci_phoneengine>
{
    /**
     * Instantiates the action to apply to the given phone engine.
     *
     * @param dsp_engine Phone engine on which to apply action.
     */
    public c_holdconferenceaction(ci_phoneengine dsp_engine)
    {
        // Null text gives an icon-only action, using the icon under "conference_hold".
        super(dsp_engine, null, c_resourcemanager.get_icon("conference_hold"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Acts on the engine's conference as a whole; the event carries no call selection.
        ds_target.hold_conference();
    }
}
