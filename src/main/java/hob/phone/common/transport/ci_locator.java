/*
 * Primary and secondary strings locating a transport's local, listener or target end.
 */
package hob.phone.common.transport;

public interface ci_locator {
	public String get_primary();
	public String get_secondary();
}
