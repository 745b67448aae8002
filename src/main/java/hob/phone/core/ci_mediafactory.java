/*
 * Empty marker type; c_phonemain passes a c_defaultmediafactory through set_mediafactory.
 */
package hob.phone.core;

public interface ci_mediafactory 
{
	
}
