/*
 * Bit flags for negotiation mechanisms; ien_max ORs both into 3, the top of the accepted range.
 */
package hob.phone.phone_book.proxy;

enum E_nego_mechtypes {

    ien_invalid(0), ien_kerb5(1 << 0), ien_kerb_ms(1 << 1), ien_max(ien_kerb5.m_get()
        | ien_kerb_ms.m_get());
    private final int in_nego_mech;

    private E_nego_mechtypes(final int inp_nego_mech) {
        in_nego_mech = inp_nego_mech;
    }

    protected int m_get() {
        return in_nego_mech;
    }
}
