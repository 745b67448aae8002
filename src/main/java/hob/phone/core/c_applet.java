/*
 * Embeds the phone in an applet page. start reads the page parameters once, installs a status
 * logger, builds a button that reopens the phone window and constructs the c_phonemain that does
 * the rest. Termination comes back through terminate, which marks the applet finished and, given a
 * cause, replaces the content pane with an error panel. The flags bo_initialized and bo_terminated
 * and the field ds_phone_main are shared between the applet thread and the Swing event thread,
 * where destroy, the button and the error panel do their Swing work.
 */
package hob.phone.core;

import hob.phone.common.c_debug;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.ci_taskqueue;
import hob.phone.core.abstractions.ci_systemhandler;
import hob.phone.core.abstractions.ci_terminationlistener;
import hob.phone.core.util.c_statuslogger;
import hob.tools.CHM;
import hob.tools.HobContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

//--------------------------------------------------------------
public final class c_applet extends JApplet implements ci_terminationlistener
{
  /**
   * Volatile because start assigns it on the applet thread while the button listener and destroy
   * read it on the event thread; it stays null until the c_phonemain constructor returns, and
   * remains null if that constructor throws.
   */
  private volatile c_phonemain ds_phone_main;

  /**
   * Fills the content pane with a single button at the south edge; start runs it directly or
   * queues it on the event thread.
   */
  private class c_applet_builder implements Runnable
  { @Override
    public void run() // Called from EDT
    { Container ds_container = getContentPane();
      ds_container.setBackground(Color.WHITE);
      ds_container.setLayout(new BorderLayout());

      btn_phone = new JButton();
      ImageIcon phoneIcon = null;
      // The icon is optional: if the lookup finds nothing the button shows only its text.
      Icon img = c_resourcemanager.get_icon("hob.phone.core.resource.icon", "mobilephone");
      if(img != null)
        btn_phone.setIcon(img);
      btn_phone.setText(c_resourcemanager.get("hob.phone.core.resource.base", "show_phone"));
      // Clicks before the phone exists or after termination are ignored, so the button cannot
      // reopen a closed phone.
      btn_phone.addActionListener( new ActionListener()
      { @Override
        public void actionPerformed(ActionEvent p_event)
        { if(ds_phone_main != null && !bo_terminated)
            c_phonemain.set_visible(true);
        }});

      ds_container.add(btn_phone, BorderLayout.SOUTH);
    }
  }

  /**
   * Replaces the whole content pane with a lifebelt icon above a read-only message naming the
   * cause; terminate runs it on the event thread.
   */
  private class c_applet_exception implements Runnable
  { private final Throwable ds_cause;
    private c_applet_exception(Throwable dsp_cause)
    { ds_cause = dsp_cause;
    }

    @Override
    public void run() // Called from EDT
    { getContentPane().removeAll();
      getContentPane().setLayout(new GridBagLayout());

      JLabel ds_label = new JLabel(c_resourcemanager.get_icon("lifebelt"));
      // GridBagConstraints.RELATIVE as gridy puts each added component in the next row, so the
      // icon and the text stack in one centred column.
      getContentPane().add(ds_label, new GridBagConstraints(
          0, GridBagConstraints.RELATIVE,
          1, 1,
          .5, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE,
          new Insets(0, 0, 0, 0),
          0, 0) );

      // The resource pattern takes two arguments: the product name and the cause's localized
      // message.
      String ds_message = c_resourcemanager.get(
        "hob.phone.core.resource.base",
        "applet_error_message",
        c_resourcemanager.get("hob.phone.core.resource.base", "hobphone"),
        ds_cause.getLocalizedMessage() );

      JTextArea ds_text = new JTextArea(ds_message);
      ds_text.setEditable(false);
      ds_text.setFocusable(false);
      // Gives the pane the text area's background so the message does not sit on a differently
      // coloured block.
      getContentPane().setBackground(ds_text.getBackground());
      getContentPane().add(ds_text, new GridBagConstraints(
          0, GridBagConstraints.RELATIVE,
          1, 1,
          .5, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE,
          new Insets(0, 0, 0, 0),
          0, 0) );

      // Needed because components were removed and added on a pane that may already be shown;
      // without it the old layout can stay on screen.
      validate();
      repaint();
    }
  }

  /**
   * Forwards each status logger call to call_javascript under a script function name matching the
   * method.
   */
  private class c_appletstatuslogger implements c_statuslogger.ci_statuslogger
  { @Override
		public void hide_status()
    { call_javascript("hide_status", ds_empty);
    }

