/*
 * Keeps a phone's line configurations, codec and preference settings, audio device settings and
 * account credentials, and loads and stores them as XML files. load_configuration opens the first
 * lines.xml it finds and has m_setdoc parse it against a schema into the shared document dsc_doc.
 * It then runs the subclass account hook, copies codec and preference values into dsc_prefsconfig,
 * and ends with the address book hook. m_savecodecsettings parses lines.xml into dsc_doc again,
 * rebuilds its codecs and preferences sections from a settings object and writes the file back.
 * Audio settings live in a separate audio_config.xml, which is read with XPath and written as
 * hand-built text only when it changed; the protected writer helpers serve subclasses that store
 * lines.
 */
package hob.phone.core.configuration;

import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.configuration.ci_dialrule;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.tools.CHM;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Allows the application to receive, create and store configuration changes.
 * 
 */
public abstract class ca_configurationhandler {
  /**
   * The object where line configurations are stored in.
   */
  protected final List<c_lineconfiguration> ds_lineconfigurations = new ArrayList<c_lineconfiguration>();
 
  /**
   * The last audio configuration written to disk.
   */
  private String str_last_audio_config;
  /**
   * Reference to the address book configuration 
   */
  protected final c_addressbookconfiguration ds_addressbookconfiguration;
  /**
   * Holds the username.
   */
  private String str_username;
  /**
   * Holds the password.
   */
  private String str_password;
   
  /**
   * Codec and preference settings; it is passed to every line configuration created here,
   * load_configuration fills it from lines.xml, and m_savecodecsettings replaces it with the
   * object it is given.
   */
  protected c_settingsconfig dsc_prefsconfig = new c_settingsconfig();
  /**
   * Holds the default line.
   */
  protected int imc_defaultline = 1;
  
  /**
   * Parsed lines.xml. m_setdoc sets it to null before each parse and fills it on success;
   * load_configuration and m_savecodecsettings read it, and subclasses can reach it as a protected
   * field.
   */
  protected Document dsc_doc;
  
  /**
   * The address book configuration is created here with this handler, so it exists before any
   * subclass constructor body runs.
   */
  protected ca_configurationhandler() {
    ds_addressbookconfiguration = new c_addressbookconfiguration(this);
  }

  /**
   * Appends one device element named strp_node, with name, used and volume children at two-space
   * indent and CRLF line ends. In the name, & is replaced before <, so the & of a new &lt; is not
   * escaped twice; a null name becomes the text null through String.valueOf. A used device named
   * A<B with volume 80 gives <name>A&lt;B</name>, <used>YES</used> and <volume>80</volume>.
   */
  private static void build_device_node(final StringBuilder dsp_builder, final c_audiodevice dsp_device, final String strp_node) {
    dsp_builder.append("  <").append(strp_node).append(">\r\n");
    dsp_builder.append("    <name>");
    dsp_builder.append(String.valueOf(dsp_device.get_name()).replace("&", "&amp;").replace("<", "&lt;"));
    dsp_builder.append("</name>\r\n");
    dsp_builder.append("    <used>");
    dsp_builder.append(dsp_device.is_used() ? "YES" : "NO");
    dsp_builder.append("</used>\r\n");
    dsp_builder.append("    <volume>");
    dsp_builder.append(dsp_device.get_volume());
    dsp_builder.append("</volume>\r\n");
    dsp_builder.append("  </").append(strp_node).append(">\r\n");
  }

  /**
   * Finds line by using supplied parameters.
   * @param imp_id
   * @return The configuration.
   * @throws NoSuchElementException if the line could not be found.
   */
  public final ci_lineconfiguration find_lineconfiguration_by_id(int imp_id) {
    // Linear scan that matches on the line id, not on the list position; if ids repeat, the first
    // match wins.
    for (ci_lineconfiguration ds_config : ds_lineconfigurations) {
      if (ds_config.get_lineid() == imp_id) {
        return ds_config;
      }
    }
    // An unknown id throws rather than returning null, with a message taken from the core resource
    // bundle.
    throw new NoSuchElementException(
        c_resourcemanager.get("hob.phone.core.resource.base", "unknown_id", imp_id));

  }
  
  public final c_addressbookconfiguration get_addressbookconfiguration() {
    return ds_addressbookconfiguration;
  }
  
  /**
   * Get index of next free lineid
   * @return Next free lineid.
   */
  private final int get_free_lineid() {
    // Finds the smallest positive id that no line uses. It adds the candidates 1 to size+1 to a
    // sorted set and then removes each id in use; n lines can hold at most n of those n+1
    // candidates, so the set never ends empty. With ids 1 and 3 in use, the candidates are
    // {1,2,3}, {2} remains, and the result is 2.
    final Set<Integer> ds_sorted = new TreeSet<Integer>();
    
    final int im_size = ds_lineconfigurations.size() + 1;
    for (int i = 1; i <= im_size; i++) {
      ds_sorted.add(i);
    }
    
    final int im_size2 = ds_lineconfigurations.size();
    for (int i = 0; i < im_size2; i++) {
      ds_sorted.remove(ds_lineconfigurations.get(i).get_lineid());
    }
    
    // TreeSet iterates in ascending order, so next() yields the lowest free id.
    return ds_sorted.iterator().next();
    
  }
  
