/*
 * Exposes a simple-mode flag and a list of dial rules.
 */
package hob.phone.common.protocol;

import hob.phone.common.configuration.ci_dialrule;

import java.util.List;

public interface ci_settingsconfig
{
  boolean m_simplemode();

  List<ci_dialrule> m_getrules();
}
