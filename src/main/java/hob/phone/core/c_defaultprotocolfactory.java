/*
 * Hands out protocol engines by name once the media factory, transport factory and task queue have
 * all been set. Each lookup first loads the SIP engine by reflection, gives it the task queue and
 * transport factory and stores it under its protocol id, so the map holds the most recently
 * created engine for that id.
 */
package hob.phone.core;

import hob.phone.common.ci_taskqueue;
import hob.phone.common.protocol.ci_protocolengine;
import hob.phone.common.transport.ci_transportfactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Supplies protocolengines
 */
class c_defaultprotocolfactory implements ci_protocolfactory
{ private ci_mediafactory ds_medfac;
  private ci_transportfactory ds_transfac;
  private ci_taskqueue ds_taskqueue;
  /**
   * Keyed by each engine's protocol id; get looks keys up in lower case.
   */
  final Map<String, ci_protocolengine> ds_enginemap = new HashMap<>(5, 0.8f);

  /**
   *   @see hob.phone.core.ci_protocolfactory#get(java.lang.String)
   */
  @Override
	public ci_protocolengine get(String strp_protocol) throws c_unsupportedprotocolexception, c_noprotocolsexception
  { if(ds_medfac == null)
      throw new c_runtimeexception("Media factory not set");

    if(ds_transfac == null)
      throw new c_runtimeexception("Transport factory not set");

    if(ds_taskqueue == null)
      throw new c_runtimeexception("Taskqueue not set");

    load_service();
    if(ds_enginemap.isEmpty())
    { throw new c_noprotocolsexception();
    }
    // Only the argument is lowered: "SIP" becomes "sip" and matches only a stored id spelled
    // exactly "sip".
    String str_low = strp_protocol.toLowerCase();
    if(ds_enginemap.containsKey(str_low))
    { return ds_enginemap.get(str_low);
    }
    throw new c_unsupportedprotocolexception(strp_protocol);
  }

  /**
   * Creates a new engine instance on every call; a missing class or failed instantiation is
   * printed and rethrown as c_runtimeexception.
   */
  void load_service()
  { try
    { ci_protocolengine ds_engine = (ci_protocolengine)Class.forName("hob.phone.protocol.sip.c_sipengine").newInstance();
      ds_enginemap.put(ds_engine.get_protocolid(), ds_engine);
      ds_engine.set_taskqueue(ds_taskqueue);
      ds_engine.set_transportfactory(ds_transfac);
    }
    catch(InstantiationException e)
    { e.printStackTrace();
      throw new c_runtimeexception(e);
    }
    catch(IllegalAccessException e)
    { e.printStackTrace();
      throw new c_runtimeexception(e);
    }
    catch(ClassNotFoundException e)
    { e.printStackTrace();
      throw new c_runtimeexception(e);
    }
  }

  @Override
	public void set_mediafactory(ci_mediafactory dsp_medfac)
  { ds_medfac = dsp_medfac;
  }

  @Override
	public void set_transportfactory(ci_transportfactory dsp_transfac)
  { ds_transfac = dsp_transfac;
  }

  @Override
	public void set_taskqueue(ci_taskqueue dsp_taskqueue)
  { ds_taskqueue = dsp_taskqueue;
  }

  @Override
	public List<ci_protocolengine> get_protocols()
  { load_service();
    // The TreeSet sorts engines by natural ordering and drops any that compare equal, so engines
    // must be Comparable; unlike get, this checks none of the setters.
    Set<ci_protocolengine> ds_set = new TreeSet<>();
    ds_set.addAll(ds_enginemap.values());

    List<ci_protocolengine> ds_list = new ArrayList<>(ds_set.size());
    ds_list.addAll(ds_set);

    return ds_list;
  }
}
