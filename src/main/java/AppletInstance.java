import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;

/**
 * AppletInstance describes the applet that a page asks for, and is its stub once it runs.
 */
class AppletInstance implements AppletStub
{
  static boolean loadedN4;

  AppletInstance(String id, String width, String height, HashMap<String, String> params, boolean ax)
  {
    this.id = id;
    this.width = width;
    this.height = height;
    this.params = params;
    this.ax = ax;
  }

  /** @return true once an applet of a Niagara4 station has run */
  static boolean hasLoadedN4()
  {
    return loadedN4;
  }

  @Override public boolean isActive() { return true; }
  @Override public URL getDocumentBase() { return WbWebStartApp.instance().getCodeBase(); }
  @Override public URL getCodeBase() { return WbWebStartApp.instance().getCodeBase(); }
  @Override public String getParameter(String name) { return params.get(name); }
  @Override public AppletContext getAppletContext() { return null; }
  @Override public void appletResize(int width, int height) {}

  final String id;
  final String width;
  final String height;
  final HashMap<String, String> params;
  final boolean ax;
}
