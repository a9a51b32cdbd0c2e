/*
 * Holds the browser-independent half of a launcher window: the toolbar, the status bar and a
 * center panel that WbShellLayout splits between the browser and an applet shell hidden at first.
 * A subclass supplies the browser through the abstract hooks and calls back into
 * onTitleTextChanged, onStatusTextChanged, onLocationChanged and pageLoaded. pageLoaded asks the
 * subclass for an applet and swaps it into the shell on the event thread. hostProperties is the
 * app's own Properties object, so values from meta elements, and the whitelist read back from it,
 * live in that one shared object. Helpers route link targets, check hosts, render error pages and
 * name downloads.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * WbWebStartContentView is the content of a WbWebStartFrame: toolbar, status bar,
 * and the web browser with the applet shell beside it. Subclasses supply the browser.
 */
abstract class WbWebStartContentView extends JPanel
{
  /**
   * Read once, when the class loads, from the system property webstart.debug; it gates dbg output.
   */
  static boolean debug = Boolean.getBoolean("webstart.debug");
  /**
   * Loaded when the class loads; every label and message below is looked up by key in it.
   */
  static final ResourceBundle LEX = ResourceBundle.getBundle("lexicon");

  WbWebStartContentView(WbWebStartFrame frame)
  {
    this.frame = frame;
    // This is not a copy, so changes made by handleMetaElement are also seen through
    // WbWebStartApp.
    hostProperties = WbWebStartApp.instance().getInitialParameters();
  }

  abstract void initView(URL url);
  abstract void loadURL(URL url);
  abstract String getBrowserURL();
  abstract boolean hasBackwardHistory();
  abstract boolean hasForwardHistory();
  abstract boolean isLoading();
  abstract void executeJsOnBrowserThread(String js);
  abstract void displayStartPage();
  abstract Container makeBrowserContainer();
  abstract void configureSwingEvents();
  abstract void postToEdt(Runnable r);
  abstract void closeViewAndFrame();
  abstract void loadViewSupportJs();
  abstract String getErrorPageCssHref();
  abstract String getErrorIconHref();
  abstract void browserLoadHtmlString(String content);
  abstract void inspectLoadedPage();
  abstract AppletInstance findAppletToLoad();

  /**
   * Rebuilds the whole panel, and removeAll lets it run again. The shell starts hidden, so
   * WbShellLayout gives the browser the full center until an applet runs.
   */
  void createSwingComponents()
  {
    removeAll();
    setLayout(new BorderLayout());

    backButton = new JButton(LEX.getString("button.back"));
    forwardButton = new JButton(LEX.getString("button.forward"));
    refreshOrStopButton = new JButton(LEX.getString("button.refresh"));
    addressTxtField = new JTextField();
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.add(backButton);
    toolBar.add(forwardButton);
    toolBar.add(refreshOrStopButton);
    toolBar.add(addressTxtField);
    add(toolBar, BorderLayout.NORTH);

    statusBar = new JLabel(" ");
    add(statusBar, BorderLayout.SOUTH);

    Container browserContainer = makeBrowserContainer();
    shell = new JPanel(new BorderLayout());
    shell.setVisible(false);
    shellLayout = new WbShellLayout(browserContainer, shell);
    JPanel center = new JPanel(shellLayout);
    center.add(browserContainer);
    center.add(shell);
    add(center, BorderLayout.CENTER);
    revalidate();
  }

  /**
   * Removes the four listeners kept in the fields, so it only detaches them if
   * configureSwingEvents stored the same instances it added.
   */
  void unconfigureSwingEvents()
  {
    backButton.removeActionListener(backBtnListener);
    forwardButton.removeActionListener(forwardBtnListener);
    refreshOrStopButton.removeActionListener(refreshBtnListener);
    addressTxtField.removeActionListener(addressTxtListener);
  }

  static void expectEventDispatchThread()
  {
    if (!SwingUtilities.isEventDispatchThread())
      throw new IllegalStateException("not on the event dispatch thread");
  }

  void setAddressTextField(URL url)
  {
    addressTxtField.setText(url.toExternalForm());
  }

  void updateAddressAndStatusBars()
  {
    // Takes the address from the browser rather than from currentLocation, and shows the last
    // status text again.
    addressTxtField.setText(getBrowserURL());
    statusBar.setText(statusText);
  }

