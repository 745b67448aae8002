/*
 * Runs one RTP media stream for one media kind, sending and receiving over a ci_transport.
 * Incoming packets reach receive(ci_packet), which queues a task; that task calls receive(byte[],
 * int, int), which parses each packet and places it by sequence number in a jitter buffer of
 * placeholders and packets. m_processreceived then hands the oldest packet to the payload format
 * for its payload type. Outgoing packets come from a c_rtp_sender thread, or from send_keytone,
 * and go through send, which sets sequence number, SSRC and timestamp before encryption and
 * transport. set_sdp_manager must be called before set_session, and set_session before start,
 * because all of them read the SDP session and the direction.
 */
package hob.phone.core.rtp;

import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;
import hob.phone.common.ci_task;
import hob.phone.common.ci_taskqueue;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.transport.ci_transport;
import hob.phone.common.transport.ci_transporter;
import hob.phone.core.audio.c_audioexception;
import hob.phone.core.audio.c_manager;
import hob.phone.core.c_indexedcryptosuite;
import hob.phone.core.c_mediamanager;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.crypto.aes.c_authexception;
import hob.phone.core.media.c_mediaexception;
import hob.phone.core.media.ca_payloadformat;
import hob.phone.core.media.formats.ca_videopayloadformat;
import hob.phone.core.media.ci_audiorecordingchannel;
import hob.phone.core.rtp.exception.c_rtpexception;
import hob.phone.core.sdp.c_sdpsession;
import hob.phone.core.transport.c_networklocator;
import hob.phone.core.util.c_md5;
import hob.phone.core.video.ci_recordingchannel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Abstraction of an RTP session.
 * 
 */
public final class c_rtpsession implements ci_packetreceiver
{
  /**
   * Queue that receive(ci_packet) hands every incoming packet to, so parsing and playback run on
   * the queue's thread.
   */
  private final ci_taskqueue ds_taskqueue;
  /**
   * Outgoing SSRC, sequence counter and timestamp offset, each taken from its own
   * c_md5.get_md5_int() call in the constructor.
   */
  private final int im_out_ssrc;
  private int im_out_sequence_nr;
  private int im_out_ts_offset;
  public final int ds_media;
  private c_sdpsession ds_sdp;
  private boolean bo_running;
  private c_rtp_sender ds_sender;
  private ci_transport ds_connection;

  /**
   * Receiving is only done when this is 10 or 9, and sending and recording only when it is 10 or
   * 11, so the default 10 enables both.
   */
  private int ds_direction = 10;
  private String str_dest_address;
  private int im_dest_port;
  /**
   * Next incoming sequence number we expect, from 0 to 65535; -1 means none seen yet, and the next
   * packet resets the statistics baselines.
   */
  private int im_sequence_nr_expected = -1;
  private int im_no_format_exception_count;

  //State variables for packet statistics for buffered received data
  private int imc_skippedpackets_total = 1; //Initialised to one so that the first room statistics is printed
  /**
   * Each imc_first* field is a baseline stored as minus a sequence number, so baseline +
   * im_sequence_nr_expected is the count of sequence numbers since the last report; receive and
   * m_processreceived use that count to turn 10 or 100 events into a percentage.
   */
  private int imc_latepackets_total = 1; //Initialised to one so that the first room statistics is printed
  private int imc_firstskipped = 0;
  private int imc_firstlate = 0;
  private int imc_firstrecovered = 0;
  private int imc_recoveredpackets = 0;

  //Control PackeBuffer size for buffered received data

  private static int IM_CURRENTBUFFER_PACKETCOUNT = 3;
  private static int IM_MAX_SUGGESTED_BUFFER = 15;
  /**
   * Final per instance and computed at construction, so m_set_jitterbuffercount only affects
   * sessions created after it is called. With the default of 3 this is 2.
   */
  private final int IM_BUFFERENDINDEX = IM_CURRENTBUFFER_PACKETCOUNT - 1; //Use zero indexing

  /**
   * Jitter buffer in sequence order; null entries stand for packets not yet received, and the head
   * is the next packet to deliver.
   */
  private LinkedList<c_rtppacket> dsc_packetbuffer = new LinkedList<c_rtppacket>();
  private int imc_buffered = 0;
  /**
   * Last packet handed to a payload format by m_processreceived.
   */
  c_rtppacket dsc_lastpacket = null;
  long ilc_last_timestamp = 0;

