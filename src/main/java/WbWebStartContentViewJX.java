/*
 * Embeds a Chromium browser through the JxBrowser library into the launcher frame, loads station
 * pages and hosts the applet those pages describe. initView calls initBrowser, which picks a
 * profile directory, creates the Browser on a context shared by every view, adds a user-agent
 * suffix and a cookie bridge, and then wires Swing controls, browser listeners and window-level
 * JavaScript callbacks before the first URL is loaded. Page scripts call those callbacks to report
 * anchor clicks, embedded applets, history changes and layout sizes, and each report is handed to
 * the Swing event thread. Load events drive cursor, address bar and applet teardown, while a
 * finished load injects the start-support script. closeViewAndFrame undoes the wiring in reverse
 * order, and popups get a new frame and view through insertBrowser.
 */
import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.DefaultLoadHandler;
import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.DownloadItem;
import com.teamdev.jxbrowser.chromium.HttpHeadersEx;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSFunctionCallback;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.NavigationEntry;
import com.teamdev.jxbrowser.chromium.PopupContainer;
import com.teamdev.jxbrowser.chromium.PopupHandler;
import com.teamdev.jxbrowser.chromium.ProductInfo;
import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.events.ProvisionalLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import com.teamdev.jxbrowser.chromium.internal.ChromiumProfileLock;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.teamdev.jxbrowser.chromium.swing.DefaultDialogHandler;
import com.teamdev.jxbrowser.chromium.swing.DefaultDownloadHandler;
import com.teamdev.jxbrowser.chromium.swing.DefaultNetworkDelegate;
import com.tridium.webstart.util.WbAppletUtil;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * WbWebStartContentViewJX is the Web Browser instance that is
 * embedded into WbWebStartFrame.
 *
 */