  void updateSwingUIOnPageStateChange()
  {
    backButton.setEnabled(hasBackwardHistory());
    forwardButton.setEnabled(hasForwardHistory());
    // One button has two roles: its label reads Stop while a page loads and Refresh otherwise.
    refreshOrStopButton.setText(LEX.getString(isLoading() ? "button.stop" : "button.refresh"));
    updateAddressAndStatusBars();
  }

  void onTitleTextChanged(String title)
  {
    pageTitle = title;
    frame.updateTitle(this);
  }

  void onStatusTextChanged(String text)
  {
    statusText = text;
    statusBar.setText(text);
  }

  /**
   * This is called from the browser side, so the Swing update is posted to the event thread. An
   * unparsable URL leaves currentLocation null, and getPageLocation then returns null.
   */
  void onLocationChanged(String url)
  {
    prevLocation = currentLocation;
    try
    {
      currentLocation = new URL(url);
    }
    catch (MalformedURLException ex)
    {
      currentLocation = null;
    }
    postToEdt(this::updateAddressAndStatusBars);
  }

  /**
   * The support script and the inspection run before the view asks for an applet. When an applet
   * is found, the old one is stopped and the new one started in a single event-thread task, so the
   * shell does not hold both.
   */
  void pageLoaded()
  {
    loadViewSupportJs();
    inspectLoadedPage();
    AppletInstance instance = findAppletToLoad();
    if (instance != null)
    {
      postToEdt(() -> {
        tryStopLoadedApplet();
        createWbShell(instance);
      });
    }
  }

  String readViewSupportJs() throws IOException
  {
    // Reads the bundled script from the class path as UTF-8 text.
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("view.built.min.js"))
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  void handleMetaElement(String name, String content)
  {
    // Meta elements without a name are ignored. A named one overwrites any earlier value; for
    // example, a meta named whitelist replaces the list that isWhitelisted reads.
    if (name != null && !name.isEmpty())
      hostProperties.setProperty(name, content);
  }

  URL getPageLocation()
  {
    return currentLocation;
  }

  /** s resolved against context; http:// is put in front of a bare host. */
  static URL toURL(String s, URL context) throws MalformedURLException
  {
    if (context == null && !s.contains("://"))
      s = "http://" + s;
    return new URL(context, s);
  }

  void showDocument(URL url, String target)
  {
    // A null target, or _self, _top or _parent, navigates this view. Any other target, such as
    // _blank, goes through window.open. Backslashes are escaped before quotes; in the other order,
    // the backslash added before a quote would be doubled.
    if (target == null || "_self".equals(target) || "_top".equals(target) || "_parent".equals(target))
      loadURL(url);
    else
      executeJsOnBrowserThread("window.open('" + url.toExternalForm().replace("\\", "\\\\").replace("'", "\\'") + "');");
  }

  /** @return true when no station is chosen, the URL is not http(s), or its host is the station's or whitelisted */
  boolean isWhitelisted(String url)
  {
    try
    {
      URL u = new URL(url);
      if (stationUrl == null || !u.getProtocol().startsWith("http") || u.getHost().equals(new URL(stationUrl).getHost()))
        return true;

      // The whitelist is a comma-separated list whose entries are trimmed and compared ignoring
      // case, so 'example.org, localhost' admits localhost. An empty list gives one empty entry,
      // which matches only an empty host.
      for (String host : hostProperties.getProperty("whitelist", "").split(","))
        if (host.trim().equalsIgnoreCase(u.getHost()))
          return true;

      return false;
    }
    catch (MalformedURLException ex)
    {
      // A URL that does not parse, including a station URL that does not parse, is let through
      // rather than blocked.
      return true;
    }
  }

  void displayWhitelistErrorMessage(String url)
  {
    displayPageLoadFailureMessage(MessageFormat.format(LEX.getString("errorPage.whitelist.message"), url));
  }

  void displayPageLoadFailureMessage(String message)
  {
    // Only the message is escaped; the stylesheet and icon hrefs come from the subclass and are
    // inserted as they are.
    browserLoadHtmlString("<html><head><link href=\"" + getErrorPageCssHref() + "\" type=\"text/css\" rel=\"stylesheet\"></head>"
        + "<body><div class=\"error\"><img src=\"" + getErrorIconHref() + "\"><p>" + htmlEscape(message) + "</p></div></body></html>");
  }

