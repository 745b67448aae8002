/*
 * Holds a user's phone settings: which codecs are enabled, Speex quality, a jitter value,
 * recorded-message switches, message storage, dial-plan, simple-mode and cache flags, and a list
 * of find/replace dial rules. Most settings are stored as booleans but exchanged as "YES"/"NO" or
 * other strings through paired getters and setters, so a value written as text reads back as text.
 * Plain boolean accessors give code that needs the raw value direct access. Quality is kept as a
 * five-step enum and converted to and from numeric levels in both directions.
 */
package hob.phone.core.configuration;

import hob.phone.common.configuration.ci_dialrule;
import hob.phone.common.protocol.ci_settingsconfig;

import java.util.ArrayList;
import java.util.List;

public class c_settingsconfig implements ci_settingsconfig, Cloneable {
    private boolean boc_pcmu;
    private boolean boc_pcma;
    private boolean boc_speexnb;
    private boolean boc_speexwb;
    private boolean boc_16ksampling;
    private boolean boc_speexvbr;
    private ied_quality iec_quality;
    private boolean boc_opusnb;
    private boolean boc_opuswb;
    private boolean boc_gsm;
    private boolean boc_recordedmsg1;
    private boolean boc_recordedmsg2;
    private boolean boc_recordedmsg3;
    private boolean boc_localstore;
    private boolean boc_dialplan;
    private boolean boc_simplemode;
    private boolean boc_cacheab;
    private int imc_jitterin;

    /**
     * Package-private defaults: every codec on except 16 kHz sampling, Speex quality mid (reads
     * back as "8"), recorded messages off, local storage, dial plan off, simple mode on, cache
     * off, jitter 60.
     */
    c_settingsconfig() {
        boc_pcmu = true;
        boc_pcma = true;
        boc_speexnb = true;
        boc_speexwb = true;
        boc_16ksampling = false;
        boc_speexvbr = true;
        iec_quality = ied_quality.IM_MID;
        boc_opusnb = true;
        boc_opuswb = true;
        boc_gsm = true;
        boc_recordedmsg1 = false;
        boc_recordedmsg2 = false;
        boc_recordedmsg3 = false;
        boc_localstore = true;
        boc_dialplan = false;
        boc_simplemode = true;
        boc_cacheab = false;
        imc_jitterin = 60;
    }

    /**
     * Parameter order differs from field order (gsm comes third, speexwb before speexnb), so
     * callers must match arguments by position with care. bop_storeldap is inverted into
     * boc_localstore: passing true selects LDAP storage, and m_get_recmsgstore then returns
     * "LDAP".
     */
    public c_settingsconfig(boolean bop_pcmu, boolean bop_pcma, boolean bop_gsm, boolean bop_16k, boolean bop_speexwb, boolean bop_speexnb, boolean bop_speexvbr, ied_quality iep_quality, boolean bop_opusnb, boolean bop_opuswb, boolean bop_recmsg1, boolean bop_recmsg2, boolean bop_recmsg3, boolean bop_storeldap, boolean bop_dialplan, boolean bop_simplemode, boolean bop_abcache, int imp_jitterin) {
        super();
        this.boc_pcmu = bop_pcmu;
        this.boc_pcma = bop_pcma;
        this.boc_gsm = bop_gsm;
        this.boc_speexnb = bop_speexnb;
        this.boc_speexwb = bop_speexwb;
        this.boc_16ksampling = bop_16k;
        this.boc_speexvbr = bop_speexvbr;
        this.iec_quality = iep_quality;
        this.boc_opusnb = bop_opusnb;
        this.boc_opuswb = bop_opuswb;
        this.boc_recordedmsg1 = bop_recmsg1;
        this.boc_recordedmsg2 = bop_recmsg2;
        this.boc_recordedmsg3 = bop_recmsg3;
        this.boc_localstore = !bop_storeldap;
        this.boc_dialplan = bop_dialplan;
        this.boc_simplemode = bop_simplemode;
        this.boc_cacheab = bop_abcache;
        this.imc_jitterin = imp_jitterin;
    }

