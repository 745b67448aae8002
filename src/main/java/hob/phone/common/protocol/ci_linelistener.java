package hob.phone.common.protocol;

import hob.phone.common.c_phoneexception;

public interface ci_linelistener
{
  void call_created(ci_call call);

  /**
   * Informiert das GUI über eine aufgetretene Exception.
   */
  void exception(String source, c_phoneexception expt);

  /**
   * Takes a plain title and message, for errors that have no c_phoneexception.
   */
  void exception(final String strp_title, final String strp_message);

  void hold_all();

  /**
   * Informiert das GUI, dass es eine Nachricht anzeigen soll.
   *
   * @param strp_message
   *        Die Nachricht, die angezeigt werden soll.
   */
  void info(String... strp_message);

  /**
   * Lines are passed as ci_line<ci_settingsconfig>, the same type that create_line returns.
   */
  void select(ci_line<ci_settingsconfig> dsp_line);

  void update(ci_line<ci_settingsconfig> dsp_line);

  // Wird aufgerufen, wenn eine Konfiguration geändert wurde.
  void changeconf(ci_line<ci_settingsconfig> dsp_line);

  void m_setdiallednum(String strp_value);
}
