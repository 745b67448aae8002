/*
 * Reads one block of audio per process() call from a native input device and runs it through
 * conversion, mean and attenuation stages. It then updates the level meter and pushes the packet
 * to the sink given at construction, which the manager sets to its recorder socket.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;

public class c_nativerecordingdevice extends c_nativedevice {

    private final ci_sink ds_sink;

    public c_nativerecordingdevice(c_nativedevstruct str_device, ci_sink dsp_sink) {

        super(str_device.strc_devname, true, str_device.imc_devindex);

        ds_sink = dsp_sink;

    }

    @Override
    protected int process() {

        if (!is_started()) {

            return -1;

        }

        // The buffer is fl_factor times the internal sample byte size, but only that byte size is
        // requested and wrapped in the packet.
        byte[] imr_data = new byte[(int) (c_manager.m_internal_samplebytesize() * fl_factor)];

        Object[] dsrl_params = {imr_data, new Integer(c_manager.m_internal_samplebytesize()), new Long(ilc_devptr)};

        Object dsl_result = m_donativeaudiowork(21, dsrl_params);

        int im_read;

        if (dsl_result != null) {

            im_read = (Integer) dsl_result;

        }

        else {

            im_read = 0;

        }

        // A null result counts as 0 bytes; nothing is pushed then and 0 is returned, while -1
        // above means not started.
        if (im_read <= 0) {

            c_debug.m_writetolog(900, "Got no data from recorder");

            return 0;

        }

        c_packet ds_packet = new c_packet(imr_data, 0, c_manager.m_internal_samplebytesize(), str_name, 0);

        ds_converter.process(ds_packet);
        ds_mean.process(ds_packet);
        ds_attentuator.process(ds_packet);

        ds_levelmeter.set_level(ds_packet.get_level());

        ds_sink.push(ds_packet);

        return im_read;

    }

    @Override
    protected void m_reset() {

    }

} // end of class c_nativerecordingdevice declaration
