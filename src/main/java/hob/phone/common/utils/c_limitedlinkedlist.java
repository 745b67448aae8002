package hob.phone.common.utils;

import hob.phone.common.c_debug;

import java.util.LinkedList;

//-----------------------------------------------------------------------------

public class c_limitedlinkedlist<E> extends LinkedList<E> {
    private int imc_maxsize;

    public c_limitedlinkedlist(int imp_max) {
        imc_maxsize=imp_max;
    }

    /**
     * Only this add overload applies the limit. When the list is full, the oldest (head) element
     * is dropped so the size never exceeds imc_maxsize.
     */
    @Override
    public boolean add(E e) {
        if (this.size() < imc_maxsize)
            return super.add(e);
        else {
            c_debug.m_writetolog(800, String.format("Buffer reached maximum size %d, discarding elements", imc_maxsize));
            // Removing before adding keeps the size at imc_maxsize, so the new element is always
            // kept.
            this.removeFirst();
            return super.add(e);
        }
    }
}
//-----------------------------------------------------------------------------
/*
INPUT:
-
PROCESSING:
Returns a linked list with a fixed maximum size. If the linked list reaches the maximum size limit,
the first element of the linked list is discarded and the new element is added.

OUTPUT:
-
*/
