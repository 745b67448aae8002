package hob.phone.core;

import hob.phone.common.c_phoneexception;

//--------------------------------------------------------------
/**
 * Signals that another instance already exists.
 */
public final class c_instanceexistsexception extends c_phoneexception
{ public c_instanceexistsexception(String message)
  { super(message);
  }
}
