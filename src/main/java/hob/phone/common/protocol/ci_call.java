package hob.phone.common.protocol;

import hob.phone.common.c_resourcemanager;

/**
 * Diese Klasse repräsentiert einen eingehenden oder ausgehenden Anruf.
 */
public interface ci_call
{
  /**
   * Each text is read from the bundle once, when the enum class is initialized. Later changes are
   * not seen. If the bundle is missing, class initialization fails.
   */
  public static enum c_callstate
  {

    /**
     * Status: Anruf wird vorbereitet.
     */
    DIALING(c_resourcemanager.get("hob.phone.core.resource.base", "dialing")),

    /**
     * Status: Anruf wurde gestartet.
     */
    CALLING(c_resourcemanager.get("hob.phone.core.resource.base", "calling")),

    /**
     * Status: Das Telefon klingelt.
     */
    RINGING(c_resourcemanager.get("hob.phone.core.resource.base", "ringing")),

    /**
     * Status: Anruf wurde angenommen.
     */
    ACTIVE(c_resourcemanager.get("hob.phone.core.resource.base", "active")),

    /**
     * Status: Anruf wurde in die Wartehaltung geschickt.
     */
    HOLD(c_resourcemanager.get("hob.phone.core.resource.base", "on_hold")),

    /**
     * Status: Anruf wird gehalten.
     */
    HELD(c_resourcemanager.get("hob.phone.core.resource.base", "held")),

    /**
     * Status: Anruf wurde beendet.
     */
    TERMINATED(c_resourcemanager.get("hob.phone.core.resource.base", "terminated")),

    /**
     * Status: Der Teilnehmer wurde nicht gefunden.
     */
    NOT_FOUND(c_resourcemanager.get("hob.phone.core.resource.base", "participant_not_found")),

    BUSY_HERE(c_resourcemanager.get("hob.phone.core.resource.base", "participant_is_busy")),

    /**
     * The key "canceled" differs in spelling from the constant, and it must match the bundle
     * entry.
     */
    CANCELLED(c_resourcemanager.get("hob.phone.core.resource.base", "canceled")),

    MISSED(c_resourcemanager.get("hob.phone.core.resource.base", "missed")),

    FORBIDDEN(c_resourcemanager.get("hob.phone.core.resource.base", "forbidden"));

    private final String str_text;

    private c_callstate(final String strp_text)
    {
      this.str_text = strp_text;
    }

    /**
     * Returns the localized display text, not the constant name; use name() for stable
     * identifiers.
     */
    @Override
    public String toString()
    {
      return this.str_text;

    }
  }

  void accept();

  void add(hob.phone.common.protocol.ci_calllistener listener);

  void add_to_conference();

  void cancel();

  void decline();

  void delete();

  /**
   * Liefert den Namen der Gegenstelle.
   * @return Der Name der Gegenstelle.
   */
  String get_fullname();

  String get_id();

  String get_key();

  ci_line<ci_settingsconfig> get_line();

  /**
   * Liefert die Telefonnummer der Gegenstelle.
   * @return Die Telefonnummer der Gegenstelle.
   */
  String get_number();

  c_callstate get_state();

  void hangup();

  boolean has_media(int media);

  void hold();

  /**
   * Liefert, ob der Anruf aktiv ist.
   */
  boolean is_active();

  boolean is_callable();

  boolean is_calling();

  boolean is_conference();

  boolean is_hold();

  boolean is_missed();

  boolean is_ringing();

  boolean is_secure();

  /**
   * Liefert, ob der Anruf weitervermittelt wird.
   */
  boolean is_transfer();

  void remove_from_conference();

  void send_keytone(char keytone);

  void set_conference(boolean conference);

  void transfer();

  void transfer(final String strp_number);

  void unhold();

  boolean is_held();

  boolean is_incoming();

  String toStringwcaller(String caller);

  void accept_custom(int p_port);

}
