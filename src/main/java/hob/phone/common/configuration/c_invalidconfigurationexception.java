package hob.phone.common.configuration;

import hob.phone.common.c_phoneexception;

/**
 * Exception, die geworfen wird, wenn die Konfiguration ungültig ist.
 */
public class c_invalidconfigurationexception extends c_phoneexception
{
  /**
   * Erzeugt eine neue Exception einer ungültigen Konfiguration.
   */
  public c_invalidconfigurationexception(final String strp_message)
  {
    // Passes the message to c_phoneexception.
    super(strp_message);
  }
}
