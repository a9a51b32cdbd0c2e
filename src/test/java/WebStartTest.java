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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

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
      if (path.equals("/echo"))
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
    WbWebStartApp.updateServiceManager(new URL(station));
  }

  /** A second launcher process: starts at the station, prints its address field, then closes its window. */
  public static void main(String[] args) throws Exception
  {
    WbWebStartApp.main(args);
    await(() -> Frame.getFrames().length > 0 && "Home - Station".equals(Frame.getFrames()[0].getTitle()));
    SwingUtilities.invokeAndWait(() -> {
      Frame frame = Frame.getFrames()[0];
      System.out.println("address=" + ((WbWebStartContentView) ((WbWebStartFrame) frame).getContentPane()).addressTxtField.getText());
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    });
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
    Object[] found = new Object[1];
    await(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && (found[0] = find(w, type)) != null)
          return true;
      return false;
    });
    return type.cast(found[0]);
  }

  static void go(WbWebStartContentView view, String address) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      view.addressTxtField.setText(address);
      view.addressTxtField.postActionEvent();
    });
  }

  static String ord(WbWebStartContentView view)
  {
    return find(view, WbApplet.class) == null ? null : find(view, WbApplet.class).getParameter("ord");
  }

  static void awaitErrorPage(WbWebStartContentView view, String text) throws Exception
  {
    await(() -> {
      view.executeJsOnBrowserThread("var l = document.querySelector('link'), i = document.querySelector('img');"
          + "document.title = l && i ? l.href.slice(0, 13) + i.src.slice(0, 14) + document.body.textContent : 'wait';");
      return view.frame.getTitle().startsWith("data:text/cssdata:image/png" + text);
    });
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
        "WebStartTest", station).redirectError(ProcessBuilder.Redirect.INHERIT).start();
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

  @Test void j04AddressFieldLoadsAbsoluteAndRelativeURLs() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    go(view, "page.html");
    awaitTitle(view, "Page - Station");
    go(view, station);
    awaitTitle(view, "Home - Station");
    assertEquals(station, edt(() -> view.addressTxtField.getText()));
  }

  @Test void j05HistoryButtons() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    assertFalse(edt(() -> view.backButton.isEnabled() || view.forwardButton.isEnabled()));
    go(view, "page.html");
    awaitTitle(view, "Page");
    SwingUtilities.invokeAndWait(view.backButton::doClick);
    awaitTitle(view, "Home");
    await(() -> view.forwardButton.isEnabled() && !view.backButton.isEnabled());
    SwingUtilities.invokeAndWait(view.forwardButton::doClick);
    awaitTitle(view, "Page");
    js(view, "document.title = 'changed';");
    awaitTitle(view, "changed");
    SwingUtilities.invokeAndWait(view.refreshOrStopButton::doClick);
    awaitTitle(view, "Page");

    go(view, "slow.html");
    await(() -> view.refreshOrStopButton.getText().equals("Stop"));
    SwingUtilities.invokeAndWait(view.refreshOrStopButton::doClick);
    await(() -> !view.isLoading());
  }

  @Test void j06WhitelistErrorForOtherHosts() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    String other = station.replace("127.0.0.1", "localhost") + "page.html";
    go(view, other);
    awaitErrorPage(view, "The page " + other + " is not");
    go(view, station);
    awaitTitle(view, "Home");
    click(view, "away");
    awaitErrorPage(view, "The page http://localhost:8000/page.html is not");
  }

  @Test void j07LoadErrorPages() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    go(view, "http://127.0.0.1:1/");
    awaitErrorPage(view, WbWebStartContentView.LEX.getString("errorPage.invalidHost.message"));
    go(view, station + "broken");
    awaitErrorPage(view, WbWebStartContentView.LEX.getString("errorPage.general.connectError"));
  }

  @Test void j08TitleStatusAndAddress() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home - Station");
    click(view, "status");
    await(() -> find(view, JLabel.class).getText().equals("ready"));
    click(view, "push");
    await(() -> view.addressTxtField.getText().equals(station + "?pushed"));
  }

  @Test void j09N4AppletFromItsDescriptor() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    await(() -> "slot:/home".equals(ord(view)));
    click(view, "embed");
    await(() -> "slot:/other".equals(ord(view)));
    js(view, "embed('Other.class', 'N4', 'x'); embed('WbApplet.class', 'AX', 'y'); document.title = 'embedded';");
    awaitTitle(view, "embedded");
    assertTrue(edt(() -> ord(view)).startsWith("slot:/"));
    click(view, "hide");
    await(() -> !find(view, WbApplet.class).getParent().isVisible());
  }

  @Test void j11AppletLayout() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    await(() -> ord(view) != null);
    Component shell = edt(() -> find(view, WbApplet.class).getParent());
    click(view, "browser");
    await(() -> shell.getY() == 100);
    click(view, "applet");
    await(() -> shell.getHeight() == 200);
    click(view, "pos");
    await(() -> shell.getY() == 150);
    click(view, "visible");
    await(() -> !shell.isVisible());
  }

  @Test void j12PageHistoryTakesAppletToOrd() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    await(() -> ord(view) != null);
    js(view, "history.pushState({ord: 'slot:/a'}, '', '?a'); history.pushState({ord: 'slot:/b'}, '', '?b');");
    await(() -> view.addressTxtField.getText().endsWith("?b"));
    js(view, "history.back();");
    await(() -> "slot:/a".equals(ord(view)));
  }

  static WbWebStartFrame otherFrame(WbWebStartContentView view) throws Exception
  {
    WbWebStartFrame[] found = new WbWebStartFrame[1];
    await(() -> {
      for (Frame f : Frame.getFrames())
        if (f.isShowing() && f != view.frame && f != launcher.frame && f.getTitle().startsWith("Page"))
          found[0] = (WbWebStartFrame) f;
      return found[0] != null;
    });
    return found[0];
  }

  @Test void j13AnchorTargets() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    click(view, "blank");
    otherFrame(view);
    click(view, "top");
    awaitTitle(view, "Page");
  }

  @Test void j14PopupWindow() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    click(view, "popup");
    WbWebStartContentView popup = (WbWebStartContentView) otherFrame(view).getContentPane();
    await(() -> popup.backButton.isShowing() && popup.addressTxtField.getText().equals(station + "page.html"));
  }

  static JFileChooser chooser() throws Exception
  {
    return findInWindows(JFileChooser.class);
  }

  @Test void j15Downloads(@TempDir Path dir) throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    File file = dir.resolve("saved.bin").toFile();
    for (int i = 0; i < 2; i++)
    {
      click(view, "file");
      JFileChooser chooser = findInWindows(JFileChooser.class);
      assertEquals("report.bin", edt(() -> chooser.getSelectedFile().getName()));
      SwingUtilities.invokeAndWait(() -> {
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      });
      if (i == 1)
      {
        JOptionPane replace = findInWindows(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> replace.setValue(JOptionPane.YES_OPTION));
      }
      await(() -> file.length() == 32);
      Files.writeString(file.toPath(), "old");
    }

    click(view, "ord");
    JFileChooser chooser = findInWindows(JFileChooser.class);
    assertEquals("my report.txt", edt(() -> chooser.getSelectedFile().getName()));
    SwingUtilities.invokeAndWait(chooser::cancelSelection);

    Files.delete(file.toPath());
    js(view, "location = 'slow.bin';");
    JFileChooser slow = findInWindows(JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      slow.setSelectedFile(file);
      slow.approveSelection();
    });
    JProgressBar progress = findInWindows(JProgressBar.class);
    SwingUtilities.invokeAndWait(() -> find(SwingUtilities.getWindowAncestor(progress), JButton.class).doClick());
    await(() -> !progress.isShowing());
    assertTrue(file.length() < 100 * 1024);
  }

  @Test void j16SharedCookies() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    click(view, "cookie");
    js(view, "document.title = 'set';");
    awaitTitle(view, "set");
    new URL(station + "echo").openConnection().getHeaderField(0);
    assertTrue(cookie.contains("page=1"), cookie);
    js(view, "document.title = document.cookie;");
    await(() -> view.frame.getTitle().contains("jvm=2"));
  }

  @Test void j18DialogsAndConsole() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    click(view, "alert");
    JOptionPane alert = findInWindows(JOptionPane.class);
    assertEquals("hello", alert.getMessage());
    SwingUtilities.invokeAndWait(() -> alert.setValue(JOptionPane.OK_OPTION));
    click(view, "confirm");
    JOptionPane confirm = findInWindows(JOptionPane.class);
    assertEquals("sure?", confirm.getMessage());
    SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.OK_OPTION));
    awaitTitle(view, "yes");

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try
    {
      click(view, "log");
      await(() -> printed.toString().contains("js > hello"));
    }
    finally
    {
      System.setOut(out);
    }
  }

  @Test void j19CloseStopsAppletAndDisposesFrame() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    await(() -> ord(view) != null);
    WbApplet applet = edt(() -> find(view, WbApplet.class));
    WbWebStartFrame frame = view.frame;
    SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    assertFalse(frame.isDisplayable());
    assertNull(applet.getParent());
  }

  @Test void j21RunScriptInPage() throws Exception
  {
    WbWebStartContentViewJX view = open(station, "Home");
    view.executeJsOnBrowserThread("document.title = 'run';");
    awaitTitle(view, "run");
  }

  @Test void j22AxStationSwitchesUserAgentAndRunsItsApplet() throws Exception
  {
    String engine = " JxBrowser/" + System.getProperty("javafx.runtime.version");
    open(station, "Home");
    assertTrue(userAgent.endsWith("4/WebStart Niagara/WebLauncher" + engine), userAgent);

    WbWebStartContentViewJX view = open(station + "ax.html", "AX - AX Station");
    await(() -> "slot:/ax".equals(ord(view)));
    assertTrue(userAgent.endsWith("AX/WebStart Niagara/WebLauncher" + engine), userAgent);
  }
}
