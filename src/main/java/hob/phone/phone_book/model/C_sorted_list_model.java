/*
 * Swing list model of contacts grouped by folder, where each list element is one folder's sorted
 * contact set rather than a single contact. addAll and m_replace merge incoming lists into
 * ds_sorted_sets keyed by folder id type, and each of them ends in m_refilter, which rebuilds the
 * view the list reads and fires a contents-changed event.
 */
package hob.phone.phone_book.model;

import hob.phone.core.phone_book.ci_contact;
import hob.phone.core.phone_book.ci_contact_folder;
import hob.phone.core.phone_book.ci_contactlist;
import hob.phone.phone_book.database_manager.C_contact;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractListModel;

public class C_sorted_list_model<T_bfit, T_fit>
        extends AbstractListModel {

    /**
     * The whole folder list
     */
    private final HashMap<T_fit, String> ds_folders;
    /**
     * Maps the sorted sets
     */
    private final HashMap<T_fit, SortedSet<ci_contact>> ds_sorted_sets;
    /**
     * The actual sorted values, filtered by the current filter string.
     */
    private final LinkedHashMap<T_fit, SortedSet<ci_contact>> ds_sorted_sets_filtered;
    private final HashMap<T_fit, Object> ds_predefined_folders;

    /**
     * Only stores the filter; it takes effect at the next m_refilter.
     */
    public void m_set_filter(final String strp_filter) {
        str_filter = strp_filter;
    }

    private String  str_filter = null;

    public C_sorted_list_model() {
        ds_sorted_sets          = new HashMap<>();
        ds_sorted_sets_filtered = new LinkedHashMap<>();
        ds_folders              = new HashMap<>();
        ds_predefined_folders   = new HashMap<>();
    }

    @Override
    public int getSize() {
        return ds_sorted_sets_filtered.size();
    }

    @Override
    public Object getElementAt(final int in_index) {
        // The index follows the iteration order of the filtered map, which m_refilter fills from
        // the HashMap of sets.
        return ds_sorted_sets_filtered.values().toArray()[in_index];
    }

    public Set<Map.Entry<T_fit, SortedSet<ci_contact>>> m_getfiltered() {
        return ds_sorted_sets_filtered.entrySet();
    }

    public String m_getfoldername(final T_fit dsp_key) {
        return ds_folders.get(dsp_key);
    }

    public void addAll(final ci_contactlist<T_bfit, T_fit> dsp_contacts) {
	for (Map.Entry<ci_contact_folder<T_bfit, T_fit>, SortedSet<ci_contact>> dsl_entry
		: dsp_contacts.m_entryset()) {
	    // Contacts are copied into a new TreeSet, so ci_contact elements must be mutually
	    // comparable.
	    final TreeSet<ci_contact> dsl_set = new TreeSet<>();
	    dsl_set.addAll(dsl_entry.getValue());
	    if (dsl_entry.getKey() != null && !dsl_entry.getKey().m_ispredefinedfolder()) {
		final SortedSet<ci_contact> dsl_sorted = ds_sorted_sets.get(dsl_entry.getKey().m_getid());
		if (dsl_sorted != null) {
		    dsl_sorted.addAll(dsl_set);
		    continue;
		}
		ds_sorted_sets.put(dsl_entry.getKey().m_getfolderidtype(), dsl_set);
		ds_folders.put(dsl_entry.getKey().m_getfolderidtype(), dsl_entry.getKey().m_getname());
	    } else {
		// predefined folders keep their own contact set, which is merged here
		SortedSet<ci_contact> dsl_id = null;
		// For a predefined folder the folder's own set from m_getpredefinedid receives the new
		// contacts and is then stored itself, so model and folder share that object.
		if (dsl_entry.getKey() != null) {
		    final ci_contact_folder<T_bfit, T_fit> dsl_folder = dsl_entry.getKey();
		    dsl_id = dsl_folder.m_getpredefinedid();
		}
		if (dsl_id != null) {
		    dsl_id.addAll(dsl_set);
		} else {
		    dsl_id = dsl_set;
		}
		// Entries without a folder are merged nowhere and skipped.
		if (dsl_entry.getKey() == null) {
		    continue;
		}
		final T_fit dsl_type = dsl_entry.getKey().m_getfolderidtype();
		final SortedSet<ci_contact> dsl_currentset = ds_sorted_sets.get(dsl_type);
		if (dsl_currentset != null) {
		    dsl_currentset.addAll(dsl_id);
		} else {
		    ds_sorted_sets.put(dsl_type, dsl_id);
		}
		ds_folders.put(dsl_type, dsl_entry.getKey().m_getname());
	    }
	}
	m_refilter();
    }

    public void m_replace(final ci_contactlist<T_bfit, T_fit> dsp_contacts) {
	ds_folders.clear();
	// Sets are emptied in place before the map is cleared, which also empties predefined-folder
	// sets shared with folder objects.
	for (final SortedSet<ci_contact> dsl_set : ds_sorted_sets.values()) {
	    dsl_set.clear();
	}
	ds_sorted_sets.clear();
	addAll(dsp_contacts);
    }

    public boolean removeElement(final ci_contact dsp_contact) {
        boolean dsl_removed = false;
        // Removal stops at the first set holding the contact, and the view is refiltered only when
        // something was removed.
        for (final SortedSet<ci_contact> dsl_set : ds_sorted_sets.values()) {
            dsl_removed = dsl_set.remove(dsp_contact);
            if (dsl_removed) {
		m_refilter();
                return dsl_removed;
            }
        }
        return dsl_removed;
    }

    public void m_refilter() {
        ds_sorted_sets_filtered.clear();
        // With a filter, each folder keeps a new set of contacts for which m_is_filtered is true
        // and folders left empty are dropped; without one, the unfiltered sets are shared by
        // reference. E.g. folder A with two contacts and B with one, where only one contact of A
        // passes, give one folder and getSize 1.
        if (str_filter != null && !str_filter.isEmpty()) {
	    for (final Map.Entry<T_fit, SortedSet<ci_contact>> dsl_sorted : ds_sorted_sets.entrySet()) {
		final SortedSet<ci_contact> dsl_fc = new TreeSet<>();
		for (final ci_contact dsl_contact : dsl_sorted.getValue()) {
		    if (((C_contact) dsl_contact).m_is_filtered(str_filter)) {
			dsl_fc.add(dsl_contact);
		    }
		}
		if (dsl_fc.size() > 0) {
		    ds_sorted_sets_filtered.put(dsl_sorted.getKey(), dsl_fc);
		}
	    }
	} else {
	    ds_sorted_sets_filtered.putAll(ds_sorted_sets);
	}
        this.fireContentsChanged(this, 0, getSize());
    }
}
