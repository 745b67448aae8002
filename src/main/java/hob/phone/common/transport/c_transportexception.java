/*
 * Unchecked exception for transport failures; wrapping a cause also takes over the cause's stack
 * trace.
 */
package hob.phone.common.transport;

public class c_transportexception extends RuntimeException {
	   
	   public c_transportexception(String strp_message) {
	      super(strp_message);
	   }
	   
	   public c_transportexception(Throwable dsp_cause) {
	      super(dsp_cause);
	      this.setStackTrace(dsp_cause.getStackTrace());
	   }
	}