  public static c_rtpsession create(ci_taskqueue dsp_taskqueue, int dsp_media) throws c_rtpexception
  {
    return new c_rtpsession(dsp_taskqueue, dsp_media);
  }

  private c_rtpsession(ci_taskqueue dsp_taskqueue, int dsp_media) throws c_rtpexception
  {
    ds_taskqueue = dsp_taskqueue;
    ds_media = dsp_media;

    //Setup variables that need exception catching
    try
    {
      // Sequence numbers start below 32767, and send masks them to 16 bits.
      im_out_ssrc = c_md5.get_md5_int();
      im_out_sequence_nr = c_md5.get_md5_int() % 32767;
      im_out_ts_offset = c_md5.get_md5_int();

      //Initialise buffer size
      for (int i = 0; i < IM_BUFFERENDINDEX; i++)
      {
        dsc_packetbuffer.add(null);
      }

    }
    catch (NoSuchAlgorithmException ds_e)
    {
      throw new c_rtpexception(ds_e);
    }
  }

  /**
   * Closes the recording and the playback channels registered for this session and media.
   */
  private void close_devices()
  {
    close_recorder();
    c_mediamanager.close_playback_channel(ds_media, this);
  }

  private void close_recorder()
  {
    c_mediamanager.close_recording_channel(ds_media, this);
  }

  private c_sdpsession get_sdp_manager()
  {
    return ds_sdp;
  }

  private boolean is_session_active()
  {
    return bo_running;
  }

