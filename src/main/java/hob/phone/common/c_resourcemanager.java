/*
 * Reads texts, numbers, colors and icons from named resource bundles. Every accessor goes through
 * get_local, which loads each bundle once into a static map and returns the tag itself when the
 * key is missing. The numeric getters trim and parse that text and fall back to zero. Colors fall
 * back to black, icons to null, and the tooltip getters turn an empty text into null.
 */
package hob.phone.common;

import java.awt.Color;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Hilfsklasse zum Auslesen von Resourcen.
 */
@java.lang.SuppressWarnings("nls")
public final class c_resourcemanager
{
  private static final Map<String, ResourceBundle> ds_bundlemap = new HashMap<String, ResourceBundle>(5, 0.9f);

  /**
   * Colors are keyed by tag alone, not by bundle, so the first bundle read for a tag fixes its
   * color for later calls with any bundle.
   */
  private static final Map<String, Color> ds_colormap = new HashMap<String, Color>(20, 0.9f);
  private static final Map<String, Icon> ds_iconmap = new HashMap<String, Icon>(20, 0.9f);

  public static final Color ds_transparent = new Color(0, true);

  /**
   * Lädt den Text aus dem angegebenen Resource-Bundle.
   *
   * @param strp_bundle       Das Resource-Bundle
   * @param strp_tag          Der auszulesende Text
   * @param dsp_values        Optionale Werte, die über String.format im Text ersetzt werden.
   * @return Der Text
   */
  public static String get(final String strp_bundle, final String strp_tag, final Object... dsp_values)
  {
    // Only an explicit null array skips formatting; a call with no values still passes the text
    // through String.format, so a literal percent sign must be written as %%.
    if (null == dsp_values)
      return get_local(strp_bundle, strp_tag);

    return String.format(get_local(strp_bundle, strp_tag), dsp_values);
  }

  public static int get_int(final String strp_bundle, final String strp_tag)
  {
    try
    {
      final String str_value = get_local(strp_bundle, strp_tag).trim();
      // Integer.decode accepts hex and octal prefixes: "0x1F" gives 31, "010" gives 8.
      return Integer.decode(str_value).intValue();
    }
    catch (final NumberFormatException expt)
    {
      // ungültiger Wert: 0 liefern
    }
    // A missing key yields the tag name from get_local, which normally fails to parse and ends
    // here.
    return 0;
  }

  public static long get_long(final String strp_bundle, final String strp_tag)
  {
    try
    {
      final String str_value = get_local(strp_bundle, strp_tag).trim();
      return Long.decode(str_value).longValue();
    }
    catch (final NumberFormatException expt)
    {
      // ungültiger Wert: 0 liefern
    }
    return 0;
  }

  public static float get_float(final String strp_bundle, final String strp_tag)
  {
    try
    {
      final String str_value = get_local(strp_bundle, strp_tag).trim();
      return Float.valueOf(str_value).floatValue();
    }
    catch (final NumberFormatException expt)
    {
      // ungültiger Wert: 0 liefern
    }
    return 0.0f;
  }

  private static String get_local(final String strp_bundle, final String strp_tag)
  {
    ResourceBundle ds_bundle = c_resourcemanager.ds_bundlemap.get(strp_bundle);
    if (null == ds_bundle)
    {
      // Throws MissingResourceException, outside the try below, when no bundle of that name
      // exists.
      ds_bundle = ResourceBundle.getBundle(strp_bundle);
      c_resourcemanager.ds_bundlemap.put(strp_bundle, ds_bundle);
    }

    try
    {
      return ds_bundle.getString(strp_tag);
    }

    catch (final MissingResourceException e)
    {
      c_debug.err(strp_bundle, e);
      // For a missing key the error is logged and the tag is returned as the text.
      return strp_tag;
    }
  }

  public static String[] m_get_array(final String strp_bundle, final String strp_tag)
  {
    final String strl_local = c_resourcemanager.get_local(strp_bundle, strp_tag);
    final String[] strl_result;
    // Splits on commas and semicolons without trimming: "a, b;c" gives "a", " b", "c".
    if (strl_local != null)
      strl_result = strl_local.split("[,;]");
    else
      strl_result = new String[] {strp_tag};
    return strl_result;
  }

  public static Color get_color(final String strp_tag)
  {
    return c_resourcemanager.get_color("hob.phone.core.resource.color", strp_tag);
  }

  public static Color get_color(final String strp_bundle, final String strp_tag)
  {
    Color ds_color = c_resourcemanager.ds_colormap.get(strp_tag);
    if (ds_color == null)
    {
      try
      {
        // Eight hex digits after "0x" (length 10) mean the top byte is alpha: "0xFF0000" is opaque
        // red, and "0x80FF0000" is half-transparent red.
        final String str_value = c_resourcemanager.get_local(strp_bundle, strp_tag).trim();
        // "0x" mit 8 Hexziffern enthält einen Alpha-Kanal
        final boolean bo_alpha = str_value.startsWith("0x") && (str_value.length() == 10);

        // Long.decode is needed because eight-digit values above 0x7FFFFFFF overflow int; intValue
        // keeps the low 32 bits as ARGB.
        final int value = Long.decode(str_value).intValue();
        ds_color = new Color(value, bo_alpha);

        c_resourcemanager.ds_colormap.put(strp_tag, ds_color);
      }
      catch (final NumberFormatException expt)
      {
        // The fallback is not cached, so an invalid value is parsed again on each call.
        return Color.black;
      }
    }
    return ds_color;
  }

  public static Icon get_icon(final String strp_tag)
  {
    return c_resourcemanager.get_icon("hob.phone.core.resource.icon", strp_tag);
  }

  public static Icon get_icon(final String strp_bundle, final String strp_tag)
  {
    if (c_resourcemanager.ds_iconmap.containsKey(strp_tag)) return c_resourcemanager.ds_iconmap.get(strp_tag);

    final String str_path = c_resourcemanager.get_local(strp_bundle, strp_tag);
    // Relative paths resolve against this class's package, and paths starting with "/" against the
    // classpath root; if there is no URL, no icon is returned and nothing is cached.
    final URL ds_url = c_resourcemanager.class.getResource(str_path);
    if (ds_url == null) return null;

    final Icon ds_icon = new ImageIcon(ds_url);
    c_resourcemanager.ds_iconmap.put(strp_tag, ds_icon);

    return ds_icon;

  }

  public static String get_tooltip(final String strp_tag)
  {
    final String strl_tooltiptext = c_resourcemanager.get("hob.phone.core.resource.help", strp_tag);

    // An empty help text means no tooltip.
    if (strl_tooltiptext.equals("")) return null;

    return strl_tooltiptext;
  }

  public static String m_get_tooltip(final String strp_bundle, final String strp_tag)
  {
    final String strl_tooltiptext = c_resourcemanager.get(strp_bundle, strp_tag);

    if (strl_tooltiptext.equals("")) return null;

    return strl_tooltiptext;
  }

}
