/*
 * Numbers the OID choices and takes range bounds from those numbers, which C_parse_der checks
 * before it reads its OID table.
 */
package hob.phone.phone_book.proxy.spnego;

public class C_spnego_defines {

	public enum e_ied_spnego_mech_oid {
		/**
		 * Values 0 to 2 are positions in that table.
		 */
		ien_kerberos_v5_legacy(0), ien_kerberos_v5(1), ien_spnego(2), ien_not_used(-1);
	
		private final int in_mech_oid;
		
		e_ied_spnego_mech_oid(int inp_mech_oid) {this.in_mech_oid = inp_mech_oid;}
		
		protected int m_get() {return this.in_mech_oid;}
	}
	
	// spnego constants
	protected static final int SPNEGO_MECH_OID_MIN = e_ied_spnego_mech_oid.ien_not_used.m_get();
	protected static final int SPNEGO_MECH_OID_MAX = e_ied_spnego_mech_oid.ien_spnego.m_get();
	
}
