package hob.phone.common.configuration;

import hob.phone.common.protocol.ci_settingsconfig;

/**
 * Speichert die Konfiguration einer Leitung.
 */
public interface ci_lineconfiguration
{
  /**
   * Clont die Konfiguration und erzeugt eine neue Leitungskonfiguration.
   * @return Eine neue Leitungskonfiguration.
   */
  ci_lineconfiguration clone();

  /**
   * Liefert den Kanal für die Leitung.
   * @return Der Kanal.
   */
  byte get_channelid();

  /**
   * Liefert die Telefonnummer der Leitung.
   * @return Die Telefonnummer.
   */
  String get_displaynumber();

  /**
   * Liefert den eigenen Namen der Leitung.
   * @return Der eigene Name.
   */
  String get_fullname();

  int get_lineid();

  String get_password();

  String get_pbxprofile();

  String get_protocolid();

  String get_protocolname();

  String get_sipgatewayaddress();

  String get_sipgatewayname();

  /**
   * Ports are held as Strings. This interface does not require them to be numeric or in range.
   */
  String get_sipgatewayport();

  String get_sipident();

  boolean is_autoregister();

  boolean is_set();

  void set_autoregister(final boolean bop_enable);

  void set_displaynumber(final String strp_number);

  void set_fullname(final String strp_fullname);

  void set_password(final String strp_password);

  void set_protocolid(final String strp_protocolid);

  void set_protocolname(final String strp_protocolname);

  void set_sipgatewayname(final String strp_gatewayname);

  void set_sipgatewayport(final String strp_gatewayport);

  void set_sipident(final String strp_sipident);

  void set_srtp(final boolean bop_enable);

  /**
   * Copies the values from the given configuration into this one, whereas clone() returns a new
   * object.
   */
  void set_values(final ci_lineconfiguration dsp_srclineconfiguration);

  boolean use_srtp();

  String m_getlocaladdress();

  void m_set_localaddress(String strp_localix);

  String m_getoutboundproxy();

  String m_getoutboundproxyport();

  void m_setoutboundproxyport(String strp_port);

  void m_setoutboundproxyname(String strp_value);

  String m_getoutboundproxyname();

  boolean m_usetcp();

  void m_settcp(boolean bop_value);

  /**
   * Returns the type that bounds ci_line's T, so the result can be passed to dial on a
   * ci_line<ci_settingsconfig>.
   */
  ci_settingsconfig m_getsettings();
}
