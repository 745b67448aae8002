package hob.phone.common.packet;

/**
 * Eine implementierte Klasse bekommt UDP- bzw. TCP-Pakete zur weiteren Bearbeitung zugesendet.
 */
public interface ci_packetreceiver
{
  /**
   * Empfängt ein Paket, welches zur Bearbeitung übergeben werden soll.
   */
  void receive(ci_packet dsp_packet);
  // Bereitet das Beenden vor, statt den Thread händisch zu beenden, z.B. UDP-Receiver schließen
  void m_prepare_shutdown();
}
