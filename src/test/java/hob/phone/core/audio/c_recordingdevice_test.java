package hob.phone.core.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.core.audio.pcmprocessors.c_passby;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import org.junit.jupiter.api.Test;

/**
 * The microphone device (c_recordingdevice) on a line that gives 20 ms of silence a read, as a sound card does:
 * mute pushes silent packets to its sink in place of the line's, and no packet follows once the call stops it.
 */
class c_recordingdevice_test {

    /** an open TargetDataLine of a sound card (there is none here) that answers each read after 20 ms */
    private static TargetDataLine m_line() {
        AtomicBoolean dsl_open = new AtomicBoolean(true);
        return (TargetDataLine) Proxy.newProxyInstance(TargetDataLine.class.getClassLoader(), new Class<?>[] { TargetDataLine.class },
                (dsp_proxy, dsp_method, dsrp_args) -> {
                    switch (dsp_method.getName()) {
                        case "close": dsl_open.set(false); return null;
                        case "isOpen": return dsl_open.get();
                        case "read": Thread.sleep(20); return dsrp_args[2];
                        case "toString": return "line";
                        default: return dsp_method.getReturnType() == boolean.class ? false : dsp_method.getReturnType() == int.class ? 0 : null;
                    }
                });
    }

    @Test
    void muted_microphone_pushes_nothing_after_the_call_stops_it() throws Exception {
        AtomicInteger dsl_pushed = new AtomicInteger();
        ci_sink dsl_sink = (ci_sink) Proxy.newProxyInstance(ci_sink.class.getClassLoader(), new Class<?>[] { ci_sink.class },
                (dsp_proxy, dsp_method, dsrp_args) -> {
                    if (dsp_method.getName().equals("push")) dsl_pushed.incrementAndGet();
                    return null;
                });
        c_recordingdevice dsl_mic = new c_recordingdevice(new Mixer.Info("card", "", "", "") {
        }, "mic", dsl_sink);
        dsl_mic.ds_line = m_line(); // as connect() and open() leave it on a card with the internal format
        dsl_mic.ds_converter = new c_passby();
        dsl_mic.start("call");
        dsl_mic.m_silence();
        Thread.sleep(200);
        dsl_mic.stop("call");
        Thread.sleep(100);
        int iml_pushed = dsl_pushed.get();
        assertTrue(iml_pushed > 0);
        Thread.sleep(200);
        assertEquals(iml_pushed, dsl_pushed.get(), "silent packets still pushed after stop");
    }
}
