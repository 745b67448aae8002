/*
 * Pairs a crypto suite with an integer index; m_getname returns the suite's name encoded in the
 * platform default charset.
 */
package hob.phone.core;

import hob.phone.core.crypto.ci_cryptosuite;

public final class c_indexedcryptosuite
{ public final ci_cryptosuite ds_cryptosuite;
  public final int im_index;

  public c_indexedcryptosuite(ci_cryptosuite dsp_suite, int imp_index)
  { ds_cryptosuite = dsp_suite;
    im_index = imp_index;
  }
  public byte[] m_getname()
  { return ds_cryptosuite.m_get_name().getBytes();
  }
  public ci_cryptosuite m_getsuite()
  { return ds_cryptosuite;
  }
}