  String getHtmlSafeLexString(String key)
  {
    return htmlEscape(LEX.getString(key));
  }

  static String htmlEscape(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  void dbg(String msg)
  {
    if (debug)
      System.out.println(msg);
  }

  void createWbShell(AppletInstance instance)
  {
    try
    {
      // WbApplet is loaded by name and built fresh on each call. The stub is set before init so
      // that getParameter already works inside init.
      Applet a = (Applet) Class.forName("WbApplet").getDeclaredConstructor().newInstance();
      a.setStub(instance);
      shell.add(a, BorderLayout.CENTER);
      a.init();
      a.start();
      loadedApplet = a;
      shellLayout.setShellVisible(true);
      // Only a non-AX applet marks that a Niagara4 station has run, which hasLoadedN4 reports from
      // then on.
      if (!instance.ax)
        AppletInstance.loadedN4 = true;
    }
    catch (ReflectiveOperationException ex)
    {
      // A class that cannot be found or built is only printed. The shell keeps its state, which is
      // hidden if tryStopLoadedApplet ran just before.
      ex.printStackTrace();
    }
  }

  /**
   * Does nothing when no applet is loaded. Otherwise it calls stop, then destroy, in applet
   * lifecycle order, then removes the applet and hides the shell.
   */
  void tryStopLoadedApplet()
  {
    if (loadedApplet == null)
      return;

    loadedApplet.stop();
    loadedApplet.destroy();
    shell.remove(loadedApplet);
    loadedApplet = null;
    shellLayout.setShellVisible(false);
  }

  void popHistory(String ord)
  {
    // Acts only while an applet runs and the ord is not empty. The ord is written into the params
    // of the applet field, and a fresh applet is built from that description.
    if (loadedApplet != null && !ord.isEmpty())
    {
      applet.params.put("ord", ord);
      tryStopLoadedApplet();
      createWbShell(applet);
    }
  }

  /** A name for a download suggested as "ord": the last segment of the decoded query. */
  String getDefaultDownloadFileName(URL url)
  {
    if (url.getQuery() != null)
    {
      // The query is split at '/', '^' and ':' and at their percent-encoded forms in either case.
      // For example, ord=file:^files/my%20report.txt ends in 'my%20report.txt', which is cleaned
      // to 'my report.txt'.
      String[] segments = url.getQuery().split("(?i)[/^:]|%2F|%5E|%3A");
      // split drops trailing empty strings, so an empty query gives one empty segment and a query
      // made only of separators gives none; both fall back to "download".
      if (segments.length > 0 && !segments[segments.length - 1].isEmpty())
        return cleanDownloadFileName(segments[segments.length - 1]);
    }
    return "download";
  }

  String cleanDownloadFileName(String name)
  {
    // Decoding runs first, so encoded characters are then caught by the replacement; each of \ / :
    // * ? " < > | becomes '_'. A malformed percent escape makes URLDecoder throw
    // IllegalArgumentException.
    return URLDecoder.decode(name, StandardCharsets.UTF_8).replaceAll("[\\\\/:*?\"<>|]", "_");
  }

  WbWebStartFrame frame;
  String stationUrl;
  Properties hostProperties;
  /**
   * The applet description that popHistory restarts with a new ord.
   */
  AppletInstance applet;
  WbShellLayout shellLayout;
  JButton backButton;
  JButton forwardButton;
  JButton refreshOrStopButton;
  JTextField addressTxtField;
  /**
   * Kept so that unconfigureSwingEvents can remove exactly the listeners that were added.
   */
  ActionListener backBtnListener;
  ActionListener forwardBtnListener;
  ActionListener refreshBtnListener;
  ActionListener addressTxtListener;
  URL currentLocation;
  /**
   * The location before the most recent onLocationChanged.
   */
  URL prevLocation;
  String pageTitle;

  private JLabel statusBar;
  /**
   * Starts as a single space so the status bar keeps its text height before any status arrives.
   */
  private String statusText = " ";
  private JPanel shell;
  /**
   * The running applet, or null. tryStopLoadedApplet runs before each createWbShell in pageLoaded
   * and popHistory, so at most one applet is held.
   */
  private Applet loadedApplet;
}
