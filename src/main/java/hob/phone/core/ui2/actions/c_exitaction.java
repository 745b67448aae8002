package hob.phone.core.ui2.actions;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.abstractions.ci_systemhandler;

import java.awt.event.ActionEvent;

/**
 * Custom action to perform exit on a specific systemhandler instance
 */
public final class c_exitaction extends ca_targetaction<ci_systemhandler>
{
    /**
     * Creates the custom action from system handler instance
     *
     * @param dsp_systemhandler Handler to perform exit on
     */
    public c_exitaction(ci_systemhandler dsp_systemhandler)
    {
        // Label comes from the "exit" key of the base resource set; no icon is given.
        super(dsp_systemhandler, c_resourcemanager.get("hob.phone.core.resource.base", "exit"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Delegates entirely to the handler; the event itself is ignored.
        ds_target.exit();
    }
}
