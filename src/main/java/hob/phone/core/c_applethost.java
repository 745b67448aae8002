package hob.phone.core;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does the browser's part for c_applet (JDK 17 has no applet viewer). The applet parameters are read from system
 * properties of the same name: -Dmode=DIRECT -Dlines=... -Dlocale=de-DE -Dusername= -Dhpw= -Dcookie= -Ddevel= -Dskin=
 */
@SuppressWarnings("removal")
public final class c_applethost
{
  public static void main(String[] strrp_args) throws Exception
  { final c_applet ds_applet = new c_applet();
    ds_applet.setStub(new AppletStub()
    { @Override public boolean isActive() { return true; }
      @Override public URL getDocumentBase() { return getCodeBase(); }
      @Override public URL getCodeBase()
      { try { return new File(".").toURI().toURL(); } catch(MalformedURLException e) { return null; }
      }
      @Override public String getParameter(String strp_name) { return System.getProperty(strp_name); }
      @Override public AppletContext getAppletContext() { return null; }
      @Override public void appletResize(int imp_width, int imp_height) { }
    });

    final JFrame ds_frame = new JFrame("HOBPhone applet host");
    ds_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    ds_frame.addWindowListener(new WindowAdapter()
    { @Override
      public void windowClosing(WindowEvent dsp_event)
      { new Thread(() -> { ds_applet.stop(); ds_applet.destroy(); System.exit(0); }, "applet-exit").start();
      }
    });
    SwingUtilities.invokeAndWait(() -> { ds_frame.add(ds_applet); ds_frame.setSize(320, 120); ds_frame.setVisible(true); });

    // like a browser: init and start off the EDT (start builds the phone synchronously)
    ds_applet.init();
    ds_applet.start();
    SwingUtilities.invokeLater(ds_frame::revalidate); // the applet adds its button without validating
  }
}
