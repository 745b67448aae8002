/*
 * Callbacks for call events: one post method per call state, plus pre_active, transfer and
 * conference notices and an exception report. Each receives the affected call; post_ringing also
 * tells whether the call is incoming, and one post_transfer overload carries the target number.
 */
package hob.phone.common.protocol;

public interface ci_calllistener
{
  void exception(String source, Exception e);

  void post_active(ci_call call);


  void post_busy_here(ci_call call);

  void post_calling(ci_call call);

  void post_cancelled(ci_call call);

  void post_delete(ci_call call);

  void post_dialing(ci_call call);

  void post_held(ci_call call);

  void post_hold(ci_call call);

  void post_missed(ci_call call);

  void post_not_found(ci_call call);

  void post_ringing(ci_call call, boolean is_call_incoming);

  void post_terminated(ci_call call);

  void pre_active(ci_call call);

  void post_transfer(ci_call call);

  void post_transfer(ci_call call, String strp_number);

  void post_forbidden(ci_call call);

  void post_add_to_conference(ci_call call);

  void remove_from_conference(ci_call call);

  void post_conference(ci_call call);
}
