/*
 * Builds a Base64-encoded SPNEGO token around a Kerberos ticket for the Negotiate scheme. Callers
 * set credentials and the Kerberos host and port, then call m_auth_negotiate, then read the token
 * through m_get_spnego_encoded_token. m_create_nego_token checks the mechanism mask, fetches a
 * ticket with C_kerb_token, wraps it with C_spnego and stores the encoded result.
 */
package hob.phone.phone_book.proxy;

import hob.phone.phone_book.proxy.spnego.Base64;
import hob.phone.phone_book.proxy.spnego.C_spnego;
import hob.phone.phone_book.proxy.spnego.C_spnego_defines;
import hob.tools.logging.Log;

class C_control {

    /**
     * Null until a token is built; a failed later attempt leaves an earlier token in place.
     */
    private String strg_spnego_encoded_token;
    private String[] strrg_krb_credentials;
    private String strg_krb_host;
    private int ing_krb_port;

    /**
     * Try to authenticate using Negotiate
     *
     * @return 1 if failed, 0 otherwise
     */
    int m_auth_negotiate(boolean bop_send_optimistic_token) {
        // The mask 1 | 2 = 3 equals ien_max, so it passes the range check.
        final int inl_ret = m_create_nego_token(true, E_nego_mechtypes.ien_kerb5.m_get()
                                                | E_nego_mechtypes.ien_kerb_ms.m_get(),
                                                bop_send_optimistic_token);
        // Both failure codes, 1 for a mask out of range and 3 for a failed ticket, are reported as
        // 1.
        if (inl_ret > 0) {
            Log.ds_log.m_log(null, 1000, "Failed to create NEGO token", null, null);
            return 1;
        }
        return 0;
    }

    private int m_create_nego_token(boolean bo_init, int in_mechtypes,
                                    boolean bol_include_optimistic_token) {
        // Accepted masks run from 1 to 3; 0 and anything above 3 return 1.
        if (in_mechtypes <= E_nego_mechtypes.ien_invalid.m_get()
            || in_mechtypes > E_nego_mechtypes.ien_max.m_get()) {
            return 1;
        } else {
            // If either flag is false nothing is built and 0 is still returned, so the stored
            // token can stay null.
            if (bo_init && bol_include_optimistic_token) {
                final C_kerb_token ds_kerb_token = new C_kerb_token();
                final boolean bo_kerb_auth = ds_kerb_token.m_kerb_auth(strg_krb_host, ing_krb_port,
                                                                       strrg_krb_credentials);
                if (!bo_kerb_auth) {
                    Log.ds_log.m_log(null, 400, "Authentication with WSP failed", null,
                                     null);
                    return 3;
                }

                final C_spnego ds_spnego = new C_spnego();
                ds_spnego.m_spnego_create_neg_token_init(C_spnego_defines.e_ied_spnego_mech_oid.ien_kerberos_v5,
                                                         (byte) 0,
                                                         ds_kerb_token.m_get_ticket(),
                                                         null, 0, new Object());
                // The ticket is read and encoded before m_close_kerberos is called on the same
                // C_kerb_token.
                m_set_spnego_encoded_token(Base64.encode(ds_spnego.m_get_byr_spnego_token()));
                ds_kerb_token.m_close_kerberos();
            }

            return 0;
        }
    }

    private void m_set_spnego_encoded_token(String strp_spnego_encoded_token) {
        strg_spnego_encoded_token = strp_spnego_encoded_token;
    }

    public String m_get_spnego_encoded_token() {
        return strg_spnego_encoded_token;
    }

    public void m_set_credentials(String[] strrg_user_pass) {
        strrg_krb_credentials = strrg_user_pass;
    }

    public void m_set_krb_host_port(String strp_krb_host, int inp_krb_port) {
        strg_krb_host = strp_krb_host;
        ing_krb_port = inp_krb_port;
    }
}
