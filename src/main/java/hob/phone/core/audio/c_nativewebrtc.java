package hob.phone.core.audio;

import hob.phone.common.c_debug;

/**
 * Class to load the native WEBRTC audio processing library for the current
 * platform.
 */

public class c_nativewebrtc {

  /**
   * True if the native library has been successfully loaded.
   */
  protected static boolean boc_libinit = false;

  protected c_nativewebrtc() {
  }


  /**
   * Only a success is cached; after a failed load, every call tries to load the library again.
   */
  protected static final boolean m_init() {
    if (!boc_libinit){
      boc_libinit = m_loadlib();
    }
    return boc_libinit;
  }

  /**
   * Loads the native library from the application directory, falling back to
   * the library path.
   *
   * @return true if the library was loaded.
   */
  private static boolean m_loadlib() {

    boolean bol_ret = false;
    String str_os = System.getProperty("os.name").toLowerCase();
    String str_arch = System.getProperty("os.arch");
    c_debug.m_writetolog(900,"loading native audio processing for : "+str_os+" "+str_arch);
    String str_dllname = "hobwrtc";
    String str_dllfullname = null;
    String str_system = "\\native\\win32\\";
    // os.name was lowercased above, so a name such as "Windows 10" matches here.
    if(str_os.contains("win")){
      str_dllfullname = str_dllname+".dll";
      // Any Windows arch other than exactly "x86" selects the x64 file, and the suffixed name is
      // also what the loadLibrary fallback searches for.
      if (!"x86".equals(str_arch)){
        str_system="\\native\\x64\\";
        str_dllname = str_dllname+"x64";
        str_dllfullname = str_dllname+".dll";
      }
    }
    if(str_os.contains("linux")&&"i386".equals(str_arch)){
      str_system = "/native/linux/i386/";
      str_dllfullname = "libhobwrtc.so";
    }
    // Platforms other than Windows and Linux on i386 get no load attempt at all.
    if (str_dllfullname == null){
      return false;
    }
    String str_libpath = System.getProperty("user.dir");
    try {
      c_debug.m_writetolog(800,"Loading native audio processing library from "+str_libpath+str_system);
      System.load(str_libpath+str_system+str_dllfullname);
      bol_ret = true;
    } catch (UnsatisfiedLinkError e) {
      c_debug.m_writetolog(900,"native audio processing library not available: "+e.getLocalizedMessage());
    }
    if (!bol_ret){
      try {
        // The JVM maps the bare name to the platform file name and searches java.library.path for
        // it.
        System.loadLibrary(str_dllname);
        bol_ret = true;
        c_debug.m_writetolog(900,"Loaded native audio processing library"+str_dllname);
      } catch (UnsatisfiedLinkError e) {
        c_debug.m_writetolog(900,"native audio processing library not available: "+e.getLocalizedMessage());
      }
    }
    return bol_ret;
  }

}
