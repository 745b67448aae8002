/*
 * Coordinates a multi-line phone. A fixed array of line wrappers is filled with protocol-engine
 * lines, and two inner listeners turn line and call events into GUI updates, ring and busy tones,
 * hold handling and conference bookkeeping. Most public operations are wrapped as tasks and passed
 * to register, which queues them for one worker thread, or runs them at once when the caller
 * already is that thread. set_gui must come before init_addressbook and start, and
 * set_protocolfactory before initialize_lines. shutdown hangs up calls, unregisters lines, runs
 * the subclass's shutdown_local and finally ends the worker loop.
 */
package hob.phone.core;

import hob.phone.common.c_debug;
import hob.phone.common.c_debug.c_level;
import hob.phone.common.c_phoneexception;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.ci_task;
import hob.phone.common.ci_taskqueue;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_calllistener;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_linelistener;
import hob.phone.common.protocol.ci_protocolengine;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.common.transport.ci_transport;
import hob.phone.core.abstractions.ci_videomodule;
import hob.phone.core.audio.c_audioexception;
import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.c_updatedevicesresult;
import hob.phone.core.configuration.c_addressbookconfiguration;
import hob.phone.core.configuration.c_lineconfiguration;
import hob.phone.core.configuration.c_settingsconfig;
import hob.phone.core.configuration.ca_configurationhandler;
import hob.phone.core.modules.c_addressbookdummy;
import hob.phone.core.modules.ci_addressbook;
import hob.phone.core.phone_book.ci_contact;
import hob.phone.core.phone_book.interfacing.Ci_address_book_listener;
import hob.phone.core.rtp.c_rtpsession;
import hob.phone.core.util.c_timeoutguard;
import hob.tools.logging.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

/**Phone manager implementation.
 *
 */
public abstract class ca_phonemanager implements ci_taskqueue, ci_phoneengine {

  /**Jitter buffer size in milliseconds.
   *
   */
  private static int imc_jitterbufferms;

  /**All (potentially) available phone lines.
   * These are wrapper instances that hold a connection to the actual
   * line implementation.
   */
  protected static class c_wrapped_line implements ci_line<ci_settingsconfig> {
    /**
     * Null until initialize_lines or set_line assigns a delegate; the outer class writes this
     * field directly in initialize_lines. Every method below tests it, so a wrapper without a
     * delegate answers with OFFLINE, -1, null or false instead of throwing.
     */
    private ci_line<ci_settingsconfig> ds_line;

    /**Sets the delegated line of this wrapper instance.
     * As long as no delegate is set, the other methods of this
     * class return default values (e.g. null, -1 or false).
     */
    public void set_line(ci_line<ci_settingsconfig> dsp_line) {
      // The wrapper keeps no state of its own, so listeners added through add stay with the
      // delegate that was current at the time.
      ds_line = dsp_line;
    }

    @Override
    public ci_lineconfiguration get_configuration() {
      if (ds_line != null) {
        return ds_line.get_configuration();
      }
      else {
        return null;
      }
    }

    @Override
    public int get_index() {
      if (ds_line != null) {
        return ds_line.get_index();
      }
      else {
        return -1;
      }
    }

    @Override
    public c_registration get_state()
    {
      if (ds_line != null) {
        return ds_line.get_state();
      }
      else {
        // A wrapper without a delegate reports OFFLINE rather than null, so callers comparing
        // states need no null check.
        return c_registration.OFFLINE;
      }
    }

    @Override
    public void set_not_set()
    {
      if (ds_line != null) {
        // autoregister calls set_not_set when get_configuration returns null, which is exactly
        // what an unset wrapper returns, so for such a wrapper that call ends here and does
        // nothing.
        ds_line.set_not_set();
      }
    }

    @Override
    public int get_id() {
      if (ds_line != null) {
        return ds_line.get_id();
      }
      else {
        // find_line_by_id compares against this value, so searching for -1 returns the first
        // wrapper that has no delegate.
        return -1;
      }
    }

    @Override
    public boolean is_active() {
      return ds_line != null && ds_line.is_active();
    }

    @Override
    public void dial(String strp_number, ci_settingsconfig dsp_settings) {
      if (ds_line != null) {
        ds_line.dial(strp_number, dsp_settings);
      }
    }

    @Override
    public Set<ci_call> get_calls() {
      if (ds_line != null) {
        return ds_line.get_calls();
      }
      else {
        // Returns null, not an empty set; check_camera_shutdown, get_all_calls and shutdown's
        // hang-up task iterate get_calls directly, so they rely on initialize_lines having given
        // every wrapper a delegate.
        return null;
      }
    }

    @Override
    public boolean has_active_call() {
      if (ds_line != null) {
        return ds_line.has_active_call();
      }
      else {
        return false;
      }
    }

    @Override
    public boolean has_other_calls(ci_call dsp_call) {
      if (ds_line != null) {
        return ds_line.has_other_calls(dsp_call);
      }
      else {
        return false;
      }
    }

    @Override
    public void set_configuration(ci_lineconfiguration dsp_config) {
      if (ds_line != null) {
        ds_line.set_configuration(dsp_config);
      }
    }

    @Override
    public void register() {
      if (ds_line != null) {
        ds_line.register();
      }
    }

    @Override
    public void select() {
      if (ds_line != null) {
        ds_line.select();
      }
    }

    @Override
    public void add(ci_linelistener dsp_listener) {
      if (ds_line != null) {
        // Forwarded only while a delegate exists; a listener added to an unset wrapper is dropped.
        ds_line.add(dsp_listener);
      }
    }

    @Override
    public void unregister() {
      if (ds_line != null) {
        ds_line.unregister();
      }
    }

    @Override
    public boolean is_registered() {
      if (ds_line != null) {
        return ds_line.is_registered();
      }
      else {
        return false;
      }
    }

    @Override
    public ci_transport get_protocoltransport() {
      if (ds_line != null) {
        return ds_line.get_protocoltransport();
      }
      else {
        return null;
      }
    }

    @Override
    public void set_protocoltransport(ci_transport dsp_transport) {
      if (ds_line != null) {
        ds_line.set_protocoltransport(dsp_transport);
      }
    }

    @Override
    public void init() {
      if (ds_line != null) {
        ds_line.init();
      }
    }

    @Override
    public ci_packetreceiver get_packetreceiver() {
      if (ds_line != null) {
        return ds_line.get_packetreceiver();
      }
      else {
        return null;
      }
    }

    @Override
    public void changedconf() {
      if (ds_line != null) {
        ds_line.changedconf();
      }
    }
  }

  /**Call listener.
   * Listens on calls and updates the GUI if necessary.
   */
  private class c_pecalllistener implements ci_calllistener {
    /**
     * Shared by most call callbacks: it looks up a contact name for the call's number in the
     * address book and shows the call with that name when the name is non-null and non-empty,
     * otherwise without one. ds_addressbook and ds_gui must both be set before the first call
     * event arrives.
     */
    private void update_observers(ci_call dsp_call) {
      String str_phonenumber = dsp_call.get_number();

      //check for contact and show the contact name, if there is one that knows the phone number
      String str_contactname = ds_addressbook.m_getcontactname(str_phonenumber, dsp_call);
      if (null != str_contactname && !str_contactname.isEmpty()) {
        ds_gui.show_call_status(dsp_call, str_contactname);
      }
      else {
        ds_gui.show_call_status(dsp_call);
      }
    }

