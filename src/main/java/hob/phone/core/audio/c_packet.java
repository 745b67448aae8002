package hob.phone.core.audio;

import java.util.Arrays;

/**
 * A wrapper for an audio packet, in the form of an array of int-s. Audio data
 * may be directly copied in the buffer, or copied efficiently from an array of
 * bytes.
 *
 *
 */

public final class c_packet {

  /**
   * Converts <code>imp_length</code> bytes of little-endian 16 bit samples from
   * <code>byrp_data</code> into an array of <code>imp_length/2</code> integers.
   *
   * @param imrp_target array to fill, or null to allocate a new one.
   * @param iml_targetlen unused.
   * @param byrp_data array of bytes where the data is fetched.
   * @param imp_offset offset of the data in <code>byrp_data</code>.
   * @param imp_length length of the data in bytes.
   * @return an array of half the length, ready for a
   * <code>c_packet</code>
   */
  public static int[] convert(int[] imrp_target, int iml_targetlen, byte[] byrp_data, int imp_offset, int imp_length) {
    // Samples are read backwards from the end of the byte range. With a given target, only the
    // last target.length samples are converted, and the target must not hold more than
    // imp_length/2 ints. With an odd imp_length the first byte is skipped.
    int im_length;
    int[] imr_result;

    if (imrp_target == null) {
      im_length = imp_length >> 1;
      imr_result = new int[im_length];
    } else {
      im_length = imrp_target.length;
      imr_result = imrp_target;
    }
    for (int im_src = imp_offset + imp_length, im_dst = im_length; im_dst > 0;) {
      // The high byte keeps its sign: bytes {0x34, 0x12} give 4660, and {0xFE, 0xFF} give
      // 0xFFFFFF00 | 0xFE = -2.
      int im_high = byrp_data[--im_src] << 8;
      imr_result[--im_dst] = im_high | (byrp_data[--im_src] & 255);
    }
    return imr_result;
  }
  /**
   * <code>tag</code> used to name the originating source of the data.
   */
  private String str_tag;

  /**
   * Packet data.
   */
  private int[] imr_data;

  /**
   * Packet data converted to bytes.
   */
  private byte[] byr_bytes;

  /**
   * Cached peak level of the packet, -1 when not yet computed.
   */
  private int im_level;

  /**
   * True when the packet is empty.
   */
  private boolean bo_empty;

  /**
   * Packet id.
   */
  private final int im_packetid;

  /**
   * Initializes the packet with an array of ints.
   *
   * @param imrp_data data to store into the packet.
   * @param strp_tag the name of the source from which the data originates.
   * @param imp_packetid the number of the packet.
   */
  public c_packet(int[] imrp_data, String strp_tag, int imp_packetid) {
    imr_data = imrp_data;
    str_tag = strp_tag;
    im_packetid = imp_packetid;
    // -1 marks the level as not yet computed.
    im_level = -1;
  }

  /**
   * Initializes the packet with an array of bytes.
   *
   * @param byrp_data data to store into the packet.
   * @param strp_tag the name of the source from which the data originates.
   * @param imp_packetid the number of the packet.
   */
  public c_packet(byte[] byrp_data, int imp_offset, int imp_length, String strp_tag, int imp_packetid) {
    imr_data = convert(null, 0, byrp_data, imp_offset, imp_length);
    str_tag = strp_tag;
    byr_bytes = null;
    im_packetid = imp_packetid;
    im_level = -1;
  }

  /**
   * The packet id and the cached level take no part in equality.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    c_packet other = (c_packet) obj;
    if (bo_empty != other.bo_empty) {
      return false;
    }
    if (!Arrays.equals(byr_bytes, other.byr_bytes)) {
      return false;
    }
    if (!Arrays.equals(imr_data, other.imr_data)) {
      return false;
    }
    if (str_tag == null) {
      if (other.str_tag != null) {
        return false;
      }
    } else if (!str_tag.equals(other.str_tag)) {
      return false;
    }
    return true;
  }

  /**
   * Builds the little-endian bytes once and caches them until set_int or get_int drops them.
   */
  public synchronized byte[] get_bytes() {
    byte[] byrl_bytes = byr_bytes;

    if (byrl_bytes == null) {
      int value;

      byrl_bytes = new byte[get_length_bytes()];
      for (int im_i = get_length_bytes(), im_j = get_length_bytes() >> 1; im_i-- > 0;) {
        value = imr_data[--im_j];
        // Samples are clamped to +-32767, so -32768 becomes -32767 and 40000 becomes 32767 (bytes
        // 0xFF, 0x7F).
        value = value < 32767 ? value : 32767;
        value = value > -32767 ? value : -32767;
        // The high byte goes to the odd index and the low byte to the even one below it, the
        // reverse of convert.
        byrl_bytes[im_i--] = (byte) (value >> 8);
        byrl_bytes[im_i] = (byte) (value & 255);
      }
    }
    byr_bytes = byrl_bytes;
    return byr_bytes;
  }

  /**
   * Returns the audio packet data.
   *
   * @return the int array for the data.
   */
  public int[] get_int() {
    // The caller may change the returned array in place, so the cached bytes and level are
    // dropped.
    byr_bytes = null;
    im_level = -1;
    return imr_data;
  }

  /**
   * Returns the number of bytes into the data array.
   *
   * @return the double of the size of the audio packet data.
   */
  int get_length_bytes() {
    return imr_data.length << 1;
  }

  /**
   * Returns the level of the packet.
   *
   * @return the highest absolute sample value.
   */
  public int get_level() {
    if (im_level != -1) {
      return im_level;
    }
    int iml_level = 0;

    // A packet with no samples has level 0.
    for (int im_value : imr_data) {
      im_value = im_value >= 0 ? im_value : -im_value;
      iml_level = im_value >= iml_level ? im_value : iml_level;
    }
    im_level = iml_level;
    return im_level;
  }

  /**
   * Returns the tag associated with the packet.
   *
   * @return the name of the source.
   */
  public String get_tag() {
    return str_tag;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (bo_empty ? 1231 : 1237);
    result = prime * result + Arrays.hashCode(byr_bytes);
    result = prime * result + Arrays.hashCode(imr_data);
    result = prime * result + ((str_tag == null) ? 0 : str_tag.hashCode());
    return result;
  }

  /**
   * Returns true if the audio packet is marked as empty, i.e. not a real audio
   * packet, simply a technical one.
   *
   * @return true if the packet is empty.
   */
  boolean is_empty() {
    return bo_empty;
  }

  /**
   * Sets the packet to be empty or not.
   *
   * @param bop_empty
   */
  public void set_empty(boolean bop_empty) {
    bo_empty = bop_empty;
  }

  /**
   * Sets the audio packet data.
   *
   * @param imrp_data an integer array with the data.
   */
  public void set_int(int[] imrp_data) {
    byr_bytes = null;
    im_level = -1;
    imr_data = imrp_data;
  }

  /**
   * Sets the tag for the packet.
   *
   * @param strp_tag name of the source.
   */
  public void set_tag(String strp_tag) {
    str_tag = strp_tag;
  }

}
