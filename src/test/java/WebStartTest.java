import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.BrowserContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Runs the launcher in this JVM (started as the launcher, without a station) against the station stand-in. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class WebStartTest
{
  static String station;
  static volatile String userAgent;
  static volatile String cookie;
  static WbWebStartContentViewJX launcher;

  @BeforeAll static void start() throws Exception
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", x -> {
      String path = x.getRequestURI().getPath();
      userAgent = x.getRequestHeaders().getFirst("User-Agent");
      cookie = x.getRequestHeaders().getFirst("Cookie");
      x.getResponseHeaders().add("Set-Cookie", "jvm=2; Path=/");
      x.getResponseHeaders().add("Content-Type", path.matches("/|.*html") ? "text/html" : "application/octet-stream");
      File file = new File("stubs/station", path.equals("/") ? "index.html" : path);
      try
      {
        if (path.startsWith("/slow"))
        {
          x.sendResponseHeaders(200, 100 * 1024);
          for (int i = 0; i < 100; i++, Thread.sleep(100))
            x.getResponseBody().write(new byte[1024]);
        }
        else if (file.isFile())
        {
          x.sendResponseHeaders(200, file.length());
          x.getResponseBody().write(Files.readAllBytes(file.toPath()));
        }
        else if (!path.equals("/broken"))
        {
          x.sendResponseHeaders(404, -1);
        }
      }
      catch (Exception ignore)
      {
      }
      x.close();
    });
    server.start();
    station = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    WbWebStartApp.main(new String[0]);
    await(() -> Frame.getFrames().length > 0 && ((WbWebStartFrame) Frame.getFrames()[0]).getContentPane() instanceof WbWebStartContentViewJX);
    launcher = edt(() -> (WbWebStartContentViewJX) ((WbWebStartFrame) Frame.getFrames()[0]).getContentPane());
    await(() -> launcher.getBrowserURL() != null && !launcher.isLoading());
  }

  @AfterEach void closeOtherWindows() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        if (w.isDisplayable() && w != launcher.frame)
          w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    });
  }

  static <T> T edt(Callable<T> call) throws Exception
  {
    FutureTask<T> task = new FutureTask<>(call);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  static void await(Callable<Boolean> condition) throws Exception
  {
    for (int i = 0; i < 200; i++, Thread.sleep(50))
      if (edt(condition))
        return;
    fail("timed out");
  }

  static WbWebStartContentViewJX open(String url, String title) throws Exception
  {
    WbWebStartContentViewJX view = edt(() -> {
      WbWebStartFrame frame = new WbWebStartFrame();
      WbWebStartContentViewJX v = new WbWebStartContentViewJX(frame);
      frame.initPopupFrame(v);
      frame.showPopupFrame();
      v.initView(new URL(url));
      return v;
    });
    awaitTitle(view, title);
    return view;
  }

  static void awaitTitle(WbWebStartContentView view, String title) throws Exception
  {
    await(() -> view.frame.getTitle().startsWith(title));
  }

  /** Runs a page's script without waiting for it, as a user's click would. */
  static void js(WbWebStartContentView view, String script)
  {
    SwingUtilities.invokeLater(() -> view.executeJsOnBrowserThread(script));
  }

  static void click(WbWebStartContentView view, String id)
  {
    js(view, "document.getElementById('" + id + "').click();");
  }

  static <T extends Component> T find(Container c, Class<T> type)
  {
    for (Component child : c.getComponents())
    {
      if (type.isInstance(child))
        return type.cast(child);
      T found = child instanceof Container ? find((Container) child, type) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  static <T extends Component> T findInWindows(Class<T> type) throws Exception
  {
    await(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && find(w, type) != null)
          return true;
      return false;
    });
    return edt(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && find(w, type) != null)
          return find(w, type);
      return null;
    });
  }

  static String ord(WbWebStartContentView view) throws Exception
  {
    return edt(() -> find(view, WbApplet.class) == null ? null : find(view, WbApplet.class).getParameter("ord"));
  }

  @Test void j01StartPageWithToolbarStyledByItsSheet() throws Exception
  {
    assertTrue(edt(() -> launcher.backButton.isShowing() && launcher.forwardButton.isShowing() && launcher.refreshOrStopButton.isShowing()
        && launcher.addressTxtField.getText().isEmpty()));
    js(launcher, "document.title = document.getElementById('btnGoHost').textContent + getComputedStyle(document.body).backgroundColor;");
    awaitTitle(launcher, "Gorgb(238, 241, 244) - ");
  }

  @Test void j02ConnectFromTheStartPage() throws Exception
  {
    js(launcher, "document.getElementById('txtHost').value = '127.0.0.1:1'; document.getElementById('btnGoHost').click();");
    js(launcher, "document.getElementById('txtHost').value = ''; document.getElementById('btnGoHost').click();");
    js(launcher, "document.title = 'still';");
    awaitTitle(launcher, "still - ");

    js(launcher, "document.getElementById('txtHost').value = '" + station.substring(7, station.length() - 1) + "';"
        + "document.getElementById('txtHost').dispatchEvent(new KeyboardEvent('keydown', {keyCode: 13}));");
    awaitTitle(launcher, "Home - Station");
  }

  @Test void j03j19j20SecondProgramStartsAtStationInNextDataDirAndEndsWithItsWindow() throws Exception
  {
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        "SecondProgram", station).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    assertTrue(out.contains("address=" + station), out);

    String dataDir = BrowserContext.defaultContext().getDataDir();
    boolean nextDirLocked = false;
    for (String suffix : new String[] {"Admin1", "Op1"})
    {
      Path lock = Path.of(dataDir + suffix, "lock");
      nextDirLocked |= Files.exists(lock) && Files.readString(lock).endsWith(" " + p.pid());
    }
    assertTrue(nextDirLocked);
  }
}