  /**
   * Parses one RTP packet, works out how far its sequence number is from the expected one, and
   * places it in the jitter buffer. It then delivers at most one packet through m_processreceived.
   * RTP and authentication errors are logged, not thrown.
   */
  public void receive(byte[] byrp_data, int imp_len, int imp_offset)
  {

    if (imp_len <= 0)
    {
      return;
    }

    /* Only process incoming packets if this session receives */
    if (ds_direction != 10 &&
        ds_direction != 9)
    {
      return;
    }

    try
    {
      // validate() throws c_rtpexception for a malformed packet; the catch at the end of the
      // method logs it and the packet is dropped.
      c_rtppacket ds_packet = new c_rtppacket(byrp_data, imp_len, imp_offset);

      ds_packet.validate();

      int im_ptype = ds_packet.get_payload_type();
      //Ignore payload types 72 to 76
      if (71 < im_ptype && im_ptype < 77)
      {
        return;
      }
      // Counts every valid packet here, including ones later dropped as late; imc_received counts
      // only delivered packets.
      imc_totreceived++;
      if (imc_totreceived % 1000 == 0)
      {
        c_debug.m_writetolog(800, String.format("Total packets Received: %d , Recovered by Jitter Buffer: %d, Dropped: %d, Skipped: %d ", 
          imc_totreceived, imc_recoveredpackets, imc_latepackets_total, imc_skippedpackets_total));
      }

      int iml_packet_seq = ds_packet.get_sequence_number();
      int im_difference;
      int im_temp_seq = iml_packet_seq;

      // For the first packet after creation or after a direction change, the difference is taken
      // as 0 and the three statistics baselines are reset to start at this packet.
      if (im_sequence_nr_expected < 0)
      {
        im_difference = 0;
        imc_firstlate = -im_temp_seq;
        imc_firstskipped = -im_temp_seq;
        imc_firstrecovered = -im_temp_seq;
      }
      else
      {
        //Difference between expected incoming sequence number and current packet, allow 3000 misses
        int iml_tempdiff = im_temp_seq - im_sequence_nr_expected;
        int iml_absdiff = ((iml_tempdiff) < 0) ?  -(iml_tempdiff) : (iml_tempdiff);
        // A gap of 3000 or more is read as a 16-bit wrap. With expected 65534 and received 1,
        // tempdiff is -65533, so the difference becomes (65535-65534+1)+1 = 3, which stands for
        // 65534, 65535 and 0 missing. With expected 2 and received 65534, the difference becomes
        // -((65535-65534+2)+1) = -4, a packet 4 behind.
        if (iml_absdiff < 3000)
        {
          im_difference = im_temp_seq - im_sequence_nr_expected;
        }
        else
        {
          if (iml_tempdiff < 0)
          {
            //Sequence number wrapped - received is after expected
            im_difference = (65535 - im_sequence_nr_expected + im_temp_seq) + 1;
            imc_firstlate += 65535;
            imc_firstskipped += 65535;
            imc_firstrecovered += 65535;
          }
          else
          {
            //Late packet from before the sequence number wrapped
            im_difference = -((65535 - im_temp_seq + im_sequence_nr_expected) + 1);
          }
        }
      }

      if (im_difference > 1 && im_sequence_nr_expected >= 0)
      {
        c_debug.out(c_debug.c_level.INFO, this, String.format("Lost packets: session %s; media %s; expected %d; received %s", this, ds_media, im_sequence_nr_expected, ds_packet.get_sequence_number()));
      }


      //Process received packet

      if (im_difference == 0)
      {
        //In order

        dsc_packetbuffer.add(ds_packet);

        m_incseqnum_expected(iml_packet_seq);
      }
      else
      {
        //Stash out of order packet
        //Add null packets as place holders

        if (im_difference > 0)
        {
          if (im_difference < 3000)
          {
            // Example: expected 100 and received 103 adds three placeholders for 100 to 102, then
            // the packet, and the expected number becomes 104.
            for (int i = 0; i < im_difference; i++)
            {
              dsc_packetbuffer.add(null);
            }

            dsc_packetbuffer.add(ds_packet);
            m_incseqnum_expected(iml_packet_seq);
          }
          else
          {
            // A forward distance of 3000 or more, which only the wrap branch can produce, is
            // turned into a negative offset so the packet takes the late path below.
            im_difference = -((65530 - im_temp_seq + im_sequence_nr_expected));
          }
        }
        if (im_difference < 0)
        {
          // The last entry is expected-1, so a packet at offset d sits at index size+d. For
          // example, size 5 and d = -2 gives index 3. A negative index means its slot has already
          // left the buffer, so the packet is counted as dropped.
          int iml_pos = dsc_packetbuffer.size() + im_difference;
          if (iml_pos < 0)
          {
            imc_latepackets_total++;
            if (imc_latepackets_total % 10 == 0)
            {
              c_debug.m_writetolog(800, "Dropped packets total (jitter): " + imc_latepackets_total +" Recovered by Jitter buffer: " + imc_recoveredpackets + " Total skipped: " + imc_skippedpackets_total);
              int iml_packets = imc_firstlate + im_sequence_nr_expected;
              if (iml_packets > 0)
              {
                // Ten drops happen between reports, so 10 over 500 sequence numbers gives 2%,
                // which is also logged at level 900 because it is above 1.
                float fll_percentage =  (((float) 100.0) * (float) (10) / ((float) iml_packets));
                c_debug.m_writetolog(800, String.format("Packet dropped due to jitter: %.2f %%",fll_percentage));
                if (fll_percentage > 1)
                {
                  c_debug.m_writetolog(900, String.format("Late Packets dropped percentage %.2f %%",fll_percentage));
                }

              }

              imc_firstlate = -im_sequence_nr_expected;
            }
          }
          else
          {
            //Late packet drops into its place in the buffer
            if (dsc_packetbuffer.get(iml_pos) != null)
            {
              c_debug.m_writetolog(900, "Received packet: " + iml_pos + " replacing existing packet!!!");
            }
            dsc_packetbuffer.set(iml_pos, ds_packet);
            imc_recoveredpackets++;
            if (imc_recoveredpackets % 100 == 0)
            {
              c_debug.m_writetolog(800, "Packets recovered by Jitter buffer: " + imc_recoveredpackets);
              int iml_packets = imc_firstrecovered + im_sequence_nr_expected;
              if (iml_packets > 0)
              {
                float fll_percentage =  (((float) 100.0) * (float) (100) / ((float) iml_packets));
                c_debug.m_writetolog(800, String.format("Packet recovered by jitter buffer: %.2f %%",fll_percentage));
              }
              imc_firstrecovered = -im_sequence_nr_expected;
            }
          }
        }
      }

      //ONLY process buffer if Pipeline Count is over stated value
      if (dsc_packetbuffer.size() > IM_BUFFERENDINDEX)
      {
        //Must process buffer right away - can be many late packets coming from buffer
        this.m_processreceived();
      }

    }

    catch (c_rtpexception ds_e)
    {
      c_debug.err(this, ds_e);
    }
    catch (c_authexception ds_e)
    {
      c_debug.err(this, ds_e);
    }
  }

