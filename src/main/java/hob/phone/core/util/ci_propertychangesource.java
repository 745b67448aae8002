package hob.phone.core.util;

import java.beans.PropertyChangeListener;

/**
 * Different layers of the phone are physical composites. From top to bottom, the
 * physical structure is: window and main instance, controller and action dispatchers,
 * lines and locations, media. Since property change is important for all levels,
 * this interface allows the focused registration of listeners attached to different
 * levels of interest.
 */
public interface ci_propertychangesource
{
    /**
     * Add a change listener for hierarchical level
     *
     * @param strp_source Hierarchical source identifier to which to bind listener
     * @param dsp_listener Listener instance to attach
     */
    public void add(String strp_source, PropertyChangeListener dsp_listener);
}
