package hob.phone.phone_book.proxy.spnego;

/**
 * Builds and sizes DER tag-length-value pieces. The calc methods cache inner lengths in fields,
 * which the write methods read later, so one instance must not be shared between token builds.
 */
class C_parse_der {
	
	// vars
	private C_mech_oid[] dsg_mech_oid_array = null;
	
	/**
	 * Inner element length, meaning tag, length and data without the outer header, from the last
	 * m_asn_der_calc_element_length call.
	 */
	private long lo_m_asn_der_calc_element_length_ret_alo_internal_len;
	/**
	 * Inner mech-list length from the last m_asn_der_calc_mech_list_length call.
	 * m_asn_der_write_mech_list reads it, so that calc must run first with the same OID.
	 */
	private long lo_asn_der_calc_mech_list_length_ret_alo_internal_len;
	
	// constructor:
	C_parse_der(){
		// The table has to be filled before any lookup, because every OID access indexes
		// dsg_mech_oid_array.
		m_fill_mech_oid_list();
	}

	private void m_fill_mech_oid_list() {
		dsg_mech_oid_array = new C_mech_oid[4];
		
		dsg_mech_oid_array[0] = new C_mech_oid();
		dsg_mech_oid_array[0].auc_oid = new byte[]{6, 9, 42, -122, 72, -126, -9, 18, 1, 2, 2};
		dsg_mech_oid_array[0].in_len = 11;
		
		dsg_mech_oid_array[1] = new C_mech_oid();
		dsg_mech_oid_array[1].auc_oid = new byte[]{6, 9, 42, -122, 72, -122, -9, 18, 1, 2, 2};
		dsg_mech_oid_array[1].in_len = 11;
		
		dsg_mech_oid_array[2] = new C_mech_oid();
		dsg_mech_oid_array[2].auc_oid = new byte[]{6, 6, 43, 6, 1, 5, 5, 2};
		dsg_mech_oid_array[2].in_len = 8;

		dsg_mech_oid_array[3] = new C_mech_oid();
		dsg_mech_oid_array[3].auc_oid = new byte[]{};
		dsg_mech_oid_array[3].in_len = 0;
	}
	
	/**
	 * The enum's m_get value is used directly as the array index.
	 */
	C_mech_oid m_get_from_mech_oid_list(C_spnego_defines.e_ied_spnego_mech_oid inp_mech_oid) {
		// safety first:
		if((inp_mech_oid.m_get()<C_spnego_defines.SPNEGO_MECH_OID_MIN)||(inp_mech_oid.m_get()>C_spnego_defines.SPNEGO_MECH_OID_MAX)){
			inp_mech_oid = C_spnego_defines.e_ied_spnego_mech_oid.ien_not_used;
		}
		return(dsg_mech_oid_array[inp_mech_oid.m_get()]);
	}
	
	
	
	// functions:
	private static int m_asn_der_calc_num_length_bytes(long lo_length){
		// Short form holds up to 0x7F in one byte; above that one 0x8n byte plus n bytes. For
		// example 0x80 takes 2, 0x1234 takes 3 and 0x123456 takes 4.
		if (lo_length <= 0x7F)
			return (1);
		if (lo_length <= 0xFF)
			return (2);
		if (lo_length <= 0xFFFF)
			return (3);
		if (lo_length <= 0xFFFFFF)
			return (4);
		return (5);
	}
	
	/**
	 * lo_length is the value put in the length field and lo_data_length is the content counted in.
	 * The result is length-field bytes + 1 tag byte + content. For example (5, 5) gives 1+1+5 = 7,
	 * and (300, 0), a header only, gives 3+1 = 4.
	 */
	long m_asn_der_calc_token_length(long lo_length, long lo_data_length) {
	    long lo_total_length = m_asn_der_calc_num_length_bytes(lo_length);
	    /*
	     * For the element, the total process message length
	     * is the number of bytes required to represent the
	     * length, plus one byte for the element identifier
	     * type.  Of course, don't forget to include the length
	     * that we above put in.
	     */
	    /* Add one for the token type */
	    lo_total_length += 1;
	    lo_total_length += lo_data_length;
	    /* And return */
	    return(lo_total_length);
	}

