package hob.phone.phone_book.proxy.spnego;

/**
 * Builds a NegTokenInit token in two passes. The size pass stores the total and inner lengths,
 * then the write pass checks every piece against them.
 */
public class C_spnego {

	// vars:
	private Object ds_spengo_token;
	/**
	 * Full token size, including the outer 0x60 header. It is set by
	 * m_calc_min_spnego_init_token_size.
	 */
	private long log_token_length = 0L;
	/**
	 * Size of everything under the outer 0x60 header.
	 */
	private long log_internal_token_length = 0L;
	private final C_parse_der dsg_parse_der = new C_parse_der();
	private byte[] byr_spnego_token;

	// functions
	
	public int m_spnego_create_neg_token_init(C_spnego_defines.e_ied_spnego_mech_oid inp_mech_oid, byte ch_context_flag, byte[] byr_krb_service_ticket, byte[] object, int ul_mech_list_mic_len, Object ds_spnego_token_handle){

		ds_spengo_token = ds_spnego_token_handle;
		// A null handle, an OID outside 0..2 or invalid flags returns -8.
		if((ds_spengo_token == null)||(!m_is_valid_mech_oid(inp_mech_oid))||(!m_is_valid_context_flags(ch_context_flag))){
			return(-8);
		}
		// Sizing must run before the build. It sets both length fields here and the cached
		// mech-list length that m_asn_der_write_mech_list reads.
		int inl_ret = m_calc_min_spnego_init_token_size((int)byr_krb_service_ticket.length, ul_mech_list_mic_len, inp_mech_oid, (ch_context_flag!=0));
		if(0!=inl_ret){
			// Size errors are shifted by 200, so -2 becomes -202 and -702 becomes -902.
			return(inl_ret-200);
		}
		byr_spnego_token = m_create_spnego_init_token(inp_mech_oid, ch_context_flag, byr_krb_service_ticket, (byte[]) object, ul_mech_list_mic_len, log_token_length, log_internal_token_length);
		return(0);
	}

