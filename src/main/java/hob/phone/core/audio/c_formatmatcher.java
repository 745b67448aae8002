package hob.phone.core.audio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Supports determining a ranked list of closest matching formats from a
 * list of supported formats, based upon the target (e.g. locally entered) format.
 *
 */
final class c_formatmatcher
{
    private final List<AudioFormat> ds_matchlist = new ArrayList<AudioFormat>();

    /**
     * Holds the formats that share one match rank; instances are ordered by that rank.
     */
    private static final class c_formatcontainer implements Comparable<c_formatcontainer>
    {
        private final int im_rate;
        private final List<AudioFormat> ds_list;

        private c_formatcontainer(int imp_rate)
        {
            im_rate = imp_rate;

            ds_list = new ArrayList<AudioFormat>();
        }

        private void add(AudioFormat dsp_format)
        {
            ds_list.add(dsp_format);
        }

        public int compareTo(c_formatcontainer dsp_container)
        {
            if (im_rate > dsp_container.im_rate)
                return 1;

            if (im_rate < dsp_container.im_rate)
                return -1;

            return 0;
        }

        private List<AudioFormat> get_formats()
        {
            return ds_list;
        }
    }

    /**
     * @return an integer representing the rank of how closely matching the two supplied formats are. The implied
     * match is not symmetric, so the direction is important. Uses a bit conjoining mechanism to "rank" rates.
     *
     * @param dsp_format_1 the "first" of the two formats.
     *
     * @param dsp_format_2 the "second" of the two formats.
     */
    static int get_matchrate(AudioFormat dsp_format_1, AudioFormat dsp_format_2)
    {
        // Lower is closer. The weights are encoding 1, endianness 2, channels 4, higher sample
        // rate 8 and lower sample rate 16. Because 1+2+4=7 is below 8, any difference in sample
        // rate outranks all other differences combined.
        int im_rate = 0;

        // add 1 if the encodings differ
        if (dsp_format_1.getEncoding() !=
                dsp_format_2.getEncoding())
            im_rate++;

        // Next consider sample rate -- if the sample rate of format2 matches that of format1, add nothing.
        float fl_samplerate_1 = dsp_format_1.getSampleRate(), fl_samplerate_2 = dsp_format_2.getSampleRate();

        int im_comparison = Float.compare(fl_samplerate_1, fl_samplerate_2);

        if (0 != im_comparison)
        {
            // if the sr of format2 is lower, add 16
            if (im_comparison > 0)
            {
                // A lower rate is penalised more than a higher one. For an 8000 Hz mono target,
                // 16000 Hz stereo scores 8+4=12, which ranks it ahead of 4000 Hz mono at 16.
                im_rate += 16;
            }
            // if the sr of format2 is higher, add 8
            else if (im_comparison < 0)
            {
                im_rate += 8;
            }
        }

        if (dsp_format_1.getChannels() !=
                dsp_format_2.getChannels())
            im_rate += 4;


        if (dsp_format_1.isBigEndian() !=
                dsp_format_2.isBigEndian())
            im_rate += 2;



        return im_rate;
    }

    c_formatmatcher(AudioFormat dsp_target, List<AudioFormat> dsp_list)
    {
        Map<Integer, c_formatcontainer> ds_matchmap = new TreeMap<Integer, c_formatcontainer>();

        for(AudioFormat ds_format : dsp_list)
        {
            // An exact match short-circuits the search, and the list then holds only the target.
            if (dsp_target.equals(ds_format))
            {
                ds_matchlist.add(dsp_target);

                return;
            }
        }

        for(AudioFormat ds_format : dsp_list)
            {
                AudioFormat.Encoding ds_enc = ds_format.getEncoding();

                // Candidates must be 16-bit signed or unsigned PCM, mono or stereo, with 2 bytes
                // per channel in each frame.
                if (!(ds_enc == AudioFormat.Encoding.PCM_SIGNED || ds_enc == AudioFormat.Encoding.PCM_UNSIGNED))
                    continue;

                if (ds_format.getSampleSizeInBits() != Short.SIZE)
                    continue;

                int im_channels = ds_format.getChannels();

                if (im_channels != 1 && im_channels !=
                        2)
                    continue;

                int im_framesize = ds_format.getFrameSize();

                // For example, 16-bit stereo has a frame size of 4, and 4/2 = 2 passes. An
                // unspecified frame size of -1 gives a result other than 2 and is rejected.
                if (im_framesize / im_channels != 2)
                    continue;

                float fl_samplerate = ds_format.getSampleRate();

                // An unspecified rate takes the target's rate, so such formats get no sample-rate
                // penalty.
                if (fl_samplerate == AudioSystem.NOT_SPECIFIED)
                {
                    fl_samplerate = dsp_target.getSampleRate();
                }

                // Build a fully specified 16-bit format from the supported one
                AudioFormat ds_new = new AudioFormat(
                        ds_format.getEncoding(),
                        fl_samplerate,
                        Short.SIZE,
                        im_channels,
                        im_framesize,
                        fl_samplerate,
                        ds_format.isBigEndian());

                int im_rate = get_matchrate(dsp_target, ds_new);

                Integer ds_rate = im_rate;

                c_formatcontainer ds_con = ds_matchmap.get(ds_rate);

                if (null == ds_con)
                {
                    ds_con = new c_formatcontainer(im_rate);

                    ds_matchmap.put(ds_rate, ds_con);
                }

                ds_con.add(ds_new);
        }

        // condense into a single list, ordered by match rate
        for(c_formatcontainer ds_con : ds_matchmap.values())
            ds_matchlist.addAll(ds_con.get_formats());
    }

    /**
     * Returns the internal list itself, which is empty when no supported format qualifies.
     */
    List<AudioFormat> get_list()
    {
        return ds_matchlist;
    }

}