  /**
   * Delivers the head of the buffer. When the head is a placeholder, it waits for a late packet
   * until the buffer is longer than IM_BUFFERENDINDEX+1. After that, it drops placeholders one by
   * one, counting each as skipped. A packet is decrypted with the first crypto suite for this
   * media, if any, and written to the payload format that matches its payload type.
   */
  private void m_processreceived() throws c_rtpexception, c_authexception
  {
    //Skip placeholders of missing packets once the buffer is wide enough
    c_rtppacket dsl_packet = dsc_packetbuffer.peekFirst();
    boolean bol_bufferready = true;
    while (dsl_packet == null && bol_bufferready)
    {

      // Only skip when more than IM_BUFFERENDINDEX+1 entries exist, so a missing packet keeps the
      // buffer's full width of time to arrive.
      if (dsc_packetbuffer.size() > IM_BUFFERENDINDEX + 1)
      {
        //Buffer is full but contains no packets - skip unavailable 
        if (imc_skippedpackets_total % 10 == 0)
        {
          c_debug.m_writetolog(800, "Skipped packets total: " + imc_skippedpackets_total);
          int iml_packets = imc_firstskipped + im_sequence_nr_expected;
          if (iml_packets > 0)
          {
            float fll_percentage =  (((float) 100.0) * (float) (10) / ((float) iml_packets));
            c_debug.m_writetolog(800, String.format("Packets Skipped: %.2f %%",fll_percentage));
            if (fll_percentage > 1)
            {
              c_debug.m_writetolog(900, String.format("Packet loss percentage: %.2f %%",fll_percentage));
            }

          }

          imc_firstskipped = -im_sequence_nr_expected;
        }

        dsc_packetbuffer.removeFirst(); //remove the null
        imc_skippedpackets_total++;
      }
      else
      {
        //Buffer not wide enough to allow skip any packets yet
        c_debug.m_writetolog(800, "Incoming packets buffer being filled");
        bol_bufferready = false; //Exit while loop
      }
      dsl_packet = dsc_packetbuffer.peekFirst();
    }

    // Every entry was a placeholder that could not yet be skipped; nothing is delivered on this
    // call.
    if (dsl_packet == null)
    {
      return;
    }
    dsc_packetbuffer.removeFirst(); //remove the packet
    int im_ptype = dsl_packet.get_payload_type();
    // Decryption runs before the format lookup, so the packet is passed on only after the crypto
    // suite has handled it.
    List<c_indexedcryptosuite> ds_list = (List<c_indexedcryptosuite>) ds_sdp.get_crypto_map().get(ds_media);
    if (ds_list != null && ds_list.size() > 0)
    {
      c_indexedcryptosuite ds_i_suite = ds_list.get(0);
      ds_i_suite.ds_cryptosuite.m_to_receive(dsl_packet);
    }
    ca_payloadformat ds_format = ds_sdp.get_incoming_payload_format(im_ptype);
    if (ds_format == null)
    {
      // A missing format drops the packet silently up to ten times in a row; the eleventh raises a
      // c_rtpexception, which receive logs, and the count restarts at 0.
      im_no_format_exception_count++;
      if (im_no_format_exception_count > 10)
      {
        im_no_format_exception_count = 0;
        throw new c_rtpexception("No payload format for payload type " + im_ptype + ".");
      }
    }
    else
    {
      im_no_format_exception_count = 0;
      imc_received++;
      if (imc_received % 1000 == 0)
      {
        c_debug.m_writetolog(800, String.format("Total packets Received: %d , Recovered by Jitter Buffer: %d, Dropped: %d, Skipped: %d ", 
          imc_received, imc_recoveredpackets, imc_latepackets_total, imc_skippedpackets_total));
      }
      dsc_lastpacket = dsl_packet;
      ds_format.write(dsl_packet, this);
    }
  }


  /**
   * Sets the expected number to the packet's number plus one, modulo 65536, so 65535 becomes 0.
   */
  void m_incseqnum_expected(int imp_packet_seq)
  {
    im_sequence_nr_expected = (imp_packet_seq + 1) % 65536;
    // Check for RTP wrap around at 65535
    if (im_sequence_nr_expected == 0)
    {
      // Shift the statistics baselines by the wrap
      // (adjusts packet counting calculations to reflect packets rather than a sequence)
      imc_firstlate += 65535;
      imc_firstskipped += 65535;
      imc_firstrecovered += 65535;

    }
  }