	/**
	 * Size of an outer tag wrapping an inner tag wrapping the data. For 2 data bytes the inner
	 * part is 1+1+2 = 4 and the outer header adds 2, giving 6. For 200 bytes it is 2+1+200 = 203,
	 * plus 3, giving 206.
	 */
	long m_asn_der_calc_element_length(long lo_data_length){
        // Calculate the required length, with two token headers (in this exact order!!!)
        long lo_total_len = m_asn_der_calc_token_length(lo_data_length, lo_data_length);
        // internal length:
        lo_m_asn_der_calc_element_length_ret_alo_internal_len = lo_total_len;
        // The outer header is sized from the inner total. Its data is 0 because the inner bytes
        // are already counted.
        lo_total_len += m_asn_der_calc_token_length(lo_total_len, 0L);
        return(lo_total_len);
	}
	
	/**
	 * For an 11-byte OID the sequence is 11 + 2 = 13, which is the cached internal length, and the
	 * outer header adds 2, giving 15.
	 */
	long m_asn_der_calc_mech_list_length(C_spnego_defines.e_ied_spnego_mech_oid dsl_enum_mechoid){
        // Calculate the required length, with two token headers (in this exact order!!!)
        long lo_total_len = m_get_from_mech_oid_list(dsl_enum_mechoid).in_len;
        lo_total_len += m_asn_der_calc_token_length(lo_total_len, 0);
        // internal length:
        lo_asn_der_calc_mech_list_length_ret_alo_internal_len = lo_total_len;
        lo_total_len += m_asn_der_calc_token_length(lo_total_len, 0);
        return(lo_total_len);
	}
	
	/**
	 * Returns the DER length field. For example 5 gives {0x05}, and 0x1234 gives {0x82, 0x12,
	 * 0x34}.
	 */
	private static byte[] m_asn_der_write_length(long lo_length){
		long lo_num_bytes_required = m_asn_der_calc_num_length_bytes(lo_length);
		int in_num_length_bytes = (int)(lo_num_bytes_required - 1);
		byte [] byr_asn_der_write_length_ret_auc_data = new byte[(int)lo_num_bytes_required]; // first length of array
		if (lo_num_bytes_required > 1) {
		        /*
		         * Any time there are two or more length bytes required,
		         * the first byte must tell us how many bytes follow (by
		         * setting the high bit, and then by placing the count
		         * into the low seven bits).
		         */
			byr_asn_der_write_length_ret_auc_data[0] = (byte) (0x80 | in_num_length_bytes);
			/*
			 * Now place all of the length bytes one by one into the
			 * rest of the characters.
			 */
			if (lo_length>>> 24 != 0){ // binary right shift operator (>>>), sets the left shift operand's value to the left shift operand's value shifted right by the number of bits specified by the right shift operand and shifting in zeros from the left.
				// The branch is picked by the highest non-zero byte, so the number of bytes
				// written matches the array size from m_asn_der_calc_num_length_bytes.
				byr_asn_der_write_length_ret_auc_data[1] = (byte)(lo_length >>> 24);
				byr_asn_der_write_length_ret_auc_data[2] = (byte)(lo_length >>> 16);
				byr_asn_der_write_length_ret_auc_data[3] = (byte)(lo_length >>> 8);
				byr_asn_der_write_length_ret_auc_data[4] = (byte)(lo_length);
			}else if(lo_length >>> 16 != 0){
				byr_asn_der_write_length_ret_auc_data[1] = (byte)(lo_length >>> 16);
				byr_asn_der_write_length_ret_auc_data[2] = (byte)(lo_length >>> 8);
				byr_asn_der_write_length_ret_auc_data[3] = (byte)(lo_length);
			}else if(lo_length >>> 8 != 0){
				byr_asn_der_write_length_ret_auc_data[1] = (byte)(lo_length >>> 8);
				byr_asn_der_write_length_ret_auc_data[2] = (byte)(lo_length);
			}else{
				byr_asn_der_write_length_ret_auc_data[1] = (byte)(lo_length);
			}
		}else{
			/*
			 * For any length that is less than the high bit, that
			 * length can be represented by itself.
			 */
			byr_asn_der_write_length_ret_auc_data[0] = (byte)(lo_length);
		}

		return (byr_asn_der_write_length_ret_auc_data); // first length of array
	} 