class WbWebStartContentViewJX extends WbWebStartContentView implements PopupContainer, DownloadHandler
{
  /**
   * Read once at class load. Boolean.getBoolean is true only when the property equals "true" in
   * any letter case, so an unset property gives lightweight mode.
   */
  private static final boolean HEAVYWEIGHT_MODE = AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> Boolean.getBoolean("niagara.jxbrowser.heavyweight"));
  /**
   * Unlike the flag above, this one defaults to true when the property is unset, and any other
   * value, such as "false" or "yes", turns it off.
   */
  private static final boolean LIGHTWEIGHT_ACCELERATION = AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> System.getProperty("niagara.jxbrowser.lightweight.accelerated", "true").equalsIgnoreCase("true"));

  /**
   * Runs once at class load, before initBrowser constructs any Browser. Any exception, including
   * an unknown log-level name, is swallowed, so the browser starts with whatever switches and
   * level had been applied by then.
   */
  static
  {
    try
    {
      List<String> switches = new ArrayList<String>();
      // The DevTools port is opened only in debug mode, and initBrowser prints the matching
      // remote-debugging URL.
      if (debug)
        switches.add("--remote-debugging-port=9222");

      // ssl connections to stations fail without this
      switches.add("--ignore-certificate-errors");
      switches.add("--disable-google-traffic");

      // Applies only to lightweight rendering with the acceleration property left true: the GPU is
      // switched off and frames are rendered in software at up to 60 per second.
      if (!HEAVYWEIGHT_MODE && LIGHTWEIGHT_ACCELERATION)
      {
        switches.add("--disable-gpu");
        switches.add("--disable-gpu-compositing");
        switches.add("--enable-begin-frame-scheduling");
        switches.add("--software-rendering-fps=60");
      }

      BrowserPreferences.setChromiumSwitches(switches.toArray(new String[switches.size()]));

      // Level.parse accepts names such as "OFF" or "FINE" as well as integer values, and an
      // unknown name throws IllegalArgumentException, which the catch below swallows.
      final Level jxBrowserLogLevel = Level.parse(WbWebStartApp.instance().getParameter("jxbrowserLogLevel", "OFF"));
      LoggerProvider.setLevel(jxBrowserLogLevel);
    }
    catch (Exception ignore)
    {

    }
  }

  /**
   * Static, so once any view switches to the isAxUserAgent identity, every later request from
   * every view in this JVM carries it. Nothing sets it back to false.
   */
  private static boolean isAxUserAgent = false;

  private static final Logger log = Logger.getLogger("webBrowser");

  /**
   * Computed once at class load by the system-preferences write probe in isOsAdmin, and used to
   * keep admin and non-admin profile directories apart.
   */
  private static final boolean OS_ADMIN = isOsAdmin();
  /**
   * Appended to profile directory paths, so a directory ".../jxbrowser" becomes
   * ".../jxbrowserAdmin" or ".../jxbrowserOp".
   */
  private static final String ADMIN_SUFFIX = "Admin";
  private static final String OP_SUFFIX = "Op";

  public static final String CHROMIUM_VERSION = "69.0.3497.12";

  public static final String JX_BROWSER_VERSION = "6.23.1.1";
  public static final String JX_BROWSER_MINOR_VERSION = "23.1.1";

  public WbWebStartContentViewJX(WbWebStartFrame frame)
  {
    super(frame);
  }

  /**
   * A URL that fails the whitelist is never handed to the browser. The error page is queued on the
   * event thread and the current page stays loaded.
   */
  @Override void loadURL(URL url)
  {
    if (!isWhitelisted(url.toExternalForm()))
    {
      SwingUtilities.invokeLater(() -> { displayWhitelistErrorMessage(url.toExternalForm()); });
    }
    else
    {
      browser.loadURL(url.toExternalForm());
    }
  }

  @Override protected String getBrowserURL()
  {
    return browser.getURL();
  }

  @Override protected boolean hasBackwardHistory()
  {
    return browser.canGoBack();
  }

  @Override protected boolean hasForwardHistory()
  {
    return browser.canGoForward();
  }

  @Override protected boolean isLoading()
  {
    return browser.isLoading();
  }

  /**
   * The script runs without returning a value, and script or browser exceptions are printed
   * instead of reaching the caller.
   */
  @Override public void executeJsOnBrowserThread(final String js)
  {
    try
    {
      browser.executeJavaScript(js);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * The browser must exist before anything can load, so initBrowser runs first. A null URL shows
   * the locally built start page, while a given URL is also kept as stationUrl.
   */
  @Override void initView(URL url)
  {
    try
    {
      initBrowser();

      if (url != null)
      {
        setAddressTextField(url);
        stationUrl = url.toExternalForm();
        browser.loadURL(stationUrl);
      }
      else
      {
        displayStartPage();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }


  /**
   * The stylesheet is inlined as a data URI and the page is loaded from a string, so the start
   * page needs no server. The input and button ids are what page scripts use to find the host
   * field and the go button.
   */
  @Override protected void displayStartPage()
  {
    StringBuilder page = new StringBuilder();

    page.append("<html><head>");
    page.append("<link href=\"").append(getStarterPageCssHref()).append("\" ").append("type=\"text/css\" rel=\"stylesheet\">");
    page.append("</head>");
    page.append("<body>");

    page.append("<div class=\"container\">");
    page.append("<div class=\"host-box\">");
    page.append("<label>" + getHtmlSafeLexString("startPage.hostInput.label") + " </label>");
    page.append("<input class=\"text-box\" id=\"txtHost\" placeholder=\"" + getHtmlSafeLexString("startPage.hostInput.placeHolder") + "\" type=\"text\"> ");
    page.append("<button id=\"btnGoHost\">" + getHtmlSafeLexString("startPage.hostInput.button.label") + "</button>");
    page.append("</div>");
    page.append("</div></body></html>");

    browserLoadHtmlString(page.toString());
  }

  /**
   * Order matters here: the Chromium directory is set before the Browser is built, the user agent
   * and cookie bridge need the browser's context, and the JavaScript callbacks are registered
   * before the first page creates a script context.
   */
  private void initBrowser() throws Exception
  {
    AccessController.doPrivileged(new PrivilegedAction<Void>() {
      @Override
      public Void run() {
        LoggerProvider.setLevel(Level.WARNING);
        // Chromium data dir
        try
        {
          URL codebase = WbWebStartApp.instance().getCodeBase();
          // The localhost-based home is the fallback used when the app has no codebase, and a
          // non-null codebase replaces it.
          File userHome = WbAppletUtil.getNiagaraUserHome(new URL("http://localhost"));

          if (codebase != null)
            userHome = WbAppletUtil.getNiagaraUserHome(codebase);

          // The result is, for example, <userHome>/webstart/userdata/jxbrowser, and the branch
          // below then adds the Admin or Op suffix.
          String defaultDataDir = new File(userHome, ("webstart" + File.separator + "userdata" + File.separator + "jxbrowser")).toString();

          if (OS_ADMIN)
            defaultDataDir = defaultDataDir + ADMIN_SUFFIX;
          else
            defaultDataDir = defaultDataDir + OP_SUFFIX;

          BrowserPreferences.setChromiumDir(defaultDataDir);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }

        return null;
      }
    });

    browser = AccessController.doPrivileged(new PrivilegedAction<Browser>() {
      @Override
      public Browser run() {
        // All views share the static context from getBrowserContext, so the network delegate and
        // cookies are shared as well.
        return new Browser(HEAVYWEIGHT_MODE ? BrowserType.HEAVYWEIGHT : BrowserType.LIGHTWEIGHT, getBrowserContext());
      }
    });

    setUserAgent();

    wrapCookieManager(browser);
    createSwingComponents();
    configureSwingEvents();
    configureBrowserEvents();
    registerBrowserFunctions();

    if (debug)
      System.out.println("remote debugging url: " + browser.getRemoteDebuggingURL());
  }

  /**
   * The delegate is installed on the context's network service, so it changes every request sent
   * through that shared context. The suffix is appended to whatever User-Agent the request already
   * carries.
   */
  private void setUserAgent()
  {
    /*
    Add our custom user agent info to each request.
     */
    browser.getContext().getNetworkService().setNetworkDelegate(new DefaultNetworkDelegate()
    {
      public void onBeforeSendHeaders(BeforeSendHeadersParams params)
      {
        HttpHeadersEx headers = params.getHeadersEx();
        String userAgent = headers.getHeader("User-Agent");
        headers.setHeader("User-Agent", (userAgent + getNiagaraUserAgent()));
      }
    });
  }

  /**
   * The suffix is evaluated per request. After setUserAgentAx flips the static flag, the next
   * request, usually the reload that follows, already carries the other identity. The library
   * version from ProductInfo is appended in all three cases.
   */
  private String getNiagaraUserAgent()
  {
    if (WbWebStartApp.isWbLite())
    {
      if (isAxUserAgent)
        return " NiagaraAX/WebStart Niagara/WebLauncher JxBrowser/" + ProductInfo.getVersion();
      else
        return " Niagara4/WebStart Niagara/WebLauncher JxBrowser/" + ProductInfo.getVersion();
    }
    else
    {
      return " Niagara4/WebStart JxBrowser/" + ProductInfo.getVersion();
    }
  }

  /**
   * Idempotent: after the first switch the flag is already set, so the message is printed at most
   * once per JVM.
   */
  private void setUserAgentAx()
  {
    if (isAxUserAgent)
      return;

    System.out.println("AX station detected, switching Niagara4 User Agent to NiagaraAX");

    isAxUserAgent = true;
  }

  @Override protected Container makeBrowserContainer()
  {
    browserView = new BrowserView(browser);
    return browserView;
  }

  /**
   * Must run on the event thread. Each listener is kept in a field so the same instance can be
   * removed later.
   */
  @Override protected final void configureSwingEvents()
  {
    expectEventDispatchThread();

    // Add the actionListeners.
    backBtnListener = e -> {
      if (debug) dumpHistoryEntries();
      if (browser.canGoBack())
      {
        // force reload start page if we don't have any nav history.
        if (currentLocation == null && prevLocation == null)
        {
          try
          {
            displayStartPage();
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
        else
        {
          browser.goBack();
        }
      }
    };

    backButton.addActionListener(backBtnListener);

    forwardBtnListener = e -> {
      if (debug) dumpHistoryEntries();
      if (browser.canGoForward())
      {
        browser.goForward();
      }
    };

    forwardButton.addActionListener(forwardBtnListener);

    refreshBtnListener = e -> {
      // The one button acts as Stop while a load is in progress and as Reload otherwise.
      if (browser.isLoading())
      {
        browser.stop();
      }
      else
      {
        browser.reload(true);
      }
    };

    refreshOrStopButton.addActionListener(refreshBtnListener);

    addressTxtListener = e -> {
      try
      {
        // The typed text is resolved against the current page. A relative entry such as "foo"
        // resolves beside the current document, and an absolute URL ignores the context.
        URL context = getPageLocation();

        URL location = new URL(context, addressTxtField.getText());

        showDocument(location, "_top");
      }
      catch (MalformedURLException x)
      {
        x.printStackTrace();
      }
    };

    addressTxtField.addActionListener(addressTxtListener);
  }

  private void registerBrowserFunctions()
  {
    // Each callback checks its argument count and types and silently ignores calls that don't
    // match. Every callback returns null to JavaScript.
    registerCallbackInBrowser("niagaraWebStart_handleAnchorClick", jsValues -> {
      String href = null;
      String target = null;
      // The href is required, while a missing or non-string target is passed on as null.
      if (jsValues.length > 0 && jsValues[0] instanceof String)
        href = jsValues[0].toString();

      if (jsValues.length > 1 && jsValues[1] instanceof String)
        target = jsValues[1].toString();

      if (href != null)
        handleAnchorClick(href, target);

      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_handleButtonClick", jsValues -> {
      // this one's for the starter page
      String hostName = null;
      if (jsValues.length > 0 && jsValues[0] instanceof String)
        hostName = jsValues[0].toString();

      if (hostName != null)
        handleButtonClick(hostName);

      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_onAppletEmbedded", jsValues -> {
      if (jsValues.length > 0 && jsValues[0] instanceof JSObject)
        onAppletEmbedded((JSObject) jsValues[0]);

      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_hideApplet", jsValues -> {
      hideApplet();
      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_onPushHistoryState", jsValues -> {
      onPushHistoryState();
      return null;
    });


    registerCallbackInBrowser("niagaraWebStart_onPopHistoryState", jsValues -> {
      // A call with no arguments does nothing, but a non-string first argument still pops history
      // with an empty ord.
      if (jsValues.length > 0)
      {
        String ord = "";
        if (jsValues[0] instanceof String)
          ord = jsValues[0].toString();

        onPopHistoryState(ord);
      }
      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_fixBrowserDimension", jsValues -> {
      if (jsValues.length > 0 && jsValues[0] instanceof Number)
        fixBrowserDimension(((Number) jsValues[0]).intValue());
      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_fixAppletDimension", jsValues -> {
      if (jsValues.length > 0 && jsValues[0] instanceof Number)
        fixAppletDimension(((Number) jsValues[0]).intValue());
      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_notifyAppletPos", jsValues -> {
      // Needs exactly four numeric arguments. Only the first, the top position, is passed on, as
      // the browser dimension.
      if (jsValues.length == 4)
      {
        boolean validParams = true;
        for (Object v : jsValues)
        {
          if (!(v instanceof Number))
          {
            validParams = false;
            break;
          }
        }

        if (validParams)
          fixBrowserDimension(((Number) jsValues[0]).intValue());
      }
      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_notifyAppletVisibility", jsValues -> {
      if (jsValues.length > 0 && jsValues[0] instanceof Boolean)
        notifyAppletVisibility((Boolean) jsValues[0]);
      return null;
    });
  }

  /**
   * A new page gets a fresh window object, so the function has to be attached again each time a
   * script context is created. Every call adds its own listener, so each registered name re-sets
   * one window property on each new page.
   */
  private void registerCallbackInBrowser(String name, Function<Object[], Object> func)
  {
    AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
      browser.addScriptContextListener(new ScriptContextAdapter() {
        @Override public void onScriptContextCreated(ScriptContextEvent event)
        {
          browser.executeJavaScriptAndReturnValue("window").asObject().setProperty(name, (JSFunctionCallback) func::apply);
        }
      });

      return null;
    });
  }


  @Override protected void postToEdt(Runnable r)
  {
    SwingUtilities.invokeLater(r);
  }

  /**
   * Must run on the event thread. The finally block makes sure the browser and frame are disposed
   * even when an earlier teardown step throws, and both fields are null afterwards.
   */
  @Override void closeViewAndFrame()
  {
    try
    {
      expectEventDispatchThread();
      unconfigureSwingEvents();
      tryStopLoadedApplet();
      unconfigureBrowserEvents();
      removeAll();

      frame.setVisible(false);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      browser.dispose();
      browser = null;

      frame.dispose();
      frame = null;
    }
  }

  private void configureBrowserEvents()
  {
    // The download handler set here is later replaced by setDownloadHandler(this), so
    // allowDownload is the one used.
    browser.setDownloadHandler(new DefaultDownloadHandler(this));
    browser.setDialogHandler(new DefaultDialogHandler(this));

    titleListener = e -> onTitleTextChanged(e.getTitle());
    browser.addTitleListener(titleListener);

    statusListener = e -> onStatusTextChanged(e.getText());
    browser.addStatusListener(statusListener);

    consoleListener = e -> {
      System.out.println("js > " + e.getMessage());
    };

    browser.addConsoleListener(consoleListener);

    loadListener = new LoadAdapter() {
      @Override public void onStartLoadingFrame(StartLoadingEvent event)
      {
        // Only new main-frame documents count as a page start. Same-document navigations such as
        // fragment jumps or history.pushState don't reset the cursor or stop the applet.
        if (event.isMainFrame() && !event.isSameDocument())
          onPageLoadStarting();
      }

      @Override public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event)
      {
        // A new document always updates the location. A same-document navigation updates it only
        // when its URL differs from the text in the address field, which avoids redundant updates
        // for the current entry.
        if (event.isMainFrame() && (!event.isSameDocument() || !addressTxtField.getText().equals(event.getURL())))
        {
          onLocationChanged(event.getURL());
        }
      }

      @Override public void onFinishLoadingFrame(FinishLoadingEvent event)
      {
        if (event.isMainFrame())
        {
          onPageLoadCompleted();
        }
      }

      @Override public void onFailLoadingFrame(FailLoadingEvent event)
      {
        NetError errorCode = event.getErrorCode();

        // ABORTED is skipped because it is reported when a load is stopped or superseded. Refused
        // connections and unresolved hosts get the invalid-host message, and every other failure
        // gets the general one, each with detail like "description (CODE)".
        if (event.isMainFrame() && errorCode != NetError.ABORTED)
        {
          if (errorCode == NetError.CONNECTION_REFUSED || errorCode == NetError.NAME_NOT_RESOLVED)
            onLoadError(LEX.getString("errorPage.invalidHost.message"), (event.getErrorDescription() + " (" + event.getErrorCode() + ")"));
          else
            onLoadError(LEX.getString("errorPage.general.connectError"), (event.getErrorDescription() + " (" + event.getErrorCode() + ")"));
        }
      }
    };

    browser.addLoadListener(loadListener);

    // The popup gets a new frame and a new view, and the library then passes the popup's Browser
    // to that view's insertBrowser.
    popupHandler = e -> {
      WbWebStartFrame newFrame = frame.makeNewFrameForPopup();
      return new WbWebStartContentViewJX(newFrame);
    };

    browser.addDisposeListener(disposeEvent -> {
    });

    browser.setPopupHandler(popupHandler);

    browser.setDownloadHandler(this);

    // Returning true from onLoad tells the library to cancel the navigation, and super.onLoad
    // decides for whitelisted URLs.
    browser.setLoadHandler(new DefaultLoadHandler() {
      @Override
      public boolean onLoad(LoadParams params)
      {
        final String url = params.getURL();

        // A load counts as top-level when it targets the current URL or has a type other than
        // Other. Only those show the error page, so blocked sub-loads are dropped silently.
        boolean isNavigationFromMainFrame = url.equals(browser.getURL()) ||
            params.getType() != LoadParams.LoadType.Other;

        if (!isWhitelisted(url))
        {
          if (isNavigationFromMainFrame)
            displayWhitelistErrorMessage(url);
          return true;
        }

        return super.onLoad(params);
      }
    });
  }

  private void unconfigureBrowserEvents()
  {
    // The same field instances stored in configureBrowserEvents are removed. The fields are then
    // cleared so a repeated configure starts from nothing.
    browser.setDownloadHandler(null);
    browser.setDialogHandler(null);
    browser.removeTitleListener(titleListener);
    browser.removeStatusListener(statusListener);
    browser.removeConsoleListener(consoleListener);
    browser.removeLoadListener(loadListener);
    browser.setPopupHandler(null);
    browser.setDialogHandler(null);
    browser.setDownloadHandler(null);

    titleListener = null;
    statusListener = null;
    consoleListener = null;
    loadListener = null;
    popupHandler = null;
  }

  /**
   * The error page is shown only when detail text is present. The address bar and back button are
   * refreshed on the event thread afterwards so they reflect the failed entry.
   */
  private void onLoadError(String message, String err)
  {
    dbg("page load error -> " + (err != null ? err : ""));
    if (err != null)
    {
      displayPageLoadFailureMessage(message);

      SwingUtilities.invokeLater(() -> {
        updateAddressAndStatusBars();
        backButton.setEnabled(hasBackwardHistory());
      });
    }
  }

  private void onPageLoadStarting()
  {
    dbg("page load starting...");

    // The wait cursor is set at once, but the applet is stopped later on the event thread, before
    // the new page's UI state is applied.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    SwingUtilities.invokeLater(() -> {
      tryStopLoadedApplet();
      updateSwingUIOnPageStateChange();
    });
  }

  private void onPageLoadCompleted()
  {
    dbg("page load finished...");

    setCursor(Cursor.getDefaultCursor());

    try
    {
      // hostProperties is set only after handleButtonClick has contacted a host. Until then the
      // title is left unchanged, and any failure while setting it is ignored.
      if (hostProperties != null)
      {
        frame.setAppTitle(hostProperties.getProperty("appTitle", "Niagara Web Launcher"));
        frame.updateTitle(this);
      }
    }
    catch (Exception ignore)
    {
    }

    pageLoaded();

    // The start-support script is injected after pageLoaded on each finished main-frame load, so
    // every new document gets it again.
    loadStartSupportJs();
    if (debug) dumpHistoryEntries();

    SwingUtilities.invokeLater(this::updateSwingUIOnPageStateChange);
  }

  @Override protected void loadViewSupportJs()
  {
    // Reading failures (IOException) are reported apart from script errors. Neither kind stops the
    // caller.
    try
    {
      browser.executeJavaScriptAndReturnValue("window;");

      browser.executeJavaScript(readViewSupportJs());
    }
    catch (IOException ex)
    {
      System.err.println("ERROR: failed to load support script, " + ex.getMessage());
      ex.printStackTrace();
    }
    catch (Exception jsex)
    {
      System.err.println("ERROR: JS error in support script, " + jsex.getMessage());
    }
  }

  private void loadStartSupportJs()
  {
    try
    {
      browser.executeJavaScriptAndReturnValue("window;");
      browser.executeJavaScript(readStartSupportJs());

      // stub onAppletEmbedded for AX stations
      if (isAxUserAgent)
      {
        browser.executeJavaScript("window.niagaraWebstart = window.niagaraWebstart || {};");
        browser.executeJavaScript("window.niagaraWebstart.view = window.niagaraWebstart.view || {};");
        browser.executeJavaScript("window.niagaraWebstart.view.onAppletEmbedded = window.niagaraWebstart.view.onAppletEmbedded || " +
                                      "function() { niagaraWebStart_onAppletEmbedded({}); };");
      }
    }
    catch (IOException ex)
    {
      System.err.println("ERROR: failed to load start script, " + ex.getMessage());
      ex.printStackTrace();
    }
    catch (Exception jsex)
    {
      System.err.println("ERROR: JS error in start script, " + jsex.getMessage());
    }
  }

  /**
   * Lines are joined without separators, so the script resource has to work as one continuous
   * line.
   */
  private String readStartSupportJs() throws IOException
  {
    final ClassLoader cl = this.getClass().getClassLoader();

    InputStream in = cl.getResourceAsStream("startPage.built.min.js");

    StringBuilder js = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
    {
      String s;
      while ((s = reader.readLine()) != null)
        js.append(s);
    }

    return js.toString();
  }

  @Override protected String getErrorPageCssHref()
  {
    return getResourceImageAsDataURI(this.getClass().getResource("rc/error.css"), "UTF-8", "text/css");
  }

  protected String getStarterPageCssHref()
  {
    return getResourceImageAsDataURI(this.getClass().getResource("rc/startPage.css"), "UTF-8", "text/css");
  }

  @Override protected String getErrorIconHref()
  {
    return getResourceImageAsDataURI(this.getClass().getResource("rc/x32/error.png"), null, "image/png");
  }

  @Override protected void browserLoadHtmlString(String content)
  {
    browser.loadHTML(content);
  }

  /**
   * A null resource yields "". Otherwise the result has the form
   * "data:text/css;charset=UTF-8;base64,<encoded bytes>", and the charset part appears only when
   * one is given. A null media type becomes text/plain.
   */
  private String getResourceImageAsDataURI(URL resource, String charset, String mediaType)
  {
    StringBuilder sb = new StringBuilder();

    if (mediaType == null)
      mediaType = "text/plain";

    if (resource != null)
    {
      try (BufferedInputStream istream = new BufferedInputStream(resource.openStream()))
      {
        try (ByteArrayOutputStream ostream = new ByteArrayOutputStream())
        {
          try (OutputStream wrapper = Base64.getEncoder().wrap(ostream))
          {
            sb.append("data:").append(mediaType);
            if (charset != null)
              sb.append(";charset=").append(charset);

            byte[] buf = new byte[4096];
            int len;

            while ((len = istream.read(buf)) > -1)
            {
              wrapper.write(buf, 0, len);
            }

            // The encoder writes its last partial group and padding only on close, so it is closed
            // before the buffer is read.
            wrapper.close();

            sb.append(";base64,").append(ostream.toString("UTF-8"));
          }
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
    return sb.toString();
  }

  /**
   * A version-warning element on the page triggers a single retry under the isAxUserAgent
   * identity, but only in lite mode, only before an N4 applet has loaded and only if the identity
   * isn't already switched. Otherwise the DOM is walked for applets, meta tags and links.
   */
  @Override protected void inspectLoadedPage()
  {
    try
    {
      DOMElement doc = browser.getDocument().getDocumentElement();

      DOMElement warning = doc.findElement(By.className("webstartVersionWarning"));

      if (!AppletInstance.hasLoadedN4() && WbWebStartApp.isWbLite() && !isAxUserAgent && warning != null)
      {
        // try again speaking as AX
        setUserAgentAx();
        browser.reload();
      }
      else
      {
        // traverse the dom looking for applets etc..
        doc.getChildren().stream().forEach(this::traverseNode);
      }
    }
    catch (Exception ex)
    {
      System.err.println("ERROR: Failed to examine the page's DOM");
      ex.printStackTrace();
    }
  }

  /**
   * Reads window.niagaraWebstart.appletDesc and deletes it after parsing, so one descriptor is
   * used once. When no new applet is found, the last cached applet is returned, and a newly found
   * one replaces the cache.
   */
  @Override protected AppletInstance findAppletToLoad()
  {
    AppletInstance instance = null;

    JSObject niagaraWebStart = null;

    try
    {
      JSObject window = asJSObject(browser.executeJavaScriptAndReturnValue("window;"));

      if (window != null)
      {
        try
        {
          niagaraWebStart = getJSChildObject(window, "niagaraWebstart");
        }
        catch (Exception getobjex)
        {
          // if a direct lookup succeeds, the browser failed to initialize; reload the page
          niagaraWebStart = asJSObject(browser.executeJavaScriptAndReturnValue("window.niagaraWebstart;"));

          if (niagaraWebStart != null)
          {
            System.out.println("JxBrowser failed to initialize, reloading page.");

            // Returning null leaves the applet untouched while the reload runs, and the reloaded
            // page reports again.
            browser.reload();
            return null;
          }

          throw getobjex;
        }

        if (niagaraWebStart != null)
        {
          JSObject appletDesc = getJSChildObject(niagaraWebStart, "appletDesc");

          if (appletDesc != null)
          {
            dbg("found applet");

            instance = parseAppletDescriptor(appletDesc);

            browser.executeJavaScript("delete window.niagaraWebstart.appletDesc;");
          }
        }
      }
    }
    catch (IllegalArgumentException iae)
    {
      // pass
    }

    if (instance == null)
    {
      if (applet != null)
        return applet;
    }
    else
      applet = instance;

    return instance;
  }

  /**
   * The descriptor is accepted only when code is the string "WbApplet.class" and ver equals "N4",
   * and it needs a params object. Any failure while reading yields null.
   */
  private AppletInstance parseAppletDescriptor(JSObject appletDesc)
  {
    try
    {
      JSValue code = appletDesc.getProperty("code");
      if (!code.isString() || !"WbApplet.class".equals(code.asString().getStringValue()))
        return null;

      String width = fromJsValueToString(appletDesc.getProperty("width"));
      String height = fromJsValueToString(appletDesc.getProperty("height"));
      String id = fromJsValueToString(appletDesc.getProperty("id"));
      String ver = fromJsValueToString(appletDesc.getProperty("ver"));

      if (!"N4".equals(ver))
      {
        dbg("Trying to display an applet for a non-Niagara4 station");
        return null;
      }

      HashMap<String, String> map = new HashMap<>();

      JSObject params = getJSChildObject(appletDesc, "params");

      // A JavaScript helper lists the params object's own property names as an array, which is
      // then read by index up to its length.
      JSFunction getParameterNames = (JSFunction) browser.executeJavaScriptAndReturnValue(
          "(function () { return function (o) { return Object.getOwnPropertyNames(o); }; })();");

      if (params != null && getParameterNames != null)
      {
        JSObject propertyNames = asJSObject(getParameterNames.invoke(null, params));
        if (propertyNames == null)
          return null;

        int length = propertyNames.getProperty("length").asNumber().getInteger();

        String name;
        String value;
        for (int i = 0; i < length; i++)
        {
          name = fromJsValueToString(propertyNames.getProperty(String.valueOf(i)));
          // The name "length" is skipped so an array-like length property never becomes a
          // parameter.
          if (!"length".equals(name))
          {
            value = fromJsValueToString(params.getProperty(name));
            map.put(name, value);
          }
        }

        return new AppletInstance(id, width, height, map, false);
      }
      else
      {
        return null;
      }
    }
    catch (Exception ex)
    {
      System.err.println("ERROR: Failed to read applet descriptor properties");
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Numbers are truncated through getInteger, so a width of 100.5 becomes "100". A JavaScript null
   * becomes "", and values that are not strings, numbers or booleans fall back to toString.
   */
  private static String fromJsValueToString(JSValue value)
  {
    if (value.isNull())
      return "";

    if (value.isString())
      return value.asString().getStringValue();

    if (value.isNumber())
      return String.valueOf(value.asNumber().getInteger());

    if (value.isBoolean())
      return String.valueOf(value.asBoolean().getBooleanValue());

    return value.toString();
  }

  /**
   * Returns null for a null parent and for a property that is missing, undefined or not an object.
   */
  private JSObject getJSChildObject(JSObject parent, String name)
  {
    if (parent != null)
    {
      JSValue val = parent.getProperty(name);

      if (val != null && !val.isUndefined() && val.isObject())
      {
        if (val instanceof JSObject)
          return (JSObject) val;
      }
    }

    return null;
  }

  private JSObject asJSObject(JSValue val)
  {
    if (val != null && val.isObject())
      return (JSObject) val;

    return null;
  }

  /**
   * Only element nodes are examined. Children are visited only under elements other than applet,
   * meta and a, and when several applets are found the last one becomes the cached applet.
   */
  private void traverseNode(DOMNode node)
  {
    if (node.getNodeType() == DOMNodeType.ElementNode)
    {
      DOMElement element = (DOMElement) node;
      String name = element.getNodeName().toLowerCase();

      if ("applet".equals(name))
      {
        AppletInstance instance = AxWebLauncherUtil.handleAppletElement(element);
        if (instance != null)
          applet = instance;
      }
      else if ("meta".equals(name))
      {
        // pick up meta tags
        String metaname = element.getAttribute("name");
        String metacontent = element.getAttribute("content");

        handleMetaElement(metaname, metacontent);
      }
      else if ("a".equals(name))
      {
        // pick up version mismatch
        if (AppletInstance.hasLoadedN4() && WbWebStartApp.isWbLite() && AxWebLauncherUtil.isAxStationShowingN4Warning(element))
        {
          setUserAgentAx();
          browser.reload();
        }
      }
      else
      {
        element.getChildren().stream().forEach(this::traverseNode);
      }
    }
  }

  /**
   * Everything runs on the event thread. The popup's Browser replaces the field before
   * initFromPopup, so listeners attach to it. Zero or negative bounds keep the default size. A
   * popup that has already finished loading gets pageLoaded here, because its finish event fired
   * before the listeners were attached.
   */
  @Override public void insertBrowser(Browser popupBrowser, Rectangle initialBounds)
  {
    SwingUtilities.invokeLater(() -> {
      browser = popupBrowser;

      frame.initPopupFrame(this);

      initFromPopup();

      if ((initialBounds.width > 0) && (initialBounds.height > 0))
        browserView.setPreferredSize(initialBounds.getSize());

      try
      {
        setAddressTextField(new URL(browser.getURL()));
      }
      catch (Exception ignore)
      {
      }

      frame.setLocation(initialBounds.getLocation());
      frame.showPopupFrame();

      if (!popupBrowser.isLoading())
        pageLoaded();
    });
  }

  /**
   * Mirrors the end of initBrowser. Browser creation, the user-agent delegate and the cookie
   * bridge are skipped because the popup already uses the shared context.
   */
  private void initFromPopup()
  {
    expectEventDispatchThread();
    createSwingComponents();
    configureSwingEvents();
    configureBrowserEvents();
    registerBrowserFunctions();
  }

  @Override public boolean allowDownload(DownloadItem downloadItem)
  {
    // The dialog work runs through invokeAndWait, so the calling thread blocks until the user
    // answers. The AtomicBoolean carries the answer back, and it stays false on cancel, on a
    // declined replace or on interruption.
    AtomicBoolean res = new AtomicBoolean();

    try
    {
      SwingUtilities.invokeAndWait(() -> {
        updateSwingUIOnPageStateChange();
        setCursor(Cursor.getDefaultCursor());

        File dest = downloadItem.getDestinationFile();
        // A proposed file literally named "ord" gets a name derived from the download URL. Any
        // other name is passed through cleanDownloadFileName, and the parent directory is kept in
        // both cases.
        if ("ord".equals(dest.getName()))
        {
          try
          {
            URL downloadURL = new URL(downloadItem.getURL());
            dest = new File(dest.getParentFile(), getDefaultDownloadFileName(downloadURL));
          }
          catch (MalformedURLException e1)
          {
            e1.printStackTrace();
          }
        }
        else
        {
          dest = new File(dest.getParentFile(), cleanDownloadFileName(dest.getName()));
        }

        JFileChooser chooser = new JFileChooser();

        chooser.setSelectedFile(dest);

        int opt = chooser.showSaveDialog(WbWebStartContentViewJX.this);
        if (opt == JFileChooser.APPROVE_OPTION)
        {
          boolean doDownload = true;
          // An existing file needs a Yes in the confirm dialog. Any other answer returns false and
          // so refuses the download.
          if (chooser.getSelectedFile().exists())
          {
            WbWebStartApp app = WbWebStartApp.instance();
            String msg = app.getLexString("lexFileReplaceMsg", "Replace file \"{0}\"?");
            String title = app.getLexString("lexFileReplaceTitle", "Confirm File Replace");
            opt = JOptionPane.showConfirmDialog(WbWebStartContentViewJX.this,
                MessageFormat.format(msg, chooser.getSelectedFile().getName()),
                title,
                JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION)
              doDownload = false;
          }

          if (doDownload)
          {
            downloadItem.setDestinationFile(chooser.getSelectedFile());

            WbDownloadDialog progressDialog = new WbDownloadDialog(frame);

            // Each progress event is posted to the event thread. A completed or cancelled item
            // closes the dialog instead of updating the percentage.
            downloadItem.addDownloadListener(e -> {
              final DownloadItem item = e.getDownloadItem();
              if (item.isCompleted() || item.isCanceled())
              {
                SwingUtilities.invokeLater(progressDialog::complete);
              }
              else
              {
                SwingUtilities.invokeLater(() -> progressDialog.updateProgressBarPercent(item.getPercentComplete()));
              }
            });

            progressDialog.init(chooser.getSelectedFile().getName(), downloadItem.getTotalBytes());

            progressDialog.setCancelListener(e -> {
              downloadItem.cancel();
            });

            progressDialog.setLocationRelativeTo(frame);
            progressDialog.setVisible(true);

            res.set(true);
          }
        }
      });
    }
    catch (InterruptedException | InvocationTargetException e)
    {
      e.printStackTrace();
    }

    return res.get();
  }

  public void handleAnchorClick(String href, String target)
  {
    try
    {
      // The href is resolved against the current page location on the calling thread, and only the
      // navigation itself is queued on the event thread.
      URL url = toURL(href, getPageLocation());

      SwingUtilities.invokeLater(() -> {
        showDocument(url, target);
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Shows a modal-style loading dialog while the host is contacted. The browser navigates only
   * when the host returned initial parameters, and otherwise the start page stays with no message.
   */
  public void handleButtonClick(String hostUrl)
  {
    try
    {
      URL url = toURL(hostUrl, null);

      final WbLoadingDialog dlg = new WbLoadingDialog(frame);

      dlg.init("Niagara Web Launcher", LEX.getString("startPage.progress.connecting") + url);

      dlg.setLocationRelativeTo(frame);
      dlg.setVisible(true);

      WbWebStartApp.updateServiceManager(url);
      hostProperties = WbWebStartApp.instance().getInitialParameters();

      if (!hostProperties.isEmpty())
      {
        stationUrl = url.toExternalForm();
        SwingUtilities.invokeLater(() -> browser.loadURL(url.toExternalForm()));
      }

      dlg.complete();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void onAppletEmbedded(JSObject descriptor)
  {
    dbg("new applet created via embedApplet().");

    // A descriptor that fails validation falls back to a DOM scan plus the window descriptor.
    // Whatever is found stops the current applet and starts the new shell on the event thread.
    AppletInstance appletToLoad = parseAppletDescriptor(descriptor);
    if (appletToLoad == null)
    {
      inspectLoadedPage();

      appletToLoad = findAppletToLoad();
    }

    final AppletInstance appletToLoadLater = appletToLoad;

    if (appletToLoadLater != null)
    {
      SwingUtilities.invokeLater(() -> {
        tryStopLoadedApplet();
        createWbShell(appletToLoadLater);
      });
    }
  }

  public void hideApplet()
  {
    dbg("request from JS to stop applet.");

    SwingUtilities.invokeLater(() -> {
      // The shell is only hidden, not stopped, and only when an applet is cached.
      if (applet != null)
        shellLayout.setShellVisible(false);
    });
  }

  public void onPopHistoryState(String ord)
  {
    dbg("request from JS to pop history: " + ord);
    popHistory(ord);
  }

  public void onPushHistoryState()
  {
    dbg("item pushed to browser history via JS.");
    SwingUtilities.invokeLater(this::updateAddressAndStatusBars);
  }

  public void fixBrowserDimension(int px)
  {
    // Negative sizes are ignored, while 0 is passed on.
    if (px > -1)
      SwingUtilities.invokeLater(() -> shellLayout.fixBrowserDimension(px));
  }

  public void fixAppletDimension(int px)
  {
    if (px > -1)
      SwingUtilities.invokeLater(() -> shellLayout.fixAppletDimension(px));
  }

  public void notifyAppletPos(int top, int left, int bottom, int right)
  {
    // Only the top position is used, and only when it is zero or greater.
    if (top > -1)
      SwingUtilities.invokeLater(() -> shellLayout.fixBrowserDimension(top));
  }

  public void notifyAppletVisibility(boolean visible)
  {
    SwingUtilities.invokeLater(() -> shellLayout.setShellVisible(visible));
  }

  private void dumpHistoryEntries()
  {
    int current = browser.getCurrentNavigationEntryIndex();

    for (int i = 0, il = browser.getNavigationEntryCount(); i < il; i++)
    {
      NavigationEntry entry = browser.getNavigationEntryAtIndex(i);

      String str = String.format("%d: %s (%s)%s", i, entry.getURL(), entry.getOriginalURL(),
          i == current ? " *" : "");

      System.out.println(str);
    }
  }

  /**
   * Shared by every view in the JVM and created lazily by getBrowserContext.
   */
  private static BrowserContext browserContext;
  /**
   * Set once the JVM-wide cookie handler has been installed.
   */
  private static boolean setCookieManager;

  /**
   * Synchronized so only one thread probes profiles. The first successful call tries the suffixed
   * default directory, then the same path with 1, 2, and so on appended, until it finds a profile
   * not locked by another process, and later calls reuse that context. If the first call fails
   * before a context is assigned, it returns null and the next call probes again.
   */
  private synchronized static BrowserContext getBrowserContext()
  {
    try
    {
      if (browserContext == null)
      {
        String defaultDataDir = BrowserContext.defaultContext().getDataDir();

        if (OS_ADMIN)
          defaultDataDir = defaultDataDir + ADMIN_SUFFIX;
        else
          defaultDataDir = defaultDataDir + OP_SUFFIX;

        // Request the id for the current process
        long id = SharedMemoryLibrary.getInstance().getCurrentProcessId();

        browserContext = BrowserContext.defaultContext();

        ChromiumProfileLock lock = null;
        int i = 0;

        // use the first data dir whose profile is not locked
        while (lock == null || lock.isLocked())
        {
          String dataDir = (i == 0 ? defaultDataDir : (defaultDataDir + i));

          browserContext = new BrowserContext(new BrowserContextParams(dataDir));
          lock = new ChromiumProfileLock(browserContext.getDataDir(), browserContext.getIdentifier(), id);

          i++;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return browserContext;
  }

  /**
   * The handler is JVM-wide and installed only once, backed by the cookie store of the first
   * browser that gets here. Later browsers share it through the common context.
   */
  private synchronized static void wrapCookieManager(Browser browser)
  {
    if (!setCookieManager)
    {
      CookieHandler.setDefault(new CookieManager(new JxBrowserCookieStore(browser), CookiePolicy.ACCEPT_ALL));

      setCookieManager = true;
    }
  }

  /**
   * Writing to the system preferences root normally succeeds only for an administrator, so success
   * means admin and any exception means non-admin. The test key is removed again, and stderr is
   * silenced during the probe and restored in the finally block.
   */
  private static boolean isOsAdmin()
  {
    return AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> {
      Preferences prefs = Preferences.systemRoot();
      // silence stderr whilst trying to write to the system preferences
      PrintStream systemErr = System.err;

      synchronized (systemErr)
      {
        try
        {
          System.setErr(null);

          // attempt to write something to the system preferences that the user normally does not have direct access to
          prefs.put("jxBrowserAdminTest", "true");
          prefs.remove("jxBrowserAdminTest");
          prefs.flush();

          if (log.isLoggable(Level.FINE))
            log.fine("JxBrowser is running as an OS Admin");

          return true;
        }
        catch (Exception ex)
        {
          if (log.isLoggable(Level.FINE))
            log.fine("JxBrowser is not running as an OS Admin");

          return false;
        }
        finally
        {
          System.setErr(systemErr);
        }
      }
    });
  }

  /**
   * Replaced by the popup's browser in insertBrowser and set to null by closeViewAndFrame.
   */
  private Browser browser;
  private BrowserView browserView;

  /**
   * Kept so unconfigureBrowserEvents removes exactly the instances that were added.
   */
  private TitleListener titleListener;
  private StatusListener statusListener;
  private LoadListener loadListener;
  private ConsoleListener consoleListener;

  private PopupHandler popupHandler;
}
