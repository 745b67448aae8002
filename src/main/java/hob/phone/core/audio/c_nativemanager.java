/*
 * Loads the Windows native audio libraries once in a static initializer and runs native work by
 * queuing items to one shared c_portaudioworker, then blocking on a static waiter until the result
 * is set. init() starts that work, creates the player and recorder sockets and calls
 * update_devices(). update_devices() enumerates devices, drops blacklisted ones, sorts newly seen
 * configured devices into recorder, player and ringer lists, and hands those lists to the sockets.
 * Devices a socket cannot connect come back and join the blacklist. set_config and the set_*device
 * methods edit the same role lists and the configuration afterwards.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.core.configuration.c_audio;
import hob.phone.core.configuration.c_audiodevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class c_nativemanager extends c_manager {

    /**
     * Stays null when the libraries failed to load; get_devices and init check it before any
     * native work.
     */
    public static c_portaudioworker dsc_paworker;
    
    /**
     * Single monitor shared by every call to m_donativeaudiowork: callers queue their item and
     * wait on it until woken.
     */
    private static c_portaudioworker.c_waitevent dsc_waiter = new c_portaudioworker.c_waitevent();
    /**
     * Static, so once any instance has enumerated, get_devices returns copies of that instance's
     * list instead of asking the native side again.
     */
    private static boolean boc_devicesenumerated = false;

    /**
     * Declared before the static block, so m_loadlib has already run and this value is set when
     * the block reads it.
     */
    private static final boolean boc_loaded = m_loadlib();

    private List<c_nativedevice> ds_devicelist;
    /**
     * Devices a socket failed to connect. Entries are only ever added, so such a device stays
     * filtered out of every later update_devices.
     */
    private final Set<c_nativedevice> ds_blacklist = new HashSet<>(5, 0.8F);
    /**
     * Role lists handed to the sockets by update_devices; set_talkdevice and set_ringdevice lock
     * them while editing.
     */
    private final List<c_nativeplaybackdevice> ds_playerlist = new ArrayList<>();
    private final List<c_nativerecordingdevice> ds_recorderlist = new ArrayList<>();
    private final List<c_nativeplaybackdevice> ds_ringerlist = new ArrayList<>();

    static {

        // Without the libraries no worker is fetched, which makes init return false and
        // get_devices return an empty list.
        if (boc_loaded) {

            dsc_paworker = c_portaudioworker.m_getstaticworker();

        }

        else {

            dsc_paworker = null;

        }

    }

    //
    // static methods
    //

    private static boolean m_loadlib () {

        boolean bol_ret = false;
        String str_os = System.getProperty("os.name").toLowerCase();
        String str_arch = System.getProperty("os.arch");

        c_debug.m_writetolog(500, "loading dll for OS: " + str_os + " " + str_arch);

        // Only Windows is handled; any other OS reports the library as unavailable without trying
        // to load anything.
        if (!str_os.contains("win")) {
            return bol_ret;
        }

        //
        // load native audio library
        //

        String str_libpath = System.getProperty("user.dir");
        String str_system = "\\native\\win32\\";
        String str_dllname = "hob_nataud";

        // Any architecture string other than exactly "x86" selects the 64-bit folder and DLL name,
        // e.g. arch amd64 gives <user.dir>\native\x64\hob_nataud64.dll.
        if (!"x86".equals(str_arch)) {

            str_system = "\\native\\x64\\";
            str_dllname = "hob_nataud64";
            
        }

        try {

            c_debug.m_writetolog(500, "Loading Native functions from " + str_libpath + str_system);
            // The PortAudio DLL is loaded first, under the same file name for both architectures,
            // then the audio DLL; a failure of either falls through to the fallback below.
            System.load(str_libpath + str_system + "portaudio_x86.dll");
            System.load(str_libpath + str_system + str_dllname + ".dll");

            bol_ret = true;

        }

        catch (UnsatisfiedLinkError uer) {
            c_debug.m_writetolog(500, "Native device notification functions not available");
        }

        // Fallback: System.loadLibrary looks the DLL up by name on java.library.path instead of
        // the working directory.
        if (!bol_ret) {

            try {
                System.loadLibrary(str_dllname);
                bol_ret = true;

                c_debug.m_writetolog(500, "Loaded Native library" + str_dllname);

            } catch (UnsatisfiedLinkError uer) {

                c_debug.m_writetolog(500, "Native Audio functions not available, using Java Sound");

            }

        }

        return bol_ret;

    }

    static public boolean m_available() { return boc_loaded; }

    //
    // object data getters
    //

    @Override
    public List<? extends ca_gendevice> get_devicelist () {

        // Returns a copy so callers cannot change the manager's list; ds_devicelist must already
        // have been set by update_devices.
        return new ArrayList<>(ds_devicelist);

    }

    /**
     * Returns an empty list without a worker. Once enumeration has happened, it returns a copy of
     * the current, already blacklist-filtered list. Otherwise it runs a fresh native enumeration.
     */
    List<c_nativedevice> get_devices () {

        if (dsc_paworker == null) {

            return new ArrayList<>();

        }

        if (boc_devicesenumerated) {

            return new ArrayList<>(ds_devicelist);

        }

        return get_devices_native();

    }

    /**
     * Lists input devices first, then output devices, so set_config's default picks the first
     * input as recorder and the first output as player.
     */
    private List<c_nativedevice> get_devices_native () {

        List<c_nativedevice> dsl_devicelist = new ArrayList<>();

        // The result of work type 1 is read as the input device array, and that of type 2 as the
        // output device array.
        c_nativedevstruct[] astr_inputdevices = (c_nativedevstruct[]) m_donativeaudiowork(1, null);

        for (c_nativedevstruct str_device : astr_inputdevices) {

            // Recording devices are built with the recorder socket as their sink, so init must
            // create the sockets before the first enumeration.
            dsl_devicelist.add(new c_nativerecordingdevice(str_device, ds_recordersocket));

        }

        c_nativedevstruct[] astr_outputdevices = (c_nativedevstruct[]) m_donativeaudiowork(2, null);

        for (c_nativedevstruct str_device : astr_outputdevices) {

            dsl_devicelist.add(new c_nativeplaybackdevice(str_device));

        }

        //
        // done
        //

        boc_devicesenumerated = true;

        return dsl_devicelist;

    }

    /**
     * Compares the fresh device list with the previous one: new devices are placed into role lists
     * by configuration, vanished devices are dropped from all role lists, and the sockets then
     * receive the role lists. Example: previous [A,B] and fresh [A,C], with C configured as
     * player. A is unchanged, C joins ds_playerlist, B is removed from every role list, and the
     * global-change flag is set. On the first call the previous list is null, so every device
     * counts as new.
     */
    @Override
    public c_updatedevicesresult update_devices() throws c_audioexception {

        boolean bo_blacklist_changed = false;

        List<c_nativedevice> ds_old_device_list = ds_devicelist;

        ds_devicelist = get_devices();

        //
        // remove blacklisted devices
        //

        for (c_nativedevice ds_device : ds_blacklist) {

            // Filtering the fresh copy keeps blacklisted devices out of ds_devicelist, and so out
            // of set_config and set_*device lookups.
            if (ds_devicelist.contains(ds_device)) {

                ds_devicelist.remove(ds_device);

            }

        }

        //
        // remove all existing devices from the list, so we can remove all remaining devices from
        // the recorder list and player list
        //

        boolean bo_global_change = false;

        // Matched devices are removed from the old list, so whatever stays in it afterwards is
        // exactly the set of vanished devices.
        for (c_nativedevice ds_new_device : ds_devicelist) {

            if (ds_old_device_list != null && ds_old_device_list.contains(ds_new_device)) {  // existing device, remove it from private list

                ds_old_device_list.remove(ds_new_device);

            }

            else {  // deal with new device

                if (ds_config == null) {  // we are not configured yet, so don't register anything

                    continue;

                }

                // A source goes only into the recorder list; a non-source may be both player and
                // ringer. The casts rely on get_devices_native building sources as
                // c_nativerecordingdevice and other devices as c_nativeplaybackdevice.
                if (!ds_recorderlist.contains(ds_new_device) && ds_new_device.is_source() && ds_config.is_recorder(ds_new_device.get_name())) {

                    ds_recorderlist.add((c_nativerecordingdevice) ds_new_device);
                    bo_global_change = true;

                }

                else {

                    if (!ds_playerlist.contains(ds_new_device) && !ds_new_device.is_source() && ds_config.is_player(ds_new_device.get_name())) {

                        ds_playerlist.add((c_nativeplaybackdevice) ds_new_device);
                        bo_global_change = true;

                    }

                    if (!ds_ringerlist.contains(ds_new_device) && !ds_new_device.is_source() && ds_config.is_ringer(ds_new_device.get_name())) {

                        ds_ringerlist.add((c_nativeplaybackdevice) ds_new_device);
                        bo_global_change = true;

                    }

                }

            }

        }

        //
        // deal with removed devices
        //

        if (ds_old_device_list != null) {

            // Any vanished device counts as a global change, even if it held no role.
            for (c_nativedevice ds_removed_device : ds_old_device_list) {

                ds_recorderlist.remove(ds_removed_device);
                ds_playerlist.remove(ds_removed_device);
                ds_ringerlist.remove(ds_removed_device);

                bo_global_change = true;

            }

        }

        //
        // (re)set device lists 
        //

        if (ds_playersocket != null) {

            // Each socket returns the devices it could not connect. These join the blacklist and
            // set the second result flag, and the next update_devices filters them out.
            List<c_nativedevice> ds_temp = ((c_nativeplayersocket)ds_playersocket).set_playerlist(ds_playerlist);

            ds_blacklist.addAll(ds_temp);
            bo_blacklist_changed |= !ds_temp.isEmpty();

            ds_temp = ((c_nativeplayersocket)ds_playersocket).set_ringerlist(ds_ringerlist);

            bo_blacklist_changed |= !ds_temp.isEmpty();
            ds_blacklist.addAll(ds_temp);

        }

        if (ds_recordersocket != null) {

            List<c_nativedevice> ds_temp = ((c_nativerecordersocket)ds_recordersocket).set_recorderlist(ds_recorderlist);

            bo_blacklist_changed |= !ds_temp.isEmpty();
            ds_blacklist.addAll(ds_temp);

        }

        //
        // report what changed
        //

        c_updatedevicesresult ds_result = new c_updatedevicesresult(bo_global_change, bo_blacklist_changed);

        return ds_result;

    }

    /**
     * Queues one work item and blocks until woken, then returns whatever the worker stored in the
     * item. If the wait is interrupted, the trace is printed and whatever the item holds at that
     * point is returned.
     */
    private static Object m_donativeaudiowork(int imp_type, Object[] dsp_params) {

        c_portaudioworker.c_nativeworkitem dsl_workitem = new c_portaudioworker.c_nativeworkitem(imp_type, dsc_waiter, dsp_params);

        Object dsc_return;

        // The item is queued while this monitor is held, and wait() releases it. So code that also
        // locks the waiter cannot issue its wake-up between queuing and waiting.
        synchronized (dsc_waiter) {

            try {
                dsc_paworker.m_additem(dsl_workitem);

                dsc_waiter.wait();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            dsc_return = dsl_workitem.dsc_return;

        }

        return dsc_return;

    }

    /**
     * Returns false when no native library is loaded. Otherwise runs work type 0 before any other
     * native work. It then creates the sockets before update_devices, because enumeration hands
     * the recorder socket to each recording device and update_devices pushes role lists to both
     * sockets.
     */
    @Override
    protected boolean init() throws c_audioexception {

        //
        // init worker
        //
        
        if (dsc_paworker == null) {
            
            c_debug.m_writetolog(900, "Attempting to load native audio worker without an active native audio library");
            
            return false;
            
        }

        m_donativeaudiowork(0, null);

        ds_playersocket = new c_nativeplayersocket();
        ds_recordersocket = new c_nativerecordersocket();

        //
        // get the list of hostapi's
        //

        String[] astrl_hostapis = (String[]) m_donativeaudiowork(3, null);

        //
        // update device lists (reset internal lists as well)
        //

        update_devices();

        //
        // done
        //

        return true;

    }

    @Override
    protected void m_findportmixers() {

    }

    @Override
    public void m_resetall() {

    }

    /**
     * With null, builds a default configuration through set_talkdevice and set_ringdevice, which
     * record each choice in ds_config, and returns 15. Otherwise adopts the given configuration,
     * applies each listed device's used flag, sets AEC from it and returns 0. Both paths look
     * devices up in ds_devicelist, so update_devices must have run first.
     */
    @Override
    public int set_config(c_audio dsp_config) {

        int im_ret = 0;

        if (dsp_config == null) {

            //
            // set to default config, enable 1 device for recording, 1 for playing and all playback devices for ringing
            //

            ds_config = new c_audio();

            boolean bo_recorder = false;
            boolean bo_player = false;

            // Example: devices [Mic1, Mic2, Spk1, Spk2] give Mic1 as recorder, Spk1 as player and
            // both speakers as ringers.
            for (c_nativedevice ds_device : ds_devicelist) {

                if (!bo_recorder && ds_device.is_source()) {

                    set_talkdevice(ds_device.get_name(), true, false);
                    bo_recorder = true;

                }

                else if (!bo_player && !ds_device.is_source()) {

                    set_talkdevice(ds_device.get_name(), true, true);
                    bo_player = true;

                }

                if (!ds_device.is_source()) {

                    set_ringdevice(ds_device.get_name(), true);

                }

            }

            return 15;

        }

        // Configured names with no matching present device are skipped by set_talkdevice, but
        // set_ringdevice still records them in the configuration.
        ds_config = dsp_config;

        //
        // re-enable all devices we have
        //

        for (c_audiodevice ds_d : dsp_config.get_recorders()) {

            set_talkdevice(ds_d.get_name(), ds_d.is_used(), false);

        }

        for (c_audiodevice ds_d : dsp_config.get_players()) {

            set_talkdevice(ds_d.get_name(), ds_d.is_used(), true);

        }

        for (c_audiodevice ds_d : dsp_config.get_ringers()) {

            set_ringdevice(ds_d.get_name(), ds_d.is_used());

        }

        enable_aec(ds_config.use_aec());

        //
        // all went ok
        //

        return im_ret;

    }

    /**
     * Finds the first non-source device with that name and adds or removes it in the ringer list
     * under its lock. The configuration is updated whether or not a device was found, and the
     * return value tells which.
     */
    @Override
    public boolean set_ringdevice(String strp_name, boolean bop_enabled) {

        boolean bo_found = false;
        c_nativedevice ds_device = null;

        for (c_nativedevice ds_d : ds_devicelist) {

            if (!ds_d.is_source() && ds_d.get_name().equals(strp_name)) {

                ds_device = ds_d;

                break;

            }

        }

        if (ds_device != null) {

            bo_found = true;

            synchronized(ds_ringerlist) {

                ds_config.update_ringer(strp_name, bop_enabled);

                if (bop_enabled) {

                    if (!ds_ringerlist.contains(ds_device)) {

                        ds_ringerlist.add((c_nativeplaybackdevice) ds_device);

                    }

                }

                else {

                    ds_ringerlist.remove(ds_device);

                }

            }

        }

        ds_config.update_ringer(strp_name, bop_enabled);

        return bo_found;

    }

    @Override
    public void set_ringdevice(String strp_name, int imp_volume) {

    }

    /**
     * Matches by name and direction: bop_playback true only matches non-source devices, false only
     * sources, so a name shared by a microphone and a speaker is resolved by the flag. When
     * nothing matches, neither the lists nor the configuration change and false is returned.
     */
    @Override
    public boolean set_talkdevice(String strp_name, boolean bop_enabled, boolean bop_playback) {

        c_nativedevice ds_device = null;

        for (c_nativedevice ds_d : ds_devicelist) {

            if (ds_d.get_name().equals(strp_name) && ((!bop_playback && ds_d.is_source()) || (bop_playback && !ds_d.is_source()))) {

                ds_device = ds_d;

                break;

            }

        }

        if (ds_device != null) {

            if (ds_device.is_source()) {

                synchronized(ds_recorderlist) {

                    if (bop_enabled) {

                        if (!ds_recorderlist.contains(ds_device)) {

                            ds_recorderlist.add((c_nativerecordingdevice) ds_device);

                        }

                    }

                    else {

                        ds_recorderlist.remove(ds_device);

                    }

                }

                ds_config.update_recorder(strp_name, bop_enabled);

            }

            else {

                synchronized(ds_playerlist) {

                    if (bop_enabled) {

                        if (!ds_playerlist.contains(ds_device)) {

                            ds_playerlist.add((c_nativeplaybackdevice) ds_device);

                        }

                    }

                    else {

                        ds_playerlist.remove(ds_device);

                    }

                }

                ds_config.update_player(strp_name, bop_enabled);

            }

            return true;

        }

        return false;

    }

    @Override
    public void set_talkdevice(String strp_name, int imp_volume) {

    }

    /**
     * Delegates to the inherited mute_mics.
     */
    @Override
    public void mute_mics2(boolean bop_mute) {

        mute_mics(bop_mute);

    }

} // end of class c_nativemanager declaration
