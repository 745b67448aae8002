/*
 * Starts and stops the phone application. The constructor holds ds_lock while it refuses a second
 * engine, loads the engine class for the chosen mode by reflection, and wires the configuration
 * and the protocol, media and transport factories. It then builds the Swing GUI on the event
 * dispatch thread, applies the audio configuration and starts device monitoring and the engine
 * loop. Static fields hold the one engine and instance, read by the static helpers and by
 * CPhonemainClosure. shutdown clears the engine under ds_lock and notifies, which ends the wait
 * loop in main; uncaught exceptions and restarts also reach shutdown.
 */
package hob.phone.core;

import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.transport.ci_transportfactory;
import hob.phone.core.abstractions.ci_systemhandler;
import hob.phone.core.abstractions.ci_terminationlistener;
import hob.phone.core.abstractions.ci_videomodule;
import hob.phone.core.audio.c_devicemonitor;
import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.ci_levelmeterprovider;
import hob.phone.core.configuration.ca_configurationhandler;
import hob.phone.core.media.c_defaultmediafactory;
import hob.phone.core.modules.c_videodummy;
import hob.phone.core.timeouttasks.c_updatedevicestask;
import hob.phone.core.ui2.c_guiswing2012wlm;
import hob.phone.core.util.c_statuslogger;
import hob.phone.core.util.c_timeoutguard;
import hob.ssl.hsslglib;
import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

// Check, whether exception has been caught in inner thread
// and ensure, that the application shuts down gracefully
// when we get an exception in the event interceptor (which is in the
// main thread).

final public class c_phonemain 
{	
	/**
	 * The constructor installs this as the JVM-wide default handler, so it covers every thread
	 * without its own handler; anything but the listed layout ArithmeticException leads to
	 * shutdown with the exception as cause.
	 */
	private class c_default_exception_hander implements Thread.UncaughtExceptionHandler 
	{
		// Catch exception and signal end
		@Override
		public void uncaughtException(Thread ds_t, final Throwable ds_e) 
		{
			// Arithmetic exceptions from the media flow layout are only logged
            if(ds_e instanceof ArithmeticException &&
            		ds_e.getStackTrace()[0].getClassName().equals("com.sun.media.controls.VFlowLayout"))
            {
            	c_debug.err(this,"Uncaught exception in thread " + ds_t.getName(), ds_e);
            } else {
				Thread ds_et = new Thread() {
					public void run()
					{
						// shutdown sets this flag first, so exceptions raised while shutting down
						// are neither logged here nor start a second shutdown.
						if (bo_shutting_down) {
							return;
						}
						
						c_debug.out(c_debug.c_level.EXCEPTION, this,"Uncaught Exception in thread: " + Thread.currentThread().getName());
						c_debug.err(this,ds_e);
												    
						shutdown(ds_e);
					}
				};
				// On the engine's worker thread the shutdown runs on a new thread, and the worker
				// thread's run method is then entered again directly on the current thread;
				// elsewhere shutdown runs inline.
				if (Thread.currentThread() == ds_phoneengine.ds_workerthread)
				{
					// Default handler run in phoneengine worker thread...
					ds_et.start();
					ds_phoneengine.ds_workerthread.run();
				} else {
					// Default handler run in external thread
					ds_et.run();
				}
				
			}
		}
	}
	
	// Default phone GUIs
	enum c_gui_mode 
	{
		DEFAULT,
		DEVEL
	}
	
	private class c_guielement_builder implements Runnable 
	{
		private final c_gui_mode ds_gui_mode;
		
		private c_guielement_builder(final c_gui_mode dsp_gui_mode, String strp_skin)
		{
			// A null mode falls back to DEFAULT; the skin name is only logged as unused.
			if (dsp_gui_mode != null)
			{
				ds_gui_mode = dsp_gui_mode;
			} else {
				ds_gui_mode = c_gui_mode.DEFAULT;
			}
			c_debug.out(c_debug.c_level.WARNING, this,String.format("Skin %s not used",strp_skin));
		}

