/*
 * Protocol engines create lines from an id and a line configuration, and hold a task queue and a
 * transport factory that are set from outside. Engines are Comparable, and the interface leaves
 * the ordering to each implementation.
 */
package hob.phone.common.protocol;

import hob.phone.common.ci_taskqueue;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.transport.ci_transportfactory;

/**
 * Die Klasse implementiert die Logik eines Protokolls.
 * Die Klasse erzeugt ci_line-Objekte.
 */
public interface ci_protocolengine extends Comparable<ci_protocolengine>
{

  ci_line<ci_settingsconfig> create_line(int intp_id, ci_lineconfiguration dsp_configuration);

  int get_priority();

  String get_protocolid();

  String get_protocolname();

  ci_taskqueue get_taskqueue();

  ci_transportfactory get_transportfactory();

  void set_taskqueue(ci_taskqueue dsp_taskqueue);

  void set_transportfactory(final ci_transportfactory dsp_transportfactory);
}