  /**
   * Prepares all playback and recording channels for the RTP
   * direction.
   * 
   * @throws c_rtpexception
   */
  public void reset_devices(boolean bop_conference) throws c_rtpexception
  {
    try
    {
      if (ds_direction == 10 ||
          ds_direction == 9)
      {
        c_mediamanager.reset_player(ds_media, this, ds_sdp.get_primary_incoming_payload_format(ds_media), bop_conference);
      }
      else
      {
        c_mediamanager.close_playback_channel(ds_media, this);
      }
      if (ds_direction == 10 ||
          ds_direction == 11)
      {
        reset_recorder(ds_direction == 10 ||
            ds_direction == 9 ? - 1 : 0, bop_conference, null);
      }
      else
      {
        close_recorder();
      }
    }
    catch (c_mediaexception ds_e)
    {
      throw new c_rtpexception(ds_e);
    }
    catch (c_phoneexception e)
    {
      throw new c_rtpexception(e);
    }
  }

  /**
   * Always closes the current recorder first. A negative imp_custom selects the SDP's primary
   * outgoing format. For media 1 with a non-negative imp_custom, ds_format stays null and no video
   * channel is opened. For media 2, the value is passed on to open_recording_channel_audio.
   */
  private void reset_recorder(int imp_custom, boolean bop_conference, ci_call dsp_call) throws c_mediaexception
  {
    close_recorder();
    switch (ds_media)
    {
      case 1:
        ca_payloadformat ds_format = null;
        if (imp_custom < 0)
        {
          // default encoder
          // get primary outgoing payload format 
          ds_format = ds_sdp.get_primary_outgoing_payload_format(ds_media);
          if (ds_format == null)
          {
            throw new c_mediaexception("No primary outgoing payload format for VIDEO.");
          }
          else if (!(ds_format instanceof ca_videopayloadformat))
          {
            throw new RuntimeException("Primary outgoing payload format for VIDEO is of class " + ds_format.getClass() + ", which is not a sublcass of ca_videopayloadformat.");
          }
        }
        ci_recordingchannel ds_channel = null;
        if (ds_format != null)
        {
          // The format's own ds_media picks the opener: 5 for open_recording_channel_video_jmf, 7
          // for open_recording_channel_video_native. Any other value leaves no channel to start.
          switch (ds_format.ds_media)
          {
          case 5:
             ds_channel = c_mediamanager.open_recording_channel_video_jmf(this, ds_format, imp_custom, bop_conference);
             break;
          case 7:
            ds_channel = c_mediamanager.open_recording_channel_video_native(this, ds_format, imp_custom, bop_conference);
            break;
          }
          if (ds_channel != null)
          {
            ds_channel.start();
          }
        }
        break;
      case 2:

        // ds_format here is the variable declared in case 1, since a switch body is one scope in
        // Java.
        if (imp_custom < 0)
        {
          ds_format = ds_sdp.get_primary_outgoing_payload_format(ds_media);
          if (ds_format == null)
          {
            throw new c_mediaexception("No outgoing payload format.");
          }
        }
        try
        {
          ci_audiorecordingchannel ds_audio_channel = c_mediamanager.open_recording_channel_audio(this, imp_custom, bop_conference, dsp_call);
          if (ds_audio_channel != null)
          {
            ds_audio_channel.start();
          }
        }
        catch (c_audioexception ds_e)
        {
          throw new c_mediaexception(ds_e);
        }
        catch (c_phoneexception e)
        {
          throw new c_mediaexception(e);
        }
        break;
      default:
        throw new c_runtimeexception("unsupported media " + ds_media);
    }
  }

  /**
   * Used by the sender thread. Packets go out buffered only for media 2, and always get a new
   * sequence number and the session's timestamp offset.
   */
  private synchronized void send(c_rtppacket ds_packet)
  {
    send(ds_packet, ds_media == 2, true, true);
  }

  private long imc_lastoffset;
  private int imc_unbufferedsent;
  private int imc_bufferedsent;
  private int imc_received;

  private int imc_totreceived;

