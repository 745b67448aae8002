/*
 * Supplies level meters by tag and index; c_defaultlevelmeter ignores all calls and is each
 * device's initial meter.
 */
package hob.phone.core.audio;

public interface ci_levelmeterprovider {

    final class c_defaultlevelmeter implements ci_levelmeter {

        @Override
        public void reset() {
            // do nothing

        }

        @Override
        public void set_level(int imp_level) {
            // do nothing
        }

    }

    ci_levelmeter get_levelmeter(String strp_tag, int imp_index);
}
