package hob.phone.core.ui2;

import hob.phone.common.ui2.components.c_buttonuisimple;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Toggle button taking two icons (true and false).
 * Truth value determined by button toggle.
 */
public class c_togglelabel2 extends JButton
{
    /**
     * Changes only through m_toggle; clicking does not flip it by itself, since this class adds no
     * listener.
     */
    private boolean boc_state;
    private Icon ds_icon_active;
    private Icon ds_icon_inactive;

    /**
     * Instantiates a toggle button with a given icon if enabled and a given
     * icon for disabled. Starts in active state.
     *
     * @param dsp_active Active icon
     * @param dsp_inactive Inactive icon
     *
     * @see #c_togglelabel2(javax.swing.Icon, javax.swing.Icon, boolean)
     */
    public c_togglelabel2(Icon dsp_active, Icon dsp_inactive)
    {
        this(dsp_active, dsp_inactive, true);
    }

    /**
     * Instantiates a toggle button with a given icon if enabled and a given
     * icon for disabled. Starts in a given state.
     *
     * @param dsp_active Active icon
     * @param dsp_inactive Inactive icon
     * @param bop_state Whether initially active or not
     *
     * @see #m_toggle()
     */
    public c_togglelabel2(Icon dsp_active, Icon dsp_inactive, boolean bop_state)
    {
        // Shows the active icon first; the inactive one replaces it below when starting inactive.
        super(dsp_active);
        setUI(new c_buttonuisimple());
        // No border, but focus is still painted so keyboard focus stays visible.
        setBorderPainted(false);
        setFocusPainted(true);
        if (!bop_state)
        {
            setIcon(dsp_inactive);
        }
        ds_icon_active = dsp_active;
        ds_icon_inactive = dsp_inactive;
        boc_state = bop_state;
    }

    /**
     * Toggles state of toggle button.
     *
     * @return Truth value before toggle
     */
    public boolean m_toggle()
    {
        // Returns the state before the toggle, e.g. true when the button has just switched to the
        // inactive icon.
        boolean bol_ret = boc_state;
        boc_state = !boc_state;
        if (boc_state)
        {
            setIcon(ds_icon_active);
        }
        else
        {
            setIcon(ds_icon_inactive);
        }
        return bol_ret;
    }
}
