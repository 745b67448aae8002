/*
 * Base for the phone GUI classes, holding the ops mode, the engine it shows and the system
 * handler. Exit and restart requests are not run directly but posted as tasks to the system
 * handler's task queue. Its own thread handler runs tasks on the Swing event dispatch thread.
 * Subclasses supply display, focus and the update methods the engine calls.
 */
package hob.phone.core;

import hob.phone.common.ci_task;
import hob.phone.common.ci_taskqueue;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.core.abstractions.ci_systemhandler;
import hob.phone.core.audio.ca_gendevice;
import hob.phone.core.configuration.c_audio;
import hob.phone.core.phone_book.gui.ci_gui;

import java.awt.Component;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * This class is the root of all phone GUIs and is also
 * responsible for handling notifications from call events
 *
 */

public abstract class ca_phonegui2 
{
	final private ci_systemhandler ds_system_handler;
	protected final ca_phonemanager ds_phoneengine;
	
	protected final ci_phoneengine.c_ops_mode ds_mode;
	final protected ci_taskqueue ds_threadhandler;
	
	// Runs tasks on the Swing event dispatch thread
	private static class c_swingthreadhandler implements ci_taskqueue 
	{

		@Override
		public void register(ci_task dsp_task) 
		{
			// Runs the task at once when already on the event dispatch thread, otherwise queues it
			// with invokeLater, so from another thread register returns before the task runs.
			if (SwingUtilities.isEventDispatchThread())
			{
				dsp_task.run();
			} else {
				SwingUtilities.invokeLater(dsp_task);
			}
		}
	}
	
	/**
	 * Constructor
	 * @param dsp_mode
	 * @param dsp_phoneengine - registers with this system
	 */
	protected ca_phonegui2(ci_phoneengine.c_ops_mode dsp_mode, ci_systemhandler dsp_system_handler, ca_phonemanager dsp_phoneengine)
	{
		ds_mode = dsp_mode;
		ds_system_handler = dsp_system_handler;
		ds_phoneengine = dsp_phoneengine;

		ds_threadhandler = new c_swingthreadhandler();
	}
	
	protected abstract void set_visible(boolean bop_yn);

	public abstract void request_focus();
	
	/**
	 * The exit is posted to the system handler's queue, so it runs there rather than on the
	 * calling GUI thread; with CPhonemainClosure that queue is the engine's.
	 */
	public final void exit()
	{
		ds_system_handler.get_taskqueue().register(new ci_task() {
			
			public void run() {
				ds_system_handler.exit();
				
			}
		});
	}
	
	/**
	 * Same hand-off for restart; with CPhonemainClosure it relaunches the jar and shuts down.
	 */
	public final void m_restart()
	{
		ds_system_handler.get_taskqueue().register(new ci_task() {
			
			public void run() {
				ds_system_handler.m_restart();
				
			}
		});
	}
	
	public abstract Component get_component();

	public final ci_taskqueue get_threadhandler()
	{
		return ds_threadhandler;
	}

	// =========================
	// UPDATE METHODS
	//
	// Theese methods may be implemented
	// to change the contents of the user interface
	// on the fly.
	// =========================

	public abstract void show_linestatus(ci_line<ci_settingsconfig> dsp_line);

	public abstract void init();

	public abstract void dispose();

	public abstract void delete_call(final ci_call dsp_call);

	public abstract void show_info(String... objects);

	public abstract void show_devconfig();

	public abstract void show_call_status(ci_call call);

	public abstract void show_call_status(final ci_call dsp_call, final String strp_statusline);

	public abstract void set_conferencing_enabled(final boolean bop_enabled);

	public abstract void select(ci_line<ci_settingsconfig> newln);

	public abstract void changedconf(ci_line<ci_settingsconfig> ln);

	/**
	 * Reads the lines straight from the engine on each call.
	 */
	public ci_line<ci_settingsconfig>[] m_getlines() { return ds_phoneengine.get_lines(); }
	
    public abstract void configure(List<ci_lineconfiguration> lines, boolean aec, int lineindex);

	public abstract void set_audio_devices(List<? extends ca_gendevice> rec, c_audio aconf);
	
	
	@Deprecated
	public abstract void set_aec(boolean bo_state);

	public abstract void set_udp_gate_state(boolean bo_registered);
	
	/**
	 * No-op by default, as is m_setsdhversion; subclasses may override them.
	 */
	public void m_reconfiguregui() { };
	
	public abstract void m_set_dialnumber(String strp_number);
	
	public abstract void set_addressbook_gui(ci_gui<?, ?> ds_addressbook);

	public void m_setsdhversion(String strp_version) { }
}
