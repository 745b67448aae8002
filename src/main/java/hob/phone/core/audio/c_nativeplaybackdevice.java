/*
 * Plays packets for one native output device. write() queues packets while the device is open and
 * wakes process(). process() blocks until the queue has data, then drains it, attenuating and
 * converting each non-empty packet before passing its bytes to the native side.
 */
package hob.phone.core.audio;

import java.util.LinkedList;
import java.util.Queue;

public class c_nativeplaybackdevice extends c_nativedevice {

    private final Queue<c_packet> ds_queue;

    public c_nativeplaybackdevice(c_nativedevstruct str_device) {

        super(str_device.strc_devname, false, str_device.imc_devindex);

        ds_queue = new LinkedList<>();

    }

    /**
     * Returns 0 if interrupted while waiting, otherwise 1 after the queue has been emptied.
     */
    @Override
    protected int process () {

        //
        // wait for queue to get some packets
        //

        synchronized (ds_queue) {

            try {

                while (ds_queue.isEmpty()) {

                    ds_queue.wait();

                }

            }

            catch (InterruptedException dse_nothingtodo) {

                return 0;

            }

        }

        //
        // get a packet
        //

        boolean bo_empty;

        do {

            c_packet ds_packet;

            // Only the poll holds the queue lock, so write() can keep queuing while a packet is
            // processed and sent.
            synchronized (ds_queue) {
                ds_packet = ds_queue.poll();
            }

            if (ds_packet != null) {

                if (!ds_packet.is_empty()) {

                    //
                    // process packet
                    //

                    ds_attentuator.process(ds_packet);
                    ds_converter.process(ds_packet);

                    // Bytes are sent only when a native device pointer is set; the level meter is
                    // updated for every polled packet, empty ones included.
                    if (ilc_devptr != 0L) {

                        byte[] imrl_data = ds_packet.get_bytes();

                        Object[] dsrl_params = {imrl_data, new Integer(imrl_data.length), new Long(ilc_devptr)};

                        m_donativeaudiowork(22, dsrl_params);

                    }

                }

                else if (ilc_devptr != 0L) {  // empty packet

                }

                ds_levelmeter.set_level(ds_packet.get_level());

            }

            synchronized (ds_queue) {
                bo_empty = ds_queue.isEmpty();
            }

        } while (!bo_empty);

        return 1;

    }

    void write (c_packet dsp_packet) {

        synchronized (ds_queue) {

            // Packets arriving while the device is not open are dropped.
            if (!is_open()) {

                return;

            }

            ds_queue.add(dsp_packet);

            ds_queue.notifyAll();

        }

    }

    @Override
    protected void m_reset () {

    }

} // end of class c_nativeplaybackdevice declaration
