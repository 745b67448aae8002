/*
 * Finds a cipher suite by case-insensitive name. It searches either two AES suites that are built
 * fresh on every call, or first a caller-supplied indexed list whose entries are reused.
 */
package hob.phone.core.crypto;

import hob.phone.core.c_indexedcryptosuite;
import hob.phone.core.crypto.aes.c_aescrypto32suite;
import hob.phone.core.crypto.aes.c_aescrypto80suite;

import java.util.ArrayList;
import java.util.List;

public final class c_cryptomanager {

    public static ci_cryptosuite get_crypto_suite(String strp_name) {
        for (ci_cryptosuite ds_c_suite : m_get_crypto_set()) {
            if (ds_c_suite != null) {
                if (ds_c_suite.m_get_name().equalsIgnoreCase(strp_name)) {
                    return ds_c_suite;
                }
            }
        }

        return null;
    }

    public static List<ci_cryptosuite> m_get_crypto_set() {
        List<ci_cryptosuite> ds_crypto_suites = new ArrayList<ci_cryptosuite>();
        ds_crypto_suites.add(new c_aescrypto80suite());
        ds_crypto_suites.add(new c_aescrypto32suite());
        return ds_crypto_suites;
    }

    /**
     * Decodes the name from the byte range using the platform default charset. It prefers a
     * matching suite already in the list, otherwise falls back to a new instance from the fixed
     * set, and returns null if neither matches.
     */
    public static ci_cryptosuite get_crypto_suite(List<c_indexedcryptosuite> list, byte[] byrp_message, int imp_offset, int imp_len) {
        String str_name = new String(byrp_message, imp_offset, imp_len);
        if (list != null) {
            for (c_indexedcryptosuite ds_c_suite : list) {
                if (ds_c_suite != null) {
                    if (ds_c_suite.m_getsuite().m_get_name().equalsIgnoreCase(str_name)) {
                        return ds_c_suite.m_getsuite();
                    }
                }
            }
        }
        return get_crypto_suite(str_name);
    }
}