    public String m_get_recmsg1() {
        return this.boc_recordedmsg1 ? "YES" : "NO";
    }

    public String m_get_recmsg2() {
        return this.boc_recordedmsg2 ? "YES" : "NO";
    }

    public String m_get_recmsg3() {
        return this.boc_recordedmsg3 ? "YES" : "NO";
    }

    /**
     * Only the exact, case-sensitive string "YES" enables the flag; "yes", "NO" or any other text
     * disables it, and a null argument throws NullPointerException. Every other YES/NO setter in
     * this class follows the same rule.
     */
    public void m_set_recmsg1(String strp_enabled) {
        this.boc_recordedmsg1 = strp_enabled.equals("YES");
    }

    public void m_set_recmsg2(String strp_enabled) {
        this.boc_recordedmsg2 = strp_enabled.equals("YES");
    }

    public void m_set_recmsg3(String strp_enabled) {
        this.boc_recordedmsg3 = strp_enabled.equals("YES");
    }

    public String m_get_recmsgstore() {
        return this.boc_localstore ? "LOCAL" : "LDAP";
    }

    /**
     * Unlike the YES/NO setters, this comparison ignores case: "ldap" still selects LDAP, and any
     * other text, such as "Remote", selects local storage.
     */
    public void m_set_recmsgstore(String strp_store) {
        if (strp_store.equalsIgnoreCase("LDAP")) {
            this.boc_localstore = false;
        } else {
            this.boc_localstore = true;
        }
    }

    public String m_get_dialplan_enabled() {
        return this.boc_dialplan ? "YES" : "NO";
    }

    public String m_get_simplemode() {
        return this.boc_simplemode ? "YES" : "NO";
    }

    public String m_get_cachab() {
        return this.boc_cacheab ? "YES" : "NO";
    }

    public void m_set_dialplan_enabled(String strp_enabled) {
        this.boc_dialplan = strp_enabled.equals("YES");
    }

    public void m_set_simplemode(String strp_enabled) {
        this.boc_simplemode = strp_enabled.equals("YES");
    }

    public void m_set_cacheab(String strp_enabled) {
        this.boc_cacheab = strp_enabled.equals("YES");
    }

    public String m_get_pcmu() {
        return this.boc_pcmu ? "YES" : "NO";
    }

    public void m_set_pcmu(String strp_pcmu) {
        this.boc_pcmu = strp_pcmu.equals("YES");
    }

    public String m_get_pcma() {
        return this.boc_pcma ? "YES" : "NO";
    }

    public void m_set_pcma(String strpp_pcma) {
        this.boc_pcma = strpp_pcma.equals("YES");
    }

    public String m_get_speexnb() {
        return this.boc_speexnb ? "YES" : "NO";
    }

    public void m_set_speexnb(String strp_speexnb) {
        this.boc_speexnb = strp_speexnb.equals("YES");
    }

    public String m_get_speexwb() {
        return this.boc_speexwb ? "YES" : "NO";
    }

    public void m_set_speexwb(String strp_speexwb) {
        this.boc_speexwb = strp_speexwb.equals("YES");
    }

    public String m_get_16ksampling() {
        return this.boc_16ksampling ? "YES" : "NO";
    }

    public void m_set_16ksampling(String strp_16ksampling) {
        this.boc_16ksampling = strp_16ksampling.equals("YES");
    }

    public String m_get_speexvbr() {
        return this.boc_speexvbr ? "YES" : "NO";
    }

    public void m_set_speexvbr(String strp_speexvbr) {
        this.boc_speexvbr = strp_speexvbr.equals("YES");
    }

    public String m_get_gsm() {
        return this.boc_gsm ? "YES" : "NO";
    }

    public void m_set_gsm(String strp_gsm) {
        this.boc_gsm = strp_gsm.equals("YES");
    }