  /**
   * Stamps the sequence number, SSRC and timestamp, encrypts with the first crypto suite for this
   * media if one exists, and sends through the buffered or the unbuffered transport method.
   * Synchronized so the sender thread and send_keytone do not interleave sequence numbers or
   * timestamps.
   */
  private synchronized void send(c_rtppacket ds_packet, boolean bop_buffered,
      boolean bop_addseqnum, boolean bop_seqtimestamp)
  {
    if (bop_addseqnum)
    {
      ds_packet.set_sequence_number(++im_out_sequence_nr % 65536);

    }
    ds_packet.set_ssrc(im_out_ssrc);
    if (bop_seqtimestamp)
    {
      // Timestamps are kept modulo 2^32 in a long, so offset + packet time beyond 4294967295 wraps
      // to the 32-bit RTP range.
      imc_lastoffset = ((long) im_out_ts_offset + ds_packet.get_timestamp()) % (4294967296L); //Remove any roundoff at 2^32
    }
    else
    {
      // Without bop_seqtimestamp, the packet's timestamp is added to the running value, and the
      // offset also moves. For example, with lastoffset 50, offset 10 and packet time 20,
      // lastoffset becomes 70 and the offset 30, so later normal packets continue from the
      // advanced offset.
      imc_lastoffset = (imc_lastoffset + ds_packet.get_timestamp()) % (4294967296L); //Remove any roundoff at 2^32
      im_out_ts_offset += ds_packet.get_timestamp();
    }
    ds_packet.set_timestamp(imc_lastoffset);

    try
    {
      List<c_indexedcryptosuite> ds_list = (List<c_indexedcryptosuite>) ds_sdp.get_crypto_map().get(ds_media);
      if (ds_list != null && ds_list.size() > 0)
      {
        c_indexedcryptosuite ds_i_suite = ds_list.get(0);
        ds_i_suite.ds_cryptosuite.m_for_send(ds_packet);
      }
    }
    catch (c_rtpexception ds_e)
    {
      // Encryption errors are logged only; the packet is still sent below.
      c_debug.out(c_debug.c_level.EXCEPTION, this, "Could not process outgoing RTP packet: " + ds_e.getMessage());
    }

    if (bop_buffered)
    {
      imc_bufferedsent++;
      ds_connection.m_sendbufferedrtp(ds_packet);
      if (imc_bufferedsent % 1000 == 0)
      {
        c_debug.m_writetolog(800, String.format("Sent Packets total:%d, unbuffered:%d", imc_bufferedsent + imc_unbufferedsent, imc_unbufferedsent));
      }
    }
    else
    {
      imc_unbufferedsent++;
      ds_connection.m_sendunbufferedrtp(ds_packet);
    }
    if (imc_unbufferedsent > 0 && imc_unbufferedsent % 1000 == 0)
    {
      c_debug.m_writetolog(800, String.format("Sent Packets total:%d, unbuffered:%d", imc_bufferedsent + imc_unbufferedsent, imc_unbufferedsent));
    }
  }

  /**
   * Sends DTMF events.
   * 
   * @param ch_character key released
   * @throws java.lang.InterruptedException
   * @throws c_mediaexception media problems
   */
  public void send_keytone(char ch_character) throws InterruptedException, c_mediaexception
  {
    Character ds_character = ch_character;
    ca_payloadformat ds_format = ds_sdp.get_telephone_event_payload_format();
    if (ds_format == null)
    {
      c_debug.out(c_debug.c_level.WARNING, getClass().toString(), "no payload format for telephone events");
    }
    else
    {
      c_rtppacket ds_packet = ds_format.read(ds_character, get_sdp_manager().get_packet_time(ds_media));
      while (ds_packet != null)
      {
        send(ds_packet, false, true, false);
        ds_packet = ds_format.read(ds_character, 0);
      }
    }
  }

  public void set_sdp_manager(c_sdpsession dsp_sdp_manager)
  {
    ds_sdp = dsp_sdp_manager;
  }

  /**
   * Sets up an RTP session.
   * 
   * @param bop_hold if dialog is on hold
   * @param dsp_transport initialized network connection
   * @param imp_dir direction
   * @return false if a problem has occurred
   * @throws c_rtpexception
   */
  public boolean set_session(boolean bop_hold, boolean bop_conference,
      ci_transport dsp_transport, int imp_dir) throws c_rtpexception
  {
    boolean bol_direction_change = false;
    if (ds_direction != imp_dir)
    {
      ds_direction = imp_dir;
      im_sequence_nr_expected = -1; //Reset seq number tracking as different devices will be used...
      bol_direction_change = true;

    }
    return set_session(bop_conference, dsp_transport, bol_direction_change, -1, null);
  }