		@Override
		public void run ()
		{
			
			ca_phonegui2 ds_phone_gui = null;
			
			// Every mode, DEVEL included, reaches the default branch, so the GUI is always a
			// c_guiswing2012wlm handed to the engine with its lines.
			switch (ds_gui_mode) 
			{
				default:
					ds_phone_gui = new c_guiswing2012wlm(ds_ops_mode, ds_system_handler, ds_phoneengine, ds_phoneengine.get_lines());
					ds_phoneengine.set_gui(ds_phone_gui);
					break;
			}
		}
	}
	
	/**
	 * Guards engine creation and shutdown, and is the monitor main waits on until ds_phoneengine
	 * becomes null.
	 */
	final static Object ds_lock = new Object();
	
	boolean bo_shutting_down = false;
	
	/**
	 * The single running engine, set in the constructor and cleared by shutdown; a non-null value
	 * makes a new constructor fail.
	 */
	static ca_phonemanager ds_phoneengine;
	
	/**
	 * Assigned by main only after the constructor has returned; CPhonemainClosure reaches shutdown
	 * and restart through it.
	 */
	static c_phonemain ds_instance;
	
	final ci_phoneengine.c_ops_mode ds_ops_mode;
	
	private final ci_terminationlistener ds_termination_listener;

	final ci_systemhandler ds_system_handler;
	

