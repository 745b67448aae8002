// Stand-in for HOB's hob.comm.I_gssapi (HOB library, not available): the
// Kerberos/GSS client interface, only as far as the phone uses it.
package hob.comm;

public interface I_gssapi {

	/** closes the Kerberos session */
	void m_close() throws Exception;
}