  /**
   * Restarts the session when the direction, destination or conference flag calls for it. stop()
   * is called first, then devices are reset: reset_devices when imp_custom <= 0,
   * force_reset_devices otherwise. The transport target changes only when the destination is new
   * and the reset worked. Returns true on success or when nothing needed changing.
   */
  public boolean set_session(boolean bop_conference,
      ci_transport dsp_transport,
      boolean bop_dirchange,
      int imp_custom,
      ci_call dsp_call) throws
      c_rtpexception
  {
    String strl_inet_address_dest = ds_sdp.getDestINETA();
    int iml_port_dest = ds_sdp.getDestPort(ds_media);

    boolean bol_access = false;

    // stop() clears the stored address, so any call that restarts the session without a
    // destination change makes the next call see a destination change.
    boolean bol_destChange = str_dest_address == null ||
        !str_dest_address.equals(strl_inet_address_dest) ||
        im_dest_port != iml_port_dest;

    if (bop_dirchange || bol_destChange || bop_conference)
    {
      try
      {
        //Stop() stops all transport network con resources...
        this.stop();
        // Values of 0 or below use the direction-based defaults; positive values pass a specific
        // recording device value through.
        if (imp_custom <= 0)
        {
          reset_devices(bop_conference);
        }
        else
        {
          // custom device given
          force_reset_devices(bop_conference, imp_custom, dsp_call);
        }
        bol_access = true;
      }
      catch (c_rtpexception ds_e)
      {
        //If not successfuly stopped or devices reset - client will not be able to receive or send
        c_debug.err(this, "Could not reset devices", ds_e);
      }

      // The address is stored only when devices were reset, so a failed attempt is retried on the
      // next call.
      if (bol_destChange)
      {
        if (bol_access)
        {
          this.str_dest_address = strl_inet_address_dest;
          this.im_dest_port = iml_port_dest;
          c_networklocator ds_loc = new c_networklocator();
          try
          {
            ds_loc.set_address(InetAddress.getByName(strl_inet_address_dest));
          }
          catch (UnknownHostException e)
          {
            throw new c_rtpexception(e);
          }
          ds_loc.set_port(iml_port_dest);
          dsp_transport.set_target(ds_loc);
        }
        else
        {
          c_debug.out(c_debug.c_level.EXCEPTION, this, "Cannot set devices!");
        }
      }
      else if (bop_conference || bop_dirchange)
      {
        if (bol_access)
        {
          c_debug.out(c_debug.c_level.INFO, this, "setSession done - no change in destination");
        }
      }
      else
      {
        c_debug.out(c_debug.c_level.INFO, this, "setSession done - no change in destination");
      }
    }
    else
    {
      // Nothing to change: the session is left running and the call counts as success.
      bol_access = true;
      c_debug.out(c_debug.c_level.EXCEPTION, this, String.format("SETSESSION CALLED WITH DUPLICATE PARAMS:\nstr_INETA_dest OLD=%s NEW=%s\nim_port_dest OLD=%s NEW=%d\n",
        str_dest_address, strl_inet_address_dest, im_dest_port, iml_port_dest));
    }

    return bol_access;
  }

  /**
   * Closes playback without reopening it. When sending, it rebuilds the recorder with the given
   * custom value and call; otherwise it closes the recorder.
   */
  private void force_reset_devices(boolean bop_conference, int imp_custom, ci_call dsp_call) throws c_rtpexception
  {
    try
    {
      c_mediamanager.close_playback_channel(ds_media, this);
      if (ds_direction == 10 ||
          ds_direction == 11)
      {
        reset_recorder(imp_custom, bop_conference, dsp_call);
      }
      else
      {
        close_recorder();
      }
    }
    catch (c_mediaexception ds_e)
    {
      throw new c_rtpexception(ds_e);
    }

  }

  /**
   * Starts the RTP session.
   */
  public void start(ci_transport dsp_rtp_con)
  {
    // Set before the sender starts, because the sender's loop exits as soon as is_session_active()
    // is false.
    bo_running = true;
    ds_connection = dsp_rtp_con;
    ds_connection.add(this);
    // Terminates any earlier sender that is still running, so only one thread reads the outgoing
    // format.
    if (ds_sender != null && ds_sender.bo_sending)
    {
      ds_sender.terminate();
    }
    //No point running a sender if no devices
    if (ds_direction == 10 ||
        ds_direction == 11)
    {
      ds_sender = new c_rtp_sender();

      ds_sender.setName(toString());
      ds_sender.start();
    }


    if ((ds_direction == 10 ||
        ds_direction == 9) &&
        ds_media == 2)
    {
      // Only when receiving audio is c_manager flushed before the transport opens.
      c_manager.flush();
    }

    // Opened last, after the receiver is registered and the sender is running.
    dsp_rtp_con.open(ci_transporter.ie_transporterparams.IM_RTP);
  }