	/**
	 * Constructor - non-static
	 * @param dsp_termination_listener
	 * @param dsp_system_handler
	 * @param dsp_ops_mode
	 * @param strp_username
	 * @param strp_hpw
	 * @param dsp_gui_mode
	 * @param strp_skin
	 * @param strp_cookie
	 * @param strp_configpath
	 * @throws c_phoneexception
	 */
	public c_phonemain(final ci_terminationlistener dsp_termination_listener, final ci_systemhandler dsp_system_handler, final ci_phoneengine.c_ops_mode dsp_ops_mode, String strp_username, String strp_hpw, final c_gui_mode dsp_gui_mode, String strp_skin, final String strp_cookie, final String strp_configpath) throws c_phoneexception 
	{
		ds_termination_listener = dsp_termination_listener;
		ds_system_handler = dsp_system_handler;
		
		if (dsp_ops_mode != null)
		{
			ds_ops_mode = dsp_ops_mode;
		} else {
			ds_ops_mode = ci_phoneengine.c_ops_mode.WSP;
		}
		
		// The array starts at the 4096-byte buffer size and is passed to the call; the logged
		// string is cut to whatever count it holds afterwards.
		int imr_versionlength[] = {4096};
		byte[] byr_version = new byte[imr_versionlength[0]];
		hsslglib.H5O(null,byr_version,imr_versionlength);
		c_debug.m_writetolog(800,new String(byr_version,0,imr_versionlength[0]));
		try 
		{
			// Check, whether phonemanager is already running
			// If so - then we fail fast.
			synchronized (ds_lock) {
				// The whole start-up runs inside ds_lock, so a shutdown from another thread waits
				// until it ends.
				if (ds_phoneengine != null)
				{
					throw new c_instanceexistsexception(c_resourcemanager.get("hob.phone.core.resource.base", "hobphone_already_running",
							c_resourcemanager.get("hob.phone.core.resource.base", "hobphone")));
				}	
	
				c_debug.out(c_debug.c_level.EXCEPTION, this,"Build Thu, 31-August-2017 16:24:39 CEST");
	
				// Register default exception handler
				Thread.setDefaultUncaughtExceptionHandler(new c_default_exception_hander());
				
				// Get the WSP pointer if requested
				if (CHM.vRD_VPN == null && dsp_ops_mode == ci_phoneengine.c_ops_mode.WSP) {
					// If bit 0x2 of conf_wsp is set, SrvListWSP is read as host/port entries; a
					// non-empty list becomes CHM.vRD_VPN and marks the startup secure, otherwise
					// vRD_VPN is set to null.
					Log.ds_log.m_log(null,800,"WSP MODE!", null, null);
					Startup dsl_startup = CHM.get_startup();
					PNode dsl_startup_node = CHM.get_startup_pnode();
					if ((dsl_startup.conf_wsp & 0x2) != 0) {
						dsl_startup.vWSPSrvList = CHM.deserStrucVec(dsl_startup_node.getNode("SrvListWSP"), new Class[] {String.class, Integer.class}, new String[] {"host", "port"});
						if (dsl_startup.vWSPSrvList != null && dsl_startup.vWSPSrvList.size() > 0) {
							CHM.vRD_VPN = dsl_startup.vWSPSrvList;
							dsl_startup.secure = true;
						} else CHM.vRD_VPN = null;
					} else {
						CHM.vRD_VPN = null;
					}
				}
				
				
				// Run checks for audio system
				c_statuslogger.show_status(c_resourcemanager.get("hob.phone.core.resource.base", "hobphone"),
						c_resourcemanager.get("hob.phone.core.resource.base", "init_media_system"));
	
				Class<?> ds_class = null;
				
				ci_transportfactory ds_transfac;
				
				// Create the phone manager and transport factory for the mode of operation
				switch (ds_ops_mode) {
					case WSP: {
						c_statuslogger.set_status(c_resourcemanager.get("hob.phone.core.resource.base", "init_server_connection"));
						
						// Engine classes are loaded by name, so a missing class surfaces as
						// ClassNotFoundException and is wrapped below.
						ds_class = Class.forName("hob.phone.wsp.c_wspphonemanager");
						ds_phoneengine = (ca_phonemanager) ds_class.newInstance();
						
						ca_configurationhandler config_handler = ds_phoneengine.get_configuration_handler(); 
						// The cookie fills both gate and current cookie, and the user name both
						// user and gate user name.
						config_handler.get_addressbookconfiguration().set_gatecookie(strp_cookie);
						config_handler.get_addressbookconfiguration().set_currentcookie(strp_cookie);
						config_handler.get_addressbookconfiguration().set_username(strp_username);
						config_handler.get_addressbookconfiguration().set_gateusername(strp_username);
						config_handler.get_addressbookconfiguration().set_operation_mode(ci_phoneengine.c_ops_mode.WSP);
						
						// In WSP mode the engine object itself serves as transport factory; DIRECT
						// loads a separate factory class.
						ds_transfac = (ci_transportfactory) ds_phoneengine;
					}
					break;
				case DIRECT:
					ds_class = Class.forName("hob.phone.direct.c_udpphonemanager");
					ds_phoneengine = (ca_phonemanager) ds_class.newInstance();
					
					ds_transfac = (ci_transportfactory) Class.forName("hob.phone.direct.transport.c_directtransportfactory").newInstance();
					
					ds_phoneengine.ds_configurationhandler.get_addressbookconfiguration().set_operation_mode(ci_phoneengine.c_ops_mode.DIRECT);
					
					break;
				default:
					throw new c_phoneexception(String.format("Unsupported operations mode %s", ds_ops_mode.name()));
				}
				
				ds_phoneengine.m_loadconfig(strp_configpath);
				c_manager.m_initialiseconfig(ds_phoneengine.m_get_settingsconfig());
	
				// Create the protocol factory
				ci_protocolfactory ds_protfac = new c_defaultprotocolfactory();
				// The protocol factory gets the media and transport factories, is handed to the
				// engine, and then uses the engine as its task queue.
				ds_protfac.set_mediafactory(new c_defaultmediafactory());
				ds_protfac.set_transportfactory(ds_transfac);
				ds_phoneengine.set_protocolfactory(ds_protfac);
				ds_protfac.set_taskqueue(ds_phoneengine);
				
				ds_phoneengine.get_configuration_handler().set_username(strp_username);
				ds_phoneengine.get_configuration_handler().set_password(strp_hpw);
								
				// Initialise components of the phone manager
				c_statuslogger.set_status(c_resourcemanager.get("hob.phone.core.resource.base", "init_core_components"));
				ds_phoneengine.init_phone();
				
				ci_videomodule ds_video_modul = null;
				
				
				// If no video module has been loaded,
				// we use the dummy
				if (ds_video_modul == null) {
					ds_video_modul = new c_videodummy();
				}
				
				ds_phoneengine.set_video_modul(ds_video_modul);
				
				
	
				// Create GUI
				c_statuslogger.set_status(c_resourcemanager.get("hob.phone.core.resource.base", "init_user_interface"));
				c_guielement_builder ds_gui_builder  = null;
				
				ds_gui_builder  = new c_guielement_builder(dsp_gui_mode, strp_skin);
				
				// invokeAndWait may not be called from the event dispatch thread itself, so the
				// builder runs inline there; otherwise the call blocks until the GUI exists, so
				// ds_gui is set for the check below.
				if (SwingUtilities.isEventDispatchThread())
				{
					ds_gui_builder.run();
				} else {
					SwingUtilities.invokeAndWait(ds_gui_builder);
				}
				
				// The GUI becomes the level meter provider
				// if it supports it
				
				if (ds_phoneengine.ds_gui instanceof ci_levelmeterprovider)
				{
					c_manager.get_instance().set((ci_levelmeterprovider)ds_phoneengine.ds_gui);
				}
	
				
				c_statuslogger.set_status(c_resourcemanager.get("hob.phone.core.resource.base", "init_addressbook"));
				
				ds_phoneengine.ds_configurationhandler.get_addressbookconfiguration().set_gateusername(strp_username);
								
				ds_phoneengine.get_version();
				
				// Now init last line configuration
				c_statuslogger.set_status(c_resourcemanager.get("hob.phone.core.resource.base", "get_configuration"));
				ds_phoneengine.init_configuration();
				
				
				// The returned code is handled by hand below: 2 opens the device configuration and
				// then shows the error info, -1 shows only the error info, 1 shows the
				// changed-devices info, any other value shows nothing.
				int iml_audioconfigresult = c_manager.get_instance().set_config(ds_phoneengine.ds_configurationhandler.load_audioconfiguration());
	
				// Do status handling by hand here
				switch (iml_audioconfigresult) 
				{
					case 2:
						ds_phoneengine.get_gui().show_devconfig();
						// Fall through to error info
					case -1:
						ds_phoneengine.show_info(c_resourcemanager.get("hob.phone.core.resource.base", "devices_changed_error"));
						break;
					case 1:
						ds_phoneengine.show_info(c_resourcemanager.get("hob.phone.core.resource.base", "devices_changed"));
						break;
					default:
						break;
				}

				
				ds_phoneengine.ds_gui.set_aec(c_manager.get_instance().get_audioconfiguration().use_aec());
				
				c_statuslogger.set_status(c_resourcemanager.get("hob.phone.core.resource.base", "get_audio_devices"));
				ds_phoneengine.update_devices();
				
				c_devicemonitor.m_startmonitor();
				
				c_updatedevicestask ds_update_task = new c_updatedevicestask(ds_phoneengine);
	
				c_timeoutguard.register(ds_update_task, 2000L, ds_update_task);
				
				
				// Main-loop
				ds_phoneengine.start();
			}
		}
		catch (InvocationTargetException ds_e) {
			// Each catch wraps the failure in c_phoneexception, so callers handle one exception
			// type; the final Exception catch takes whatever the specific ones miss.
			throw new c_phoneexception(ds_e);
		}
		catch (ClassNotFoundException ds_e) 
		{
			throw new c_phoneexception(ds_e);
		}
		catch (IllegalAccessException ds_e) 
		{
			throw new c_phoneexception(ds_e);
		}
		catch (InstantiationException ds_e) 
		{
			throw new c_phoneexception(ds_e);
		} catch (InterruptedException ds_e) {
			throw new c_phoneexception(ds_e);
		} catch (Exception ds_e) {
			throw new c_phoneexception(ds_e);
		}
	}
	