    /* (non-Javadoc)
     * @see ci_calllistener#exception(java.lang.String, java.lang.Exception)
     */
    @Override
    public void exception(String strp_context, Exception dsp_exception) {
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_delete(ci_call)
     */
    @Override
    public void post_delete(ci_call dsp_call)
    {
      //delete the call entry in the GUI
      ds_gui.delete_call(dsp_call);
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_transfer(ci_call)
     */
    @Override
    public void post_transfer(ci_call dsp_call)
    {
      update_observers(dsp_call);
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_hold(ci_call)
     */
    @Override
    public void post_hold(ci_call dsp_call)
    {
      update_observers(dsp_call);
    }

    /* (non-Javadoc)
     * @see ci_calllistener#pre_active()
     */
    @Override
    public void pre_active(ci_call dsp_call)
    {
      // Runs before a call becomes active. For an ordinary call, every other active call that is
      // not held is put on hold, conference members included; for a conference call only
      // non-conference calls are held, so the other participants keep talking. Example: A and B in
      // a conference, C plain, all active and unheld: pre_active(A) holds only C, while
      // pre_active(C) holds A and B.
      if (!dsp_call.is_conference()) {
        //Put all active calls (except the current one) on hold before unholding the new call
        Set<ci_call> ds_calls = get_all_calls();
        for (ci_call ds_call : ds_calls) {
          if (ds_call != dsp_call && !ds_call.is_hold() && ds_call.is_active()) {
            ds_call.hold();
          }
        }
      }
      else {
        //if it's a conference call, then all other active non-conference calls have to be put on hold
        Set<ci_call> ds_calls = get_all_calls();
        for (ci_call ds_call : ds_calls) {
          if (dsp_call != ds_call && !ds_call.is_conference() && !ds_call.is_hold() && ds_call.is_active()) {
            ds_call.hold();
          }
        }
      }
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_add_to_conference()
     */
    @Override
    public void post_add_to_conference(ci_call dsp_call)
    {
      // The conference object is created by the first added call and set back to null only in
      // terminate_conference.
      if (ds_conference == null) {
        ds_conference = new c_conference();
      }
      // add also sets the call's conference flag, which pre_active tests when deciding which calls
      // to hold.
      ds_conference.add(dsp_call);
      //we ensure that this call is not on hold
      dsp_call.unhold();

      show_info(c_resourcemanager.get("hob.phone.core.resource.base", "call_added"), dsp_call.get_fullname());
    }

    /* (non-Javadoc)
     * @see ci_calllistener#remove_from_conference()
     */
    @Override
    public void remove_from_conference(ci_call dsp_call)
    {
      // Expects ds_conference to exist. The removed call has its conference flag cleared and is
      // put on hold rather than hung up.
      ds_conference.remove(dsp_call);
      dsp_call.hold();

      show_info(c_resourcemanager.get("hob.phone.core.resource.base", "call_removed"), dsp_call.get_fullname());

      // When the last participant has left, terminate_conference finds no calls to hang up, resets
      // the conference filter and sets ds_conference to null, so the next added call starts a new
      // conference.
      if (ds_conference != null && !ds_conference.has_participants()) {
        terminate_conference();
      }
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_active()
     */
    @Override
    public void post_active(ci_call dsp_call) {
      update_observers(dsp_call);

      // Re-evaluated on each activation because is_conferencing_possible depends on whether any
      // line is active.
      ds_gui.set_conferencing_enabled(is_conferencing_possible());

      try {
        // Answering ends both the ringing and the ring indication for this call id; any failure is
        // rethrown as an unchecked c_runtimeexception out of the listener.
        c_manager.get_instance().stop_ringing(dsp_call.get_id());
        c_manager.get_instance().stop_ringindication(dsp_call.get_id());
      } catch(Exception e) {
        throw new c_runtimeexception(e);
      }
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_terminated()
     */
    @Override
    public void post_terminated(ci_call dsp_call) {
      update_observers(dsp_call);

      ds_gui.set_conferencing_enabled(is_conferencing_possible());

      // After a call ends, the camera may be stopped; check_camera_shutdown does nothing while the
      // user has video enabled.
      check_camera_shutdown();
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_transfer(ci_call, java.lang.String)
     */
    @Override
    public void post_transfer(ci_call dsp_call, String strp_transfer)
    {
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_calling()
     */
    @Override
    public void post_calling(ci_call dsp_call) {
      // The GUI is brought forward first; start_ringing then receives has_other_calls(dsp_call),
      // which is true when any line reports a call other than this one.
      ds_gui.request_focus();

      try
      {
        c_manager.get_instance().start_ringing(dsp_call.get_id(), has_other_calls(dsp_call));
      }
      catch (Exception e1)
      {
        throw new c_runtimeexception(e1);
      }

      update_observers(dsp_call);
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_ringing(ci_call, boolean)
     */
    @Override
    public void post_ringing(ci_call dsp_call, boolean bop_generate_tone) {
      update_observers(dsp_call);

      // The ring indication starts only when the caller of post_ringing asks for a tone; the
      // status update happens either way.
      if (bop_generate_tone) {
        try
        {
          c_manager.get_instance().start_ringindication(dsp_call.get_id());
        }
        catch (c_audioexception e1)
        {
          throw new c_runtimeexception(e1);
        }
      }
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_cancelled()
     */
    @Override
    public void post_cancelled(ci_call dsp_call) {
      update_observers(dsp_call);

      try
      {
        // Both indications are stopped because the call id may have either one playing.
        c_manager.get_instance().stop_ringindication(dsp_call.get_id());
        c_manager.get_instance().stop_busyindication(dsp_call.get_id());
      }
      catch (Exception e)
      {
        throw new c_runtimeexception(e);
      }
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_not_found()
     */
    @Override
    public void post_not_found(final ci_call dsp_call) {
      update_observers(dsp_call);

      try
      {
        c_manager.get_instance().stop_ringindication(dsp_call.get_id());
        // The busy indication replaces the ring indication and is ended by a timed task registered
        // with c_timeoutguard for this call: 3 * 1000 gives 3000. The call parameter is final so
        // the anonymous task can read its id.
        c_manager.get_instance().start_busyindication(dsp_call.get_id());

        c_timeoutguard.register(dsp_call, 3 * 1000, new ci_task() {
          @Override
          public void run()
          {
            try
            {
              c_manager.get_instance().stop_busyindication(dsp_call.get_id());
            }
            catch (c_audioexception e)
            {
              throw new c_runtimeexception(e);
            }
          }
        });
      }
      catch (Exception e1)
      {
        throw new c_runtimeexception(e1);
      }
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_busy_here()
     */
    @Override
    public void post_busy_here(final ci_call dsp_call) {
      update_observers(dsp_call);

      try
      {
        c_manager.get_instance().stop_ringindication(dsp_call.get_id());
        // Same sequence as post_not_found: the busy indication starts now and a task registered
        // for 3000 stops it.
        c_manager.get_instance().start_busyindication(dsp_call.get_id());

        c_timeoutguard.register(dsp_call, 3 * 1000, new ci_task() {
          @Override
          public void run()
          {
            try
            {
              c_manager.get_instance().stop_busyindication(dsp_call.get_id());
            }
            catch (c_audioexception e)
            {
              throw new c_runtimeexception(e);
            }
          }
        });
      }
      catch (Exception e1)
      {
        throw new c_runtimeexception(e1);
      }
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_missed()
     */
    @Override
    public void post_missed(ci_call dsp_call) {
      update_observers(dsp_call);

      try
      {
        // Only stop_ringing is called for a missed call; no indication is touched here.
        c_manager.get_instance().stop_ringing(dsp_call.get_id());
      }
      catch (Exception e)
      {
        throw new c_runtimeexception(e);
      }
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_held()
     */
    @Override
    public void post_held(ci_call dsp_call) {
      update_observers(dsp_call);
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_dialing()
     */
    @Override
    public void post_dialing(ci_call dsp_call) {
      update_observers(dsp_call);
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_conference()
     */
    @Override
    public void post_conference(ci_call dsp_call) {
      update_observers(dsp_call);
    }

    /* (non-Javadoc)
     * @see ci_calllistener#post_forbidden()
     */
    @Override
    public void post_forbidden(ci_call dsp_call) {
      update_observers(dsp_call);

      try
      {
        // Only the ring indication is stopped; no busy indication is started for this outcome.
        c_manager.get_instance().stop_ringindication(dsp_call.get_id());
      }
      catch (Exception e1)
      {
        throw new c_runtimeexception(e1);
      }
    }
  }

  /**Line listener.
   * Listens on all possible lines.
   */
  private class c_pelinelistener implements ci_linelistener {
    /* (non-Javadoc)
     * @see ci_linelistener#exception(java.lang.String, hob.phone.common.c_phoneexception)
     */
    @Override
    public void exception(String strp_context, c_phoneexception dsp_exception)
    {
      // Line exceptions are routed to the GUI info display rather than rethrown.
      show_exception(strp_context, dsp_exception);
    }

    @Override
    public void exception(String strp_context, String strp_message) {
      show_exception(strp_context, strp_message);
    }

    @Override
    public void hold_all() {
      // Holds each call from every line, with no is_hold test, so calls already on hold get hold
      // called again.
      for (ci_call ds_call : get_all_calls()) {
        ds_call.hold();
      }
    }

    /* (non-Javadoc)
     * @see ci_linelistener#update(ci_line)
     */
    @Override
    public void update(ci_line<ci_settingsconfig> dsp_line) {
      // Returns early while no GUI has been set yet.
      if (ds_gui == null) {
        return;
      }

      ds_gui.show_linestatus(dsp_line);
    }

    @Override
    public void select(ci_line<ci_settingsconfig> dsp_line) {
      // The selected line is stored first because the address book's dial command uses it; the GUI
      // only mirrors the choice.
      ds_selected_line = dsp_line;
      ds_gui.select(dsp_line);
    }

    /* (non-Javadoc)
     * @see ci_linelistener#call_created(ci_call)
     */
    @Override
    public void call_created(ci_call dsp_call) {
      // Attaching the shared call listener to each new call is how call events reach
      // c_pecalllistener.
      dsp_call.add(ds_calllistener);
    }

    /* (non-Javadoc)
     * @see ci_linelistener#info(java.lang.String[])
     */
    @Override
    public void info(String... strrp_info) {
      ds_gui.show_info(strrp_info);
    }

    /* (non-Javadoc)
     * @see ci_linelistener#changeconf(ci_line)
     */
    @Override
    public void changeconf(ci_line<ci_settingsconfig> dsp_line) {
      // Matches by id, not by reference, and replaces the stored selection with the passed object
      // so later dials go through it.
      if (ds_selected_line != null && ds_selected_line.get_id() == dsp_line.get_id()) {
        ds_selected_line = dsp_line;
      }
      ds_gui.changedconf(dsp_line);
    }

    @Override
    public void m_setdiallednum(String str_number) {
      ds_gui.m_set_dialnumber(str_number);
    }
  }

  /**Conference manager.
   * Holds all the conferenced calls and holds/unholds them.
   */
  private static class c_conference {
    /**
     * Participants in the order they were added; the list itself does not reject a call that is
     * added twice.
     */
    private final List<ci_call> ds_calls = new ArrayList<>();

    private void add(ci_call dsp_call) {
      ds_calls.add(dsp_call);
      dsp_call.set_conference(true);
    }

    private List<ci_call> get_calls() {
      // Returns a copy, so split_conference and terminate_conference can remove calls while
      // iterating it.
      return new ArrayList<>(ds_calls);
    }

    private boolean has_participants() {
      return ds_calls.size() > 0;
    }

    private void remove(ci_call dsp_call) {
      // Removes the first matching entry and clears the conference flag even when the call was not
      // in the list.
      ds_calls.remove(dsp_call);
      dsp_call.set_conference(false);
    }

    /**Put all calls of this conference on hold.
     * Has no effect on calls that are already on hold.
     */
    private void hold() {
      // Iterates a copy so that callbacks triggered by hold which change ds_calls cannot disturb
      // the loop.
      List<ci_call> dsl_calls = new LinkedList<>(ds_calls);
      for (ci_call ds_call : dsl_calls) {
        if (!ds_call.is_hold()) {
          ds_call.hold();
        }
      }
    }

    /**Unhold calls of this conference that are currently on hold.
     * Has no effect on calls that are not on hold.
     */
    private void unhold() {
      List<ci_call> dsl_calls = new LinkedList<>(ds_calls);
      for (ci_call ds_call : dsl_calls) {
        if (ds_call.is_hold()) {
          ds_call.unhold();
        }
      }
    }
  }

  /**Worker thread.
   * General thread that can be used to synchronize activities.
   * The phone manager runs its queued tasks on this thread.
   */
  protected final Thread ds_workerthread = new Thread(this.toString()) {
    // Each round takes one task under the queue lock and runs it outside the lock, so register can
    // keep adding while a task runs. The thread waits only when the queue is empty and bo_working
    // is still true; register's notifyAll wakes it. The final shutdown task clears bo_working and
    // interrupts this thread, so the wait ends and the loop exits. A task that throws ends run and
    // with it this thread.
    public void run() {
      while (bo_working) {
        ci_task task;

        synchronized (ds_taskqueue) {
          task = ds_taskqueue.poll();
        }
        if (task != null) {
          task.run();
        }
        synchronized (ds_taskqueue) {
          try {
            if (ds_taskqueue.isEmpty() && bo_working) {
              ds_taskqueue.wait();
            }
          } catch(InterruptedException e) {
            //ignore
          }
        }
      }
      c_debug.out(c_level.INFO, this, "worker stopped");
    }
  };

  /**
   * List of possible commands the Phone Book supports for being called
   */
  private static final List<String> ds_str_phone_book_command_list = new ArrayList<>();

  /**
   * Cleared only inside ds_endshutdown_task, which shutdown registers last.
   */
  private boolean bo_working = true;
  /**
   * Guarded by its own monitor: register adds and notifies, the worker polls and waits, all inside
   * synchronized blocks on this queue.
   */
  private final Queue<ci_task> ds_taskqueue = new LinkedList<>();
  /**Local reference to the registered phone lines.
   * Supports direct access by line index.
   */
  protected final c_wrapped_line[] dsr_lines;
  /**
   * Set by the line listener's select and replaced by changeconf; while it is null the address
   * book's dial command only writes a log entry.
   */
  private ci_line<ci_settingsconfig> ds_selected_line;
  private ci_videomodule.c_state ds_video_state = ci_videomodule.c_state.OFF;
  private final c_pecalllistener ds_calllistener;
  private final c_pelinelistener ds_linelistener;
  /**
   * Set through set_gui; most listener callbacks and the show_ methods dereference it without a
   * null check.
   */
  protected ca_phonegui2 ds_gui;
  /**Configuration handler.
   * Reference to our configuration handler
   * used to access the configuration.
   */
  protected final ca_configurationhandler ds_configurationhandler;
  /**
   * Number of wrapper slots, fixed at construction and equal to dsr_lines.length.
   */
  protected final int im_lines;
  /**
   * Null while no conference exists; created by post_add_to_conference and set back to null by
   * terminate_conference.
   */
  private c_conference ds_conference;
  private boolean bo_video_enabled;  // true if the video is already enabled (window is open, camera started), false otherwise

  /**
   * Created by shutdown's show task and hidden again by its hide task.
   */
  private JDialog ds_shutdown_message;

  /**
   * Makes the first update_devices run push the device list to the GUI even when nothing changed.
   */
  private boolean bo_audio_devices_initalized;

  protected ci_addressbook ds_addressbook;
  /**
   * Must be set through set_video_modul before set_video_enabled, check_camera_shutdown or the
   * last shutdown task runs.
   */
  private ci_videomodule ds_video_modul;

  /**
   * Consulted by initialize_lines for each line's protocol id; null until set_protocolfactory is
   * called.
   */
  private ci_protocolfactory ds_protfac;

  static {
    // Command names passed to the address book together with its listener in set_addressbook;
    // m_ab_perform matches incoming commands by prefix against some of them.
    ds_str_phone_book_command_list.add("Call...");
    ds_str_phone_book_command_list.add("login ok");
    ds_str_phone_book_command_list.add("login error");
    ds_str_phone_book_command_list.add("Add to conference...");
    ds_str_phone_book_command_list.add("HobPhone Command 3");
    ds_str_phone_book_command_list.add("dial");
    ds_str_phone_book_command_list.add("search_number");
  }

  /**Constructor.
   *
   * Creates a new phone manager. The phone manager uses the configuration
   * handler for accessing settings.
   */
  protected ca_phonemanager(ca_configurationhandler dsp_configuration_handler, int imp_lines) {
    ds_configurationhandler = dsp_configuration_handler;

    im_lines = imp_lines;
    dsr_lines = new c_wrapped_line[im_lines];

    // Every slot gets an empty wrapper now, so dsr_lines holds no null entries; the real lines are
    // attached later by initialize_lines.
    for (int im_i = 0; im_i < dsr_lines.length; im_i++) {
      dsr_lines[im_i] = new c_wrapped_line();
    }

    // Both listeners are inner classes bound to this instance; they are created once and shared by
    // all lines and calls.
    ds_calllistener = new c_pecalllistener();
    ds_linelistener = new c_pelinelistener();
  }

  /**
   * Applies the static rule to each wrapper in slot order, directly on the calling thread rather
   * than through the task queue.
   */
  protected final void autoregister() {
    for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
      ca_phonemanager.autoregister(ds_line);
    }
  }

  public static final void autoregister(ci_line<ci_settingsconfig> dsp_line) {
    // A line with a set configuration registers only when is_autoregister is true; a line with a
    // missing or unset configuration is marked not set instead. Example: a wrapper without a
    // delegate returns null here, so set_not_set is called, which that wrapper ignores.
    if (dsp_line.get_configuration() != null && dsp_line.get_configuration().is_set()) {
      if (dsp_line.get_configuration().is_autoregister()) {
        dsp_line.register();
      }
    } else {
      dsp_line.set_not_set();
    }
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#button_pressed(char)
   */
  @Override
  public void button_pressed(final char chp_character) {
    // The active-call test runs when the task executes on the worker thread, not when the key is
    // pressed, so a key pressed just as the last call ends produces no tone.
    ci_task task = new ci_task() {
      @Override
      public void run() {
        if (has_active_call()) {
          send_keytone(chp_character);
        }
      }
    };
    register(task);
  }

  private final void check_camera_shutdown() {
    //stop the camera when there are no calls anymore and the video window was not opened previously
    if(!bo_video_enabled) {
      boolean bo_shutdown = true;

      // Any call on any line for which has_media(5) is true keeps the camera running; once a match
      // is found, later calls change nothing.
      for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
        for (ci_call ds_c : ds_line.get_calls()) {
          if (ds_c.has_media(5)) {
            bo_shutdown = false;
          }
        }
      }

      if (bo_shutdown) {
        // Needs ds_video_modul to be set.
        ds_video_modul.stop_camera();
      }
    }
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#configure()
   */
  @Override
  public void configure() {
    // Opens the configuration with account 0 as the given account.
    configure(0);
  }

  /**Opens the configuration in the GUI for the given account.
   */
  public void configure(int imp_account) {
    // Copied into a final local so the anonymous task can capture it.
    final int im_account = imp_account;

    ci_task ds_configure_task = new ci_task() {
      @Override
      public void run() {
        List<ci_lineconfiguration> ds_configurations = new ArrayList<>();

        for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
          ci_lineconfiguration ds_conf = ds_line.get_configuration();
          if (null != ds_conf) {
            // Lines without a configuration are skipped, so an index in this list need not equal
            // the line index: with only slots 0 and 2 configured, the list has two entries.
            ds_configurations.add(ds_conf.clone());
          }
        }

        ds_gui.configure(ds_configurations, ds_configurationhandler.is_editable(), im_account);
      }
    };

    register(ds_configure_task);
  }

  /**
   * Called from shutdown's show task, before the progress dialog is built.
   */
  private final void dispose() {
    if (ds_gui != null) {
      ds_gui.dispose();
    }
  }

  /**
   * Unlike the mute and device setters, an audio failure here is shown to the user under the aec
   * resource text instead of being rethrown.
   */
  public void enable_aec(final boolean bop_enable) {
    ci_task aec = new ci_task() {
      @Override
      public void run() {
        try {
          c_manager.get_instance().enable_aec(bop_enable);
        } catch (c_audioexception e) {
          show_exception(c_resourcemanager.get("hob.phone.core.resource.base", "aec"),e);
        }
      }
    };

    this.register(aec);
  }

  /**
   * Linear scan in slot order; returns the first wrapper whose id matches, or null when none does.
   */
  public final ci_line<ci_settingsconfig> find_line_by_id(int ds_line_id) {
    for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
      if (ds_line.get_id() == ds_line_id) {
        return ds_line;
      }
    }

    return null;
  }

  /**Return if Switch-to-conference can be enabled.
   * Returns true if conferencing is possible, else false.
   */
  private final boolean is_conferencing_possible() {
    //if there is at least one active line, show it
    for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
      // Returns at the first active line; if no line is active the result is false.
      if (ds_line.is_active()) {
        return true;
      }
    }
    return false;
  }

  public final ca_configurationhandler get_configuration_handler() {
    return ds_configurationhandler;
  }

  public final ci_line<ci_settingsconfig>[] get_lines() {
    // Returns the internal array itself, so callers see the same wrapper slots the manager uses.
    return dsr_lines;
  }

  final boolean has_active_call() {
    for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
      // True as soon as any line reports an active call; button_pressed uses this before sending a
      // key tone.
      if (ds_line.has_active_call()) {
        return true;
      }
    }
    return false;
  }

  public final boolean has_other_calls(ci_call dsp_call) {
    for (ci_line<ci_settingsconfig> ds_line : this.dsr_lines) {
      // Asks each line whether it holds calls other than dsp_call; the first true answer ends the
      // scan.
      if (ds_line.has_other_calls(dsp_call)) {
        return true;
      }
    }
    return false;
  }

  public final void init_addressbook() {

    ci_addressbook dsl_addressbook = null;
    c_addressbookconfiguration ds_addressbook_configuration = this.ds_configurationhandler.get_addressbookconfiguration();

      try {
        // The address book implementation is loaded by class name through reflection; any of the
        // three caught failures falls back to c_addressbookdummy, and the last two are also
        // reported through c_debug.err.
        Class<?> ds_class = Class.forName("hob.phone.phone_book.gui.c_addressbook");

        dsl_addressbook = (ci_addressbook) ds_class.newInstance();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        dsl_addressbook = new c_addressbookdummy();
      } catch (InstantiationException e) {
        e.printStackTrace();
        c_debug.err(this, e);
        dsl_addressbook = new c_addressbookdummy();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
        c_debug.err(this, e);
        dsl_addressbook = new c_addressbookdummy();
      }



    // set_addressbook hands the address book's GUI to ds_gui and installs the command listener
    // before m_init receives the configuration, so ds_gui must already be set.
    this.set_addressbook(dsl_addressbook);
    dsl_addressbook.m_init(ds_addressbook_configuration);
  }

  /**Initializes configuration.
   * Sets up all necessary configuration settings.
   *
   * @throws c_phoneexception if there is a failure during initialization
   */
  public abstract void init_configuration()
  throws c_phoneexception;

  /**
   * <b>get_version</b>
   * <p>call version from resource license/hobphoneversion </p>
   *
   * @throws c_phoneexception
   */
  public void get_version() throws c_phoneexception
  {
    // Written through c_debug with level 900.
    c_debug.m_writetolog(900, "Client version:" + c_resourcemanager.get("hob.phone.core.resource.license", "hobphoneversion"));
  }

  /**Sets up phone.
   * Completes phone initialization steps after configuration
   * has taken place.
   *
   * @throws c_phoneexception if there is a failure during initialization
   */
  public abstract void init_phone()
  throws c_phoneexception;

  /**Sets up all phone lines.
   * Asks protocol engines for registered
   * lines and forwards them with their respective
   * configuration objects.
   */
  protected final void initialize_lines() {
    // Each slot's configuration is fetched from the handler by the same index, and the protocol
    // factory picks an engine by that configuration's protocol id, so set_protocolfactory must
    // come first.
    for (int im_i = 0; im_i < this.dsr_lines.length; im_i++) {
      c_lineconfiguration ds_config = this.ds_configurationhandler.get_lineconfiguration_by_index(im_i);
      ci_protocolengine ds_eng = null;

      //try to set a matching protocol engine
      try {
        // An unsupported protocol leaves ds_eng null and the slot falls back to c_basicline;
        // having no protocols at all aborts setup with an unchecked exception carrying a resource
        // message.
        ds_eng = this.ds_protfac.get(ds_config.get_protocolid());
      }
      catch(c_unsupportedprotocolexception e1) {
        //nothing to do here
      }
      catch(c_noprotocolsexception e) {
        throw new c_runtimeexception(c_resourcemanager.get("hob.phone.core.resource.base", "no_protocolsexception"));
      }

      //create the line
      if (ds_eng != null) {
        dsr_lines[im_i].ds_line = ds_eng.create_line(im_i, ds_config);
        // Only engine-created lines get the shared line listener here; c_basicline receives the
        // phone manager itself in its constructor.
        dsr_lines[im_i].ds_line.add(this.ds_linelistener);
      }
      else {
        dsr_lines[im_i].ds_line = new c_basicline(im_i, this, ds_config);
      }
    }
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#mute_mics(boolean)
   */
  @Override
  public void mute_mics(final boolean bop_mute) {
    ci_task ds_mute = new ci_task() {
      @Override
      public void run() {
        try {
          // Audio failures are rethrown unchecked on the worker thread, which ends the worker
          // loop.
          c_manager.get_instance().mute_mics2(bop_mute);
        } catch (c_audioexception e) {
          throw new c_runtimeexception(e);
        }
      }
    };
    register(ds_mute);
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#mute_speakers(boolean)
   */
  @Override
  public void mute_speakers(final boolean bop_mute) {
    ci_task ds_mute = new ci_task() {
      @Override
      public void run() {
        try {
          c_manager.get_instance().mute_speakers(bop_mute);
        } catch (c_audioexception e) {
          throw new c_runtimeexception(e);
        }
      }
    };
    register(ds_mute);
  }

  /* (non-Javadoc)
   * @see ci_taskqueue#register(ci_task)
   */
  @Override
  public void register(ci_task ds_task) {
    // From the worker thread a task runs immediately, so a running task can call register, as
    // set_ringdevice does through update_devices, without waiting on its own queue. From any other
    // thread the task is queued in FIFO order, the worker is woken by notifyAll, and this method
    // returns before the task runs.
    if (Thread.currentThread() == this.ds_workerthread) {
      ds_task.run();
    }
    else {
      synchronized (this.ds_taskqueue) {
        ds_taskqueue.add(ds_task);
        ds_taskqueue.notifyAll();
      }
    }
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#register_all()
   */
  @Override
  public void register_all() {
    // Registers every line regardless of its autoregister setting; wrappers without a delegate
    // ignore the call.
    ci_task ds_register_all = new ci_task() {
      @Override
      public void run() {
        for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
          ds_line.register();
        }
      }
    };

    register(ds_register_all);
  }
  private final void send_keytone(char chp_character) {
    // Upper-cased once, so 'a' and 'A' produce the same tone locally and at the remote end.
    char ch_character = Character.toUpperCase(chp_character);
    //Play locally
    try {
      c_manager.get_instance().play_keytone(ch_character);
    }
    catch (c_audioexception e) {
      c_debug.out(c_level.EXCEPTION, this, e.getLocalizedMessage());
      // If the local tone fails, the key is not sent to any call at all; otherwise it goes to
      // every call on every line.
      return;
    }
    //Send over the packet link to remote
    for (ci_call ds_call : get_all_calls())
      ds_call.send_keytone(ch_character);
  }

  private final void set_addressbook(ci_addressbook dsp_addressbook) {
    // A null address book is stored but gets neither a GUI nor a listener.
    ds_addressbook = dsp_addressbook;

    if(dsp_addressbook != null) {

    this.ds_gui.set_addressbook_gui(ds_addressbook.get_gui());

    ds_addressbook.add_listener(new Ci_address_book_listener() {

      @Override
      public void m_ab_perform(ci_contact ds_contact, String strp_property_name, String ds_command) {
        if (ds_command.startsWith("Call")) {
          if (ds_contact.m_get_selected_number() == null) {
          }
        }

        else if (ds_command.startsWith("login ok")) {
          // Commands are matched by prefix, so any command starting with "login ok" shows the
          // contacts and one starting with "login error" shows the login view.
          ds_addressbook.show_contacts();
        }
        else if (ds_command.startsWith("login error")) {
          ds_addressbook.show_login();
        }
        else if (ds_command.startsWith("dial")) {

          Log.ds_log.m_log(null, 400, "Will Get Contact Number and Dial", null, null);
          Log.ds_log.m_log(null, 400, "Number to Dial: " + ds_contact.m_get_property(strp_property_name), null, null);
          Log.ds_log.m_log(null, 400, "Status of Selected Line: " + (ds_selected_line == null ? "Null" : "NOT Null"), null, null);

          // Dialling needs a line picked through the line listener; without one the request is
          // only logged at level 1000. The number is the contact's property named
          // strp_property_name, and the codec settings come from the configuration handler.
          if (ds_selected_line == null) {
            Log.ds_log.m_log(null, 1000, "No Selected Line", null, null);
          }
          else {
            ds_selected_line.dial(ds_contact.m_get_property(strp_property_name), ds_configurationhandler.m_get_codecsconfig());
          }

        }
      }

      @Override
      public void m_contactupdater(ci_contact dsp_contact, ci_call dsp_call) {
        // Contacts without a NUMBER property are not searched; otherwise the number is handed to
        // m_searchcontact, which subclasses can override.
        String str_number = dsp_contact.m_get_property("NUMBER");
          if(str_number != null) {
            m_searchcontact(dsp_contact,dsp_call,ds_gui,ds_addressbook,str_number);
        }
      }
    },ds_str_phone_book_command_list);



    }
}

  /**
   * Must be called before start, init_addressbook and any call or line event that reaches the GUI.
   */
  final void set_gui(ca_phonegui2 dsp_gui) {
    ds_gui = dsp_gui;
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#set_ringdevice(java.lang.String, boolean)
   */
  @Override
  public void set_ringdevice(final String strp_name, final boolean bop_state) {
    ci_task ds_set_ringdevice = new ci_task() {
      @Override
      public void run() {
        try {
          c_manager.get_instance().set_ringdevice(strp_name, bop_state);
        } catch (c_audioexception e) {
          throw new c_runtimeexception(e);
        }
        // Called inside the task on the worker thread, so the task that update_devices registers
        // runs inline at once.
        update_devices();
      }
    };
    this.register(ds_set_ringdevice);
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#set_ringdevice(java.lang.String, int)
   */
  @Override
  public void set_ringdevice(final String strp_name, final int imp_volume) {
    ci_task ds_set_ringdevice = new ci_task() {
      @Override
      public void run() {
        try {
          // Volume changes do not refresh the device list, unlike the on/off variant above.
          c_manager.get_instance().set_ringdevice(strp_name, imp_volume);
        } catch (c_audioexception e) {
          throw new c_runtimeexception(e);
        }
      }
    };
    this.register(ds_set_ringdevice);
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#set_talkdevice(java.lang.String, boolean, boolean)
   */
  @Override
  public void set_talkdevice(final String strp_name, final boolean bop_state, final boolean bop_playback) {
    ci_task ds_set_talkdevice = new ci_task() {
      @Override
      public void run() {
        try {
          c_manager.get_instance().set_talkdevice(strp_name, bop_state, bop_playback);
        } catch (c_audioexception e) {
          throw new c_runtimeexception(e);
        }
        update_devices();
      }
    };
    this.register(ds_set_talkdevice);
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#set_talkdevice(java.lang.String, int)
   */
  @Override
  public void set_talkdevice(final String strp_name, final int imp_volume) {
    ci_task ds_set_talkdevice = new ci_task() {
      @Override
      public void run() {
        try {
          c_manager.get_instance().set_talkdevice(strp_name, imp_volume);
        } catch (c_audioexception e) {
          throw new c_runtimeexception(e);
        }
      }
    };
    this.register(ds_set_talkdevice);
  }

  public void set_video_enabled(boolean bo_video) {
    // Returns with a warning when the media manager reports no video; a missing video module is
    // treated as a setup error and thrown.
    if(!c_mediamanager.bo_video_available) {
      c_debug.out(c_level.WARNING, this, "ca_phonemanager.set_video_enabled called with video unavailable (should have been prevented by the GUI)");
      return;
    }

    if (ds_video_modul == null) {
      throw new c_runtimeexception("video modul not set");
    }

    if (bo_video) {
      // bo_video_enabled records the user's choice, which check_camera_shutdown reads to keep the
      // camera on after calls end.
      bo_video_enabled = true;
      ds_video_modul.start_camera();
    } else {
      bo_video_enabled = false;
      ds_video_modul.stop_camera();
    }

  }

  /**
   * The same module is stored here and passed to c_mediamanager, so both refer to it.
   */
  final void set_video_modul(ci_videomodule dsp_video_modul) {
    ds_video_modul = dsp_video_modul;
    c_mediamanager.set_videomodule(dsp_video_modul);
  }

  /**
   * The GUI change runs on the event dispatch thread; from another thread invokeAndWait blocks
   * until it is done, and interruption or an exception inside the task is swallowed.
   */
  final void set_visible(final boolean bo_visible) {
    ci_task ds_visible_task = new ci_task() {
      @Override
      public void run()
      {
        if (ds_gui != null) {
          ds_gui.set_visible(bo_visible);
        }
      }
    };

    if (SwingUtilities.isEventDispatchThread()) {
      ds_visible_task.run();
    } else {
      try
      {
        SwingUtilities.invokeAndWait(ds_visible_task);
      }
      catch (InterruptedException | InvocationTargetException e2)
      {
        //do nothing
      }
    }
  }

  /**
   * Shows the exception's localized message under the context text; ds_gui must be set.
   */
  private final void show_exception(String str_context, Exception ds_exception) {
    ds_gui.show_info(str_context, ds_exception.getLocalizedMessage());
  }

  protected final void show_exception(String strp_context, String strp_exception) {
    ds_gui.show_info(strp_context, strp_exception);
  }

  public final void show_info(String... strr_messages) {
    ds_gui.show_info(strr_messages);
  }

  /**
   * Runs in stages: the main GUI is disposed and a progress dialog shown on the event dispatch
   * thread, calls are hung up, lines unregistered, shutdown_local runs, the dialog is hidden and a
   * final task stops the worker. Being synchronized, it holds this object's monitor throughout,
   * except during the wait(150, 0) further down.
   */
  protected final synchronized void shutdown() {
    //Show progress dialog to inform the user that we are busy shutting down
    try {
      ci_task ds_show_task = new ci_task() {
        @Override
        public void run() {
          dispose();

          // Parented to the currently active window; it cannot be closed by the user and is
          // undecorated, so it stays until the hide task runs.
          ds_shutdown_message = new JDialog(FocusManager.getCurrentManager().getActiveWindow());
          ds_shutdown_message.setTitle(c_resourcemanager.get("hob.phone.core.resource.base", "hobphone"));
          ds_shutdown_message.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
          JPanel ds_panel = new JPanel();
          ds_shutdown_message.setContentPane(ds_panel);
          ds_panel.setLayout(new GridBagLayout());
          ds_panel.setBorder(new EtchedBorder());
          GridBagConstraints ds_constraints = new GridBagConstraints();
          ds_constraints.insets = new Insets(10, 10, 10, 10);
          ds_constraints.anchor = GridBagConstraints.CENTER;
          ds_constraints.weightx = 1;
          ds_constraints.weighty = 1;
          JLabel ds_label = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base","shutting_down_standby"));
          ds_panel.add(ds_label, ds_constraints);
          ds_shutdown_message.setResizable(false);
          ds_shutdown_message.setUndecorated(true);
          ds_shutdown_message.pack();
          ds_shutdown_message.setLocationRelativeTo(null);

          ds_shutdown_message.setVisible(true);
        }
      };
      if (SwingUtilities.isEventDispatchThread()) {
        ds_show_task.run();
      } else {
        try
        {
          SwingUtilities.invokeAndWait(ds_show_task);
        }
        catch (InterruptedException | InvocationTargetException e2)
        {
          //do nothing
        }
      }



      c_debug.out(c_level.INFO, this, "Terminating HOBPhone");
      ci_task ds_hangup_all = new ci_task() {
        @Override
        public void run() {

          for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
            Set<ci_call> ds_calls = ds_line.get_calls();
            for (ci_call ds_call : ds_calls) {
              ds_call.hangup();
            }
          }
          if (ds_video_state == ci_videomodule.c_state.RUNNING) {
            set_video_enabled(false);
          }
        }
      };

      ci_task ds_unregister_all = new ci_task() {
        @Override
        public void run() {
          for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
            if (ds_line.is_registered()) {
              // Only lines that are still registered are handled; each one's packet receiver is
              // prepared for shutdown before the line is unregistered.
              ds_line.get_packetreceiver().m_prepare_shutdown();
              ds_line.unregister();
            }
          }
        }
      };

      ci_task ds_terminator = new ci_task() {
        @Override
        public void run() {
          shutdown_local();
        }
      };

      // From another thread each stage is queued and followed by a 500 ms sleep; on the worker
      // thread the stages run inline in the same order with the same pauses.
      if (Thread.currentThread() != this.ds_workerthread) {
        this.register(ds_hangup_all);
        wait_timeout();  // let the hangups be send out

        // This stage calls unregister_all, which registers its own task; since this task runs on
        // the worker thread, that inner task runs at once. It unregisters every line without the
        // packet-receiver step that ds_unregister_all performs.
        this.register(new ci_task() {
          @Override
          public void run()
            {
              ca_phonemanager.this.unregister_all();
            }
        });
        wait_timeout();

        this.register(ds_terminator);

        //last resort
        try {
          // Sleeps up to 150 ms on this object's monitor, which is held because shutdown is
          // synchronized; it does not wait for the terminator to finish.
          wait(150, 0);
        } catch (InterruptedException e) {
        }
      }
      else {
        ds_hangup_all.run();
        wait_timeout();

        ds_unregister_all.run();
        wait_timeout();

        ds_terminator.run();
      }

      //Close progress dialog after termination
      ci_task ds_hide_task = new ci_task()
      {
        @Override
        public void run()
        {
          // Hides the progress dialog and disposes the GUI, which the show task already disposed
          // once.
          ds_shutdown_message.setVisible(false);
          ds_gui.dispose();
        }
      };
      if (SwingUtilities.isEventDispatchThread())
      {
        ds_hide_task.run();
      }
      else
      {
        // An exception from invokeAndWait jumps to the outer catch, so the final task below is
        // then never registered.
        SwingUtilities.invokeAndWait(ds_hide_task);
      }

      ci_task ds_endshutdown_task = new ci_task()
      {
        @Override
        public void run()
        {
          // Runs last on the worker thread: the video module and the timeout guard are shut down,
          // then bo_working is cleared and the worker interrupted so its loop ends after this
          // task.
          ds_video_modul.shutdown();
          c_timeoutguard.terminate();
          bo_working = false;
          ds_workerthread.interrupt();
          c_debug.out(c_level.EXCEPTION, this, "Reached end of shutdown");
        }
      };
      this.register(ds_endshutdown_task);
    }
    catch (InvocationTargetException | InterruptedException e2)
    {}
  }

  /**
   * Subclass hook run as the terminator stage of shutdown, after the hang-up and unregister
   * stages, always on the worker thread.
   */
  protected abstract void shutdown_local();

  /* (non-Javadoc)
   * @see ci_phoneengine#split_conference()
   */
  @Override
  public void split_conference() {
    // Each participant has its conference flag cleared and is put on hold, leaving all former
    // members held; ds_conference stays as an empty object, so a later added call joins it.
    if (ds_conference != null) {
      //remove the conference flag of all calls
      for(ci_call call : ds_conference.get_calls()) {
        ds_conference.remove(call);
        call.hold();
      }

      show_info(c_resourcemanager.get("hob.phone.core.resource.base", "conference_split"));
    }
  }

  protected void start() {
    // The worker thread starts before the GUI is initialised, so tasks queued during GUI init get
    // processed; a second call throws because a Thread cannot be started twice.
    this.ds_workerthread.start();
    this.ds_gui.init();
  }

  protected void terminate_all_calls() {
    for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
      // Only lines reporting an active call are visited, but on those every call is hung up, held
      // ones included.
      if (ds_line.has_active_call()) {
        Set<ci_call> ds_calls = ds_line.get_calls();
        for (ci_call ds_call : ds_calls) {
          ds_call.hangup();
        }
      }
    }
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#terminate_conference()
   */
  @Override
  public void terminate_conference() {
    // Each participant is hung up and removed; the mixer reset afterwards only logs a failure, so
    // the conference is still cleared and the GUI updated.
    if (ds_conference != null) {
      //hangup all calls participating in this conference
      for (ci_call ds_call : ds_conference.get_calls()) {
        ds_call.hangup();
        ds_conference.remove(ds_call);
      }

      try {
        // Update the Conference Mixer
        c_manager.get_instance().reset_conferencefilter();
      }catch (Exception e) {
        c_debug.err(this, e);
      }
      ds_conference = null;
      show_info(c_resourcemanager.get("hob.phone.core.resource.base", "conference_terminated"));
      ds_gui.set_conferencing_enabled(is_conferencing_possible());
    }
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#unregister_all()
   */
  @Override
  public void unregister_all() {
    ci_task ds_unregister_all = new ci_task() {
      @Override
      public void run() {
        for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
          // Unregisters every line, registered or not, with no packet-receiver step.
          ds_line.unregister();
        }
      }
    };

    register(ds_unregister_all);
  }

  public final void update_devices() {
    ci_task update = new ci_task() {
      @Override
      public void run() {
        try {
          c_manager ds_am = c_manager.get_instance();

          c_updatedevicesresult ds_result = ds_am.update_devices();

          if (ds_result.is_blacklist_changed()) {
            //blacklist has changed, so we need to tell the user
            //as no devices may have changed
            ca_phonemanager.this.show_info("One or more audio devices could not be initialized.");
          }

          // The GUI receives the device list when the audio manager reports a change, and also on
          // the first run whatever the result.
          if (ds_result.is_changed() || !bo_audio_devices_initalized) {
            bo_audio_devices_initalized = true;
            //propagate changes to GUI
            ds_gui.set_audio_devices(ds_am.get_devicelist(), c_manager.get_instance().get_audioconfiguration());
          }

          //store configuration
          try {
            // The audio configuration is saved on every run; a save failure is only logged, while
            // an audio failure from get_instance or update_devices is rethrown.
            ds_configurationhandler.save(ds_am.get_audioconfiguration());
          } catch (c_phoneexception e) {
            c_debug.out(c_level.EXCEPTION, this, "Could not store audio configuration: "+e.getLocalizedMessage());
          }
        } catch (c_audioexception e) {
          throw new c_runtimeexception(e);
        }
      }
    };
    register(update);
  }

  /**Wait for a timeout to allow
   * activities to complete.
   */
  private static void wait_timeout() {
    wait_timeout(1);
  }

  /**Wait for a timeout multiplied by the specified
   * factor to allow activities to complete.
   */
  private static void wait_timeout(int im_multiplier) {
    try {
      // 500 ms per multiplier unit, so wait_timeout() sleeps 500 ms; an interrupt ends the sleep
      // early and is ignored.
      Thread.sleep(500 * im_multiplier);
    } catch(InterruptedException e) {
      //ignore
    }
  }

  private final Set<ci_call> get_all_calls() {
    // A set merges calls that several lines report; its iteration order follows hashing, not line
    // order.
    Set<ci_call> ds_set = new HashSet<>(5, 0.8f);
    for (ci_line<ci_settingsconfig> ds_line : dsr_lines) {
      ds_set.addAll(ds_line.get_calls());
    }
    return ds_set;
  }

  /**Sets the protocol factory.
   *
   * This method needs to be called before lines are initialized.
   */
  public void set_protocolfactory(ci_protocolfactory dsp_protfac) {
    this.ds_protfac = dsp_protfac;
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#get_protocolfactory()
   */
  @Override
  public ci_protocolfactory get_protocolfactory() {
    return this.ds_protfac;
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#get_taskqueue()
   */
  @Override
  public ci_taskqueue get_taskqueue() {
    // The phone manager is its own task queue.
    return this;
  }

  public final ca_phonegui2 get_gui() {
    return ds_gui;
  }

  public final ci_linelistener get_linelistener() {
    return ds_linelistener;
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#hold_conference()
   */
  @Override
  public void hold_conference() {
    // Requires an existing conference; members already on hold are skipped.
    this.ds_conference.hold();
  }

  /* (non-Javadoc)
   * @see ci_phoneengine#unhold_conference()
   */
  @Override
  public void unhold_conference() {
    this.ds_conference.unhold();
  }

  /**
   *
   * <b>get_call</b>
   *
   */
  public ci_call get_call(String strp_id) {
    for (ci_call ds_call : get_all_calls()) {
      // Linear search over the calls of all lines; returns null when no call has that id.
      if (ds_call.get_id().equals(strp_id)) {
        return ds_call;
      }
    }
    return null;
  }

  /*
   *  Enables a codec for use
   */
  private static boolean m_enablecodec(int imp_codec, boolean bop_enable) {

    boolean bop_ret = true;

    // Only 0, 8, 97, 100 and 3 reach c_mediamanager, each enabling or disabling that same value;
    // any other value changes nothing and returns false. Example: m_enablecodec(3, false) calls
    // m_disablecodec(3) and returns true.
    switch (imp_codec) {
      case 0:
      case 8:
        if (bop_enable) {
          c_mediamanager.m_enablecodec(imp_codec);
        }
        else {
          c_mediamanager.m_disablecodec(imp_codec);
        }
        break;
      case 97:
      case 100:
        if (bop_enable) {
          c_mediamanager.m_enablecodec(imp_codec);
        }
        else {
          c_mediamanager.m_disablecodec(imp_codec);
        }
        break;
      case 3:
        if (bop_enable) {
          c_mediamanager.m_enablecodec(imp_codec);
        }
        else {
          c_mediamanager.m_disablecodec(imp_codec);
        }
        break;
      default:
        bop_ret = false;
        break;
    }
    return bop_ret;
  }

  /**
   * <b>m_enablecodecs</b>
   *
   * @param dsp_codecsettings
   */
  public void m_enablecodecs(c_settingsconfig dsp_codecsettings) {

    // Each flag from the settings enables or disables one payload value; the boolean results of
    // m_enablecodec are not checked.
    m_enablecodec(8, dsp_codecsettings.m_pcma());
    m_enablecodec(0, dsp_codecsettings.m_pcmu());

    m_enablecodec(3, dsp_codecsettings.m_gsm());

    m_enablecodec(97, dsp_codecsettings.m_speexnb());
    m_enablecodec(100, dsp_codecsettings.m_speexwb());
    // Speex quality and VBR are passed on whether or not the Speex entries were enabled.
    c_mediamanager.m_setspeexquality(dsp_codecsettings.m_speexqualityasspeexindex());
    c_mediamanager.m_setspeexvbr(dsp_codecsettings.m_speexvbr());

    m_enablecodec(125, dsp_codecsettings.m_opusnb());
    m_enablecodec(99, dsp_codecsettings.m_opuswb());
  }

  /**
   * <b>m_getdefaultline</b>
   * <p>Return the configured default line number</p>
   *
   * @return int - default line number
   */
  public int m_getdefaultline() {
    return ds_configurationhandler.m_getdefaultline();
  }
  /**
   * <b>m_save_configsettings</b>
   * <p>Save default codec settings</p>
   *
   * @param dsp_config
   * @throws c_phoneexception
   */
  public void m_save_configsettings(c_settingsconfig dsp_config) throws c_phoneexception {
    ca_configurationhandler dsl_confighandler = get_configuration_handler();
    // With no configuration handler nothing is saved and no error is raised.
    if( dsl_confighandler!= null) {
      dsl_confighandler.m_savecodecsettings(dsp_config);
    }
  }

  /**
   * <b>m_save_audiosettings</b>
   * <p>Save the selected audio settings</p>
   *
   */
  public void m_save_audiosettings() {
    c_manager ds_am = null;
    // Failures from either step are printed, not thrown; if the audio manager cannot be obtained,
    // nothing is saved.
    try {
      ds_am = c_manager.get_instance();
    } catch (c_audioexception e3) {
      e3.printStackTrace();
    }

    try {
      if(ds_am != null) {
        ds_configurationhandler.save(ds_am.get_audioconfiguration());
      }
    } catch (c_phoneexception e2) {
      e2.printStackTrace();
    }
  }

  /**Method to return current codec settings
   *
   */
  public c_settingsconfig m_get_settingsconfig() {
    ca_configurationhandler dsl_confighandler = get_configuration_handler();
    if( dsl_confighandler!= null) {
      return dsl_confighandler.m_get_codecsconfig();
    }
    else {
      // Without a handler a new settings object built from fixed constructor values is returned
      // instead of null.
      return new c_settingsconfig(true, true, true,
          false, false, false,
          true, c_settingsconfig.ied_quality.IM_MID, false,
          false, false, false,
          false, false, false,
          false, true,60);
    }
  }

  /**
   * <b>m_loadconfig</b>
   *
   * @param strp_configpath
   * @throws c_phoneexception
   */
  public final void m_loadconfig(String strp_configpath) throws c_phoneexception {
    // Loads first, then applies the jitter buffer from the freshly loaded settings, so the frame
    // count follows the new file.
    ds_configurationhandler.load_configuration(strp_configpath);
    m_set_jitterbuffer_ms(m_get_settingsconfig().m_get_jitterms_value());
  }

  /**Searches a contact for the given phone number.
   */
  public boolean m_searchcontact(ci_contact dsp_contact, ci_call dsp_call, ca_phonegui2 ds_gui, ci_addressbook ds_addressbook, String strp_phone) {
    //Dummy for implementation, if needed
    return false;
  }

  /**
   * Stores the milliseconds and passes a frame count by integer division: 60 ms gives 3 frames, 50
   * ms gives 2, and anything under 20 gives 0.
   */
  public static void m_set_jitterbuffer_ms(int imp_ms) {
    imc_jitterbufferms = imp_ms;

    // 20 ms per frame
    c_rtpsession.m_set_jitterbuffercount(imp_ms / 20);
  }

  public void enable_udpgate(boolean bop_enable)
  {
    //Dummy for implementation, if needed
  }
}
