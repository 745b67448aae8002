package hob.phone.core.audio;

/**
 * c_audiohandler constants.
 */
public final class c_audioconstants
{

    /**
     * Default volume level. Ranges from 0 - 32767 (Short.MAX_VALUE)
     */
    public final static int DEFAULT_VOLUME = Short.MAX_VALUE;

}