    @Override
		public void set_status(String strp_text)
    { call_javascript("set_status", new Object[] { strp_text });
    }

    @Override
		public void show_status(String strp_title, String strp_text)
    { call_javascript("show_status", new Object[] { strp_title, strp_text });
    }
  }

  private boolean bo_terminated = false;
  private JButton btn_phone;
  private boolean bo_initialized;
  /**
   * Shared zero-length argument array for script calls that take no parameters.
   */
  private static final Object[] ds_empty = new Object[0];

  //------------------------------------------------------------
  private Object call_javascript(final String strp_function, final Object[] dsrp_params)
  { try
    { return null; // JDK 17 has no JSObject.getWindow(Applet) and there is no page: the JS status calls are dropped
    }
    catch(JSException jse)
    { return null;
    }
  }

  //------------------------------------------------------------
  @Override
	public void destroy()
  { Runnable task = new Runnable()
    { @Override
      public void run() // called from EDT
      { getContentPane().removeAll();
        // Clearing the pane and disabling the button happen on every destroy, before the
        // termination check, so no live button is left afterwards.
        if(btn_phone != null)
          btn_phone.setEnabled(false);
        // Prevents a second shutdown when terminate or an earlier destroy already set the flag.
        if(bo_terminated)
          return;
        // Set before shutdown starts so a click handled meanwhile is ignored by the button
        // listener.
        bo_terminated = true;

        // With no phone yet, terminate(null) only marks the applet terminated, since a null cause
        // shows no error panel.
        if(ds_phone_main != null)
          ds_phone_main.shutdown(null);
        else
          terminate(null);
      }
    };

    // invokeAndWait throws when called on the event thread itself, so the task runs directly
    // there; elsewhere destroy blocks until it finishes and ignores interruption or a failure
    // inside the task.
    if(SwingUtilities.isEventDispatchThread())
      task.run();
    else
    { try
      { SwingUtilities.invokeAndWait(task);
      }
      catch(InterruptedException|InvocationTargetException e)
      { }
    }
  }

  //------------------------------------------------------------
  public boolean is_active()
  { if(ds_phone_main == null)
      return false;

    // Before start has built the phone this reports false; afterwards it asks the static
    // c_phonemain state, not the instance.
    return c_phonemain.is_active();
  }

  //------------------------------------------------------------
  public boolean is_terminated()
  { return bo_terminated;
  }

  //------------------------------------------------------------
  public boolean shutdown()
  {
    // The applet counts as terminated even if the phone's shutdown throws; the result is true with
    // no phone or a completed shutdown, and false after logging an exception from it.
    btn_phone.setEnabled(false);
    bo_terminated = true;

    try
    {
      if(ds_phone_main != null)
      { ds_phone_main.shutdown(null);
      }

      return true;
    }
    catch(Exception e)
    { c_debug.err(this, e);
      return false;
    }
  }

