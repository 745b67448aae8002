package hob.phone.common.protocol;

import hob.phone.common.c_resourcemanager;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.transport.ci_transport;

import java.util.Set;

/**
 * Ein Callstack muss die Methode init() in dem Konstruktor oder so aufrufen!
 *
 */
public interface ci_line<T extends ci_settingsconfig>
{
  /**
   * Registrierungsstatus der Leitung.
   */
  public static enum c_registration
  {
    /**
     * These strings are resource keys. Unlike c_callstate, they are looked up again on every
     * toString call, and a missing key shows the key itself.
     */
    OFFLINE("offline"),
    PENDING("pending"),
    READY("ready"),
    NOT_SET("not_set");

    private final String str_text;

    private c_registration(final String strp_text)
    {
      this.str_text = strp_text;
    }

    @Override
    public String toString()
    {
      return c_resourcemanager.get("hob.phone.core.resource.base", this.str_text);
    }
  }

  void add(hob.phone.common.protocol.ci_linelistener listener);

  /**
   * The settings are of the line's own type parameter T, so a line accepts only the settings type
   * it was declared with.
   */
  void dial(String strp_destination, T dsp_settings);

  /**
   * Liefert alle Anrufe der Leitung.
   * @return Die Anrufe der Leitung.
   */
  Set<ci_call> get_calls();

  ci_lineconfiguration get_configuration();

  int get_id();

  int get_index();

  ci_transport get_protocoltransport();

  ci_line.c_registration get_state();

  /**
   * Untersucht, ob unter allen Anrufen auch einer aktiv ist.
   *
   * @return <code>true</code>, wenn die Leitung gerade aktiv verwendet wird, ansonsten <code>false</code>.
   */
  boolean has_active_call();

  boolean has_other_calls(ci_call dsp_call);

  void init();

  /**
   * Liefert eine optische Anzeige, ob die Leitung aktiv verwendet wird.
   * @return <code>true</code>, wenn die Leitung gerade aktiv verwendet wird, ansonsten <code>false</code>.
   */
  boolean is_active();

  boolean is_registered();

  void register();

  void select();

  void set_configuration(ci_lineconfiguration dsp_configuration);

  void set_not_set();

  void set_protocoltransport(ci_transport transport);

  void unregister();

  ci_packetreceiver get_packetreceiver();

  /**
   * Wird aufgerufen, wenn sich an der Konfiguration was geändert hat.
   */
  void changedconf();

}
