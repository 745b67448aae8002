package hob.phone.core.util;

import java.io.UnsupportedEncodingException;

/**
 * This is an utility class to compute and pass strings in different encodings.
 * Clients create one instance, providing one string, and then query data array
 * and length of given transcoded data.
 */
public final class c_stringtranscoder
{
    private final String str_text;
    private final byte[] byr_data;

    /**
     * Creates the data from a given string.
     *
     * @param strp_text Text to be encoded
     */
    public c_stringtranscoder(String strp_text)
    {
        str_text = strp_text;
        byte[] byrl_data;
        try
        {
            // Every Java platform must support UTF-8, so the fallback is not expected to run. The
            // text must not be null.
            byrl_data = str_text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            // fall back to platform default
            byrl_data = str_text.getBytes();
        }
        byr_data = byrl_data;
    }

    /**
     * Gets transcoded string data, encoded UTF-8 with fallback to platform
     * default.
     *
     * @return Transcoded string data
     */
    public byte[] get_data()
    {
        // Returns the stored array itself, so changes made by the caller show up in later calls.
        return byr_data;
    }

    /**
     * Gets length of encoded string data
     *
     * @return Number of bytes taken by data array
     */
    public int get_length()
    {
        // Counts bytes, not characters: "ä" gives 2 in UTF-8.
        return byr_data.length;
    }

    /**
     * Gets the original string
     *
     * @return Original string in Unicode encoding
     */
    @Override
    public String toString()
    {
        return str_text;
    }
}