    public String m_get_opusnb() {
        return this.boc_opusnb ? "YES" : "NO";
    }

    public void m_set_opusnb(String strp_opusnb) {
        this.boc_opusnb = strp_opusnb.equals("YES");
    }

    public String m_get_opuswb() {
        return this.boc_opuswb ? "YES" : "NO";
    }

    public void m_set_opuswb(String strp_opuswb) {
        this.boc_opuswb = strp_opuswb.equals("YES");
    }

    /**
     * Raw numeric form of the jitter value; m_get_jitterms returns the same number as text.
     */
    public int m_get_jitterms_value() {
        return this.imc_jitterin;
    }

    public String m_get_jitterms() {
        return String.valueOf(this.imc_jitterin);
    }

    /**
     * A non-numeric string such as "60ms" resets the value to 60 instead of keeping the previous
     * one; negative or very large integers are stored as given.
     */
    public void m_set_jitterms(String strp_jitterms) {
        try {
            this.imc_jitterin = Integer.parseInt(strp_jitterms);
        } catch (NumberFormatException fe) {
            this.imc_jitterin = 60;
        }
    }

    /**
     * Maps a numeric level onto the five enum steps by range: 4 or less is lowest, 5 to 6 low, 7
     * to 8 mid, 9 high, 10 or more highest. For example "7" becomes IM_MID and then reads back as
     * "8", so a round trip snaps to 4, 6, 8, 9 or 10. Returns false and leaves the quality
     * unchanged when the text is not an integer.
     */
    public boolean m_set_speexquality(String strp_quality) {
        int iml_result = 4;
        try {
            iml_result = Integer.parseInt(strp_quality);
        } catch (NumberFormatException fe) {
            return false;
        }
        if (iml_result <= 4) {
            this.iec_quality = ied_quality.IM_LOWEST;
        } else if (iml_result <= 6) {
            this.iec_quality = ied_quality.IM_LOW;
        } else if (iml_result <= 8) {
            this.iec_quality = ied_quality.IM_MID;
        } else if (iml_result <= 9) {
            this.iec_quality = ied_quality.IM_HIGH;
        } else if (iml_result >= 10) {
            this.iec_quality = ied_quality.IM_HIGHEST;
        }
        return true;
    }

    public boolean m_speexnb() {
        return this.boc_speexnb;
    }

    public boolean m_speexwb() {
        return this.boc_speexwb;
    }

    public boolean m_speexvbr() {
        return this.boc_speexvbr;
    }

    public boolean m_16k() {
        return this.boc_16ksampling;
    }

    public boolean m_pcma() {
        return this.boc_pcma;
    }

    public boolean m_pcmu() {
        return this.boc_pcmu;
    }

    /**
     * Inverse of m_set_speexquality: gives the top value of each range as text, so feeding the
     * result back into the setter yields the same enum step.
     */
    public String m_get_speexquality() {
        String str_quality;
        switch (this.iec_quality) {
            case IM_HIGH:
                str_quality = "9";
                break;
            case IM_HIGHEST:
                str_quality = "10";
                break;
            case IM_LOW:
                str_quality = "6";
                break;
            case IM_LOWEST:
                str_quality = "4";
                break;
            case IM_MID:
                str_quality = "8";
                break;
            default:
                str_quality = "";
                break;
        }
        return str_quality;
    }

    public ied_quality m_speexquality() {
        return this.iec_quality;
    }

    /**
     * Same numbers as m_get_speexquality but returned as an int, with 8 in the default branch in
     * place of an empty string.
     */
    public int m_speexqualityasspeexindex() {
        int iml_quality;
        switch (this.iec_quality) {
            case IM_HIGH:
                iml_quality = 9;
                break;
            case IM_HIGHEST:
                iml_quality = 10;
                break;
            case IM_LOW:
                iml_quality = 6;
                break;
            case IM_LOWEST:
                iml_quality = 4;
                break;
            default:
                iml_quality = 8;
                break;
        }
        return iml_quality;
    }

