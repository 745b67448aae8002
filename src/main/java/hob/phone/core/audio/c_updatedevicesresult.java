package hob.phone.core.audio;

/**
 * Immutable result of a device list update: whether the device list and the blacklist changed.
 */
public final class c_updatedevicesresult {

    private final boolean bo_changed;

    private final boolean bo_blacklist_changed;

    /**
     * constructor
     * @param bop_changed true if the device list changed since last construction
     * @param bop_blacklist_changed true if the blacklist was changed
     */
    c_updatedevicesresult(final boolean bop_changed,
            final boolean bop_blacklist_changed) {
        super();
        this.bo_changed = bop_changed;
        this.bo_blacklist_changed = bop_blacklist_changed;
    }

    /**
     * 
     * @return true if the blacklist did change
     */
    public final boolean is_blacklist_changed() {
        return bo_blacklist_changed;
    }

    /**
     * 
     * @return true if the device list has changed since last construction of
     *         this object
     */
    public final boolean is_changed() {
        return bo_changed;
    }

}
