package hob.phone.common;

/**
 * Interface definiert einen Task, der von der Taskqueue verarbeitet werden kann.
 */
public interface ci_task extends Runnable
{
}
