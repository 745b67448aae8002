package hob.phone.protocol.sip;

import hob.phone.common.c_phoneexception;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.ci_task;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_calllistener;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.common.transport.ci_transport;
import hob.phone.common.transport.ci_transportcreationlistener;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.ca_call;
import hob.phone.core.media.c_mediaexception;
import hob.phone.core.rtp.c_rtpsession;
import hob.phone.core.rtp.exception.c_rtpexception;
import hob.phone.core.transport.ci_udptransport;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * A SIP call on one line with one dialog. Public actions are queued as tasks on the engine's task
 * queue, while the set_* methods change state at once on the calling thread and then notify
 * listeners.
 */
final class c_call extends ca_call
   {
   /**
    * Time this object was built, shown by toString; it is separate from the start and end times
    * used for the duration.
    */
   private final long         il_calltime;
   /**
    * Zero means the call has not started; set_start keeps only the first value stored.
    */
   private long               il_call_start;
   /**
    * A value below il_call_start, such as the initial zero, means the call is still running.
    */
   private long               il_call_end;
   private final String       str_callid;
   private final String       str_fullname;
   private final String       str_number;
   private final c_line       ds_line;

   /**
    * One default-pattern formatter shared by all calls.
    */
   private final static SimpleDateFormat
                     ds_date_format         = new SimpleDateFormat ();
   //
   private ci_call.c_callstate
                              ds_state        = c_callstate.DIALING;
   /**
    * Set by set_conference and cleared by prepare_termination.
    */
   private boolean            bo_conference;
   private boolean            bo_video;
   private boolean            bo_transfer;

   private final c_sipdialog  ds_dialog;
   private final ci_transportcreationlistener
                              ds_creationlistener;
   /**
    * Transport request id to media type, filled by prepare_transport.
    */
   private final Map<Integer,Integer>
                              ds_pending;
   /**
    * Transport request id to created transport, filled by the creation listener.
    */
   private final Map<Integer,ci_transport>
                              ds_created;
   /**
    * While true, is_done reports false, so the listener cannot finish before all requests are
    * recorded.
    */
   private boolean            bo_preparing;

   // Incoming or outgoing call.
   private final boolean         bo_incoming;
   private final c_sipdialog     dsc_referredby;              // Referring dialog, if any.
   //
   String strc_caller         = null;                         // Set by toStringwcaller.
   //

   c_call(c_line                p_line,
          c_sipdialog          dsp_dialog,
          String               p_callid,
          String               p_fullname,
          String               p_number,
          boolean              bop_incoming
         )
      {this (p_line, dsp_dialog, p_callid, p_fullname, p_number, bop_incoming, null);
      }  // End of Constructor with parms.

   c_call(c_line                p_line,
          c_sipdialog          dsp_dialog,
          String               p_callid,
          String               p_fullname,
          String               p_number,
          boolean              bop_incoming,
          c_sipdialog          dsp_referredby
         )
      {super(p_line.get_sipengine ().get_taskqueue ());
       //
       dsc_referredby          = dsp_referredby;
       //
       ds_line                 = p_line;
       ds_dialog               = dsp_dialog;
       // The dialog is linked back to this call before the remaining fields are set.
       dsp_dialog.ds_call      = this;

       //
       p_line.get_id ();
       str_callid              = p_callid;
       // If the name is null, the number stands in for it.
       str_fullname            = null == p_fullname            // Allow for null name or number.
                               ? p_number
                               : p_fullname;
       // If the number is null, the name (possibly already substituted) stands in; with both null,
       // both stay null. Example: name null and number "100" give name "100" and number "100".
       str_number              = null == p_number
                               ? str_fullname
                               : p_number;
       il_calltime             = System.currentTimeMillis ();
       bo_transfer             = false;
       // Called for each requested transport; whichever arrival makes is_done true completes
       // preparation. The checked exception is wrapped because the listener method cannot throw
       // it.
       ds_creationlistener     = new ci_transportcreationlistener()
                                    {
                                    @Override
                                    public void transport_created (Integer      dsp_id,
                                                                    ci_transport dsp_transport
                                                                  )
                                       {
                                       ds_created.put (dsp_id, dsp_transport);
                                       if (is_done ())
                                          {
                                          try
                                             {transport_prepared ();
                                             }
                                          catch (c_phoneexception dsp_exception)
                                             {throw new c_runtimeexception(dsp_exception);
                                             }
                                          }
                                       }  // End of transport_created.

                                    };  // End of creation listener.
       // Both maps start small, with capacity 3 and load factor 0.8.
       ds_pending              = new HashMap<Integer,Integer>( 3, 0.8F);
       ds_created              = new HashMap<Integer,ci_transport>( 3, 0.8F);

       bo_incoming             = bop_incoming;

       }  // End of constructor.

   /**
    * Accept the call target to start the dialog.
    */
   @Override
   public void accept ()
      {get_taskqueue ().register (new ci_task ()
                                     {@Override
                                      public void run ()
                                         {fire_pre_active ();   // Notify listeners and mark call active.
                                          //
                                          ds_state = c_callstate.ACTIVE;
                                          // State is already ACTIVE before the dialog accepts. If
                                          // accept fails, the state stays ACTIVE, listeners get
                                          // the error, and post_active is not fired.
                                          try
                                             {ds_dialog.accept ();
                                              fire_post_active ();
                                             }
                                          catch (c_phoneexception dsp_exception)
                                             {fire_exception (c_resourcemanager.get ("hob.phone.core.resource.base", "accept"), dsp_exception);
                                             }
                                          }
                                      });
      }  // End of accept.

   @Override
   public void add (ci_calllistener p_listener)
      {get_listeners ().add (p_listener);
      }  // end of add

   @Override
   public void add_to_conference ()
      {
      get_taskqueue ().register (new ci_task ()
                                    {@Override
                                     public void run ()
                                        {
                                         fire_add_to_conference ();
                                         }
                                     });
      }  // End of add_to_conference.

   @Override
   public void cancel ()
      {get_taskqueue ().register (new ci_task ()
                                     {@Override
                                      public void run ()
                                         {
                                          ds_dialog.cancel ();
                                          }
                                      });
      }  // End of cancel.

   /**
    * True only when preparation is not running and every pending request id has a created
    * transport. Equal sizes alone are not enough, since a created id might not be pending. With
    * nothing pending and nothing created, the result is true.
    */
   private boolean is_done ()
      {boolean bo_result = !bo_preparing && ds_pending.size () == ds_created.size ();
       if (bo_result)
          {for (Integer ds_i : ds_pending.keySet ())
              {if (!ds_created.containsKey (ds_i))
                  {bo_result = false;
                   break;
                  }  // Need to keep waiting!
               }  // End of for each pending.
           }  // End of if count looks OK.
       return bo_result;
      }  // End of is_done.

   /**
    * Decline this call.
    */
   @Override
   public void decline ()
      {get_taskqueue ().register (new ci_task ()
                                     {@Override
                                      public void run ()
                                         {try
                                             {
                                              ds_dialog.decline ();
                                              }
                                          catch (c_phoneexception dsp_exception)
                                             {fire_exception (c_resourcemanager.get ("hob.phone.core.resource.base", "decline"), dsp_exception);
                                              }
                                          }
                                      });
       }  // End of decline.

   @Override
   public void delete ()
      {get_taskqueue ().register (new ci_task ()
                                     {@Override
                                      public void run ()
                                         {fire_delete ();
                                          }
                                      });
      }  // end of delete

   private void fire_post_active ()
      {for (ci_calllistener ds_listener: get_listeners ())
          {ds_listener.post_active (this);
           }  // End of each listener.
       }  // End of fire_post_active.

   /**
    * Fire addition event to conference.
    */
   private void fire_add_to_conference ()
      {for (ci_calllistener ds_listener: get_listeners ())
          {
           ds_listener.post_add_to_conference (this);
           }  // End of each listener.
       }  // End of fire_add_to_conference.

   private void fire_busy_here ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_busy_here (this);
           }  // end of for each listener
      }  // end of fire_busy_here

   private void fire_post_cancelled ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_cancelled (this);
           }  // end of for each listener
      }  // end of fire_post_cancelled

   private void fire_delete ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_delete (this);
           }  // end of for each listener
      }  // end of fire_delete

   private void fire_exception (String p_context, c_phoneexception p_exception)
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.exception (p_context, p_exception);
           }  // end of for each listener
      }  // end of fire_exception

   private void fire_held ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_held (this);
           }  // end of for each listener
      }  // end of fire_held

   private void fire_hold ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_hold (this);
           }  // end of for each listener
      }  // end of fire_hold

   private void fire_post_calling ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_calling (this);
           }  // end of for each listener
      }  // end of fire_post_calling

   private void fire_post_missed ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_missed (this);
           }  // end of for each listener
      }  // end of fire_post_missed

   private void fire_post_not_found ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_not_found (this);
           }  // end of for each listener
      }  // end of fire_post_not_found

   private void fire_post_ringing (boolean bo_generate_tone)
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_ringing (this, bo_generate_tone);
           }  // end of for each listener
      }  // end of fire_post_ringing

   private void fire_remove_from_conference ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.remove_from_conference (this);
           }  // end of for each listener
      }  // end of fire_remove_from_conference

   private void fire_post_terminated ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_terminated (this);
           }  // end of for each listener
      }  // end of fire_post_terminated

   private void fire_post_transfer ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_transfer (this);
           }  // end of for each listener
      }  // end of fire_post_transfer

   private void fire_post_transfer (String p_number)
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_transfer (this, p_number);
           }  // end of for each listener
      }  // end of fire_post_transfer

   void fire_pre_active ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.pre_active (this);
           }  // end of for each listener
      }  // end of fire_pre_active

   /**
    * Get the call duration.
    * @return the call duration.
    */
   private long get_duration ()
      {
       // Worked numbers: start 1000 and end 0 give now minus 1000 while running; start 1000 and
       // end 61000 give 60000.
       if (0 == il_call_start)
          {return 0;
           }  // No start time set.
       //
       if (il_call_end < il_call_start)
          {return System.currentTimeMillis () - il_call_start;
           }  // Not set, so current duration.
       //
       return il_call_end - il_call_start;
      }  // End of get_duration.

   @Override
   public String get_fullname ()
      {
       return str_fullname;
      }  // end of get_fullname

   @Override
   public String get_id ()
      {
       return str_callid;
      }  // end of get_id

   /**
    * Line index and call id joined by "::"; for example, index 2 and id "abc" give "2::abc".
    */
   @Override
   public String get_key ()
      {return String.format ("%d::%s", ds_line.get_index (), str_callid);
      }  // end of get_key

   @Override
   public ci_line<ci_settingsconfig> get_line ()
      {
       return ds_line;
      }  // end of get_line

   @Override
   public String get_number ()
      {
       return str_number;
      }  // end of get_number

   /**
    * Get the current call state.
    * @return  Call state.
    */
   @Override
   public ci_call.c_callstate get_state ()
      {
       return ds_state;
      }  // End of get_state.

   /**
    * Hang-up this call using BYE.
    */
   @Override
   public void hangup ()
      {get_taskqueue ().register (new ci_task ()
                                     {@Override
                                      public void run ()
                                         {if (null != ds_dialog)
                                             {ds_dialog.hangup ();
                                              }  // Dialog must exist for call to be hung-up.
                                          }  // End of hangup task run.

                                      });  // End of hangup task def.

      }  // End of hangup.

   /**
    * Types 1 and 5 follow bo_video, type 2 is always reported, and any other type gives false.
    */
   @Override
   public boolean has_media (int i_media_type)
      {switch (i_media_type)
          {case 1:
              {return bo_video;
               }  // End of case video.

           case 2:
              {return true;
               }  // End of case audio.

           case 5:
              {return bo_video;
               }  // End of case video input.
           }
       return false;
      }  // end of has_media

   @Override
   public void hold ()
      {get_taskqueue ().register (new ci_task ()
                                     {@Override
                                      public void run()
                                         {try
                                             {
                                              ds_dialog.hold();
                                              }
                                          catch (c_phoneexception dsp_exception)
                                             {fire_exception (c_resourcemanager.get ("hob.phone.core.resource.base", "hold"), dsp_exception);
                                              }

                                          }  // end of run

                                      });  // end of task definition for hold
      }  // end of hold.

   @Override
   public boolean is_active()
      {
       return ds_state == c_callstate.ACTIVE;
      }  // end of is_active

   /**
    * True only for the ended states CANCELLED, MISSED, TERMINATED, NOT_FOUND and BUSY_HERE; every
    * other state, FORBIDDEN included, gives false.
    */
   @Override
   public boolean is_callable()
      {switch (ds_state)
          {case CANCELLED:
              {break;
               }
           case MISSED:
              {break;
               }
           case TERMINATED:
              {break;
               }
           case NOT_FOUND:
              {break;
               }

           case BUSY_HERE:
              {break;
               }
           default:
              {return false;
               }
           }  // end of switch ds_state

       return true;
      }  // end of is_callable

   @Override
   public boolean is_calling ()
      {return ds_state == c_callstate.CALLING;
      }  // end of is_calling

   /**
    * Returns true if this is a conferenced call.
    * @return true if this is a conferenced call.
    */
   @Override
   public boolean is_conference()
      {
       return bo_conference;
      }  // end of is_conference

   @Override
   public boolean is_held()
      {
       return ds_state == c_callstate.HELD;
      }  // end of is_held

   @Override
   public boolean is_hold()
      {
       return ds_state == c_callstate.HOLD;
      }  // end of is_hold

   @Override
   public boolean is_missed()
      {
       return ds_state == c_callstate.MISSED;
      }  // end of is_missed

   @Override
   public boolean is_secure ()
      {return ds_dialog.is_secure ();
      }  // end of is_secure

   /**
    * Returns true if this call was from a transfer.
    * @return true if from transfer
    */
   @Override
   public boolean is_transfer()
      {
       return bo_transfer;
      }  // end of is_transfer

   /**
    * Requests a UDP transport for each media type of the dialog that has none yet, then completes
    * once all have arrived. Preparing is set first so that a transport arriving while requests are
    * still being added cannot complete early against a partial pending map.
    */
   void prepare_transport()
           throws
              c_phoneexception
      {
       bo_preparing         = true;

       Map<Integer, ci_transport>
                            ds_transmap     = ds_dialog.get_transportmap ();
       // Media types already in the dialog's transport map are skipped and get no request.
       for (int ds_media : ds_dialog.get_media_set ())
           {if (ds_transmap.containsKey (ds_media))
               {continue;
                }  // Already created, so ignore.
            //
            Integer             ds_id           =
                        ds_line.get_sipengine ().get_transportfactory ().
                        request_media (ci_udptransport.class,
                                            ds_creationlistener,
                                            str_callid,
                                            ds_line.get_configuration ()
                                      );
            //
            ds_pending.put (ds_id, ds_media);
            }  // End of for each media.

       //
       // Could already have completed by the time preparing is set false!
       bo_preparing         = false;
       // All transports may already have arrived while preparing was true, and with nothing
       // requested the pending map is empty; in either case completion happens here.
       if (is_done ())
          {transport_prepared ();
           }  // End of if is done.

      }  // End of prepare_transport.

   /**
    * Remove this call from the conference.
    */
   @Override
   public void remove_from_conference()
      {get_taskqueue ().register (new ci_task()
                                     {@Override
                                      public void run ()
                                         {fire_remove_from_conference ();
                                          }
                                      });
      }  // end of remove_from_conference

   /**
    * Does nothing when there is no dialog or no audio session (type 2). Media errors go to
    * listeners rather than to the caller.
    */
   @Override
   public void send_keytone (char ch_tone)
      {try
          {if (null == ds_dialog)
              {return;
               }
           //
           c_rtpsession
                     ds_audio_session        =
                                 ds_dialog.get_rtp_session (2);   // Audio session.
           if (null != ds_audio_session)
              {ds_audio_session.send_keytone (ch_tone);
               }
           }
       catch (InterruptedException dsp_ie)
          {fire_exception (c_resourcemanager.get ("hob.phone.core.resource.base", "send_keytone"), new c_phoneexception (dsp_ie));
          }
       catch (c_mediaexception dsp_me)
          {fire_exception (c_resourcemanager.get ("hob.phone.core.resource.base", "send_keytone"), new c_phoneexception (dsp_me));
          }
      }  // end of send_keytone

   /**
    * Set the state to active and notifies listeners.
    */
   public void set_active ()
      {fire_pre_active ();
       // Listeners see pre_active in the old state and post_active in ACTIVE.
       ds_state = c_callstate.ACTIVE;
       fire_post_active ();
      }  // end of set_active.

   /**
    * Set the state to busy here.
    */
   public void set_busy_here ()
      {prepare_termination ();
       // All the ending states use the same order: release call resources, set the state, close
       // the session, then notify, so listeners see the final state.
       ds_state = c_callstate.BUSY_HERE;
       terminate_session ();
       // BUSY_HERE, NOT_FOUND and FORBIDDEN also remove the dialog; cancelled and missed calls
       // keep it.
       ds_dialog.remove_dialog (true);
       fire_busy_here ();
      }  // end of set_busy_here

   /**
    * Set the state to calling.
    */
   public void set_calling ()
      {ds_state = c_callstate.CALLING;
       fire_post_calling ();
      }  // end of set_calling

   /**
    * Set the state to cancelled and notifies listeners.
    */
   public void set_cancelled ()
      {prepare_termination ();
       ds_state = c_callstate.CANCELLED;
       terminate_session ();
       fire_post_cancelled ();
      }  // end of set_cancelled

   private void fire_conference ()
      {for (ci_calllistener ds_listener: get_listeners ())
          {ds_listener.post_conference (this);
           }  // End of each listener.
       }  // End of fire_conference.

   /**
    * Set this call as conferenced. Fires a post_conference event to anyone listening.
    * @param bop_conference Conference state of this call.
    */
   @Override
   public void set_conference(boolean bop_conference)
      {bo_conference = bop_conference;
       //
       if (ds_dialog == null)
          {return;
           }
       //
       ds_dialog.set_conference (bop_conference);
       //
       try
          {
           // Each RTP session switches its devices for conference use. The map may be null when
           // there is no media.
           Map<Integer, c_rtpsession>
                             ds_map   = ds_dialog.get_rtpsession_map ();
           //
           if (ds_map != null)
              {for (c_rtpsession ds_session : ds_map.values ())
                   {ds_session.reset_devices (bop_conference);
                    }  // End of for each session.
               }  // Have media.
           }  // RTP session may be null if no audio!
       catch (c_rtpexception dsp_rtpe)
          {fire_exception (c_resourcemanager.get ("hob.phone.core.resource.base", bop_conference ? "add_error": "remove_error"),
                                  new c_phoneexception (dsp_rtpe)
                          );
          // On an RTP error, post_conference is not fired, although the flag and the dialog
          // already hold the new value.
          return;
           }  // Exception setting up RTP.
       //
       fire_conference ();
      }  // end of set_conference

   private void fire_dialing ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_dialing (this);
           }  // end of for each listener
      }  // end of fire_dialing

   /**
    * Set the state to dialing.
    */
   public void set_dialing ()
      {ds_state = c_callstate.DIALING;
       fire_dialing ();
      }  // end of set_dialing

   public void set_end (long p_end)
      {il_call_end = p_end;
      }  // end of set_end

   /**
    * Set the state to held.
    */
   public void set_held ()
      {ds_state = c_callstate.HELD;
       fire_held ();
      }  // end of set_held

   /**
    * Set the state to hold.
    */
   public void set_hold ()
      {ds_state = c_callstate.HOLD;
       fire_hold ();
      }  // end of set_hold

   /**
    * Set the state to missed.
    */
   public void set_missed ()
      {prepare_termination ();
       ds_state = c_callstate.MISSED;
       terminate_session ();
       fire_post_missed ();
      }  // end of set_missed.

   /**
    * Set the state to not found and notifies listeners.
    */
   public void set_not_found ()
      {prepare_termination ();
       ds_state = c_callstate.NOT_FOUND;
       terminate_session ();
       ds_dialog.remove_dialog (true);
       fire_post_not_found ();
      }  // end of set_not_found

   public void set_ringing (boolean bp_generate_tone)
      {ds_state = c_callstate.RINGING;
       fire_post_ringing (bp_generate_tone);
      }  // end of set_ringing

   public void set_start (long p_start)
      {
       // Only the first start counts; later calls are ignored once a start is stored.
       if (0 == il_call_start)
          {il_call_start = p_start;
           }
      }  // end of set_start

   /**
    * Set the state to terminated.
    */
   public void set_terminated()
      {prepare_termination ();
       // Unlike the other ending states, the session is not closed and the dialog is not removed
       // here.
       ds_state = c_callstate.TERMINATED;
       fire_post_terminated ();
      }  // end of set_terminated

   /**
    * Set if this is a transferred call (ie. not an actual call, but a mechanism to start a new call).
    */
   private void set_transfer(boolean bop_transfer)
      {
       bo_transfer = bop_transfer;
      }  // end of set_transfer

   /**
    * Runs before each ending state is set. It clears the transfer and conference flags, releases
    * the media requests keyed by call id, and removes the call from the line; the dialog stays.
    */
   private void prepare_termination()
      {// The dialog is kept, it is still needed when terminated.
       bo_transfer = false;
       bo_conference = false;
       ds_line.get_sipengine ().get_transportfactory ().remove_media (str_callid);
       ds_line.delete_call (str_callid);
      }  // end of prepare_termination

   /**
    * Terminate active session.
    */
   private void terminate_session ()
      {ds_dialog.close_transports ();
       ds_dialog.close_sessions ();
       ds_dialog.stop_sound ();
      }  // End of terminate_session.

   @Override
   public String toString ()
      {return toStringwcaller (null);
      }  // end of toString

   @Override
   public String toStringwcaller (String strp_wayin)
      {
       // A transfer marker shows only the transfer text and its creation time, with no caller or
       // duration.
       if (bo_transfer)
          {return c_resourcemanager.get ("hob.phone.core.resource.base", "transfer_call", ds_date_format.format (il_calltime));
           }

       long   il_duration  = get_duration ();
       // Example: 125000 ms gives 2 minutes.
       long   il_min       = (long) Math.floor (il_duration / 60000.00);
       // 125000 % 60000 is 5000, which gives 5 seconds.
       long   il_secs      = (long) Math.floor ((il_duration % 60000) / 1000.0);
       String strl_number
              = null == str_number
              ? c_resourcemanager.get ("hob.phone.core.resource.base", "anonymous")
              : str_number;
       // A given way-in text is shown and cached in strc_caller. With null, a cached value is
       // reused; otherwise the caller is "name (number)" when the name is non-empty and differs
       // from the number, else just the number, and this built value is not cached. Example: "Ann"
       // and "100" give "Ann (100)".
       String strl_caller  = null;
       //
       if (null == strp_wayin)
          {//
           // Get available caller information from call, but once found
           // go on to use this information and disregard any later updates.
           if (null == strc_caller)
              {strl_caller  = null != str_fullname && 0 != str_fullname.length () && !str_fullname.equals (strl_number)
                             ? String.format ("%s (%s)", str_fullname, str_number)
                             : str_number;
           }
        else
           {strl_caller      = strc_caller;
           }
           }
       else
          {//
           strl_caller      = strp_wayin;
           //
           strc_caller      = strp_wayin;
            }
       //
       return c_resourcemanager.get ("hob.phone.core.resource.base", "call_info",
                                                       ds_date_format.format (il_calltime),
                                                       strl_caller,
                                                       ds_state.toString          (),
                                                       ds_line.get_id             (),
                                                       bo_conference
                                                       ? String.format ("*** %s ***%s",
                                                                        c_resourcemanager.get ("hob.phone.core.resource.base", "conference"),
                                                                        System.getProperty ("line.separator")
                                                                       )
                                                       : "",
                                                       il_min,il_secs
                               );
      }  // end of toStringwcaller

   /**
    * Transfer this call (ie. act as a marker of a pending call to follow).
    */
   @Override
   public void transfer ()
      {get_taskqueue ().register (new ci_task()
                                     {@Override
                                      public void run ()
                                         {set_transfer (true);
                                           // hold queues its own task, so it runs after this one,
                                           // by which point post_transfer has already been fired.
                                           if (is_active ())
                                              {hold ();
                                               }  // end of if this is active call
                                           fire_post_transfer ();
                                           }  // end of run
                                      });  // end of task definition for transfer
      }  // end of transfer

   /**
    * Transfer this call to the given number.
    * @param p_number Transfer number target.
    */
   @Override
   public void transfer (String p_number)
      {get_taskqueue ().register (new ci_task()
                                     {@Override
                                      public void run ()
                                         {
                                          ds_dialog.transfer (p_number);
                                          }  // end of run
                                      });  // end of task definition for transfer
       // Fired at once on the calling thread, before the queued dialog transfer runs.
       fire_post_transfer (p_number);
      }  // end of transfer

   /**
    * Do required steps for transport creation.
    * @throws
    *    c_phoneexception With caused by exception.
    */
   private void transport_prepared ()
            throws
               c_phoneexception
      {
       // Each created transport is stored under its media type in the dialog's map, then the
       // dialog connects using the line's local primary address.
       Map<Integer, ci_transport>
                             ds_map   = ds_dialog.get_transportmap ();
       //
       for (Integer ds_id : ds_pending.keySet ())
           {ds_map.put (ds_pending.get (ds_id), ds_created.get (ds_id));
            }  // End of for each uncreated.

       //
       ds_dialog.connection_received (ds_map, ds_line.get_protocoltransport ().get_local ().get_primary (), ds_dialog.get_cryptomap ());
       // This is a static field, so it is cleared for all lines.
       c_line.boc_isdialling   = false;
      }  // End of transport_prepared.

   @Override
   public void unhold ()
      {get_taskqueue ().register (new ci_task ()
                                     {@Override
                                      public void run()
                                         {fire_pre_active ();
                                          try
                                             {
                                              // Clears the transfer marker before resuming; the
                                              // state is not changed here.
                                              set_transfer (false);
                                              ds_dialog.unhold ();
                                              }
                                          catch (c_phoneexception dsp_exception)
                                             {fire_exception (c_resourcemanager.get ("hob.phone.core.resource.base","unhold"), dsp_exception);
                                              }

                                          }  // end of run

                                      });  // end of task definition for unhold
      }  // end of unhold

