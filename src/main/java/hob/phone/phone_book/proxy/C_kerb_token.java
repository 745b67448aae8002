/*
 * Obtains a Kerberos ticket through C_ab_jswspkrb5ts101 and keeps that object so it can be closed
 * later. m_kerb_auth must succeed before m_get_ticket returns a ticket or m_close_kerberos has an
 * object to close.
 */
package hob.phone.phone_book.proxy;

import hob.comm.I_gssapi;
import hob.phone.phone_book.comm.C_ab_jswspkrb5ts101;
import hob.tools.logging.Log;

import java.util.Vector;

class C_kerb_token {

    private I_gssapi dsc_krb_class;
    private byte[] byr1_ticket;

    protected byte[] m_get_ticket() {
        return (byr1_ticket);
    }

    /**
     * Use Kerberos security; login with the KDC
     **/
    protected boolean m_kerb_auth(final String str_kdc_host, final int in_kdc_port,
                                  final String[] strp_user_pwd) {
        try {
            final Vector<Comparable<?>> dsp_v_wsp = new Vector<>();
            // Host at index 0 and port at index 1, the port boxed to Integer.
            dsp_v_wsp.add(0, str_kdc_host);
            dsp_v_wsp.add(1, in_kdc_port);
            final C_ab_jswspkrb5ts101 ds_jswspkrb5ts101 = new C_ab_jswspkrb5ts101();
            ds_jswspkrb5ts101.m_ab_set_params(dsp_v_wsp, strp_user_pwd, "*", 8080);
            byr1_ticket = ds_jswspkrb5ts101.m_get_ticket();
            dsc_krb_class = ds_jswspkrb5ts101;
            return true;
        } catch (Throwable ds_e) {
            Log.ds_log.m_log(null, 1000, "Couldn't load Kerberos Library ", null, ds_e);
            return false;
        }
    }


    void m_close_kerberos() {
        try {
            // Without a successful m_kerb_auth the field is null and the resulting
            // NullPointerException is caught and logged here.
            dsc_krb_class.m_close(); // close Kerberos.
        } catch (Exception e) {
            Log.ds_log.m_log(null, 1000, "Exception ", null, e);
        }
    }
}
