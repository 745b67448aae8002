/*
 * Wraps the inherited m_set_params in a public method, m_ab_set_params, that passes all four
 * arguments through unchanged and lets any exception propagate.
 */
package hob.phone.phone_book.comm;

import hob.comm.jswspkrb5ts101;

import java.util.Vector;

public class C_ab_jswspkrb5ts101 extends jswspkrb5ts101{
    
    public void m_ab_set_params(final Vector<?> dsp_v_wsp,final String [] strp_user_pwd,final String stp_http_proxy_ineta,final int imp_port) throws Exception {
        m_set_params(dsp_v_wsp, strp_user_pwd, stp_http_proxy_ineta, imp_port);
    }
    
}
