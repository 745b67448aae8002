/*
 * A doubly linked chain of nodes, each holding an int array of a fixed item count and a validity
 * flag. m_append walks from the node it is called on to the tail and either reuses an invalid tail
 * in place or links a new valid node after it, so m_clean followed by m_append recycles a node
 * instead of allocating one.
 */
package hob.phone.common.utils;

//-----------------------------------------------------------------------------

public class HEADERLIST
   {
   private int imc_items; // number of items
   public boolean boc_valid;
   public HEADERLIST adsc_next;
   public HEADERLIST adsc_prev;
   public int[] imrc_sub;

   public HEADERLIST(int imp_items)
      { m_init(imp_items, true); }

   public HEADERLIST(int imp_items, boolean bop_valid)
      { m_init(imp_items, bop_valid); }

   private void m_init(int imp_items, boolean bop_valid)
      {
      imc_items=imp_items;
      imrc_sub=new int[imc_items];
      adsc_next=null;
      adsc_prev=null;
      boc_valid=bop_valid;
      }

   public void m_clean()
      {
      boc_valid=false; // instead of cleaning only set invalid
      }

   public HEADERLIST m_append()
      {
      HEADERLIST adsl_next=this;
      while(adsl_next.adsc_next != null)
         adsl_next=adsl_next.adsc_next;
      // Only the tail's flag is checked; a reused tail keeps the old contents of imrc_sub, since
      // m_clean never clears the array.
      if(adsl_next.boc_valid)
         {
         // The new node is sized from this node's imc_items, not the tail's.
         adsl_next.adsc_next=new HEADERLIST(imc_items);
         adsl_next.adsc_next.adsc_prev=adsl_next;
         adsl_next=adsl_next.adsc_next;
         }
      else
         adsl_next.boc_valid=true;
      return adsl_next;
      }
   }
