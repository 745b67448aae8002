/*
 * Provides a base phone line that keeps a registration state, a configuration and a list of
 * listeners, while dialing, registration and call handling are no-ops. State setters change the
 * state and notify listeners at once on the calling thread, whereas select and changedconf put a
 * task on the shared task queue, so listeners hear of them only when the queue runs it. Subclasses
 * reach the listeners through the protected fire methods and attach their protocol engine through
 * set_protocolengine.
 */
package hob.phone.core;

import hob.phone.common.c_phoneexception;
import hob.phone.common.ci_task;
import hob.phone.common.ci_taskqueue;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_linelistener;
import hob.phone.common.protocol.ci_protocolengine;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.common.transport.ci_transport;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class c_basicline implements ci_line<ci_settingsconfig>
{ protected final int im_index;
  @Override
	public int get_index()
  { return im_index;
  }

  /**
   * Stays null after the two-argument constructor until set_configuration supplies one.
   */
  private ci_lineconfiguration ds_configuration;
  /**
   * Listeners are notified in the order added; adding the same one twice makes it hear each event
   * twice.
   */
  private final List<ci_linelistener> ds_listeners = new LinkedList<>();
  /**
   * A new line starts NOT_SET; is_registered is true only in READY.
   */
  private c_registration ds_state = c_registration.NOT_SET;
  private ci_transport ds_protocoltransport;

  private final ci_taskqueue ds_taskqueue;

  private ci_protocolengine ds_engine;

  public c_basicline(int imp_index, ci_taskqueue dsp_queue)
  { im_index = imp_index;
    ds_taskqueue = dsp_queue;
  }
  protected c_basicline(int imp_index, ci_taskqueue dsp_taskqueue,
                        ci_lineconfiguration dsp_config)
  { this(imp_index, dsp_taskqueue);
    ds_configuration = dsp_config;
  }

  @Override
	public void add(ci_linelistener dsp_listener)
  { ds_listeners.add(dsp_listener);
  }
	public void delete_call(String strp_id)
  { // Do nothing
  }
  @Override
	public void dial(String strp_number, ci_settingsconfig dsp_settings)
  { // Do nothing
  }
  /**
   * A new empty set on each call, so callers may change it without affecting the line.
   */
  @Override
	public Set<ci_call> get_calls()
  { return new HashSet<>(3, 0.7f);
  }
  @Override
	public ci_lineconfiguration get_configuration()
  { return ds_configuration;
  }
  /**
   * Reads the id from the configuration, so it throws NullPointerException while none is set.
   */
  @Override
	public int get_id()
  { return ds_configuration.get_lineid();
  }
  @Override
	public c_registration get_state()
  { return ds_state;
  }
  @Override
	public boolean has_active_call()
  { return false;
  }
  @Override
	public boolean has_other_calls(ci_call dsp_call)
  { return false;
  }
  @Override
	public boolean is_active()
  { return false;
  }
  @Override
	public void register()
  { // Do nothing
  }
  /**
   * Dispatches asynchronously: listeners get select only when the task queue runs the task, not
   * before this method returns.
   */
  @Override
	public void select()
  { ds_taskqueue.register(
      new ci_task()
      { @Override
        public void run()
        { fire_select();
        }
      });
  }
  /**
   * Once a configuration exists its values are copied into it instead of replacing it, so holders
   * of that object see the update; only the first call stores the given reference.
   */
  @Override
	public void set_configuration(ci_lineconfiguration dsp_configuration)
  { if(null != ds_configuration)
    { ds_configuration.set_values(dsp_configuration);
    }
    else
      ds_configuration = dsp_configuration;
  }
  /**
   * Like set_ready, set_offline and set_pending, this notifies listeners synchronously even when
   * the state does not change.
   */
  @Override
	public void set_not_set()
  { ds_state = c_registration.NOT_SET;
    fire_update();
  }
  @Override
	public void unregister()
  { // Do nothing
  }
  @Override
	public boolean is_registered()
  { return ds_state == c_registration.READY;
  }

	public ci_protocolengine get_protocolengine() { return ds_engine; }
  @Override
	public ci_transport get_protocoltransport() { return ds_protocoltransport; }
  @Override
	public void set_protocoltransport(ci_transport dsp_transport) { ds_protocoltransport = dsp_transport; }
  @Override
	public void init()
  { // Do nothing
  }

  protected void fire_call_created(ci_call dsp_call)
  { for(ci_linelistener ds_listener : ds_listeners)
    { ds_listener.call_created(dsp_call);
    }
  }
  protected void fire_exception(String strrp_context, String strp_message)
  { for(ci_linelistener ds_listener : ds_listeners)
    { ds_listener.exception(strrp_context, strp_message);
    }
  }
  protected void fire_exception(String strrp_context, c_phoneexception dsp_exception)
  { for(ci_linelistener ds_listener : ds_listeners)
    { ds_listener.exception(strrp_context, dsp_exception);
    }
  }
  protected void fire_hold_all()
  { for(ci_linelistener ds_listener : ds_listeners)
    { ds_listener.hold_all();
    }
  }
  private void fire_update()
  { for(ci_linelistener ds_listener : ds_listeners)
    { ds_listener.update(this);
    }
  }
  private void fire_select()
  { for(ci_linelistener ds_listener : ds_listeners)
    { ds_listener.select(this);
    }
  }
  public void fire_info(String... strrp_info)
  { for(ci_linelistener ds_listener : ds_listeners)
    { ds_listener.info(strrp_info);
    }
  }

  protected void set_protocolengine(ci_protocolengine dsp_engine)
  { ds_engine = dsp_engine;
  }

  public void set_ready()
  { ds_state = c_registration.READY;
    fire_update();
  }

  public void set_offline()
  { ds_state = c_registration.OFFLINE;
    fire_update();
  }

  public void set_pending()
  { ds_state = c_registration.PENDING;
    fire_update();
  }

  /**
   * The base line has no packet receiver, so callers get null.
   */
  @Override
	public ci_packetreceiver get_packetreceiver()
  { return null;
  }

  /**
   * Like select, the change reaches listeners through the task queue rather than immediately.
   */
  @Override
	public void changedconf()
  { ds_taskqueue.register(
      new ci_task()
      { @Override
        public void run()
        { fire_changedconf();
        }
      });
  }
  protected void fire_changedconf()
  { for(ci_linelistener ds_listener : ds_listeners)
    { ds_listener.changeconf(this);
    }
  }
  /**
   * Passes the number to each listener's m_setdiallednum.
   */
  protected void fire_changenumber(String strp_number)
  { for(ci_linelistener ds_listener : ds_listeners)
    { ds_listener.m_setdiallednum(strp_number);
    }
  }
}
