/*
 * Lays out added components in one row, shrinks each by a configured factor when it is added, and
 * enlarges the selected one back by the inverse factor. add scales a child and attaches a click
 * listener; both a click and the first add go through select, which restores the old selection's
 * size, enlarges the new one, revalidates and fires a SELECTED ItemEvent to every registered
 * ItemListener. The panel's own size is built up in add rather than taken from the layout.
 */
package hob.phone.core.ui2;

import hob.phone.common.c_resourcemanager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

class c_scaling_selector extends JPanel implements ItemSelectable
{
    /**
     * Running preferred and maximum size, grown only by add and returned as this same object by
     * both size getters.
     */
    private final Dimension ds_preferred_size = new Dimension(0, 0);
    /**
     * Widest scaled child so far, used to widen the panel by the difference when a wider child
     * arrives.
     */
    private int im_maxwidth;
    private final GridBagConstraints ds_constraints;
    private final transient MouseListener ds_mouselistener;
    /**
     * Preferred size the selected child had before select enlarged it, put back when another child
     * is selected.
     */
    private Dimension ds_orig_size;
    private Component ds_selection;
    private final EventListenerList ds_listeners;
    private final float fl_scale;

    c_scaling_selector()
    {
        super();
        setLayout(new GridBagLayout());
        // RELATIVE gridx with gridy 0 places each child to the right of the previous one in a
        // single row.
        ds_constraints = new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0D,
                                                1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                new Insets(5, 5, 5, 5), 0, 0);
        ds_mouselistener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                Component ds_c = (Component)e.getSource();
                // Clicking the child that is already selected does nothing, so no repeated
                // SELECTED event is fired.
                if (ds_selection == ds_c)
                {
                    return;
                }
                select(ds_c);
            }
        };
        ds_listeners = new EventListenerList();
        fl_scale = c_resourcemanager.get_float("hob.phone.core.resource.icon",
                                               "scale_selector");
    }

    /**
     * Example with scale 0.5: a child added as 40x40 becomes 20x20, selecting it sets 40x40, and
     * selecting another child restores 20x20.
     */
    void select(Component dsp_comp)
    {
        if (ds_selection != null)
        {
            ds_selection.setPreferredSize(ds_orig_size);
        }
        ds_selection = dsp_comp;
        ds_orig_size = dsp_comp.getPreferredSize();
        // Dividing undoes the multiplication applied in add, returning the selected child to its
        // unscaled size.
        Dimension ds_max = new Dimension((int)(ds_orig_size.width / fl_scale),
                                         (int)(ds_orig_size.height / fl_scale));
        dsp_comp.setPreferredSize(ds_max);
        revalidate();
        ItemEvent ds_e = new ItemEvent(this, (int)System.currentTimeMillis(), dsp_comp,
                                       ItemEvent.SELECTED);
        for (ItemListener ds_l : ds_listeners.getListeners(ItemListener.class))
        {
            ds_l.itemStateChanged(ds_e);
        }
    }

    @Override
    public Component add(Component dsp_comp)
    {
        int im_delta_width = 0;
        Dimension ds_comp_pref = new Dimension((int)(dsp_comp.getPreferredSize().width * fl_scale),
                                               (int)(dsp_comp.getPreferredSize().height * fl_scale));
        dsp_comp.setPreferredSize(ds_comp_pref);
        // Example with scale 0.5 on an empty panel: a 40x40 child becomes 20x20, the widest width
        // goes from 0 to 20 with delta 20, so the width becomes 0+20+20+10 = 50 and the height
        // max(0, 2*20+10) = 50.
        if (ds_comp_pref.width > im_maxwidth)
        {
            im_delta_width = ds_comp_pref.width - im_maxwidth;
            im_maxwidth = ds_comp_pref.width;
        }
        // The height leaves room for twice the child's scaled height plus 10, so the enlarged
        // selection still fits.
        int im_height = Math.max(ds_preferred_size.height, (ds_comp_pref.height << 1) + 10);
        int im_width = ds_preferred_size.width + ds_comp_pref.width + im_delta_width + 10;
        ds_preferred_size.setSize(im_width, im_height);
        // Only JComponent children get the click listener and centering, so other components are
        // selected only by being added first or through select.
        if (JComponent.class.isInstance(dsp_comp))
        {
            JComponent ds_jcomp = (JComponent)dsp_comp;
            ds_jcomp.setAlignmentX(.5f);
            ds_jcomp.setAlignmentY(.5f);
            ds_jcomp.addMouseListener(ds_mouselistener);
        }
        super.add(dsp_comp, ds_constraints);
        // The first child added becomes the selection, which also fires the first SELECTED event.
        if (ds_selection == null)
        {
            select(dsp_comp);
        }
        return dsp_comp;
    }

    @Override
    public Dimension getPreferredSize()
    {
        return ds_preferred_size;
    }

    @Override
    public Dimension getMaximumSize()
    {
        return ds_preferred_size;
    }

    @Override
    public void addItemListener(ItemListener dsp_listener)
    {
        ds_listeners.add(ItemListener.class, dsp_listener);
    }

    @Override
    public void removeItemListener(ItemListener dsp_listener)
    {
        ds_listeners.remove(ItemListener.class, dsp_listener);
    }

    @Override
    public Component[] getSelectedObjects()
    {
        // One-element array whose element is null until a child has been added.
        return new Component[]{ds_selection};
    }
}