	public static boolean is_active()
	{
		return ds_phoneengine.has_other_calls(null);
	}
	
	public static void request_focus()
	{
		// Does nothing before the engine and its GUI exist, or after shutdown has cleared the
		// engine.
		if (ds_phoneengine != null && ds_phoneengine.ds_gui != null )
			ds_phoneengine.ds_gui.request_focus();
	}
	
	public static void set_visible(boolean bop_visible)
	{
		ds_phoneengine.set_visible(bop_visible);
	}

	/**
	 * The flag is set first, the termination listener is told outside ds_lock, and the engine is
	 * shut down and cleared under the lock; the JVM is not exited here. A second call skips the
	 * engine shutdown because ds_phoneengine is already null.
	 */
	public void shutdown(Throwable dsp_cause)
	{
		
		// Shutting down phase - forbid
		// performing operations activated from GUI (e.g. keypresses)
		bo_shutting_down = true;
		// Show the standby screen
		c_statuslogger.show_status(c_resourcemanager.get("hob.phone.core.resource.base", "hobphone"),
				c_resourcemanager.get("hob.phone.core.resource.base", "shutting_down_standby"));
		
		if (ds_termination_listener != null)
		{
			ds_termination_listener.terminate(dsp_cause);
		}
		synchronized(ds_lock)
		{
			// Stop the device monitor
			c_devicemonitor.m_stopmonitor(); 
			
			if (ds_phoneengine != null)
			{
				ds_phoneengine.shutdown();
			
			}
			// Remove standby screen
			c_statuslogger.hide_status();
			
			// Clearing the engine lets a later constructor start again, and is the condition
			// main's loop waits for.
			ds_phoneengine = null;
			ds_lock.notifyAll();
			
		}
	}
	
