package hob.phone.core.transport;

/**
 * Listener for state changes.
 */
public interface ci_statelistener
{

    /**
     * True when this transport is enabled to handle packets.
     * 
     * @param flag the new enabled state
     */
    public void enabled( boolean flag );
}
