package hob.phone.core.util;

import hob.phone.common.utils.c_networkutils;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * This is an utility class wrapping the MD5 algorithm. It provides methods
 * to create MD5 hashes from random data, considering Internet address,
 * time, etc. These hashes are returned as int to reduce size to a
 * minimum reasonable spectrum.
 */
public final class c_md5
{
    private static MessageDigest ds_md;
    private static final Random dsg_random = new Random();


    public static int get_md5_int() throws NoSuchAlgorithmException
    {
        // Created on the first call and reused by later calls.
        if (ds_md == null)
        {
            ds_md = MessageDigest.getInstance("MD5");
        }
        byte[] byrl_temp = ds_md.digest(
                get_random_string().getBytes());
        return md5_byr_to_int(byrl_temp);
    }

    /**
     * Mixes a random long, the local host address when known, wall-clock time and nanoTime, so the
     * input varies even between calls in one millisecond.
     */
    private static String get_random_string()
    {
        StringBuffer ds_buffer = new StringBuffer(256);
        ds_buffer.append(dsg_random.nextLong());
        InetAddress dsl_inet_address = null;
        dsl_inet_address = c_networkutils.m_getLocalHost();
        if (dsl_inet_address != null)
        {
            ds_buffer.append(dsl_inet_address);
        }
        ds_buffer.append(System.currentTimeMillis());
        ds_buffer.append(System.nanoTime());
        return ds_buffer.toString();
    }

    /**
     * Folds the 16-byte digest into an int by XORing each group of four bytes; group 0 becomes the
     * top byte, e.g. bytes 01 02 04 08 give 0x0F. Needs at least 16 bytes.
     */
    private static int md5_byr_to_int(byte[] byrp_temp)
    {
        int iml_r = 0;
        byte byl_temp = 0;
        for (int iml_i1 = 0; iml_i1 < 4; iml_i1++)
        {
            byl_temp = byrp_temp[4 * iml_i1];
            for (int iml_i2 = 1; iml_i2 < 4; iml_i2++)
            {
                byl_temp ^= byrp_temp[4 * iml_i1 + iml_i2];
            }
            iml_r <<= 8;
            // Mask stops the byte's sign bits from filling the upper bits of the result.
            iml_r |= byl_temp & 0xff;
        }
        return iml_r;
    }
}