  /**
   * Gets a line configuration by its index. Empty line configurations are
   * added until the index exists.
   * 
   * @param imp_lineindex The index of the line.
   * @return The configuration of the called index.
   */
  public final c_lineconfiguration get_lineconfiguration_by_index(int imp_lineindex) {
    // Grows the list one entry at a time, each entry taking the lowest free id at that moment,
    // until the index exists. For index 2 on an empty list, three lines are added with ids 1, 2
    // and 3. A negative index skips the loop and makes get throw.
    while (imp_lineindex > ds_lineconfigurations.size() - 1) {
      ds_lineconfigurations.add(new c_lineconfiguration(get_free_lineid(), dsc_prefsconfig));
    }
    return ds_lineconfigurations.get(imp_lineindex);
  }
  
  /**
   * @return The password. 
   */
  public final String get_password() {
    return str_password;
  }
  
  /**
   * @return The username. 
   */
  public final String get_username() {
    return str_username;
  }
  
  
  /**
   * The base class reports every configuration as editable; subclasses may override this.
   */
  public boolean is_editable() {
    return true;
  }
  
  /**
   * 
   * @return The audio configuration, or null if it could not be loaded.
   */
  public final c_audio load_audioconfiguration() {
    // Reads audio_config.xml from the hobphone folder under CHM.m_OurHome, the same file
    // save(c_audio) writes; a missing file returns null before any parsing.
    final File ds_file = new File(CHM.m_OurHome + File.separator + "hobphone", "audio_config.xml");
    if (!ds_file.exists()) {
      return null;
    }
    
    try {
      final DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();
      // External general and parameter entities and entity expansion are switched off before the
      // parser is built.
      docFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docFac.setExpandEntityReferences(false);
      final DocumentBuilder docBuilder = docFac.newDocumentBuilder();
      final Document doc = docBuilder.parse(ds_file);

      final XPathFactory xpFac = XPathFactory.newInstance();
      final XPath xpath = xpFac.newXPath();
      // Each of recorder, player and ringer may appear any number of times directly under the
      // audio-config root; each list keeps document order.
      final XPathExpression recExp = xpath.compile("/audio-config/recorder");
      final NodeList recList = (NodeList)recExp.evaluate(doc, XPathConstants.NODESET);
      
      final XPathExpression playExp = xpath.compile("/audio-config/player");
      final NodeList playList = (NodeList)playExp.evaluate(doc, XPathConstants.NODESET);
      
      final XPathExpression ringExp = xpath.compile("/audio-config/ringer");
      final NodeList ringList = (NodeList)ringExp.evaluate(doc, XPathConstants.NODESET);
      
      final c_audio ds_config = new c_audio();
      // parse throws IllegalArgumentException when a device lacks name, used or volume or has a
      // non-numeric volume; the catch below turns that into a null result for the whole load.
      ds_config.set_recorders(parse(recList));
      ds_config.set_players(parse(playList));
      ds_config.set_ringers(parse(ringList));
      
      final XPathExpression aec_exp = xpath.compile("/audio-config/aec");
      final Node aec_node = (Node)aec_exp.evaluate(doc, XPathConstants.NODE);
      // A missing aec element leaves echo cancellation off; otherwise YES in any letter case turns
      // it on.
      if (aec_node == null) {
        ds_config.enable_aec(false);
      } else {
        ds_config.enable_aec(aec_node.getTextContent().equalsIgnoreCase("YES"));
      }
      
      return ds_config;
    } catch (final ParserConfigurationException pce) {
      // Each caught failure is only logged and falls through to return null, so a caller gets the
      // same result for a broken file as for a missing one.
      c_debug.err(this, pce);
    } catch (final SAXException e) {
      c_debug.err(this, e);
    } catch (IOException e) {
      c_debug.err(this, e);
    } catch (final XPathExpressionException e) {
      c_debug.err(this, e);
    } catch (final IllegalArgumentException e) {
      c_debug.err(this, e);
    }
    
    return null;
  }
  /**
   * Loads configuration from lines.xml, looked up at the given path, the path
   * in the system property "lines", $(HOME)/hobphone, the working directory
   * and finally the class path.
   * 
   * @throws c_phoneexception
   *           Thrown if a found file could not be opened.
   */
  public final void load_configuration(String strp_configpath) throws c_phoneexception {
    
    // Holds the chosen source; m_setdoc closes it in its finally block.
    InputStream ds_lines = null;
    try {
      // The list keeps its existing entry objects, and each gets the values of a blank
      // configuration with id -1 before the file is read, so entries absent from the new file do
      // not keep old values.
      final c_lineconfiguration ds_empty_config = new c_lineconfiguration(-1, dsc_prefsconfig);
      for (final ci_lineconfiguration ds_clear_config : ds_lineconfigurations) {
        ds_clear_config.set_values(ds_empty_config);
      }
      
      boolean bo_found = false;
      File ds_file = null;
      // A null or empty argument moves on to the next source, and so does a path that does not
      // exist; bo_found stops the search at the first file that exists.
      if ((strp_configpath != null) && (!strp_configpath.isEmpty())) {
        ds_file = new File(strp_configpath);
        if (ds_file.exists()) {
          // A file that exists but cannot be opened throws FileNotFoundException here, which
          // becomes c_phoneexception in the catch at the end.
          ds_lines = new BufferedInputStream(new FileInputStream(ds_file));
          bo_found = true;
        } 
      } 
      
      if (!bo_found) {
        final String strl_configpath = System.getProperty("lines");
        if (strl_configpath != null) {
          ds_file = new File(strl_configpath);
          if (ds_file.exists()) {
            ds_lines = new BufferedInputStream(new FileInputStream(ds_file));
            bo_found = true;
          } 
        }
      }
      if (!bo_found) {
      
      final String str_path = CHM.m_OurHome;
      final String str_fullname = String.format("%s%s%s%s%s", str_path, File.separator, "hobphone", File.separator, "lines.xml");
      ds_file = new File(str_fullname);
      if (ds_file.exists()) {
        ds_lines = new BufferedInputStream(new FileInputStream(ds_file));
        bo_found = true;
      }
      }
      
      if (!bo_found) {
        final File ds_parent = new File(".");
        ds_file = new File(ds_parent, "lines.xml");
        if (ds_file.exists()) {
          ds_lines = new BufferedInputStream(new FileInputStream(ds_file));
          bo_found = true;
        }
      }
      
      if (!bo_found) {
        // Last fallback, /lines.xml on the class path. It may give null, in which case m_setdoc
        // returns false and the load stops quietly with the reset line entries left in place.
        ds_lines = this.getClass().getResourceAsStream(
            String.format("/%s", "lines.xml"));
      }
      
      // On a null stream or a parse failure nothing more is read, and this return also skips
      // m_load_ab_confing at the end.
      if (!m_setdoc(ds_lines)) {
        return;
      }
      
      // Subclass hook that runs once dsc_doc holds the parsed file and before the codec and
      // preference values are read.
      m_loadaccountconfig();
      
      // getElementsByTagName searches all descendants, not only the root's children, so codecs
      // elements at any depth are counted.
      final NodeList ds_codecsroot = dsc_doc.getDocumentElement().getElementsByTagName("codecs");
      final int im_codecslength = ds_codecsroot.getLength();
      if (im_codecslength > 1) {
        c_debug.m_writetolog(
            1000,
            "Multiple \"Codecs\" elements found in configuration file. Parsing only the first element");
      }
      
      // Only the element children of the first codecs element are matched, by case-insensitive
      // name; unknown names are skipped, and values go to the setters as raw text.
      if (im_codecslength > 0) {
        final Node ds_codecnode = ds_codecsroot.item(0);
        final NodeList dsl_codecs = ds_codecnode.getChildNodes();
        final int im_itemslength = dsl_codecs.getLength();
        for (int j = 0; j < im_itemslength; j++) {
          final Node item = dsl_codecs.item(j);
          if (item.getNodeType() == Node.ELEMENT_NODE) {
            final String str_codecname = item.getNodeName();
            // g711, speex and opus hold option child elements, while gsm and codec-16khz-sample
            // carry their value directly as text.
            if (str_codecname.equalsIgnoreCase("g711")) {
              final NodeList dsl_options = item.getChildNodes();
              for (int k = 0; k < dsl_options.getLength(); k++) {
                final Node dsl_option = dsl_options.item(k);
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                  final String str_option = dsl_option.getNodeName();
                  if (str_option.equalsIgnoreCase("pcma")) {
                    // getTextContent returns the option's full text, including any surrounding
                    // whitespace, and the setter receives it unchanged.
                    dsc_prefsconfig.m_set_pcma(dsl_option.getTextContent());
                  } else if (str_option.equalsIgnoreCase("pcmu")) {
                    dsc_prefsconfig.m_set_pcmu(dsl_option.getTextContent());
                  }
                }
              }
            } else if (str_codecname.equalsIgnoreCase("gsm")) {
              dsc_prefsconfig.m_set_gsm(item.getTextContent());
            } else if (str_codecname.equalsIgnoreCase("speex")) {
              final NodeList dsl_options = item.getChildNodes();
              for (int k = 0; k < dsl_options.getLength(); k++) {
                final Node dsl_option = dsl_options.item(k);
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                  final String str_option = dsl_option.getNodeName();
                  if (str_option.equalsIgnoreCase("speex-nb")) {
                    dsc_prefsconfig.m_set_speexnb(dsl_option.getTextContent());
                  } else if (str_option.equalsIgnoreCase("speex-wb")) {
                    dsc_prefsconfig.m_set_speexwb(dsl_option.getTextContent());
                  } else if (str_option.equalsIgnoreCase("speex-vbr")) {
                    dsc_prefsconfig.m_set_speexvbr(dsl_option.getTextContent());
                  } else if (str_option.equalsIgnoreCase("speex-quality")) {
                    dsc_prefsconfig.m_set_speexquality(dsl_option.getTextContent());
                  }
                }
              }
            } else if (str_codecname.equalsIgnoreCase("opus")) {
              final NodeList dsl_options = item.getChildNodes();
              for (int k = 0; k < dsl_options.getLength(); k++) {
                final Node dsl_option = dsl_options.item(k);
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                  final String str_option = dsl_option.getNodeName();
                  if (str_option.equalsIgnoreCase("opus-nb")) {
                    dsc_prefsconfig.m_set_opusnb(dsl_option.getTextContent());
                  } else if (str_option.equalsIgnoreCase("opus-wb")) {
                    dsc_prefsconfig.m_set_opuswb(dsl_option.getTextContent());
                  }
                }
              }
            } else if (str_codecname.equalsIgnoreCase("codec-16khz-sample")) {
              dsc_prefsconfig.m_set_16ksampling(item.getTextContent());
            }
          }
        }
      }
      
      // Preferences follow the same first-element-only rule as codecs, again searching all
      // descendants.
      final NodeList ds_prefsroot = dsc_doc.getDocumentElement().getElementsByTagName("preferences");
      final int im_prefslen = ds_prefsroot.getLength();
      if (im_prefslen > 1) {
        c_debug.m_writetolog(
            1000,
            "Multiple \"preferences\" elements found in configuration file. Parsing only the first element");
      }
      
      if (im_prefslen > 0) {
        final Node ds_prefsnode = ds_prefsroot.item(0);
        final NodeList dsl_prefs = ds_prefsnode.getChildNodes();
        final int im_itemslength = dsl_prefs.getLength();
        for (int j = 0; j < im_itemslength; j++) {
          final Node item = dsl_prefs.item(j);
          if (item.getNodeType() == Node.ELEMENT_NODE) {
            final String str_name = item.getNodeName();
            // recorded-messages holds msg1, msg2, msg3 and savelocation as child elements.
            if (str_name.equalsIgnoreCase("recorded-messages")) {
              final NodeList dsl_subnodes = item.getChildNodes();
              for (int k = 0; k < dsl_subnodes.getLength(); k++) {
                final Node dsl_node = dsl_subnodes.item(k);
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                  final String str_option = dsl_node.getNodeName();
                  if (str_option.equalsIgnoreCase("msg1")) {
                    dsc_prefsconfig.m_set_recmsg1(dsl_node.getTextContent());
                  } else if (str_option.equalsIgnoreCase("msg2")) {
                    dsc_prefsconfig.m_set_recmsg2(dsl_node.getTextContent());
                  } else if (str_option.equalsIgnoreCase("msg3")) {
                    dsc_prefsconfig.m_set_recmsg3(dsl_node.getTextContent());
                  } else if (str_option.equalsIgnoreCase("savelocation")) {
                    dsc_prefsconfig.m_set_recmsgstore(dsl_node.getTextContent());
                  }
                }
              }
            } else if (str_name.equalsIgnoreCase("dial-plan")) {
              // dial-plan reads its enabled attribute, then passes the find, replace and line
              // attributes of each rule child to m_addrule in document order.
              final NamedNodeMap dsl_attribs = item.getAttributes();
              final Node dsl_id = dsl_attribs.getNamedItem("enabled");
              final String str_value = dsl_id.getTextContent();
              dsc_prefsconfig.m_set_dialplan_enabled(str_value);
              
              final NodeList dsl_rules = item.getChildNodes();
              for (int iml_i = 0; iml_i < dsl_rules.getLength(); iml_i++) {
                final Node dsl_rule = dsl_rules.item(iml_i);
                if ((item.getNodeType() == Node.ELEMENT_NODE)
                    && (dsl_rule.getNodeName().equalsIgnoreCase("rule"))) {
                  final NamedNodeMap dsl_ruleattribs = dsl_rule.getAttributes();
                  final String strl_find = dsl_ruleattribs.getNamedItem("find").getTextContent();
                  final String strl_replace = dsl_ruleattribs.getNamedItem("replace").getTextContent();
                  final String strl_line = dsl_ruleattribs.getNamedItem("line").getTextContent();
                  dsc_prefsconfig.m_addrule(strl_find, strl_replace, strl_line);
                }
              }
            } else if (str_name.equalsIgnoreCase("remove-special-characters")) {
              // These three options are single text elements whose content is passed on as a
              // string.
              final String str_option = item.getTextContent();
              dsc_prefsconfig.m_set_simplemode(str_option);
            } else if (str_name.equalsIgnoreCase("cache-addressbook")) {
              final String str_option = item.getTextContent();
              dsc_prefsconfig.m_set_cacheab(str_option);
            }  else if (str_name.equalsIgnoreCase("jitter-in-ms")) {
              final String str_option = item.getTextContent();
              dsc_prefsconfig.m_set_jitterms(str_option);
            }
          }
        }
      }
    } catch (final FileNotFoundException e) {
      // Only a file that cannot be opened surfaces as c_phoneexception; m_setdoc prints parse
      // errors and the load then ends quietly.
      throw new c_phoneexception(e);
    } 
    
    // Address book loading runs last, and only when a document was parsed.
    m_load_ab_confing();
  }
  protected abstract void m_loadaccountconfig()  ;
  protected abstract void m_load_ab_confing();
  
  /**
   * Turns each device element into a c_audiodevice with the relative XPath lookups name, used and
   * volume, compiled once and reused for every element. A missing child or a non-numeric volume
   * throws IllegalArgumentException, so one bad device fails the whole list; an empty node list
   * gives an empty result.
   */
  private static List<c_audiodevice> parse(final NodeList dsp_list) throws XPathExpressionException {
    final XPathFactory xpFac = XPathFactory.newInstance();
    final XPath xpath = xpFac.newXPath();
    final XPathExpression nameExpression = xpath.compile("name");
    final XPathExpression usedExpression = xpath.compile("used");
    final XPathExpression volumeExpression = xpath.compile("volume");
    
    final List<c_audiodevice> ds_result = new ArrayList<c_audiodevice>();
    final int im_count = dsp_list.getLength();
    for (int im_i = 0; im_i < im_count; im_i++) {
      final c_audiodevice ds_config = new c_audiodevice();
      final Node ds_item = dsp_list.item(im_i);
      
      final Node ds_name = (Node)nameExpression.evaluate(ds_item, XPathConstants.NODE);
      if (ds_name == null) {
        throw new IllegalArgumentException(ds_item.toString());
      }
      ds_config.set_name(ds_name.getTextContent());
      
      final Node ds_used = (Node)usedExpression.evaluate(ds_item, XPathConstants.NODE);
      if (ds_used == null) {
        throw new IllegalArgumentException(ds_item.toString());
      }
      // Only the exact upper-case text YES counts as used, so yes or Yes read as false, unlike the
      // case-insensitive aec check.
      ds_config.set_used("YES".equals(ds_used.getTextContent()));
      
      final Node ds_volume = (Node)volumeExpression.evaluate(ds_item, XPathConstants.NODE);
      if (ds_volume == null) {
        throw new IllegalArgumentException(ds_item.toString());
      }
      
      int im_volume = 65535;
      try {
        // Integer.parseInt rejects surrounding whitespace and out-of-range values, so a volume
        // written as " 80 " fails the whole load.
        im_volume = Integer.parseInt(ds_volume.getTextContent());
      } catch (final NumberFormatException nfe) {
        throw new IllegalArgumentException(nfe);
      }
      ds_config.set_volume(im_volume);
      
      ds_result.add(ds_config);
    }
    
    return ds_result;
  }
  
  /**
   * Replaces the first imp_size line configurations with the given ones.
   * Positions without a given configuration get configurations with empty
   * values.
   * 
   * @param dsp_configurations
   *          A list containing the line configurations to write back.
   * @param imp_size
   *          The number of line configurations to set.
   */
  public final void replace_lineconfigurations(final List<c_lineconfiguration> dsp_configurations, final int imp_size) {
    // Each position i below imp_size falls into one of four cases. If both lists have i, the old
    // entry takes the new values in place. If only the new list has i, the given object itself is
    // appended. If only the old list has i, the entry gets the values of a new blank
    // configuration. If neither has i, a blank configuration is appended.
    final int oldsize = ds_lineconfigurations.size();
    final int newsize = dsp_configurations.size();

    // Appends only happen once i has reached the current list length, so they land exactly at
    // index i. With 2 old, 3 given and imp_size 4, positions 0 and 1 are overwritten, position 2
    // appends the given object and position 3 appends a blank line; entries at or beyond imp_size
    // stay as they are.
    for (int i = 0; i < imp_size; i++) {
      if (oldsize > i && newsize > i) {
        ds_lineconfigurations.get(i).set_values(dsp_configurations.get(i));
      }
      else if (oldsize <= i && newsize > oldsize && newsize > i) {
        ds_lineconfigurations.add(dsp_configurations.get(i));
      }
      else if (oldsize > i && newsize <= i) {
        ds_lineconfigurations.get(i).set_values(new c_lineconfiguration(get_free_lineid(), dsc_prefsconfig));        
      }
      else {
        ds_lineconfigurations.add(new c_lineconfiguration(get_free_lineid(), dsc_prefsconfig));
      }
    }
  }

  /**
   * Writes the audio configuration to audio_config.xml if it changed since the
   * last save.
   * 
   * @param dsp_config
   * @throws c_phoneexception
   */
  public final void save(final c_audio dsp_config) throws c_phoneexception {
    // Builds the whole document as text first so that it can be compared with the last text
    // written.
    final StringBuilder ds_builder = new StringBuilder(1024);
    ds_builder.append("<audio-config>\n");
    for (final c_audiodevice ds_device : dsp_config.get_recorders()) {
      build_device_node(ds_builder, ds_device, "recorder");
    }
    
    for (final c_audiodevice ds_device : dsp_config.get_players()) {
      build_device_node(ds_builder, ds_device, "player");
    }

    for (final c_audiodevice ds_device : dsp_config.get_ringers()) {
      build_device_node(ds_builder, ds_device, "ringer");
    }
    
    // The aec element is always written, as YES or NO, which load_audioconfiguration reads in any
    // letter case.
    ds_builder.append("  <aec>").append(dsp_config.use_aec() ? "YES" : "NO").append("</aec>\n");
    ds_builder.append("</audio-config>");
    
    // An identical build returns without touching the disk. The field starts null, so the first
    // save of a handler always writes, even when the file already matches.
    if (str_last_audio_config != null && str_last_audio_config.equals(ds_builder.toString())) {
      return;
    }
    final String str_audio_config = ds_builder.toString();

    final String str_folder = CHM.m_OurHome + File.separator + "hobphone";
    final File ds_folder = new File(str_folder);
    
    // The folder is created on demand; c_phoneexception is raised only if it still does not exist
    // after mkdirs.
    if (!ds_folder.exists() && !ds_folder.mkdirs()) {
      throw new c_phoneexception("Could not create user configuration directory.");
    }
    
    final File file = new File(ds_folder, "audio_config.xml");
    
    FileOutputStream file_outstream = null;
    BufferedWriter writer = null;
    
    try {
      file_outstream = new FileOutputStream(file);
      // Written as UTF-8 to match the encoding named in the header line.
      writer = new BufferedWriter(new OutputStreamWriter(file_outstream, Charset.forName("UTF-8")));
      
      // Write the XML-Header
      writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");
      writer.write(str_audio_config);
      
      writer.flush();
      writer.close();
      // Recorded only after flush and close succeed, so a write that failed is attempted again on
      // the next save even with unchanged settings.
      str_last_audio_config = str_audio_config;
    } catch (final FileNotFoundException e) {
      throw new c_phoneexception(e);
    } catch (final IOException e) {
      throw new c_phoneexception(e);
    } finally {
      // Errors during this cleanup are ignored, so they cannot replace an exception thrown by the
      // write itself.
      try {
        if (file_outstream != null) {
          file_outstream.close();
        }
        if (writer != null) {
          writer.close();
        }
      } catch (final Exception e) {              
      }
    }
  }
  
  /**
   * Subclasses store one line configuration; m_savecodecsettings calls this with null and
   * forcesave true to create lines.xml when it is missing.
   */
  public abstract boolean save(final ci_lineconfiguration ds_lineconfig, boolean forcesave) throws c_phoneexception ;
  
  public abstract void save_addressbookconfiguration() throws c_phoneexception;
  
  /**
   * Sets the password.
   * 
   * @param strp_password
   *          The password.
   */
  public final void set_password(final String strp_password) {
    str_password = strp_password;
  }
  
  /**
   * Sets the username.
   * 
   * @param strp_username
   *          The username.
   */
  public final void set_username(final String strp_username) {
    str_username = strp_username;
  }
  
  /**
   * Starts at 1; as a protected field it can be changed outside this class.
   */
  public int m_getdefaultline() {
    return imc_defaultline;
  }
  
  /**
   * Parses the stream into dsc_doc with lines.xsd from the class path set as the factory's schema;
   * setValidating(false) concerns DTD validation only. Returns false for a null stream or any
   * caught failure, after printing the stack trace.
   */
  private boolean m_setdoc(InputStream dsp_lines) {
    boolean bol_err = false;
    
    final SchemaFactory ds_schema_factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
    final URL ds_schema_url = getClass().getResource("/hob/phone/core/resource/lines.xsd");

    try {
      
      // Built before the null-stream check; a schema that cannot be loaded raises SAXException and
      // is handled like a parse failure.
      final Schema ds_schema =  ds_schema_factory.newSchema(ds_schema_url);
      
      if (dsp_lines == null) {
        return false;
      }
      
      // Cleared before parsing, so after a failed parse dsc_doc is null and not the previous
      // document.
      dsc_doc = null;

      final DocumentBuilderFactory doc_fac = DocumentBuilderFactory.newInstance();
      doc_fac.setValidating(false);
      doc_fac.setSchema(ds_schema);
      doc_fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
      doc_fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc_fac.setExpandEntityReferences(false);
      
      final DocumentBuilder doc_builder = doc_fac.newDocumentBuilder();
      dsc_doc = doc_builder.parse(dsp_lines);
      if (dsc_doc == null) {
        bol_err = true;
      }

    } catch (SAXException e) {
      e.printStackTrace();
      bol_err = true;
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
      bol_err = true;
    } catch (IOException e) {
      e.printStackTrace();
      bol_err = true;
    } finally {
      // The stream is closed here whatever the outcome, so callers must not use it afterwards.
      if (dsp_lines != null) {
        try {
          dsp_lines.close();
        } catch (final IOException e) {
          c_debug.err(this, e);
        }
      }
    }

    // True only when parsing returned a document.
    return !bol_err;
  }
  
  /**
   * Works on lines.xml in the hobphone folder and first asks the subclass save with null to create
   * the file if it is absent. The file is then parsed again, so its other content is kept, and
   * only the codecs and preferences sections are replaced from dsp_config.
   */
  public final void m_savecodecsettings(final c_settingsconfig dsp_config)
        throws c_phoneexception {

    final String str_folder = String.format("%s%s%s", CHM.m_OurHome, File.separator, "hobphone");
    final File ds_folder = new File(str_folder);
        
    if (!ds_folder.exists() && !ds_folder.mkdirs()) {
      throw new c_phoneexception("Could not create user configuration directory.");
    }

    final File file = new File(ds_folder, "lines.xml");

    // Create configuration file if it does not exist
    if (!file.exists()) {
      this.save(null, true);
    }

    InputStream dsl_lines = null;
    try {
      dsl_lines = new BufferedInputStream(new FileInputStream(file));
      // A parse failure returns silently, before dsc_prefsconfig or the file change.
      if (!m_setdoc(dsl_lines)) {
        return;
      }
    } catch (final FileNotFoundException e) {
      throw new c_phoneexception(e);
    }
    // From here on the given settings object replaces the handler's own, so lines created later
    // and m_get_codecsconfig see it.
    dsc_prefsconfig = dsp_config;
    // The node lists are live, so the first entry is removed each time
    final NodeList ds_codecsroot = dsc_doc.getDocumentElement().getElementsByTagName("codecs");
    // The count is read once before the loop, because the list shrinks with each removal; three
    // codecs elements give three passes, each removing item 0.
    final int im_codecslength = ds_codecsroot.getLength();
    for (int iml_i = 0; iml_i < im_codecslength; iml_i++) {
      final Node dsl_old = ds_codecsroot.item(0);
      dsl_old.getParentNode().removeChild(dsl_old);
    }
    
    final NodeList ds_prefsroot = dsc_doc.getDocumentElement().getElementsByTagName("preferences");
    final int im_prefslength = ds_prefsroot.getLength();
    for (int iml_i = 0; iml_i < im_prefslength; iml_i++) {
      final Node dsl_old = ds_prefsroot.item(0);
      dsl_old.getParentNode().removeChild(dsl_old);
    }
    
    Node dsl_rootnode;
    // The new sections go under the first SIP-profile element anywhere in the document; when there
    // is none, a freshly created element is used.
    final NodeList dsc_rootlist = dsc_doc.getElementsByTagName("SIP-profile");
    final int iml_rootnodes = dsc_rootlist.getLength();
    if (iml_rootnodes == 0) {
      dsl_rootnode = dsc_doc.createElement("SIP-profile");
    } else {
      dsl_rootnode = dsc_rootlist.item(0); 
    }
    
    // Create Codecs Node
    final Node dsl_codecs = dsc_doc.createElement("codecs");
    // appendChild places codecs after the profile's existing children, and preferences follows it.
    dsl_rootnode.appendChild(dsl_codecs);
    
    // The element names match the ones load_configuration looks for, so a saved file reads back
    // into the same setters.
    final Node dsl_16ksamplingnode = dsc_doc.createElement("codec-16khz-sample");
    dsl_16ksamplingnode.setTextContent(dsc_prefsconfig.m_get_16ksampling());
    dsl_codecs.appendChild(dsl_16ksamplingnode);

    final Node dsl_g711node = dsc_doc.createElement("g711");    
    final Node dsl_pcmanode = dsc_doc.createElement("pcma");
    dsl_pcmanode.setTextContent(dsc_prefsconfig.m_get_pcma());
    final Node dsl_pcmunode = dsc_doc.createElement("pcmu");
    dsl_pcmunode.setTextContent(dsc_prefsconfig.m_get_pcmu());
    dsl_g711node.appendChild(dsl_pcmanode);
    dsl_g711node.appendChild(dsl_pcmunode);
    dsl_codecs.appendChild(dsl_g711node);
    
    final Node dsl_gsmnode = dsc_doc.createElement("gsm");
    dsl_gsmnode.setTextContent(dsc_prefsconfig.m_get_gsm());
    dsl_codecs.appendChild(dsl_gsmnode);
    
    final Node dsl_speexnode = dsc_doc.createElement("speex");
    final Node dsl_speexnbnode = dsc_doc.createElement("speex-nb");
    dsl_speexnbnode.setTextContent(dsc_prefsconfig.m_get_speexnb());
    final Node dsl_speexwbnode = dsc_doc.createElement("speex-wb");
    dsl_speexwbnode.setTextContent(dsc_prefsconfig.m_get_speexwb());
    final Node dsl_speexvbrnode = dsc_doc.createElement("speex-vbr");
    dsl_speexvbrnode.setTextContent(dsc_prefsconfig.m_get_speexvbr());
    final Node dsl_speexqualitynode = dsc_doc.createElement("speex-quality");
    dsl_speexqualitynode.setTextContent(dsc_prefsconfig.m_get_speexquality());
    dsl_speexnode.appendChild(dsl_speexnbnode);
    dsl_speexnode.appendChild(dsl_speexwbnode);
    dsl_speexnode.appendChild(dsl_speexvbrnode);
    dsl_speexnode.appendChild(dsl_speexqualitynode);
    dsl_codecs.appendChild(dsl_speexnode);

    final Node dsl_opusnode = dsc_doc.createElement("opus");
    final Node dsl_opusnbnode = dsc_doc.createElement("opus-nb");
    dsl_opusnbnode.setTextContent(dsc_prefsconfig.m_get_opusnb());
    final Node dsl_opuswbnode = dsc_doc.createElement("opus-wb");
    dsl_opuswbnode.setTextContent(dsc_prefsconfig.m_get_opuswb());
    dsl_opusnode.appendChild(dsl_opusnbnode);
    dsl_opusnode.appendChild(dsl_opuswbnode);
    dsl_codecs.appendChild(dsl_opusnode);
    
    // Create Preferences Node
    final Node dsl_prefs = dsc_doc.createElement("preferences");
    dsl_rootnode.appendChild(dsl_prefs);
    
    // Create Record-Message Node 
    final Node dsl_recmsgs = dsc_doc.createElement("recorded-messages");
    final Node dsl_recmsg1 = dsc_doc.createElement("msg1");
    dsl_recmsg1.setTextContent(dsc_prefsconfig.m_get_recmsg1());
    final Node dsl_recmsg2 = dsc_doc.createElement("msg2");
    dsl_recmsg2.setTextContent(dsc_prefsconfig.m_get_recmsg2());
    final Node dsl_recmsg3 = dsc_doc.createElement("msg3");
    dsl_recmsg3.setTextContent(dsc_prefsconfig.m_get_recmsg3());
    final Node dsl_recmsgstore = dsc_doc.createElement("savelocation");
    dsl_recmsgstore.setTextContent(dsc_prefsconfig.m_get_recmsgstore());
    dsl_recmsgs.appendChild(dsl_recmsg1);
    dsl_recmsgs.appendChild(dsl_recmsg2);
    dsl_recmsgs.appendChild(dsl_recmsg3);
    dsl_recmsgs.appendChild(dsl_recmsgstore);
    
    // Create Dial-Plan Node 
    final Element dsl_dialplan = dsc_doc.createElement("dial-plan");
    // find, replace and line are stored as attributes, just as load_configuration reads them; the
    // transformer escapes special characters when it writes the file.
    dsl_dialplan.setAttribute("enabled", dsc_prefsconfig.m_get_dialplan_enabled());
    final List<ci_dialrule> dsl_rules = dsc_prefsconfig.m_getrules();
    for (final ci_dialrule dsl_rule : dsl_rules) {
      final Element dsl_rulenode = dsc_doc.createElement("rule");
      dsl_rulenode.setAttribute("find", dsl_rule.m_getfind());
      dsl_rulenode.setAttribute("replace", dsl_rule.m_getreplace());
      dsl_rulenode.setAttribute("line", dsl_rule.m_getlinestring());
      dsl_dialplan.appendChild(dsl_rulenode);
    }
    
    final Node dsl_simplemode = dsc_doc.createElement("remove-special-characters");
    dsl_simplemode.setTextContent(dsc_prefsconfig.m_get_simplemode());

    final Node dsl_cacheab = dsc_doc.createElement("cache-addressbook");
    dsl_cacheab.setTextContent(dsc_prefsconfig.m_get_cachab());
    
    final Node dsl_jitterin = dsc_doc.createElement("jitter-in-ms");
    dsl_jitterin.setTextContent(dsc_prefsconfig.m_get_jitterms());
    
    dsl_prefs.appendChild(dsl_recmsgs);
    dsl_prefs.appendChild(dsl_dialplan);
    dsl_prefs.appendChild(dsl_simplemode);
    dsl_prefs.appendChild(dsl_cacheab);
    dsl_prefs.appendChild(dsl_jitterin);
    
    // Overwrites lines.xml with the whole modified document.
    writeXmlFile(dsc_doc, file);
  }

  /**
   * Serializes the DOM to the file through an identity transformer with indentation on; the
   * two-space amount uses an Apache output property key that other transformers may ignore. Both
   * transformer exceptions are wrapped in c_phoneexception.
   */
  private static void writeXmlFile(final Document doc, final File file) throws c_phoneexception {
    try {
      final Source source = new DOMSource(doc);
      final Result result = new StreamResult(file);
      final Transformer xformer = TransformerFactory.newInstance().newTransformer();
      xformer.setOutputProperty("indent", "yes");
      xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      xformer.transform(source, result);
    } catch (final TransformerConfigurationException e) {
      throw new c_phoneexception(e);
    } catch (final TransformerException e) {
      throw new c_phoneexception(e);
    }
  }
  
  /**
   * Returns the field itself, so changes made through it reach lines created afterwards.
   */
  public final c_settingsconfig m_get_codecsconfig() {
    return dsc_prefsconfig;
  }
  /**
   * Ends an opening tag. The order is write_element_start, any write_attribute calls,
   * close_element, the content, and then write_element_end.
   */
  protected static void close_element(final Writer dsp_writer) throws IOException {
    dsp_writer.write(">");
  }
  
  /**
   * Writes one indented element whose text sits inside CDATA, so < and & need no escaping, and
   * null content gives an empty section. Any ]]> inside is split over two CDATA sections: a]]>b
   * becomes <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as a]]>b.
   */
  protected static void write(final Writer dsp_writer, final String strp_tag, final String strp_content) throws IOException {
    final String strl_content = (strp_content == null) ? "" : strp_content;
    final String str_masked = strl_content.replace("]]>", "]]]]><![CDATA[>");
    
    dsp_writer.write("  <");
    dsp_writer.write(strp_tag);
    dsp_writer.write(">");
    dsp_writer.write("<![CDATA[");
    dsp_writer.write(str_masked);
    dsp_writer.write("]]>");
    dsp_writer.write("</" + strp_tag + ">\r\n");
  }
  
  /**
   * Writes the value verbatim between double quotes; this method escapes nothing.
   */
  protected static void write_attribute(final Writer dsp_writer, final String strp_name, final String strp_value) throws IOException {
    dsp_writer.write(" ");
    dsp_writer.write(strp_name);
    dsp_writer.write("=\""); 
    dsp_writer.write(strp_value);
    dsp_writer.write("\"");    
  }
  
  protected static void write_element_end(final Writer dsp_writer, final String strp_element_name) throws IOException {
    dsp_writer.write("</");
    dsp_writer.write(strp_element_name);
    dsp_writer.write(">");
  }
  
  /**
   * Leaves the tag open so that attributes can follow; close_element must come before any content.
   */
  protected static void write_element_start(final Writer dsp_writer, final String strp_element_name) throws IOException {
    dsp_writer.write("<");
    dsp_writer.write(strp_element_name);    
  }
  
}
