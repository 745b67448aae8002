/*
 * Keeps line configurations in memory and can write them out as a read-only handler. Loading
 * account and address-book settings and saving the address book do nothing. save first copies an
 * edited line's values onto the stored line with the same id. When asked, it then writes lines.xml
 * under a hobphone folder in the user's home directory.
 */
package hob.phone.wsp.configuration;

import hob.phone.common.c_phoneexception;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.core.configuration.ca_configurationhandler;
import hob.tools.CHM;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public final class c_wspconfigurationhandler extends ca_configurationhandler
{
  @Override
  public boolean is_editable()
  {
    // Reported as not editable, whatever save does.
    return false;
  }

  @Override
  protected void m_load_ab_confing()
  {
    // nothing to do
  }

  @Override
  protected void m_loadaccountconfig()
  {
    // nothing to do
  }

  /**
   * Saves the configuration optionally into a file.
   *
   * @param dsp_line_configuration the line configuration to apply, may be null
   * @param p_bop_write true to write the configuration file
   * @return always true
   * @throws c_phoneexception if the configuration file could not be written
   */
  @Override
  public boolean save(ci_lineconfiguration dsp_line_configuration, boolean p_bop_write)
    throws c_phoneexception
  {
    if (null != dsp_line_configuration)
    {
      // The stored entry is found by the edited configuration's line id.
      ci_lineconfiguration orig_configuration = find_lineconfiguration_by_id(dsp_line_configuration.get_lineid());
      orig_configuration.set_values(dsp_line_configuration);
    }

    if (p_bop_write)
    {
      String str_folder = String.format("%s%s%s", CHM.m_OurHome, File.separator, "hobphone");

      File ds_folder = new File(str_folder);
      // mkdirs is only tried when the folder is missing, so an existing folder never raises the
      // error.
      if (!ds_folder.exists() && !ds_folder.mkdirs())
      {
        throw new c_phoneexception("Could not create user configuration directory.");
      }
      File file = new File(ds_folder, "lines.xml");

      BufferedWriter writer = null;
      try
      {
        // Opening the stream replaces any earlier lines.xml content.
        FileOutputStream file_outstream = new FileOutputStream(file);
        try
        {
          // If the UTF-8 lookup throws, the writer falls back to the platform default charset.
          writer = new BufferedWriter(new OutputStreamWriter(file_outstream, Charset.forName("UTF-8")));
        }
        catch (Exception e)
        {
          writer = new BufferedWriter(new OutputStreamWriter(file_outstream));
        }

        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");

        write_element_start(writer, "SIP-profile");

        close_element(writer);
        writer.append("\r\n");
        write_element_end(writer, "SIP-profile");
        writer.flush();
        // Closing the writer also closes the file stream.
        writer.close();
      }
      catch (FileNotFoundException e)
      {
        throw new c_phoneexception(e);
      }
      catch (IOException e)
      {
        throw new c_phoneexception(e);
      }
    }

    // Failures surface only as exceptions, so the result is true on every path that returns.
    return true;
  }

  @Override
  public void save_addressbookconfiguration()
  {
    // nothing to do
  }

} // end of class