////////////////////////// Incoming call feature.

@Override
   public boolean is_ringing ()
      {
       return ds_state == c_callstate.RINGING;
      }  // end of is_ringing

@Override
   public boolean is_incoming()
      {return bo_incoming;
      }  // End of is_incoming

 ////////////////////////////////// End of incoming call feature.

 /**
  * Get the call initiating referrer dialog, or null if not initiated by refer.
  * @return      Referring dialog.
  */
 public c_sipdialog m_getreferredby ()
    {return dsc_referredby;
    }  // End of m_getreferredby method.

   @Override
   public void accept_custom (int imp_msg)
      {get_taskqueue ().register (new ci_task ()
                                     {@Override
                                      public void run ()
                                         {
                                          // Unlike accept, pre_active is not fired. The custom
                                          // message is sent only after a successful accept and
                                          // post_active.
                                          ds_state = c_callstate.ACTIVE;
                                          try
                                             {ds_dialog.accept ();
                                              fire_post_active ();
                                              ds_dialog.accept_custom (imp_msg);
                                              }
                                          catch (c_phoneexception dsp_exception)
                                             {fire_exception (c_resourcemanager.get ("hob.phone.core.resource.base", "accept"), dsp_exception);
                                              }
                                          }  // End of run.
                                      });
      }  // End of accept_custom.

   /**
    * Set the call state to Forbidden.
    */
   public void set_forbidden ()
      {prepare_termination ();
       ds_state = c_callstate.FORBIDDEN;
       terminate_session ();
       ds_dialog.remove_dialog (true);
       fire_forbidden ();
      }  // End of set_forbidden.

   private void fire_forbidden ()
      {for (ci_calllistener p_listener : get_listeners ())
          {p_listener.post_forbidden (this);
           }  // end of for each listener
      }  // end of fire_forbidden

}  // Definition of c_call class.
