/*
 * Keys are kept in a HashMap and also in a list in the order of their first insertion, so entries
 * can be read by position. Overwriting a key keeps its position; removing a key drops it and
 * shifts every later key down by one, so stored indices go stale after any remove.
 */
package hob.phone.common.utils;

import java.util.ArrayList;
import java.util.HashMap;

//-----------------------------------------------------------------------------

public class c_indexedhashmap<K, V> extends HashMap<K, V>
   {
   private ArrayList<K> dsc_insertionorder = new ArrayList<>();

   @Override
   public V put(K key, V value)
      {
      // This must be checked before super.put, because afterwards the key is always present.
      boolean bol_new=!super.containsKey(key);
      V dsl_return=super.put(key, value);
      if(bol_new)
         dsc_insertionorder.add(key);
      return dsl_return;
      }

   @Override
   public V remove(Object key)
      {
      V dsl_return=super.remove(key);
      // If the key was absent this changes nothing; otherwise later keys move down, e.g. removing
      // the key at index 1 of three puts the old index 2 at 1.
      dsc_insertionorder.remove(key);
      return dsl_return;
      }

   public int m_getindex(K key)
      {
      // Each key appears in the list at most once, so this is its only position, or -1 if absent.
      int imp_index=dsc_insertionorder.lastIndexOf(key);
      return imp_index;
      }

   public K m_getkey(int imp_index)
      {
      if(imp_index>=0 && imp_index< dsc_insertionorder.size())
         return dsc_insertionorder.get(imp_index);
      else
         return null;
      }

   public V m_get(int imp_index)
      {
      if(imp_index>=0 && imp_index< dsc_insertionorder.size())
         return super.get(dsc_insertionorder.get(imp_index));
      else
         return null;
      }

   public int m_lastinsertedindex()
      {
      // This gives -1 for an empty map.
      return dsc_insertionorder.size()-1;
      }
   }
//-----------------------------------------------------------------------------
/*
INPUT:
-
PROCESSING:
Hash map that additionally records the insertion order of its keys,
so values and keys can also be accessed by index.

OUTPUT:
-
*/
