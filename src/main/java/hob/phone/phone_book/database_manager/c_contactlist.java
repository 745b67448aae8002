/*
 * Groups contacts into folders, mapping each folder to a sorted contact set in a map that can also
 * be reached by position. Folders are added with m_addfolder. Contacts go into a folder by its
 * index, or through m_addglobalcontact into an "Active Directory" folder made on first use. The
 * iterator walks the folders from index 0 upward and yields every contact of each set in sorted
 * order.
 */
package hob.phone.phone_book.database_manager;

import com.microsoft.schemas.exchange.services._2006.types.BaseFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.FolderIdType;

import hob.phone.common.utils.c_indexedhashmap;
import hob.phone.core.phone_book.ci_contact;
import hob.phone.core.phone_book.ci_contact_folder;
import hob.phone.core.phone_book.ci_contactlist;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class c_contactlist  implements ci_contactlist<BaseFolderIdType,FolderIdType> {
    
    c_indexedhashmap<ci_contact_folder<BaseFolderIdType,FolderIdType>, SortedSet<ci_contact>> dsc_contactlist;
    /**
     * Index of the global folder, or -1 until m_addglobalcontact first creates it.
     */
    private int imc_globallistindex = -1;
    
    public c_contactlist() {
        dsc_contactlist = new c_indexedhashmap<ci_contact_folder<BaseFolderIdType,FolderIdType>, SortedSet<ci_contact>>();
    }
    
    @Override
    public Set<Map.Entry<ci_contact_folder<BaseFolderIdType,FolderIdType>, SortedSet<ci_contact>>> m_entryset() {
        return dsc_contactlist.entrySet();
    }
    
    
        
    public boolean m_addfolder(final ci_contact_folder<BaseFolderIdType,FolderIdType> dsp_folder) {
        // An existing folder keeps its set, so adding it again does not drop its contacts. The
        // result is true only when put hands back a previous value.
        SortedSet<ci_contact> dsl_contactset = dsc_contactlist.get(dsp_folder);
        if(dsl_contactset == null){
            dsl_contactset = new TreeSet<ci_contact>();
        }
        return dsc_contactlist.put(dsp_folder, dsl_contactset) != null;
    }
    
    public boolean m_addcontact(final int imp_folderindex, final ci_contact ds_single_contact) {
        final SortedSet<ci_contact> dsl_contactset = dsc_contactlist.m_get(imp_folderindex);
        if(dsl_contactset == null) {
            return false;
        }
        // TreeSet.add returns false when a contact that compares equal is already present, so
        // duplicates within one folder are not stored.
        return dsl_contactset.add(ds_single_contact);
    }
    
    @Override
    public void m_addglobalcontact(final ci_contact dsp_contact) {
        // The folder is rebuilt when no index is cached yet or when nothing sits at the cached
        // index.
        if(imc_globallistindex < 0 || dsc_contactlist.m_get(imc_globallistindex) == null)
        {
            final SortedSet<ci_contact> dsl_folder = new TreeSet<ci_contact>();
            // The same set object is passed to the folder and stored as the map value, so contacts
            // added later are also visible through the folder's m_getpredefinedid.
            dsc_contactlist.put(new c_contact_folder("Active Directory", dsl_folder, -1),dsl_folder);
            imc_globallistindex = dsc_contactlist.m_lastinsertedindex();
            
        }
        m_addcontact(imc_globallistindex, dsp_contact);
    }
    
    public int size() {
        int iml_totalsize = 0;
        // A contact held in two folders is counted twice.
        for (SortedSet<ci_contact> dsl_contact : dsc_contactlist.values()) {
            iml_totalsize += dsl_contact.size();
        }
        return iml_totalsize;
    }   
    
    private class c_contactlist_iterator implements Iterator<ci_contact> {
        
        private int imc_folderindex;
        Iterator<ci_contact> dsc_setiterator;
        
        private c_contactlist_iterator() {
            imc_folderindex = 0;
            dsc_setiterator = null;
        }
        
        @Override
        public boolean hasNext() {
            if(null == dsc_setiterator) 
            {
                final SortedSet<ci_contact> dsl_set = dsc_contactlist.m_get(imc_folderindex);
                // The first index with no set ends the walk.
                if(dsl_set == null)
                {
                    return false;
                }
                dsc_setiterator = dsl_set.iterator();
            }
            boolean bol_next = dsc_setiterator.hasNext();
            if(!bol_next)
            {
                // An exhausted or empty set moves on to the next index, recursing until it finds a
                // non-empty set or a missing index. With folders holding 0, 2 and 0 contacts, the
                // first call skips index 0 and returns true at index 1.
                imc_folderindex++;
                dsc_setiterator = null;
                return hasNext();
            }
            return true; 
        }

        @Override
        public ci_contact next() {
            if(null == dsc_setiterator) {
                final SortedSet<ci_contact> dsl_set = dsc_contactlist.m_get(imc_folderindex);
                if(dsl_set == null)
                {
                    throw new NoSuchElementException();
                }
                dsc_setiterator = dsl_set.iterator();
            }
            ci_contact dsl_lastelement = null;
            if(dsc_setiterator.hasNext())
            {
                dsl_lastelement = dsc_setiterator.next();
            }
            if(null == dsl_lastelement)
            {
                imc_folderindex++;
                dsc_setiterator = null;
                dsl_lastelement = next();
                return dsl_lastelement;
            }
            return dsl_lastelement;
        }
        
        @Override
        public void remove() {
            if(dsc_setiterator != null)
            {
                dsc_setiterator.remove();
            }
            
        }
        
    }
    
    @Override
    public Iterator<ci_contact> iterator() {
        return new c_contactlist_iterator();
    }
    
}
