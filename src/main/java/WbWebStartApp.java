import com.teamdev.jxbrowser.chromium.Browser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * WbWebStartApp starts the launcher: a frame with a browser view on the given
 * station, or on the start page where the user names one.
 */
class WbWebStartApp
{
  private static final WbWebStartApp instance = new WbWebStartApp();
  private static boolean wbLite = true;

  static WbWebStartApp instance()
  {
    return instance;
  }

  public static void main(String[] args) throws Exception
  {
    URL url = args.length > 0 ? new URL(args[0]) : null;
    if (url != null)
    {
      wbLite = false;
      updateServiceManager(url);
    }

    Browser.startToolkit();

    SwingUtilities.invokeLater(() -> {
      WbWebStartFrame frame = new WbWebStartFrame();
      WbWebStartContentViewJX view = new WbWebStartContentViewJX(frame);
      frame.initPopupFrame(view);
      frame.showPopupFrame();
      view.initView(url);
    });
  }

  /** The code base is the station; its parameters are read from webstart.properties at its root, none when it has none. */
  static void updateServiceManager(URL codeBase)
  {
    Properties parameters = new Properties();
    try (InputStream in = new URL(codeBase, "/webstart.properties").openStream())
    {
      parameters.load(in);
    }
    catch (IOException ignore)
    {
    }
    instance.codeBase = codeBase;
    instance.parameters = parameters;
  }

  /** @return true when started without a station, as the launcher */
  static boolean isWbLite()
  {
    return wbLite;
  }

  String getParameter(String name, String def)
  {
    return parameters.getProperty(name, def);
  }

  Properties getInitialParameters()
  {
    return parameters;
  }

  URL getCodeBase()
  {
    return codeBase;
  }

  String getLexString(String key, String def)
  {
    return WbWebStartContentView.LEX.containsKey(key) ? WbWebStartContentView.LEX.getString(key) : def;
  }

  private URL codeBase;
  private Properties parameters = new Properties();
}
