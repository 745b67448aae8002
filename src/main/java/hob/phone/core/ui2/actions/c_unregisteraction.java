package hob.phone.core.ui2.actions;

import hob.phone.common.c_resourcemanager;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_settingsconfig;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Custom action to perform unregister on one account
 */
public final class c_unregisteraction extends AbstractAction
{
    /**
     * Transient because AbstractAction is serializable; after deserialization this field is null.
     */
    private final transient ci_line<ci_settingsconfig> ds_line;

    /**
     * Creates the unregister action for a given line.
     *
     * @param dsp_line The line to unregister.
     */
    public c_unregisteraction(ci_line<ci_settingsconfig> dsp_line)
    {
        super(c_resourcemanager.get("hob.phone.core.resource.base", "unregister"));
        // Tooltip is fixed here, since this class extends AbstractAction directly and lacks
        // m_settooltip.
        putValue(SHORT_DESCRIPTION, c_resourcemanager.get_tooltip("unregister_account"));
        ds_line = dsp_line;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Affects only the line given at construction.
        ds_line.unregister();
    }
}
