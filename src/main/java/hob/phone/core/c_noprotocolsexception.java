/*
 * Checked exception type that adds nothing to Exception's own behavior.
 */
package hob.phone.core;

public class c_noprotocolsexception extends Exception {
   
   
   
}
