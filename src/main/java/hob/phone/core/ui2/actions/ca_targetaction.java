package hob.phone.core.ui2.actions;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Abstract action class with single target. Can use data members in actions,
 * resulting in neater code.
 */
public abstract class ca_targetaction<t_target> extends AbstractAction
{
    /**
     * Fixed at construction; subclasses call methods on it directly, so it must not be null when
     * the action fires.
     */
    protected final t_target ds_target;

    protected ca_targetaction(t_target dsp_target, String strp_text)
    {
        super(strp_text);
        ds_target = dsp_target;
    }

    protected ca_targetaction(t_target dsp_target, String strp_text, Icon dsp_icon)
    {
        super(strp_text, dsp_icon);
        ds_target = dsp_target;
    }

    /**
     * Final so subclasses cannot change it; Swing shows SHORT_DESCRIPTION as the button tooltip.
     */
    public final void m_settooltip(String strp_tooltiptext)
    {
        putValue(SHORT_DESCRIPTION, strp_tooltiptext);
    }
}
