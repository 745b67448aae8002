/*
 * Base for address book contacts, keeping name parts, company data, phone and email lists, a
 * source, an editable flag, and an item id with its change key. Subclasses bind the generic types
 * and supply m_set_email_address, which the default-email setter relies on. Lookups by phone type
 * or email key scan the lists with regular-expression matching and return the first hit;
 * m_get_property maps four property names onto the phone lookup. m_is_filtered matches search
 * words as prefixes of the first name, surname and display name.
 */
package hob.phone.core.phone_book;

import hob.tools.logging.Log;

import java.util.ArrayList;

/**
 * T is the concrete subclass itself, so Comparable compares contacts of the same kind; T_ptn and
 * T_eka fix the element types of the phone and email lists.
 */
public abstract class ca_contact<T extends ca_contact<T,T_contactsource,T_treenode,T_eka,T_ptn>,T_contactsource,T_treenode, T_eka extends ci_email_key_and_address, T_ptn extends ci_phone_type_and_number<T_treenode>>
implements ci_contact, Comparable<T>
{
    protected String str_display_name = null;
    protected String str_first_name = null;
    protected String str_surname = null;
    protected String str_title_name;
    protected String str_middle_name;
    protected String str_suffix_name;
    protected String str_company_name;
    protected String str_job_title;
    /**
     * Both lists stay null until their setters run, and the lookups iterate them without a null
     * check, so a lookup made before the list is set throws NullPointerException.
     */
    protected ArrayList<T_ptn> ds_al_phone_type_and_number = null;
    protected ArrayList<T_eka> ds_al_email_key_and_address = null;
    protected T_contactsource ds_source = null;
    protected boolean bo_editable = false;
    protected String str_item_id;
    protected String str_change_key;
    
    
    public abstract void m_set_email_address ( String strp_email_address_key, String dsp_email_address );


    /**
     * A null given name becomes a single space instead of null, so toString and filtering see a
     * non-null first name.
     */
    public void m_set_first_name ( String str_given_name )
    {
        if (str_given_name==null)
        {
            str_first_name=" ";
        }
        else
        {
            str_first_name=str_given_name;
        }

    }


    public String m_get_first_name ()
    {
        return str_first_name;

    }


	/*
	 * m_set_display_name
	 * @see hob.phone.core.phone_book.ci_contact#m_set_display_name(java.lang.String)
	 */
	@Override
	public void m_set_display_name( String strp_display_name)
    {
        // Null is replaced by the text (No Name), so the display name is non-null once this has
        // run.
        if (strp_display_name==null)
        {str_display_name="(No Name)";}
        else
        {str_display_name=strp_display_name;}
    }


    public void m_set_surname( String strp_surname)
    {
        str_surname=strp_surname;
    }


    public String m_get_surname ()
    {
        return str_surname;
    }


    public void m_set_al_phone_type_and_number( ArrayList<T_ptn> dsp_al_phone_type_and_number)
    {
        ds_al_phone_type_and_number=dsp_al_phone_type_and_number;
    }


    public ArrayList<T_ptn> m_get_al_phone_type_and_number ()
    {
        return ds_al_phone_type_and_number;
    }


    /**
     * Stores the caller's list reference, so later changes to that list show up here.
     */
    public void m_set_al_email_key_and_number( ArrayList<T_eka> ds_al_email_type_and_number)
    {
        ds_al_email_key_and_address=ds_al_email_type_and_number;
    }


    public ArrayList<T_eka> m_get_al_email_key_and_address ()
    {
        return ds_al_email_key_and_address;
    }


    /**
     * The key is a regular expression that must match the whole stored key, e.g. EmailAddress.
     * matches EmailAddress1; the first matching entry wins, and null means no entry matched.
     */
    public String m_get_email_address_of_key ( String strp_email_address_key )
    {
        for (T_eka ds_email_key_and_address_holder : ds_al_email_key_and_address)
        {
        	if (ds_email_key_and_address_holder.m_get_email_key().matches(strp_email_address_key))
            {
                return ds_email_key_and_address_holder.m_get_email_address();
            }
        }
        return null;

    }


    /**
     * The default address is the first entry whose key matches EmailAddress1.
     */
    public String m_get_email_address_default ()
    {
        return m_get_email_address_of_key("EmailAddress1");

    }


    /**
     * Delegates to the subclass setter with the same fixed key that the default getter reads.
     */
    public void m_set_email_address_default( String strp_email_address)
    {
        m_set_email_address("EmailAddress1", strp_email_address);
    }
    
    /**
     * A name part that was never set prints as null, e.g. Smith, null when only the surname was
     * set.
     */
    @Override
    public String toString ()
    {
        return ( str_surname + ", " + str_first_name );
    }


    /**
     * Splits the filter on runs of whitespace and returns true as soon as any word is a
     * case-insensitive prefix of the first name, surname or display name; e.g. jo sm accepts
     * surname Smith. An empty filter, or one with leading whitespace, yields an empty word, which
     * is a prefix of every non-null name and so matches; a null filter throws.
     */
    public boolean m_is_filtered ( String strp_filter_text)
    {
        String[] strr_search_strings = strp_filter_text.split("\\s+");
        boolean bo_filter = false;

        for (int in_i=0; in_i < strr_search_strings.length; in_i++)
        {
            if ((str_first_name != null) && str_first_name.toLowerCase().startsWith(strr_search_strings[in_i].toLowerCase()) )
            {
                bo_filter=true;
                break;
            }

            if ((str_surname != null) && str_surname.toLowerCase().startsWith(strr_search_strings[in_i].toLowerCase()) )
            {
                bo_filter=true;
                break;
            }

            if ((str_display_name != null) && str_display_name.toLowerCase().startsWith(strr_search_strings[in_i].toLowerCase()) )
            {
                bo_filter=true;
                break;
            }
        }

        return bo_filter;

    }


    public void m_set_source ( T_contactsource dsp_source)
    {
        ds_source = dsp_source;
    }


    public T_contactsource m_get_source ()
    {
        return ds_source;
    }


    public String to_string_if_selected ()
    {
        return this.toString();
    }


    /**
     * Same whole-match regular-expression rule as the email lookup, applied to the phone type.
     */
    public String m_get_phone_number_for_key( String strp_phone_key)
    {
        for (T_ptn ds_phone_type_and_number_holder : ds_al_phone_type_and_number)
        {
            if (ds_phone_type_and_number_holder.m_get_phone_type().matches(strp_phone_key))
            {
                return ds_phone_type_and_number_holder.m_get_phone_number();
            }
        }
        return null;

    }


    /**
     * Null becomes the empty string; m_set_suffix_name does the same, while middle name, surname,
     * company and job title keep null.
     */
    public void m_set_title_name( String strp_title_name)
    {
        if (strp_title_name==null)
        {str_title_name="";}
        else
        {str_title_name=strp_title_name;}
    }


    public String m_get_title_name ()
    {
        return str_title_name;
    }


    public void m_set_middle_name( String strp_middle_name)
    {
        str_middle_name=strp_middle_name;
    }


    public String m_get_middle_name ()
    {
        return str_middle_name;
    }


    public void m_set_suffix_name( String strp_suffix_name)
    {
        if (strp_suffix_name==null)
        {str_suffix_name="";}
        else
        {str_suffix_name=strp_suffix_name;}
    }


    public String m_get_suffix_name ()
    {
        return str_suffix_name;
    }


    public void m_set_company_name ( String strp_company_name)
    {
        str_company_name=strp_company_name;
    }


    public String m_get_company_name ()
    {
        return str_company_name;
    }


    public void m_set_job_title( String strp_job_title)
    {
        str_job_title=strp_job_title;
    }


    public String m_get_job_title ()
    {
        return str_job_title;
    }


    public void m_set_editable ( boolean bop_editable )
    {
        bo_editable=bop_editable;
    }


    public boolean m_is_editable ()
    {
        return bo_editable;
    }


    public String m_get_item_id ()
    {
        return str_item_id;
    }


    public String m_get_change_key ()
    {
        return str_change_key;
    }


    public void m_set_item_id( String strp_item_id)
    {
        str_item_id = strp_item_id;
    }


    public void m_set_change_key(String strp_change_key)
    {
        str_change_key = strp_change_key;
    }


    /**
     * No number is selected at this level; the result is always null.
     */
    @Override
    public Object m_get_selected_number () {
        return null;
    }


    @Override
    public String m_get_property( String strp_property)
    {
        // Every lookup is logged at level 400 before the null check, so null requests are logged
        // too.
        Log.ds_log.m_log(null, 400, "Lookup Property: " + strp_property, null, null);
        if (strp_property==null)
        {
            return "";
        }

        // Each of the four recognised names is passed unchanged as the phone type, e.g. HomePhone
        // returns the number of the first entry whose type matches HomePhone; any other name gives
        // null.
        if (strp_property.equals("HomePhone"))
        {
            return m_get_phone_number_for_key(strp_property);
        }

        if (strp_property.equals("BusinessPhone"))
        {
            return m_get_phone_number_for_key(strp_property);
        }

        if (strp_property.equals("MobilePhone"))
        {
            return m_get_phone_number_for_key(strp_property);
        }

        if (strp_property.equals("NUMBER"))
        {
                return m_get_phone_number_for_key(strp_property);
        }

        return null;

    }

}