	/**
	 * Writes tag, length and then the value. With a null value only the header is returned, and
	 * lo_length then describes content the caller appends separately.
	 */
	byte[] m_asn_der_write_token(byte uc_type, byte[] auc_token_value, long lo_length){
		byte [] byr_asn_der_write_token_ret_auc_data = m_asn_der_write_length(lo_length);
		byte [] byr_temp = new byte[1];
		byr_temp[0] = uc_type;
		byr_asn_der_write_token_ret_auc_data = concat(byr_temp, byr_asn_der_write_token_ret_auc_data);
		// On some writes we only write the header
		if (auc_token_value != null){
			return(concat(byr_asn_der_write_token_ret_auc_data, auc_token_value));
		}
		return(byr_asn_der_write_token_ret_auc_data);
	}
	
	byte[] m_asn_der_write_oid(C_spnego_defines.e_ied_spnego_mech_oid dsl_enum_mech_oid){
	    return(m_get_from_mech_oid_list(dsl_enum_mech_oid).auc_oid);
	}
	
	/**
	 * Writes the 0xA0 header with the cached length, then a 0x30 sequence holding the OID bytes.
	 * For an 11-byte OID this is 2+2+11 = 15 bytes, matching the calc.
	 */
	byte[] m_asn_der_write_mech_list(C_spnego_defines.e_ied_spnego_mech_oid dsl_enum_mechoid){
	    long lo_internal_length = 0;
	    byte[] byr_asn_der_write_mech_list_ret_auc_data;
	    /* Now calculate the length and place it into the stream */
	    lo_internal_length = lo_asn_der_calc_mech_list_length_ret_alo_internal_len;
	    byr_asn_der_write_mech_list_ret_auc_data = m_asn_der_write_token((byte)0xA0, null, lo_internal_length);
	    /*
	     * The message we are going to write is of type 30
	     * (Sequence).
	     * Write the mech_list value into the message
	     */
	    byr_asn_der_write_mech_list_ret_auc_data = concat(byr_asn_der_write_mech_list_ret_auc_data,m_asn_der_write_token((byte)0x30, m_get_from_mech_oid_list(dsl_enum_mechoid).auc_oid, m_get_from_mech_oid_list(dsl_enum_mechoid).in_len));
	    return(byr_asn_der_write_mech_list_ret_auc_data);
	}
	
	/**
	 * The outer header length is the inner header plus value, the same figure
	 * m_asn_der_calc_element_length caches. A 2-byte value gives outer length 4 and 6 bytes in
	 * all.
	 */
	byte[] m_asn_der_write_element(byte uc_element_sequence, byte uc_type, byte[] auc_token_value, long lo_length){
	    long lo_internal_length = 0;
	    byte[] auc_data;
		/* Now calculate the length and place it into the stream */
		lo_internal_length = m_asn_der_calc_token_length(lo_length, lo_length);
		auc_data = m_asn_der_write_token(uc_element_sequence, null, lo_internal_length);
		/*
		 * The message we are going to write is of type uc_type
		 * (Sequence or octet string).
		 * Write the token value into the message
		 */
		auc_data = concat(auc_data,m_asn_der_write_token(uc_type, auc_token_value, lo_length));
		return(auc_data);
	}
	
	/**
	 * Neither argument may be null, since both lengths are read.
	 */
	private static byte[] concat(byte[] A, byte[] B) {
	   int aLen = A.length;
	   int bLen = B.length;
	   byte[] C= new byte[aLen+bLen];
	   System.arraycopy(A, 0, C, 0, aLen);
	   System.arraycopy(B, 0, C, aLen, bLen);
	   return C;
	}

}