  /**
   * Stops the RTP session.
   */
  public void stop()
  {
    // Makes the sender loop end, then closes the transport and the devices. The destination is
    // cleared so set_session treats the next target as new.
    bo_running = false;
    if (ds_connection != null)
    {
      ds_connection.close();
    }
    close_devices();
    str_dest_address = null;
    im_dest_port = -1;

    if (ds_sender != null)
    {
      ds_sender.terminate();
      ds_sender = null;
    }
    c_debug.m_writetolog(800, String.format("Total packets Received: %d , Recovered by Jitter Buffer: %d, Dropped: %d, Skipped: %d ", 
      imc_received, imc_recoveredpackets, imc_latepackets_total, imc_skippedpackets_total));
    c_debug.m_writetolog(800, String.format("Sent Packets total:%d, unbuffered:%d", imc_bufferedsent + imc_unbufferedsent, imc_unbufferedsent));
  }

  /**
   * Runs until terminate() is called or the session stops. It reads packets from the primary
   * outgoing format using the SDP packet time and sends each one. Errors are logged and the loop
   * goes on, except for IllegalArgumentException, which ends it.
   */
  private final class c_rtp_sender extends Thread
  {
    private boolean bo_sending = true;
    private int im_error_count;

    @Override
    public void run()
    {
      while (bo_sending && is_session_active())
      {
        try
        {
          ca_payloadformat ds_payload_format = get_sdp_manager().get_primary_outgoing_payload_format(ds_media);
          if (ds_payload_format == null)
          {
            throw new c_rtpexception("No primary outgoing payload format found for " + ds_media);
          }
          c_rtppacket ds_packet = ds_payload_format.read(c_rtpsession.this, get_sdp_manager().get_packet_time(ds_media));
          if (ds_packet == null)
          {
            // A null packet means nothing to send yet, so the loop retries and re-checks its
            // conditions.
            continue;
          }
          send(ds_packet);
          im_error_count = 0;
        }
        catch (IllegalArgumentException ds_e)
        {
          c_debug.out(c_debug.c_level.EXCEPTION, this, String.format("Cannot send packet (direction = %s): %s", ds_direction, ds_e.getLocalizedMessage()));
          terminate();
        }
        catch (InterruptedException ds_e)
        {
          //if terminate() called
          if (bo_sending)
          {
            throw new c_runtimeexception(ds_e);
          }
        }
        catch (c_rtpexception ds_e)
        {
          im_error_count++;
          // Only the first five consecutive send errors are logged; a successful send resets the
          // count.
          if (im_error_count <= 5)
          {
            c_debug.out(c_debug.c_level.EXCEPTION, this, String.format("Cannot send packet (direction = %s): %s", ds_direction, ds_e.getLocalizedMessage()));
            if (im_error_count == 5)
            {
              c_debug.out(c_debug.c_level.EXCEPTION, this, "Too many can't send packet errors -- suppressing until next successful try.");
            }
          }
        }
        catch (c_mediaexception ds_e)
        {
          c_debug.out(c_debug.c_level.EXCEPTION, this, ds_e.getLocalizedMessage());
        }
        catch (NoSuchElementException ds_e)
        {
          c_debug.err(this, ds_e);
        }
      }
    }

    /**
     * Clears the flag first, then interrupts, so a blocked read returns and the catch sees
     * bo_sending as false.
     */
    private void terminate()
    {
      bo_sending = false;
      interrupt();
    }
  }

  /**
   * Moves parsing off the transport's thread onto the task queue, passing offset 0 for the
   * packet's data.
   */
  @Override
  public void receive(final ci_packet dsp_packet)
  {
    //Hand the packet over to the task queue for processing
    ci_task ds_rtask = new ci_task()
    {
      @Override
      public void run()
      {
        receive(dsp_packet.get_data(), dsp_packet.get_length(), 0);
      }

    };

    ds_taskqueue.register(ds_rtask);


  }

  @Override
  public void m_prepare_shutdown()
  {
    //Do nothing
  }

  /**
   * Sets the jitter buffer width for sessions created later; values above 15 are logged at level
   * 900 but still accepted.
   */
  public static void m_set_jitterbuffercount(int imp_packets)
  {
    if (imp_packets > IM_MAX_SUGGESTED_BUFFER)
    {
        c_debug.m_writetolog(900, "Large Jitter buffer for incoming data detected: " + imp_packets);
    }
    IM_CURRENTBUFFER_PACKETCOUNT = imp_packets;
  }
}