    public boolean m_opusnb() {
        return this.boc_opusnb;
    }

    public boolean m_opuswb() {
        return this.boc_opuswb;
    }

    public boolean m_recmsg1() {
        return this.boc_recordedmsg1;
    }

    public boolean m_recmsg2() {
        return this.boc_recordedmsg2;
    }

    public boolean m_recmsg3() {
        return this.boc_recordedmsg3;
    }

    @Override
    public boolean m_simplemode() {
        return this.boc_simplemode;
    }

    public boolean m_dialplan() {
        return this.boc_dialplan;
    }

    public boolean m_localstore() {
        return true;
    }

    /**
     * Dial rules in insertion order. The list object never changes, only its contents. m_getrules
     * hands this list out directly, so a caller that modifies the returned list changes this
     * configuration.
     */
    private final List<ci_dialrule> dsc_rules = new ArrayList<>();

    /**
     * A find/replace pair tied to a line number; only the full constructor keeps that number
     * within 0 to 5.
     */
    public static class c_rule implements ci_dialrule {
        private String strc_find;
        private String strc_replace;
        private Integer imc_line;

        public c_rule() {
            strc_find = "";
            strc_replace = "";
            imc_line = 0;
        }

        /**
         * A line outside 0..5, such as 7 or -1, is replaced by 0 rather than rejected; a null
         * imp_line throws NullPointerException when it is unboxed for the comparison. m_setline
         * stores its argument without this check.
         */
        public c_rule(String strp_find, String strp_replace, Integer imp_line) {
            strc_find = strp_find;
            strc_replace = strp_replace;
            if (imp_line > 5 || imp_line < 0) {
                imc_line = 0;
            } else {
                imc_line = imp_line;
            }
        }

        @Override
        public String m_getfind() {
            return strc_find;
        }

        @Override
        public String m_getreplace() {
            return strc_replace;
        }

        @Override
        public Integer m_getline() {
            return imc_line;
        }

        @Override
        public String m_getlinestring() {
            return imc_line.toString();
        }

        @Override
        public void m_setfind(String strp_find) {
            strc_find = strp_find;
        }

        @Override
        public void m_setreplace(String strp_replace) {
            strc_replace = strp_replace;
        }

        @Override
        public void m_setline(Integer imp_line) {
            imc_line = imp_line;
        }
    }

    /**
     * Parses the line text first. A non-numeric value such as "two" drops the rule silently, while
     * "7" parses and is then turned into 0 by c_rule. The find and replace strings are stored
     * unchecked.
     */
    public void m_addrule(String strl_find, String strl_replace, String strl_line) {
        Integer iml_line;
        iml_line = 0;
        try{
            iml_line = Integer.valueOf(strl_line);
        }catch(NumberFormatException fe){
            return;
        }
        c_rule dsl_rule = new c_rule(strl_find, strl_replace, iml_line);
        this.dsc_rules.add(dsl_rule);
    }

    @Override
    public List<ci_dialrule> m_getrules() {
        return this.dsc_rules;
    }

    /**
     * Copies the input before clearing, so that passing the list returned by m_getrules, which is
     * this same list, does not empty it before the contents are added back.
     */
    public void m_setrules(List<ci_dialrule> dsp_rules) {
        List<ci_dialrule> dsl_copy = new ArrayList<>(dsp_rules);
        this.dsc_rules.clear();
        this.dsc_rules.addAll(dsl_copy);
    }

    public boolean m_cacheab() {
        return this.boc_cacheab;
    }

    public boolean m_gsm() {
        return this.boc_gsm;
    }

    /**
     * Ordered from lowest to highest; the numeric levels 4, 6, 8, 9 and 10 are assigned in the
     * switch statements above, not here.
     */
    public enum ied_quality {
        IM_LOWEST,
        IM_LOW,
        IM_MID,
        IM_HIGH,
        IM_HIGHEST
    }
}
