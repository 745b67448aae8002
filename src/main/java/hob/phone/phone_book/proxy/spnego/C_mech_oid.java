/*
 * Pairs a byte array, auc_oid, with its byte count, in_len.
 */
package hob.phone.phone_book.proxy.spnego;

class C_mech_oid {

	public byte[] auc_oid;
	public int in_len;

}
