/*
 * Keeps a static registry of RTP payload formats and of open audio and video channels, keyed by
 * objects the caller chooses. init() fills ds_all_formats with every known format in preference
 * order and enables telephone-event. The m_enablecodec and m_disablecodec methods then maintain
 * ds_format_map as the enabled subset, which get_supported_payload_formats and is_supported
 * consult. The open_* methods return the channel already registered for a key or create and
 * register one, and close_* and reset_player tear channels down. Media code 2 selects audio and 1
 * selects video; channel type 5 selects the JMF path and 7 the native path, which need
 * set_videomodule to have been called first.
 */
package hob.phone.core;

import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;
import hob.phone.common.protocol.ci_call;
import hob.phone.core.abstractions.ci_jmfplaybackchannel;
import hob.phone.core.abstractions.ci_jmfrecordingchannel;
import hob.phone.core.abstractions.ci_videomodule;
import hob.phone.core.audio.c_audioexception;
import hob.phone.core.audio.c_manager;
import hob.phone.core.media.c_mediaexception;
import hob.phone.core.media.ca_payloadformat;
import hob.phone.core.media.ci_audioplaybackchannel;
import hob.phone.core.media.ci_audiorecordingchannel;
import hob.phone.core.media.formats.c_gsm;
import hob.phone.core.media.formats.c_h264;
import hob.phone.core.media.formats.c_pcma;
import hob.phone.core.media.formats.c_pcmu;
import hob.phone.core.media.formats.c_speex_narrowband;
import hob.phone.core.media.formats.c_speex_wideband;
import hob.phone.core.media.formats.c_telephoneeventpayloadformat;
import hob.phone.core.video.c_nvid_playeradapter;
import hob.phone.core.video.c_nvid_recorderadapter;
import hob.phone.core.video.c_videoexception;
import hob.phone.core.video.ci_playbackchannel;
import hob.phone.core.video.ci_recordingchannel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class c_mediamanager {

   /**
    * Encoding names spelled as ASCII byte arrays; UNKNOWN is an empty array.
    */
   public final static byte[] GSM = { 'G', 'S', 'M' };
   public final static byte[] PCMA = { 'P', 'C', 'M', 'A' };
   public final static byte[] PCMU = { 'P', 'C', 'M', 'U' };
   public final static byte[] TELEPHONE_EVENT = { 't', 'e', 'l', 'e', 'p', 'h', 'o', 'n', 'e', '-', 'e', 'v', 'e', 'n', 't' };
   public final static byte[] SPEEX = { 'S', 'P', 'E', 'E', 'X' };
   public final static byte[] OPUS = { 'O', 'P', 'U', 'S' };
   public final static byte[] H264 = { 'H', '2', '6', '4' };
   public final static byte[] UNKNOWN = new byte[0];
   // Audio channel maps
   private final static Map<Object, ci_audioplaybackchannel> ds_playback_map_audio = new HashMap<Object, ci_audioplaybackchannel>(5, 0.8f);
   /**
    * Keys are matched with equals and hashCode, so a caller must pass an equal key object to find,
    * reuse or close a channel it opened earlier; each map holds at most one channel per key.
    */
   private final static Map<Object, ci_audiorecordingchannel> ds_recording_map_audio = new HashMap<Object, ci_audiorecordingchannel>(5, 0.8f);
   // Video channel maps
   private final static Map<Object, ci_playbackchannel> ds_playback_map_video = new HashMap<Object, ci_playbackchannel>(5, 0.8f);
   private final static Map<Object, ci_recordingchannel> ds_recording_map_video = new HashMap<Object, ci_recordingchannel>(5, 0.8f);

   /**
    * Backend for JMF video channels (type 5); it stays null until set_videomodule runs, and every
    * JMF open or close path dereferences it.
    */
   private static ci_videomodule ds_videomodule;
   /**
    * The enabled subset of ds_all_formats, keyed by payload id. It is not final because
    * m_updatecodecset replaces it with a rebuilt map in ds_all_formats order.
    */
   private static Map<Integer, ca_payloadformat> ds_format_map = new LinkedHashMap<Integer, ca_payloadformat>();
   /**
    * Every format created by init, keyed by payload id in insertion order. Nothing removes
    * entries, so a disabled codec can be re-enabled, and get_payload_format and
    * get_static_payload_format still find it.
    */
   private static final Map<Integer, ca_payloadformat> ds_all_formats = new LinkedHashMap<Integer, ca_payloadformat>();

   /**
    * A null format is skipped, so its id stays unknown and m_enablecodec ignores that id.
    */
   private static void initformat(int imp_format, ca_payloadformat dsp_format) {

      if (dsp_format != null) {
         ds_all_formats.put(imp_format, dsp_format);
      }

   }

   /**
    * Computed once during class initialization; it is true only when every probed JMF class can be
    * loaded.
    */
   public static final boolean bo_video_available = c_mediamanager.is_jmf_available();

   /**
    * Closes and unregisters the channel under dsp_key. An unknown key is a no-op, and any media
    * code other than 2 or 1 throws.
    */
   public static void close_playback_channel(final int dsp_media, final Object dsp_key) {

      switch (dsp_media) {
         case 2: { // audio
            if (ds_playback_map_audio.containsKey(dsp_key)) {
               ds_playback_map_audio.get(dsp_key).close();
               ds_playback_map_audio.remove(dsp_key);
            }

            break;
         }

         case 1: { // video
            final ci_playbackchannel dsl_channel = ds_playback_map_video.get(dsp_key);

            if (dsl_channel != null) {
               switch (dsl_channel.m_getmediatype()) {
                  case 5: { // JMF channel
                     // A JMF channel is unregistered before it is closed, then handed to the video
                     // module to release.
                     ds_playback_map_video.remove(dsp_key);
                     dsl_channel.close();
                     c_mediamanager.ds_videomodule.close_channel(dsl_channel);

                     break;
                  }

                  // A native channel is closed first, then unregistered; a channel with any other
                  // type code stays in the map untouched.
                  case 7: { // native channel
                     dsl_channel.close();
                     c_mediamanager.ds_playback_map_video.remove(dsp_key);

                     break;
                  }
               }
            }

            break;
         }

         default: {
            throw new c_runtimeexception("unsupported media type " + dsp_media);
         }
      }
   }

   /**
    * Follows the same key, ordering and media-code rules as close_playback_channel, applied to the
    * recording maps.
    */
   public static void close_recording_channel(final int dsp_media, final Object dsp_key) {

      switch (dsp_media) {
         case 2: { // audio
            if ((ds_recording_map_audio != null) && ds_recording_map_audio.containsKey(dsp_key)) {
               ds_recording_map_audio.get(dsp_key).close();
               ds_recording_map_audio.remove(dsp_key);
            }

            break;
         }

         case 1: { // video
            final ci_recordingchannel ds_channel = ds_recording_map_video.get(dsp_key);

            if (ds_channel != null) {
               switch (ds_channel.m_getmediatype()) {
                  case 5: { // JMF channel
                     c_mediamanager.ds_recording_map_video.remove(dsp_key);
                     ds_channel.close();
                     c_mediamanager.ds_videomodule.close_channel(ds_channel);

                     break;
                  }

                  case 7: { // native channel
                     ds_channel.close();
                     c_mediamanager.ds_recording_map_video.remove(dsp_key);

                     break;
                  }
               }
            }

            break;
         }

         default: {
            throw new c_runtimeexception("unsupported media type " + dsp_media);
         }
      }
   }

   /**
    * Scans all known formats, enabled or not, for an encoding equal to strp_enc ignoring case
    * whose rate, printed as a decimal string, equals strp_bitrate. The first match in init order
    * wins and its m_getinstance() result is returned; null means no match. For example "speex"
    * matches an encoding of "SPEEX", but a bitrate of " 8000" with a leading space does not match
    * a rate of 8000.
    */
   public static ca_payloadformat get_payload_format(final String strp_enc, final String strp_bitrate) throws c_mediaexception {

      ca_payloadformat ds_format = null;

      for (final ca_payloadformat dsl_format : c_mediamanager.ds_all_formats.values()) {
         if (dsl_format.get_encoding().equalsIgnoreCase(strp_enc)) {
            if (String.valueOf(dsl_format.im_rate).equalsIgnoreCase(strp_bitrate)) {
               ds_format = dsl_format.m_getinstance();

               break;
            }
         }
      }

      return ds_format;
   }

   /**
    * Cuts an encoding/rate pair out of a raw message: the encoding runs from imp_enc up to the
    * slash, the rate from just after the slash up to iml_end, and CR and LF are stripped from the
    * rate. For the bytes PCMU/8000 followed by CR LF, with imp_enc 0, imp_slash 4 and iml_end 11,
    * str_type is "PCMU" and the rate becomes "8000". Bytes are decoded with the platform default
    * charset.
    */
   public static ca_payloadformat get_payload_format(final byte[] byrp_message, final int imp_enc, final int imp_slash, final int iml_end) throws c_mediaexception {

      final String str_bitrate = new String(byrp_message, imp_slash + 1, iml_end - imp_slash - 1);
      final String str_type = new String(byrp_message, imp_enc, imp_slash - imp_enc);

      return c_mediamanager.get_payload_format(str_type, str_bitrate.replaceAll("[\r\n]", ""));
   }

   public static ci_audioplaybackchannel get_playback_channel_audio(final Object ds_key) {

      if (!c_mediamanager.ds_playback_map_audio.containsKey(ds_key)) {
         return null;
      }
      else {
         return c_mediamanager.ds_playback_map_audio.get(ds_key);
      }
   }

   public static ci_playbackchannel get_playback_channel_video(final Object ds_key) {

      if (!c_mediamanager.ds_playback_map_video.containsKey(ds_key)) {
         return null;
      }
      else {
         return c_mediamanager.ds_playback_map_video.get(ds_key);
      }
   }

   /**
    * Unlike the other getters, an unknown key throws here instead of returning null.
    */
   public static ci_audiorecordingchannel get_recording_channel_audio(Object ds_key) throws c_mediaexception {

      if (!c_mediamanager.ds_recording_map_audio.containsKey(ds_key)) {
         throw new c_mediaexception("Unknown Recording Channel Key");
      }

      return c_mediamanager.ds_recording_map_audio.get(ds_key);
   }

   public static ci_recordingchannel get_recording_channel_video(final Object ds_key) {

      if (!c_mediamanager.ds_recording_map_video.containsKey(ds_key)) {
         return null;
      }
      else {
         return c_mediamanager.ds_recording_map_video.get(ds_key);
      }
   }

   /**
    * Returns a new instance of the format class registered under a static payload id, created by
    * reflection, so that class needs an accessible no-argument constructor. Instantiation failures
    * are swallowed and yield null. Ids above 95 return null at once, and the search also covers
    * disabled formats. Comparing the two ids as strings gives the same result as comparing the
    * ints.
    */
   public static ca_payloadformat get_static_payload_format(int imp_id) {

      try {
         if (imp_id > 95) {
            return null;
         }

         for (final ca_payloadformat ds_format : c_mediamanager.ds_all_formats.values()) {
            if (String.valueOf(ds_format.imc_id).equals(String.valueOf(imp_id))) {
               return ds_format.getClass().newInstance();
            }
         }
      }
      catch (final NumberFormatException e) {
         // do nothing
      }
      catch (InstantiationException e) {
         // do nothing
      }
      catch (IllegalAccessException e) {
         // do nothing
      }

      return null;
   }

   /**
    * Returns enabled formats, in ds_format_map order, whose media type is in dsp_mediaset; a null
    * or empty set selects audio (2) only. For example {1, 2} returns enabled video and audio
    * formats together in one list, still in preference order.
    */
   public static List<ca_payloadformat> get_supported_payload_formats(final Set<Integer> dsp_mediaset) {

      final List<ca_payloadformat> ds_result_list = new LinkedList<ca_payloadformat>();

      for (final ca_payloadformat ds_format : c_mediamanager.ds_format_map.values()) {
         if ((dsp_mediaset == null) || (dsp_mediaset.size() == 0)) {
            // no media set given: audio formats only
            if (ds_format.m_getmediatype() == 2) {
               ds_result_list.add(ds_format);
            }
         }
         else {
            if (dsp_mediaset.contains(ds_format.m_getmediatype())) {
               ds_result_list.add(ds_format);
            }
         }
      }

      return ds_result_list;
   }

   /**
    * Each class the JMF video code needs is loaded in turn; the first one that cannot be found
    * makes the result false.
    */
   private static boolean is_jmf_available() {

      try {
         Class.forName("javax.media.Buffer");
         Class.forName("javax.media.CaptureDeviceInfo");
         Class.forName("javax.media.CaptureDeviceManager");
         Class.forName("javax.media.DataSink");
         Class.forName("javax.media.Format");
         Class.forName("javax.media.IncompatibleSourceException");
         Class.forName("javax.media.Manager");
         Class.forName("javax.media.MediaLocator");
         Class.forName("javax.media.NotRealizedError");
         Class.forName("javax.media.Player");
         Class.forName("javax.media.Processor");
         Class.forName("javax.media.Time");
         Class.forName("javax.media.control.TrackControl");
         Class.forName("javax.media.datasink.DataSinkListener");
         Class.forName("javax.media.format.VideoFormat");
         Class.forName("javax.media.protocol.BufferTransferHandler");
         Class.forName("javax.media.protocol.ContentDescriptor");
         Class.forName("javax.media.protocol.DataSource");
         Class.forName("javax.media.protocol.PushBufferDataSource");
         Class.forName("javax.media.protocol.PushBufferStream");
         Class.forName("javax.media.protocol.SourceCloneable");
      }
      catch (final ClassNotFoundException ds_e) {
         return false;
      }

      return true;
   }

   /**
    * A format passes only if it has a non-negative id, RTP_AVP or RTP_SAVP as its protocol, and a
    * non-empty encoding. Some enabled format must also share that encoding ignoring case, and the
    * format's own is_compatible() must return true. The enabled match compares encoding only, so a
    * differing rate or id does not fail this step.
    */
   public static boolean is_supported(final ca_payloadformat ds_format) {

      if ((ds_format == null) || (ds_format.imc_id < 0) || (ds_format.ds_protocol == null)) {
         return false;
      }
      switch (ds_format.ds_protocol) {
         case RTP_AVP:
         case RTP_SAVP: {
            try {
               Integer.valueOf(ds_format.imc_id);
            }
            catch (final NumberFormatException nfe) {
               c_debug.out(c_debug.c_level.WARNING, c_mediamanager.class.toString(), "Illegal Payload Format: " + nfe.getLocalizedMessage());

               return false;
            }

            if ((ds_format.get_encoding() == null) || (ds_format.get_encoding().length() == 0)) {
               return false;
            }

            for (final ca_payloadformat ds_f : c_mediamanager.ds_format_map.values()) {
               if (ds_f.get_encoding().equalsIgnoreCase(ds_format.get_encoding())) {
                  return ds_format.is_compatible();
               }
            }

            return false;
         }

         default: {
            return false;
         }
      }
   }

   /**
    * Get-or-create: a channel already registered for the key is returned as it is, without being
    * reopened. A new one comes from the audio manager and is opened before it is registered, so if
    * open throws the map is left unchanged. ds_key must be non-null on the create path because its
    * toString() is passed to the adapter.
    */
   static ci_audioplaybackchannel open_playback_channel_audio(final Object ds_key, final boolean bo_conference) throws c_audioexception {

      c_debug.out(c_debug.c_level.INFO, c_mediamanager.class.toString(), "Opening playback channel for " + ds_key + " audio");

      ci_audioplaybackchannel ds_channel = null;

      if (!ds_playback_map_audio.containsKey(ds_key)) {
         ds_channel = c_manager.get_instance().create_playeradapter(bo_conference, ds_key.toString());
         ds_channel.open();

         ds_playback_map_audio.put(ds_key, ds_channel);
      }
      else {
         ds_channel = ds_playback_map_audio.get(ds_key);
      }

      return ds_channel;
   }

   /**
    * Follows the same get-or-create pattern for native video, except that the new adapter is
    * started rather than opened before it is registered.
    */
   static ci_playbackchannel open_playback_channel_video_native(final Object ds_key, final boolean bo_conference) throws c_audioexception {

      c_debug.out(c_debug.c_level.INFO, c_mediamanager.class.toString(), "Opening playback channel for " + ds_key + " video");

      ci_playbackchannel ds_channel = null;

      if (!ds_playback_map_video.containsKey(ds_key)) {
         ds_channel = c_nvid_playeradapter.create_video_player_adapter();
         ds_channel.start();

         ds_playback_map_video.put(ds_key, ds_channel);
      }
      else {
         ds_channel = ds_playback_map_video.get(ds_key);
      }

      return ds_channel;
   }

   /**
    * The recorder adapter can come back null; then nothing is registered and null is returned, so
    * callers must check. imp_dummy and dsp_call go straight to the audio manager.
    */
   public static ci_audiorecordingchannel open_recording_channel_audio(final Object ds_key, final int imp_dummy, final boolean bo_conference, final ci_call dsp_call) throws c_phoneexception {

      c_debug.out(c_debug.c_level.INFO, c_mediamanager.class.toString(), "Opening recording channel for " + ds_key + " audio");

      ci_audiorecordingchannel ds_channel = null;

      if (!ds_recording_map_audio.containsKey(ds_key)) {
         ds_channel = c_manager.get_instance().create_recorderadapter(imp_dummy, bo_conference, ds_key.toString(), dsp_call);

         if (null != ds_channel) {
            ds_channel.open();

            ds_recording_map_audio.put(ds_key, ds_channel);
         }
      }
      else {
         ds_channel = ds_recording_map_audio.get(ds_key);
      }

      return ds_channel;
   }

   /**
    * A new channel comes from ds_videomodule and is registered without being started here. If the
    * key already holds a channel of another type, such as a native one (7), null is returned and
    * the existing entry stays.
    */
   public static ci_jmfrecordingchannel open_recording_channel_video_jmf(final Object dsp_key, final ca_payloadformat dsp_payload, final int imp_dummy, final boolean bop_conference) throws c_videoexception {

      ci_jmfrecordingchannel ds_channel = null;

      if (!ds_recording_map_video.containsKey(dsp_key)) {
         ds_channel = c_mediamanager.ds_videomodule.open_recordingchannel(dsp_payload, imp_dummy, bop_conference);

         ds_recording_map_video.put(dsp_key, ds_channel);
      }
      else {
         final ci_recordingchannel dsl_rchannel = ds_recording_map_video.get(dsp_key);

         if (dsl_rchannel.m_getmediatype() == 5) { // JMF channel
            ds_channel = (ci_jmfrecordingchannel)dsl_rchannel;
         }
      }

      return ds_channel;
   }

   /**
    * A new native recorder adapter is registered without being started; if the key already holds a
    * JMF channel, the result is null.
    */
   public static c_nvid_recorderadapter open_recording_channel_video_native(final Object dsp_key, final ca_payloadformat dsp_payload, final int imp_dummy, final boolean bop_conference) throws c_videoexception {

      c_nvid_recorderadapter ds_channel = null;

      if (!ds_recording_map_video.containsKey(dsp_key)) {
         ds_channel = c_nvid_recorderadapter.create_video_record_adapter();
         ds_recording_map_video.put(dsp_key, ds_channel);
      }
      else {
         final ci_recordingchannel dsl_rchannel = ds_recording_map_video.get(dsp_key);

         if (dsl_rchannel.m_getmediatype() == 7) { // native channel
            ds_channel = (c_nvid_recorderadapter)dsl_rchannel;
         }
      }

      return ds_channel;
   }

   /**
    * Replaces the playback channel for a key: the old one is always closed first, then a new one
    * is opened according to the media code and, for video, the format id. dsp_format may be null
    * for audio but must be non-null for video.
    */
   public static void reset_player(final int dsp_media, final Object dsp_key, final ca_payloadformat dsp_format, final boolean bop_conference) throws c_mediaexception, c_phoneexception {

      switch (dsp_media) {
         case 2: { // audio
            c_mediamanager.close_playback_channel(dsp_media, dsp_key);

            try {
               // The channel is started here because open_playback_channel_audio only opens it;
               // the close above removed the old entry, so a new channel is created.
               c_mediamanager.open_playback_channel_audio(dsp_key, bop_conference).start();
            }
            catch (final c_audioexception ds_e) {
               throw new c_mediaexception(ds_e);
            }
            break;
         }

         case 1: { // video
            c_mediamanager.close_playback_channel(dsp_media, dsp_key);

            // Ids above 95 take the native path and id 34 the JMF path; any other video id leaves
            // the key with no playback channel after the close.
            if (dsp_format.imc_id > 95) { // means is a native codec
               c_mediamanager.open_playback_channel_video_native(dsp_key, bop_conference);
            }
            else if (dsp_format.imc_id == 34) { // Is H263
               // The JMF channel is opened and registered on its own thread, so reset_player can
               // return before get_playback_channel_video sees the new channel, and failures
               // inside the thread never reach the caller.
               final Thread ds_thread = new Thread("c_rtpsession.reset_player() thread") {

                  @Override
                  public void run() {

                     final ci_jmfplaybackchannel ds_channel = c_mediamanager.ds_videomodule.open_playbackchannel(dsp_key, dsp_format, bop_conference);

                     c_mediamanager.ds_playback_map_video.put(dsp_key, ds_channel);
                     ds_channel.start();
                  }
               };

               ds_thread.start();
            }

            break;
         }

         default: {
            throw new c_runtimeexception("unsupported media " + dsp_media);
         }
      }
   }

   /**
    * Must run before any JMF open or close, and before reset_player is called for video with id
    * 34.
    */
   static void set_videomodule(final ci_videomodule dsp_videomodule) {
      c_mediamanager.ds_videomodule = dsp_videomodule;
   }

   /**
    * Only the enabled map loses the id; the format stays in ds_all_formats and can be enabled
    * again.
    */
   public static void m_disablecodec(final int imp_codec) {
      c_mediamanager.ds_format_map.remove(imp_codec);
   }

   public static void m_enablecodec(final int imp_codec) {
      c_mediamanager.m_enablecodec(imp_codec, true);
   }

   /**
    * Adds a known id to the enabled map only when it is not already there; unknown ids are
    * ignored. With bop_update the map is then rebuilt in init order, so a batch caller can pass
    * false and rebuild once at the end.
    */
   private static void m_enablecodec(final int imp_codec, final boolean bop_update) {
      if (!ds_format_map.containsKey(imp_codec)) {
         final ca_payloadformat dsl_format = ds_all_formats.get(imp_codec);

         if (null != dsl_format) {
            ds_format_map.put(imp_codec, dsl_format);

            if (bop_update) {
               c_mediamanager.m_updatecodecset();
            }
         }
      }
   }

   /**
    * Rebuilds the enabled map in ds_all_formats insertion order, so preference does not depend on
    * the order codecs were enabled. For example, enabling 8 and then 0 still puts 0 before 8,
    * because init registered PCMU (0) before PCMA (8).
    */
   private static void m_updatecodecset() {

      final Map<Integer, ca_payloadformat> ds_tempmap = new LinkedHashMap<Integer, ca_payloadformat>();

      ds_tempmap.putAll(ds_all_formats);
      
      for(Integer dsl_key : ds_all_formats.keySet()) {
         if (!ds_format_map.containsKey(dsl_key)) {
            ds_tempmap.remove(dsl_key);
         }
      }
      
      ds_format_map = ds_tempmap;
   }

   /**
    * Adds to the enabled set without disabling anything, skipping negative ids, then always
    * enables telephone-event and, when available, H264. The calls with update rebuild only when
    * they add a new id, so the closing m_updatecodecset is what puts the batch ids in init order
    * in every case.
    */
   public static void m_enablecodecset(final int[] imrp_codecs) {

      for (int iml_codec : imrp_codecs) {
         if (iml_codec >= 0) {
            c_mediamanager.m_enablecodec(iml_codec, false);
         }
      }

      m_enablecodec(101, true); // telephone-event
      if (c_h264.is_available()) {
         m_enablecodec(126, true); // H264
      }
      m_updatecodecset();
   }

   /**
    * Registers formats in preference order: with a 16000 internal sample rate, wideband Speex
    * (100) comes first; with 8000 it follows PCMA; with any other rate it is not registered at
    * all. Calling init again replaces the values but keeps each id's existing position in the
    * LinkedHashMap.
    */
   public static void init() {

      if (c_manager.m_internal_samplerate() == 16000) {
         initformat(100, new c_speex_wideband());
      }

      initformat(97, new c_speex_narrowband());
      initformat(3, new c_gsm());
      initformat(0, new c_pcmu());
      initformat(8, new c_pcma());

      if (c_manager.m_internal_samplerate() == 8000) {
         initformat(100, new c_speex_wideband());
      }

      initformat(101, new c_telephoneeventpayloadformat());
      initformat(126, c_h264.m_getcodec());

      m_enablecodec(101);
   }

   /**
    * The casts hold because init registers only these Speex classes under 97 and 100. The result
    * is the wideband format's return value when id 100 exists, otherwise the narrowband one's, and
    * false when neither is registered.
    */
   public static boolean m_setspeexvbr(final boolean bop_vbr) {

      boolean bol_vbr = false;

      ca_payloadformat dsl_speexnb = ds_all_formats.get(97);
      if (dsl_speexnb != null) {
         bol_vbr = ((c_speex_narrowband)dsl_speexnb).m_setvbr(bop_vbr);
      }

      ca_payloadformat dsl_speexwb = ds_all_formats.get(100);
      if (dsl_speexwb != null) {
         bol_vbr = ((c_speex_wideband)dsl_speexwb).m_setvbr(bop_vbr);
      }

      return bol_vbr;
   }
   
   /**
    * As with m_setspeexvbr, the wideband result takes precedence over the narrowband one, and -1
    * is returned when neither Speex format is registered.
    */
   public static int m_setspeexquality(final int imp_quality) {

      int iml_quality = -1;

      ca_payloadformat dsl_speexnb = ds_all_formats.get(97);
      if (dsl_speexnb != null) {
         iml_quality = ((c_speex_narrowband)dsl_speexnb).m_setquality(imp_quality);
      }

      ca_payloadformat dsl_speexwb = ds_all_formats.get(100);
      if (dsl_speexwb != null) {
         iml_quality = ((c_speex_wideband)dsl_speexwb).m_setquality(imp_quality);
      }

      return iml_quality;
   }
}
