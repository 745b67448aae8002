package hob.phone.common;

/**
 * Queue für Tasks, die in einem separaten Thread behandelt werden.
 */
public interface ci_taskqueue
{
  /**
   * Registriert einen Task in der Task-Queue, welcher dann ausgeführt wird.
   */
  void register(ci_task dsp_task);
}