  //------------------------------------------------------------
  @Override
  public void start()
  { if(bo_initialized)
    { if(ds_phone_main != null && !bo_terminated)
        c_phonemain.request_focus();
      // A repeat start only refocuses a live phone; initialization happens once per applet
      // instance.
      return;
    }

    // Set locale
    String str_locale = getParameter("locale");
    // Without the parameter the JVM default locale is kept.
    if(str_locale != null)
    { String[] ds_parts = str_locale.split("-", 3);
      Locale ds_locale;
      // A split limit of 3 yields one to three parts, so default means exactly three: "de" gives
      // Locale("de"), "de-AT" gives language de and country AT, and "en-US-x-y" gives variant
      // "x-y" because the last part keeps further dashes.
      switch(ds_parts.length)
      { case 1:
          ds_locale = new Locale(ds_parts[0]);
          break;
        case 2:
          ds_locale = new Locale(ds_parts[0], ds_parts[1]);
          break;
        default:
          ds_locale = new Locale(ds_parts[0], ds_parts[1], ds_parts[2]);
          break;
        
      }
      // Changes the default for the whole JVM, so resource lookups made after this, including the
      // loading message below, use the new locale.
      Locale.setDefault(ds_locale);
    }

    // Set before the steps that can throw, so a start that fails is not retried by a later start.
    bo_initialized = true;
    // Installed first so the loading message below goes through it.
    c_statuslogger.set_status_logger(new c_appletstatuslogger());
    c_statuslogger.show_status(c_resourcemanager.get("hob.phone.core.resource.base", "hobphone"), c_resourcemanager.get("hob.phone.core.resource.base", "loading_components"));
    try
    { HobContext.setFeature("applet", this);
      CHM.setSysParam(null, this);

      c_applet_builder ds_applet_builder = new c_applet_builder();
      // Off the event thread the builder is only queued, so the button may appear after the phone
      // is constructed.
      if(SwingUtilities.isEventDispatchThread())
        ds_applet_builder.run();
      else
        SwingUtilities.invokeLater(ds_applet_builder);

      String str_mode = getParameter("mode");
      String str_configpath = getParameter("lines");
      ci_phoneengine.c_ops_mode ds_ops_mode = ci_phoneengine.c_ops_mode.WSP;
      // Only DIRECT or UDP, in any letter case, select direct mode; a missing or other value
      // leaves WSP.
      if("DIRECT".equalsIgnoreCase(str_mode) || "UDP".equalsIgnoreCase(str_mode))
      { ds_ops_mode = ci_phoneengine.c_ops_mode.DIRECT;
      }
      c_phonemain.c_gui_mode ds_gui_mode = c_phonemain.c_gui_mode.DEFAULT;
      // Presence alone counts: any value of the devel parameter, even an empty one, selects the
      // developer GUI.
      if(null != getParameter("devel"))
        ds_gui_mode = c_phonemain.c_gui_mode.DEVEL;

      // Construct a c_phonemain object
      ds_phone_main = new c_phonemain(
          this,
          new ci_systemhandler()
          { @Override
            public void exit()
            { c_phonemain.set_visible(false);
            }

            // Fetches the queue through the phone engine on every call instead of keeping a
            // reference.
            @Override
            public ci_taskqueue get_taskqueue()
            { return c_phonemain.get_phoneengine().get_taskqueue();
            }

            // Restart requests go to m_restartapplet, a protected hook with no body in this class.
            @Override
            public void m_restart()
            {
              m_restartapplet();
            }
          },
          ds_ops_mode,
          getParameter("username"),
          getParameter("hpw"),
          ds_gui_mode,
          getParameter("skin"),
          getParameter("cookie"),
          str_configpath);

      // Reached only when construction succeeded, so the loading message is cleared and focus
      // moves to the phone.
      c_statuslogger.hide_status();
      c_phonemain.request_focus();
    }
    catch(Exception e)
    { call_javascript("hide_status", ds_empty);
      // On failure the status is hidden through call_javascript directly rather than through the
      // installed logger, and the exception is logged before the user is told.
      c_debug.err(c_applet.class, e);
      // The dialog is modal, so this thread waits until the user dismisses it before the program
      // is closed.
      JOptionPane.showMessageDialog(
        this,
        c_resourcemanager.get(
          "hob.phone.core.resource.base",
          "applet_exception_dialog_message",
          c_resourcemanager.get("hob.phone.core.resource.base", "hobphone"),
          e.getLocalizedMessage() ),
        c_resourcemanager.get("hob.phone.core.resource.base", "applet_exception_dialog_title"),
        JOptionPane.ERROR_MESSAGE);

      // Close the program
      if(ds_phone_main != null)
        ds_phone_main.shutdown(e);
      else
        terminate(e);
    }
  }

  /**
   * Called by the system handler's m_restart; does nothing in this class.
   */
  protected void m_restartapplet()
	{
	}

  /**
   * Does nothing, so the phone keeps running between stop and a later start, which then only
   * refocuses it.
   */
  @Override
  public void stop()
  {
  }

  //------------------------------------------------------------
  @Override
	public void terminate(Throwable dsp_cause)
  { bo_terminated = true;
    // A null cause is a normal end: only the flag is set and the current content stays.
    if(dsp_cause == null)
    { return;
    }

    // For a duplicate instance the page script is also asked to close silently, yet the error
    // panel below is still built.
    if(dsp_cause instanceof c_instanceexistsexception)
    { call_javascript("close_silently", ds_empty);
    }

    c_applet_exception ds_error = new c_applet_exception(dsp_cause);

    // The error panel is built synchronously; off the event thread the caller waits and ignores
    // interruption or a failure inside the panel code.
    if(SwingUtilities.isEventDispatchThread())
      ds_error.run();
    else
    { try
      { SwingUtilities.invokeAndWait(ds_error);
      }
      catch(InterruptedException|InvocationTargetException e1)
      { }
    }
  }
  //------------------------------------------------------------
}
