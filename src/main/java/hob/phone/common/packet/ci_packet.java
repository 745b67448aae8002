package hob.phone.common.packet;

/**
 * Ein empfangenes Paket, sei es von UDP oder TCP.
 */
public interface ci_packet
{
  /**
   * Liefert die eigentlichen Daten des Pakets.
   * @return Die Daten des Pakets.
   */
  byte[] get_data();

  /**
   * Liefert die Länge des Pakets.
   * @return Die Länge des Pakets.
   */
  int get_length();
}
