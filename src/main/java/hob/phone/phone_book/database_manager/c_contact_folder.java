/*
 * Describes a contact folder of one of two kinds. A server folder is known by its FolderIdType; a
 * predefined folder carries its own sorted contact set and an int code. m_getfolderidtype maps
 * codes -2 and -1 to two id objects held in a static array shared by all instances, and otherwise
 * returns the stored id.
 */
package hob.phone.phone_book.database_manager;

import com.microsoft.schemas.exchange.services._2006.types.BaseFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.FolderIdType;

import hob.phone.core.phone_book.ci_contact;
import hob.phone.core.phone_book.ci_contact_folder;

import java.util.SortedSet;

public class c_contact_folder implements ci_contact_folder<BaseFolderIdType,FolderIdType> {
    
    private String strc_name;
    private FolderIdType dsc_id;
    private SortedSet<ci_contact> dsc_did;
    private int imc_predefined;
    private final boolean boc_predefined;
    private static FolderIdType [] dsc_predeffolderids = new FolderIdType[]{ new FolderIdType(), new FolderIdType() };     
    
    @Override
    public FolderIdType m_getfolderidtype() {
        switch (imc_predefined) {
            case -2:
                return dsc_predeffolderids[0];
            case -1:
                return dsc_predeffolderids[1];
            // Server folders keep the default code 0 and land here. A predefined folder with any
            // code other than -2 or -1 returns null here, because its id is never set.
            default:
                return dsc_id;
        }
    }
   
    
    public c_contact_folder(final String strp_name,final FolderIdType dsp_id) {
        strc_name = strp_name;
        dsc_id = dsp_id;
        boc_predefined = false;
    }
    
    public c_contact_folder(final String strp_name,final SortedSet<ci_contact> dsc_predefined,final int imp_predefined) {
        strc_name = strp_name;
        dsc_did = dsc_predefined;
        boc_predefined = true;
        imc_predefined = imp_predefined;
    }
    
    @Override
    public String m_getname() {
        return strc_name;
    }
    
    @Override
    public BaseFolderIdType m_getid() {
        return dsc_id;
    }
    
    @Override
    public SortedSet<ci_contact> m_getpredefinedid() {
        return dsc_did;
    }
    
    @Override
    public boolean m_ispredefinedfolder() {
        return boc_predefined;
    }
    
}