	/**
	 * Writes the fields last to first, prepending each piece, so the result reads 0x60 header,
	 * OID, 0xA0, 0x30, mechTypes, reqFlags, mechToken, mechListMIC. Each step adds to the running
	 * total and subtracts from the internal budget, and returns null if either limit is passed.
	 */
	private byte[] m_create_spnego_init_token(C_spnego_defines.e_ied_spnego_mech_oid inp_mech_oid, byte uc_context_flags, byte[] byrp_krb_service_ticket, byte[] auc_mech_list_mic, int ul_mech_list_mic_len, long lop_token_length, long lop_internal_token_length){

		long ul_mech_token_len = byrp_krb_service_ticket.length;
		long lo_total_bytes_written = 0L;
		byte[] auc_write_token_data = null;
		if(ul_mech_list_mic_len > 0){
			auc_write_token_data = dsg_parse_der.m_asn_der_write_element((byte)0xA3,(byte)4, auc_mech_list_mic, ul_mech_list_mic_len);
			lo_total_bytes_written = lo_total_bytes_written + auc_write_token_data.length;
			lop_internal_token_length = lop_internal_token_length - auc_write_token_data.length;
			if((lo_total_bytes_written > lop_token_length)||(lop_internal_token_length<0)){
				return(null);
			}
		}
		if(ul_mech_token_len > 0){
			byte[] byr_data = dsg_parse_der.m_asn_der_write_element((byte)0xA2,(byte)4, byrp_krb_service_ticket,(byrp_krb_service_ticket.length));
			if(auc_write_token_data!=null){
				auc_write_token_data = concat(byr_data, auc_write_token_data);
			}else{
				auc_write_token_data = byr_data;
			}
			lo_total_bytes_written = lo_total_bytes_written + byr_data.length;
			lop_internal_token_length = lop_internal_token_length - byr_data.length;
			if((lo_total_bytes_written > lop_token_length)||(lop_internal_token_length<0)){
				return(null);
			}
		}
		// Zero flags leave out the reqFlags element, matching the sizing call made with
		// ch_context_flag != 0. Negative values were already rejected.
		if(uc_context_flags>0){
			byte[] ucr_temp_req_flags = new byte[2];
			ucr_temp_req_flags[0] = 1; // bit string prefix
			ucr_temp_req_flags[1] = uc_context_flags; // context flags
			byte[] byr_data = dsg_parse_der.m_asn_der_write_element((byte)0xA1, (byte)3, ucr_temp_req_flags, 2);
			if(auc_write_token_data!=null){
				auc_write_token_data = concat(byr_data, auc_write_token_data);
			}else{
				auc_write_token_data = byr_data;
			}
			lo_total_bytes_written = lo_total_bytes_written + byr_data.length;
			lop_internal_token_length = lop_internal_token_length - byr_data.length;
			if((lo_total_bytes_written > lop_token_length)||(lop_internal_token_length<0)){
				return(null);
			}
		}
		byte[] byr_data = dsg_parse_der.m_asn_der_write_mech_list(inp_mech_oid);
		if(auc_write_token_data!=null){
			auc_write_token_data = concat(byr_data, auc_write_token_data);
		}else{
			auc_write_token_data = byr_data;
		}
		lo_total_bytes_written = lo_total_bytes_written + byr_data.length;
		lop_internal_token_length = lop_internal_token_length - byr_data.length;
		if((lo_total_bytes_written > lop_token_length)||(lop_internal_token_length<0)){
			return(null);
		}
		/*
		* For the protocol, the sequence identifier must
		* be of type Sequence.
		*/
		byr_data = dsg_parse_der.m_asn_der_write_token((byte)0x30,null, lo_total_bytes_written);
		// The sequence header just written takes lo_total_bytes_written, so it covers every field
		// prepended so far. The 0xA0 and 0x60 headers below wrap their contents the same way.
		if(auc_write_token_data!=null){
			auc_write_token_data = concat(byr_data, auc_write_token_data);
		}else{
			auc_write_token_data = byr_data;
		}
		lo_total_bytes_written = lo_total_bytes_written + byr_data.length;
		lop_internal_token_length = lop_internal_token_length - byr_data.length;
		if((lo_total_bytes_written > lop_token_length)||(lop_internal_token_length<0)){
			return(null);
		}
		/*
		* For the protocol, the sequence identifier must
		* be of type context 0 spec (Sequence).
		*/
	    byr_data = dsg_parse_der.m_asn_der_write_token((byte)0xA0,null, lo_total_bytes_written);
		if(auc_write_token_data!=null){
			auc_write_token_data = concat(byr_data, auc_write_token_data);
		}else{
			auc_write_token_data = byr_data;
		}
		lo_total_bytes_written = lo_total_bytes_written + byr_data.length;
		lop_internal_token_length = lop_internal_token_length - byr_data.length;
		if((lo_total_bytes_written > lop_token_length)||(lop_internal_token_length<0)){
			return(null);
		}
		/*
		* Write the token id value into the message
		*/
		byr_data = dsg_parse_der.m_asn_der_write_oid(C_spnego_defines.e_ied_spnego_mech_oid.ien_spnego);
		if(auc_write_token_data!=null){
			auc_write_token_data = concat(byr_data, auc_write_token_data);
		}else{
			auc_write_token_data = byr_data;
		}
		lo_total_bytes_written = lo_total_bytes_written + byr_data.length;
		lop_internal_token_length = lop_internal_token_length - byr_data.length;
		if((lo_total_bytes_written > lop_token_length)||(lop_internal_token_length<0)){
			return(null);
		}
		/*
		* Write the application specific header of the message.
		* Don't forget to write the proper length of entire
		* message.
		*/
		byr_data = dsg_parse_der.m_asn_der_write_token((byte)0x60, null, lo_total_bytes_written);
		if(auc_write_token_data!=null){
			auc_write_token_data = concat(byr_data, auc_write_token_data);
		}else{
			auc_write_token_data = byr_data;
		}
		lo_total_bytes_written = lo_total_bytes_written + byr_data.length;
		if((lo_total_bytes_written != lop_token_length)&&(lop_internal_token_length!=0)){
			return(null);
		}
		return(auc_write_token_data);
	}
	
