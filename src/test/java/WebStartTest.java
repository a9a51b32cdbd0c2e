/*
 * Drives the launcher end to end. An HTTP server on a free loopback port serves files from
 * stubs/station, and the launcher starts in this JVM with no arguments before its service manager
 * is pointed at that server. Tests act on pages through script and on Swing through the event
 * thread. They wait by polling conditions on the event thread, and page titles carry results back,
 * since the frame title follows them. The first two tests run in order on the start-page launcher,
 * and the last runs after all others. The rest open their own windows, and every window except the
 * launcher's is closed after each test.
 */
import static org.junit.jupiter.api.Assertions.*;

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
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The launcher, started in this JVM without a station, against the station stand-in served here. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebStartTest
{
  static String station;
  /**
   * Headers of the latest request, written on server threads and read by tests, hence volatile.
   */
  static volatile String userAgent;
  static volatile String cookie;
  /**
   * The view of the window that WbWebStartApp.main opened; it stays open across tests.
   */
  static WbWebStartContentViewJX launcher;

  @BeforeAll static void start() throws Exception
  {
    // Port 0 picks a free port, which is read back below. The cached pool lets a slow response run
    // beside other requests.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", x -> {
      String path = x.getRequestURI().getPath();
      // The root maps to index.html, and every other path maps to a file under stubs/station; a
      // missing file gets a 404.
      File file = new File("stubs/station", path.equals("/") ? "index.html" : path);
      // Paths starting with /slow stream 200 blocks of 1024 zero bytes, one every 100 ms,
      // announced as 204800 bytes. A download of one therefore takes about 20 seconds and can be
      // cancelled midway.
      boolean slow = path.startsWith("/slow");
      userAgent = x.getRequestHeaders().getFirst("User-Agent");
      cookie = x.getRequestHeaders().getFirst("Cookie");
      // Only /echo sets jvm=2, which sharedCookies expects the page to see after a JVM connection
      // has received it.
      if (path.equals("/echo"))
        x.getResponseHeaders().add("Set-Cookie", "jvm=2");
      // The root and .html paths are sent as HTML; everything else is sent as a binary stream,
      // which the browser treats as a download.
      x.getResponseHeaders().add("Content-Type", path.matches("/|.*html") ? "text/html" : "application/octet-stream");
      try
      {
        // /broken gets no status line at all, and its exchange is just closed.
        if (!path.equals("/broken"))
          x.sendResponseHeaders(slow || file.isFile() ? 200 : 404, slow ? 204800 : file.isFile() ? file.length() : -1);
        for (int i = 0; slow && i < 200; i++, Thread.sleep(100))
          x.getResponseBody().write(new byte[1024]);
        if (file.isFile())
          x.getResponseBody().write(Files.readAllBytes(file.toPath()));
      }
      catch (Exception ignore)
      {
      }
      // Reached in every case, including after a cancelled slow transfer has thrown.
      x.close();
    });
    server.start();
    station = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    // With no arguments the launcher opens its start page, with wbLite left true and no station.
    WbWebStartApp.main(new String[0]);
    // main builds the frame and view later on the event thread, so the test waits for both.
    await(() -> Frame.getFrames().length > 0 && ((WbWebStartFrame) Frame.getFrames()[0]).getContentPane() instanceof WbWebStartContentViewJX);
    launcher = edt(() -> (WbWebStartContentViewJX) ((WbWebStartFrame) Frame.getFrames()[0]).getContentPane());
    // The service manager is pointed at the test server only after the start page has loaded;
    // windows made later get its code base and properties.
    await(() -> launcher.getBrowserURL() != null && !launcher.isLoading());
    WbWebStartApp.updateServiceManager(new URL(station));
  }

  /** A second launcher process: starts at the station, prints its address field, then closes its window. */
  public static void main(String[] args) throws Exception
  {
    // Runs in the child process that secondProgram... starts. args[0] is the station URL, so the
    // window opens there with wbLite false.
    WbWebStartApp.main(args);
    await(() -> Frame.getFrames().length > 0 && "Home - Station".equals(Frame.getFrames()[0].getTitle()));
    SwingUtilities.invokeAndWait(() -> {
      WbWebStartFrame frame = (WbWebStartFrame) Frame.getFrames()[0];
      System.out.println("address=" + ((WbWebStartContentView) frame.getContentPane()).addressTxtField.getText());
      // Closing the last window lets the frame's listener call System.exit(0), and the parent
      // checks that exit value.
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    });
  }

  @AfterEach void closeOtherWindows() throws Exception
  {
    // Sends a closing event to every other displayable window, so each test starts with only the
    // launcher open.
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        if (w.isDisplayable() && w != launcher.frame)
          w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    });
  }

  /**
   * Runs call on the event thread and waits for it; a failure comes back from FutureTask.get as an
   * ExecutionException.
   */
  static <T> T edt(Callable<T> call) throws Exception
  {
    FutureTask<T> task = new FutureTask<>(call);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  /**
   * Polls up to 200 times, 50 ms apart, for about 10 seconds in all, evaluating the condition on
   * the event thread each time.
   */
  static void await(Callable<Boolean> condition) throws Exception
  {
    for (int i = 0; i < 200; i++, Thread.sleep(50))
      if (edt(condition))
        return;
    fail("timed out");
  }

  /** A window and view made as WbWebStartApp makes them, on the station's home page. */
  static WbWebStartContentViewJX home() throws Exception
  {
    // Built the same way main builds the launcher, but started at the station.
    WbWebStartContentViewJX view = edt(() -> {
      WbWebStartFrame frame = new WbWebStartFrame();
      WbWebStartContentViewJX v = new WbWebStartContentViewJX(frame);
      frame.initPopupFrame(v);
      frame.showPopupFrame();
      v.initView(new URL(station));
      return v;
    });
    awaitTitle(view, "Home - Station");
    return view;
  }

  static void awaitTitle(WbWebStartContentView view, String title) throws Exception
  {
    // The check uses startsWith because the frame title is 'page - app'; for example, "Page"
    // accepts 'Page - Station'.
    await(() -> view.frame.getTitle().startsWith(title));
  }

  /** Runs a page's script without waiting for it, as a user's click would. */
  static void js(WbWebStartContentView view, String script)
  {
    // A modal dialog that the script opens, such as an alert or the save chooser, would otherwise
    // block the test thread on the event thread.
    SwingUtilities.invokeLater(() -> view.executeJsOnBrowserThread(script));
  }

  static void click(WbWebStartContentView view, String id)
  {
    js(view, "document.getElementById('" + id + "').click();");
  }

  static void press(JButton button)
  {
    SwingUtilities.invokeLater(button::doClick);
  }

  static void go(WbWebStartContentView view, String address) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      view.addressTxtField.setText(address);
      // postActionEvent fires the field's action listeners as the Enter key would.
      view.addressTxtField.postActionEvent();
    });
  }

  static <T extends Component> T find(Container c, Class<T> type)
  {
    for (Component child : c.getComponents())
    {
      // Searches depth first through children in order, and the first match wins.
      T found = type.isInstance(child) ? type.cast(child) : child instanceof Container ? find((Container) child, type) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  static <T extends Component> T showing(Class<T> type)
  {
    // Only windows showing on screen count, so disposed dialogs are skipped.
    for (Window w : Window.getWindows())
      if (w.isShowing() && find(w, type) != null)
        return find(w, type);
    return null;
  }

  static <T extends Component> T findInWindows(Class<T> type) throws Exception
  {
    await(() -> showing(type) != null);
    return edt(() -> showing(type));
  }

  static WbWebStartFrame otherFrame(WbWebStartContentView view) throws Exception
  {
    // A one-element array holds the result, because the lambda can only capture effectively final
    // locals.
    Object[] found = new Object[1];
    await(() -> {
      for (Frame f : Frame.getFrames())
        if (f.isShowing() && f != view.frame && f != launcher.frame && f.getTitle().startsWith("Page"))
          found[0] = f;
      return found[0] != null;
    });
    return (WbWebStartFrame) found[0];
  }

  static String ord(WbWebStartContentView view)
  {
    // Reads ord through the applet's stub; the result is null while no WbApplet is in the view.
    return find(view, WbApplet.class) == null ? null : find(view, WbApplet.class).getParameter("ord");
  }

  static void awaitErrorPage(WbWebStartContentView view, String text) throws Exception
  {
    await(() -> {
      // The page reports its error page through its title: the first 13 characters of the
      // stylesheet href, the first 14 of the icon src, then the body text. 'data:text/css'
      // followed by 'data:image/png' thus shows that both are inline data URLs. The title is
      // rewritten on every poll.
      view.executeJsOnBrowserThread("var l = document.querySelector('link'), i = document.querySelector('img');"
          + "document.title = l && i ? l.href.slice(0, 13) + i.src.slice(0, 14) + document.body.textContent : '';");
      return view.frame.getTitle().startsWith("data:text/cssdata:image/png" + text);
    });
  }

  /** Starts a download with the script, answers the save dialog with file (cancels it without) and returns the suggested name. */
  static String save(WbWebStartContentView view, String script, File file) throws Exception
  {
    js(view, script);
    JFileChooser chooser = findInWindows(JFileChooser.class);
    // The file preset in the chooser is the name the launcher suggested.
    String suggested = edt(() -> chooser.getSelectedFile().getName());
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(file);
      // With no file, the dialog is cancelled instead of approved.
      if (file == null)
        chooser.cancelSelection();
      else
        chooser.approveSelection();
    });
    return suggested;
  }

  @Order(1) @Test void startPageWithToolbarStyledByItsSheet() throws Exception
  {
    assertTrue(edt(() -> launcher.backButton.isShowing() && launcher.forwardButton.isShowing() && launcher.refreshOrStopButton.isShowing()
        && launcher.addressTxtField.getText().isEmpty() && find(launcher, JLabel.class).isShowing()));
    // The title joins the Go button's text and the body's computed background color; the app title
    // is empty, so the frame title ends in ' - '.
    js(launcher, "document.title = document.getElementById('btnGoHost').textContent + getComputedStyle(document.body).backgroundColor;");
    awaitTitle(launcher, "Gorgb(238, 241, 244) - ");
  }

  @Order(2) @Test void connectFromTheStartPage() throws Exception
  {
    // Neither port 1 on loopback nor an empty host may leave the start page; the title 'still'
    // shows that the host field is still there.
    js(launcher, "document.getElementById('txtHost').value = '127.0.0.1:1'; document.getElementById('btnGoHost').click();");
    js(launcher, "document.getElementById('txtHost').value = ''; document.getElementById('btnGoHost').click();");
    js(launcher, "document.title = document.getElementById('txtHost') ? 'still' : 'gone';");
    awaitTitle(launcher, "still - ");

    js(launcher, "document.getElementById('txtHost').value = '" + station.substring(7, station.length() - 1) + "';"
        + "document.getElementById('txtHost').dispatchEvent(new KeyboardEvent('keydown', {keyCode: 13}));");
    awaitTitle(launcher, "Home - Station");
  }

  @Test void secondProgramStartsAtStationInNextDataDirAndEndsWithItsWindow() throws Exception
  {
    // Starts WebStartTest.main in a new JVM with the same class path and the station as its
    // argument.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        "WebStartTest", station).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // Reading standard output to its end returns once the child closes it.
    String out = new String(p.getInputStream().readAllBytes());
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    assertTrue(out.contains("address=" + station), out);

    // this JVM's launcher holds the default data dir
    String dataDir = BrowserContext.defaultContext().getDataDir();
    boolean nextDirLocked = false;
    // The child holds the lock of a neighbouring data directory, suffixed Admin1 or Op1, whose
    // lock file ends with the child's pid.
    for (String suffix : new String[] {"Admin1", "Op1"})
    {
      Path lock = Path.of(dataDir + suffix, "lock");
      nextDirLocked |= Files.exists(lock) && Files.readString(lock).endsWith(" " + p.pid());
    }
    assertTrue(nextDirLocked);
  }

  @Test void addressFieldLoadsAbsoluteAndRelativeURLs() throws Exception
  {
    WbWebStartContentViewJX view = home();
    // The relative address resolves against the current page.
    go(view, "page.html");
    awaitTitle(view, "Page - Station");
    go(view, station);
    awaitTitle(view, "Home - Station");
    assertEquals(station, edt(() -> view.addressTxtField.getText()));
  }

  @Test void historyButtons() throws Exception
  {
    WbWebStartContentViewJX view = home();
    // A fresh view has no history in either direction.
    assertFalse(edt(() -> view.backButton.isEnabled() || view.forwardButton.isEnabled()));
    go(view, "page.html");
    awaitTitle(view, "Page");
    press(view.backButton);
    awaitTitle(view, "Home");
    // At the first entry, back is disabled and forward is enabled.
    await(() -> view.forwardButton.isEnabled() && !view.backButton.isEnabled());
    press(view.forwardButton);
    awaitTitle(view, "Page");
    js(view, "document.title = 'changed';");
    awaitTitle(view, "changed");
    // Refresh reloads the document, which restores the title the page sets.
    press(view.refreshOrStopButton);
    awaitTitle(view, "Page");

    // slow.html keeps loading long enough for the button to turn into Stop, and pressing it then
    // must end the load.
    go(view, "slow.html");
    await(() -> view.refreshOrStopButton.getText().equals(WbWebStartContentView.LEX.getString("button.stop")));
    press(view.refreshOrStopButton);
    await(() -> !view.isLoading());
  }

  @Test void whitelistErrorForOtherHosts() throws Exception
  {
    WbWebStartContentViewJX view = home();
    // The same server under another host name, so only the host check differs.
    String other = station.replace("127.0.0.1", "localhost") + "page.html";
    go(view, other);
    awaitErrorPage(view, "The page " + other + " is not");
    go(view, station);
    awaitTitle(view, "Home");
    // A link click must be checked just like a typed address.
    js(view, "document.getElementById('away').href = '" + other + "';");
    click(view, "away");
    awaitErrorPage(view, "The page " + other + " is not");
    go(view, station);
    awaitTitle(view, "Home");
    // A blocked navigation must not open a save dialog.
    assertNull(edt(() -> showing(JFileChooser.class)));
    // Setting the list on the view's properties admits localhost; the space before localhost shows
    // that entries are trimmed.
    view.hostProperties.setProperty("whitelist", "example.org, localhost");
    go(view, other);
    awaitTitle(view, "Page");
  }

  @Test void loadErrorPages() throws Exception
  {
    WbWebStartContentViewJX view = home();
    // Port 2 on loopback must bring up the invalid-host page.
    go(view, "http://127.0.0.1:2/");
    awaitErrorPage(view, WbWebStartContentView.LEX.getString("errorPage.invalidHost.message"));
    // /broken closes without a response and must give the general connect error.
    go(view, station + "broken");
    awaitErrorPage(view, WbWebStartContentView.LEX.getString("errorPage.general.connectError"));
    // The icon is inline: the part of its data URL after the comma is the bundled rc/x32/error.png
    // in Base64.
    assertArrayEquals(view.getClass().getResourceAsStream("rc/x32/error.png").readAllBytes(),
        java.util.Base64.getDecoder().decode(view.getErrorIconHref().split(",")[1]));
  }

  @Test void titleStatusAndAddress() throws Exception
  {
    WbWebStartContentViewJX view = home();
    click(view, "status");
    await(() -> find(view, JLabel.class).getText().equals("ready"));
    click(view, "push");
    // The address field follows a history.pushState, which loads no new page.
    await(() -> view.addressTxtField.getText().equals(station + "?pushed"));
  }

  @Test void n4AppletFromItsDescriptor() throws Exception
  {
    WbWebStartContentViewJX view = home();
    // The home page's applet starts at slot:/home, and the embed button switches it to
    // slot:/other.
    await(() -> "slot:/home".equals(ord(view)));
    click(view, "embed");
    await(() -> "slot:/other".equals(ord(view)));
    // Adds an element with another code and one of the AX class; a slot ord must still be in place
    // afterwards.
    js(view, "embed('Other.class', 'N4', 'x'); embed('WbApplet.class', 'AX', 'y'); document.title = 'embedded';");
    awaitTitle(view, "embedded");
    assertTrue(edt(() -> ord(view)).startsWith("slot:/"));
    click(view, "hide");
    // The hide button must hide the shell that holds the applet.
    await(() -> !find(view, WbApplet.class).getParent().isVisible());
  }

  @Test void appletLayout() throws Exception
  {
    WbWebStartContentViewJX view = home();
    await(() -> ord(view) != null);
    Component shell = edt(() -> find(view, WbApplet.class).getParent());
    click(view, "browser");
    // Page buttons set the browser part to 100 px, then the applet part to 200 px, then a position
    // of 150, and the shell's bounds must reflect each in turn.
    await(() -> shell.getY() == 100);
    click(view, "applet");
    await(() -> shell.getHeight() == 200);
    click(view, "pos");
    await(() -> shell.getY() == 150);
    click(view, "visible");
    await(() -> !shell.isVisible());
  }

  @Test void pageHistoryTakesAppletToOrd() throws Exception
  {
    WbWebStartContentViewJX view = home();
    await(() -> ord(view) != null);
    // After two pushed states and history.back, the popped state's ord, slot:/a, must reach the
    // applet.
    js(view, "history.pushState({ord: 'slot:/a'}, '', '?a'); history.pushState({ord: 'slot:/b'}, '', '?b');");
    await(() -> view.addressTxtField.getText().endsWith("?b"));
    js(view, "history.back();");
    await(() -> "slot:/a".equals(ord(view)));
  }

  @Test void anchorTargets() throws Exception
  {
    WbWebStartContentViewJX view = home();
    // A _blank anchor opens another frame, while a _top anchor navigates this one.
    click(view, "blank");
    otherFrame(view);
    click(view, "top");
    awaitTitle(view, "Page");
  }

  @Test void popupWindow() throws Exception
  {
    WbWebStartContentViewJX view = home();
    click(view, "popup");
    WbWebStartContentView popup = (WbWebStartContentView) otherFrame(view).getContentPane();
    // The popup is a full view with its own toolbar, showing page.html.
    await(() -> popup.backButton.isShowing() && popup.addressTxtField.getText().equals(station + "page.html"));
  }

  @Test void downloads(@TempDir Path dir) throws Exception
  {
    WbWebStartContentViewJX view = home();
    File file = dir.resolve("saved").toFile();
    // A binary response opens a save chooser that suggests the last path segment, here report.bin.
    assertEquals("report.bin", save(view, "location = 'report.bin';", file));
    await(() -> file.length() == 32);
    // With the file already present, saving asks first: closing that dialog keeps 'old', and
    // answering yes overwrites it.
    Files.writeString(file.toPath(), "old");
    save(view, "location = 'report.bin';", file);
    JOptionPane closed = findInWindows(JOptionPane.class);
    SwingUtilities.invokeAndWait(() -> closed.setValue(JOptionPane.CLOSED_OPTION));
    save(view, "location = 'report.bin';", file);
    assertEquals("old", Files.readString(file.toPath()));
    JOptionPane replace = findInWindows(JOptionPane.class);
    SwingUtilities.invokeAndWait(() -> replace.setValue(JOptionPane.YES_OPTION));
    await(() -> file.length() == 32);
    // The link of the 'ord' element names its file through its query, which gives 'my report.txt';
    // the chooser is then cancelled.
    assertEquals("my report.txt", save(view, "document.getElementById('ord').click();", null));

    Files.delete(file.toPath());
    // slow.bin takes about 20 seconds, and the cancel button in the progress dialog must stop it
    // short of 204800 bytes.
    save(view, "location = 'slow.bin';", file);
    JProgressBar progress = findInWindows(JProgressBar.class);
    SwingUtilities.invokeAndWait(() -> find(SwingUtilities.getWindowAncestor(progress), JButton.class).doClick());
    await(() -> !progress.isShowing());
    assertTrue(file.length() < 204800);
  }

  @Test void sharedCookies() throws Exception
  {
    WbWebStartContentViewJX view = home();
    click(view, "cookie");
    js(view, "document.title = 'set';");
    awaitTitle(view, "set");
    // A plain JVM connection must send the cookie the page set and receive jvm=2, which the page
    // then reads.
    new URL(station + "echo").openConnection().getHeaderField(0);
    assertTrue(cookie.contains("page=1"), cookie);
    js(view, "document.title = document.cookie;");
    await(() -> view.frame.getTitle().contains("jvm=2"));
  }

  @Test void dialogsAndConsole() throws Exception
  {
    WbWebStartContentViewJX view = home();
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
    // Captures System.out to catch console messages, which appear with a 'js > ' prefix; the
    // stream is restored afterwards.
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

  @Test void closeStopsAppletAndDisposesFrame() throws Exception
  {
    WbWebStartContentViewJX view = home();
    await(() -> ord(view) != null);
    WbApplet applet = edt(() -> find(view, WbApplet.class));
    WbWebStartFrame frame = view.frame;
    // dispatchEvent runs on the event thread, so the frame is disposed and the applet removed from
    // its parent before invokeAndWait returns.
    SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    assertFalse(frame.isDisplayable());
    assertNull(applet.getParent());
  }

  @Test void runScriptInPage() throws Exception
  {
    WbWebStartContentViewJX view = home();
    // Called from the test thread rather than the event thread, and the script must still run.
    view.executeJsOnBrowserThread("document.title = 'run';");
    awaitTitle(view, "run");
  }

  /** Last: the switch to the AX user agent holds for the rest of the run. */
  @Order(Integer.MAX_VALUE) @Test void axStationSwitchesUserAgentAndRunsItsApplet() throws Exception
  {
    // User agents end in a generation tag followed by '/WebStart Niagara' and this engine part.
    String engine = "/WebLauncher JxBrowser/" + System.getProperty("javafx.runtime.version");
    // This loads a station page before any AX page, so the captured agent still carries the 4 tag.
    home();
    assertTrue(userAgent.endsWith("4/WebStart Niagara" + engine), userAgent);

    WbWebStartContentViewJX view = home();
    // The AX page must switch the agent to the AX tag and run its applet at slot:/ax.
    go(view, "ax.html");
    awaitTitle(view, "AX - AX Station");
    await(() -> "slot:/ax".equals(ord(view)));
    assertTrue(userAgent.endsWith("AX/WebStart Niagara" + engine), userAgent);
  }
}