	public static ci_phoneengine get_phoneengine()
	{
		return ds_phoneengine;

	}
	
	public void m_restartphone(boolean bop_isapplet) {
	 	// Applets are neither relaunched nor shut down here.
	 	if (bop_isapplet) return;
		
	 	String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        File currentJar = null;
		try {
			// A URI error leaves currentJar null, so the method returns below without restarting
			// or shutting down; running from a class directory instead of a jar returns the same
			// way.
			currentJar = new File(c_phonemain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}

        /* is it a jar file? */
        if(currentJar == null) return;
        if(!currentJar.getName().endsWith(".jar")) return;

        /* Build command: java -jar application.jar */
        final ArrayList<String> command = new ArrayList<String>();
        command.add(javaBin);
        command.add("-jar");
        command.add(currentJar.getPath());

        // The new process uses the running JVM's java binary and gets no program arguments.
        final ProcessBuilder builder = new ProcessBuilder(command);
        try {
			builder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Shutdown follows even when starting the new process failed; it does not exit, so main's
        // wait loop ends the JVM when main started this instance.
        shutdown(null);
	}

	/**
	 * Standalone start: <code>c_phonemain [DIRECT|UDP|WSP] [lines.xml]</code>. DIRECT unless WSP is asked for (the restart
	 * passes no arguments); without a path the configuration is looked up via -Dlines, ~/hobphone/lines.xml, ./lines.xml
	 * and the class path. -Dusername, -Dhpw and -Dcookie are handed on like the applet parameters.
	 */
	public static void main(String[] strrp_args) throws InterruptedException
	{
		// Later arguments win: for WSP a.xml DIRECT the mode is DIRECT and the path a.xml; every
		// unrecognised argument is taken as the path, and the last one is kept.
		ci_phoneengine.c_ops_mode dsl_mode = ci_phoneengine.c_ops_mode.DIRECT;
		String strl_configpath = null;
		for (String strl_arg : strrp_args)
		{
			if ("WSP".equalsIgnoreCase(strl_arg)) dsl_mode = ci_phoneengine.c_ops_mode.WSP;
			else if ("DIRECT".equalsIgnoreCase(strl_arg) || "UDP".equalsIgnoreCase(strl_arg)) dsl_mode = ci_phoneengine.c_ops_mode.DIRECT;
			else strl_configpath = strl_arg;
		}
		try
		{
			ds_instance = new c_phonemain(null, new CPhonemainClosure(), dsl_mode, System.getProperty("username"), System.getProperty("hpw"),
					c_gui_mode.DEFAULT, null, System.getProperty("cookie"), strl_configpath);
		}
		catch (c_phoneexception dsl_e)
		{
			c_debug.err(c_phonemain.class, dsl_e);
			System.exit(1);
		}
		// The constructor leaves the start-up status screen showing; it is hidden once
		// construction has succeeded.
		c_statuslogger.hide_status();
		request_focus(); // nothing else shows the main window
		synchronized (ds_lock)
		{
			// Looping on the condition covers spurious wake-ups; shutdown nulls the engine and
			// notifies under the same lock.
			while (ds_phoneengine != null)
			{
				ds_lock.wait();
			}
		}
		System.exit(0); // the restart and the uncaught-exception path shut down without exiting
	}
}