	/**
	 * Mirrors the build order. Each step checks that the sum did not shrink, which catches long
	 * overflow, and returns a distinct code. For example, with no MIC, a 100-byte ticket, flags
	 * set and an 11-byte OID: 104, then +6 = 110, +15 = 125, +2 = 127, +2 = 129, +8 = 137
	 * internal, +3 = 140 total.
	 */
	private int m_calc_min_spnego_init_token_size(int length, int ul_mech_list_mic_len, C_spnego_defines.e_ied_spnego_mech_oid inp_mech_oid, boolean bo_req_flags_available) {
		long lo_total_length = 0L;
		long lo_temp_length = 0L;
		byte num_flags = 2;
		/*
		 * Begin by filling in the parts that do not dynamivally
		 * change.  The NegTokenInit message will always have
		 * two tokens (mech_types, and mech_token).
		 */
		if(ul_mech_list_mic_len > 0){
			/*
			 * SPNEGO NegTokenInit->mechListMIC:  length = 1 byte, count = dynamic
			 * Fill in the mechListMic length
			 */
			lo_temp_length = dsg_parse_der.m_asn_der_calc_element_length(ul_mech_list_mic_len);
			if(lo_temp_length < ul_mech_list_mic_len){
				return(-2);
			}
			lo_total_length = lo_total_length + lo_temp_length;
		}
		if(length > 0) {
			/*
			 * SPNEGO NegTokenInit->mechToken:  length = 1 byte, count = dynamic
			 * Fill in the mechToken length
			 */
			lo_temp_length = lo_temp_length + dsg_parse_der.m_asn_der_calc_element_length(length);
			// lo_temp_length still holds the MIC element size, or 0 without one, so the sum stays
			// cumulative.
			if(lo_temp_length < lo_total_length){
				return(-102);
			}
			lo_total_length = lo_temp_length;
		}
		if(bo_req_flags_available) {
			/*
			 * SPNEGO NegTokenInit->reqFlags:  length = 1 byte, count = 2
			 * Fill in the reqFlags component
			 */
			lo_temp_length = lo_temp_length + dsg_parse_der.m_asn_der_calc_element_length(num_flags);
		}
		// This single check covers the reqFlags addition.
		if(lo_temp_length < lo_total_length){
			return(-202);
		}
		lo_total_length = lo_temp_length;

		/*
		 * SPNEGO NegTokenInit->mechTypes:  length = 1 byte, count = 1
		 * Fill in the mech_types component
		*/
		lo_temp_length = lo_temp_length + dsg_parse_der.m_asn_der_calc_mech_list_length(inp_mech_oid);
		if(lo_temp_length < lo_total_length){
			return(-302);
		}
		lo_total_length = lo_temp_length;
		/*
		 * Fill in the level 1 header (NegTokenInit header)
		 */
		lo_temp_length = lo_temp_length + dsg_parse_der.m_asn_der_calc_token_length((long)lo_total_length, 0L); //0L = no length
		if(lo_temp_length < lo_total_length){
			return(-402);
		}
		lo_total_length = lo_temp_length;
		/*
		 * Fill in the level 2 header (NegTokenInit Sequence header)
		 */
		lo_temp_length = lo_temp_length + dsg_parse_der.m_asn_der_calc_token_length((long)lo_total_length, 0L); // 0L = no length
		if(lo_temp_length < lo_total_length){
			return(-502);
		}
		lo_total_length = lo_temp_length;
		/*
		 * Fill in the length of the token id (the spnego mech oid)
		 */
		lo_temp_length = lo_temp_length + (long) dsg_parse_der.m_get_from_mech_oid_list(C_spnego_defines.e_ied_spnego_mech_oid.ien_spnego).in_len;
		if(lo_temp_length < lo_total_length){
			return(-602);
		}
		lo_total_length = lo_temp_length;
		/*
		 * Fill in the top-level application specific header
		 */
		lo_temp_length = lo_temp_length + dsg_parse_der.m_asn_der_calc_token_length((long)lo_total_length,0L); // 0L = no length
		if(lo_temp_length < lo_total_length){
			return(-702);
		}
		// The internal length is taken before the top-level header is added, so it excludes that
		// header.
		log_internal_token_length = lo_total_length;
		lo_total_length = lo_temp_length;
		log_token_length = lo_total_length;
		return(0); // fine
	}

/* #####################################
 * Procedure:  m_is_valid_context_flags
 * Function: Test if flags are valid
 * Arguments:  inp_context_flag		byte context flags 
 * Returns: true, if the lowest bit is clear and the value is not negative
 *  ##################################### */
	private static boolean m_is_valid_context_flags(byte inp_context_flag){
		// The byte is sign-extended and masked with 0xFFFFFF01. 0x06 passes, 0x03 fails, and
		// (byte)0x80 = -128 fails through its extended high bits.
		if((inp_context_flag & ~0xFE) != 0) {
			return (false);
		}
		return(true);
	}
	
	/* #####################################
	 * Procedure:  m_is_valid_mech_oid
	 * Function: Test if mech oid is valid
	 * Arguments:  inp_mech_oid		mech oid enum value
	 * Returns: true, if everything ok
	 *  ##################################### */
	private static boolean m_is_valid_mech_oid(C_spnego_defines.e_ied_spnego_mech_oid inp_mech_oid){
		// Only values 0 to 2 pass. ien_not_used, at -1, is rejected.
		if((inp_mech_oid.m_get() < C_spnego_defines.e_ied_spnego_mech_oid.ien_kerberos_v5_legacy.m_get())||(inp_mech_oid.m_get() > C_spnego_defines.e_ied_spnego_mech_oid.ien_spnego.m_get())) {
			return (false);
		}
		return(true);
	}
	
	private static byte[] concat(byte[] A, byte[] B) {
	   int aLen = A.length;
	   int bLen = B.length;
	   byte[] C= new byte[aLen+bLen];
	   System.arraycopy(A, 0, C, 0, aLen);
	   System.arraycopy(B, 0, C, aLen, bLen);
	   return C;
	}

	/**
	 * Null before a build, and null when the build returned null.
	 */
	public byte[] m_get_byr_spnego_token() {
		return(byr_spnego_token);
	}
	
}
