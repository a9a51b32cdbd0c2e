// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.events.ProvisionalLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import com.teamdev.jxbrowser.chromium.swing.DefaultDialogHandler;
import com.teamdev.jxbrowser.chromium.swing.DefaultNetworkDelegate;

import java.awt.Rectangle;
import java.io.File;
import java.net.CookieManager;
import java.net.CookieStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;

import javax.swing.SwingUtilities;

public class Browser
{
  /**
   * One cookie store is shared by every browser whatever its context, whereas the library keeps
   * one store per context.
   */
  private static final CookieStore cookieStorage = new CookieManager().getCookieStore();

  private final BrowserContext context;
  private final WebView view;
  private final WebEngine engine;
  private final String engineAgent;
  private final List<Object> listeners = new CopyOnWriteArrayList<>();
  final List<Object> callbacks = new ArrayList<>();

  private DownloadHandler downloadHandler;
  private DefaultDialogHandler dialogHandler;
  private PopupHandler popupHandler;
  private DefaultLoadHandler loadHandler;
  private boolean stopping;

  public Browser(BrowserType type, BrowserContext context)
  {
    this.context = context;
    view = new WebView();
    engine = view.getEngine();
    engineAgent = engine.getUserAgent();
    engine.setUserDataDirectory(new File(context.getDataDir()));
    applyUserAgent();

    engine.titleProperty().addListener((o, old, title) -> fire(TitleListener.class, l -> l.onTitleChange(new TitleListener.TitleEvent(title))));
    engine.setOnStatusChanged(e -> fire(StatusListener.class, l -> l.onStatusChange(new StatusListener.StatusEvent(e.getData()))));
    engine.setOnAlert(e -> { if (dialogHandler != null) dialogHandler.onAlert(e.getData()); });
    engine.setConfirmHandler(message -> dialogHandler != null && dialogHandler.onConfirmation(message));
    engine.setCreatePopupHandler(features -> {
      if (popupHandler == null)
        return null;
      Browser popup = new Browser(type, context);
      // An empty rectangle is always passed here, whereas the library passes the bounds the page
      // asked for.
      popupHandler.handlePopup(features).insertBrowser(popup, new Rectangle());
      return popup.engine;
    });
    engine.locationProperty().addListener((o, old, url) -> onLocationChanged(url));
    engine.getLoadWorker().stateProperty().addListener((o, old, state) -> onStateChanged(state));
  }

  /**
   * WebView needs its toolkit running before a browser is made: the program calls this once,
   * off the event dispatch thread. JavaFX then shares that thread, so no call between the two can deadlock.
   */
  public static void startToolkit() throws Exception
  {
    System.setProperty("javafx.embed.singleThread", "true");
    SwingUtilities.invokeAndWait(JFXPanel::new);
    Platform.setImplicitExit(false);
    AtomicBoolean started = new AtomicBoolean();
    while (!started.get())
      SwingUtilities.invokeAndWait(() -> started.set(Platform.isFxApplicationThread()));
  }

  private void onLocationChanged(String url)
  {
    applyUserAgent();
    // a load that the handler blocks ends cancelled: not a download
    boolean stopped = stopping;
    stopping = true;
    if (loadHandler != null && loadHandler.onLoad(new LoadParams(url)))
    {
      if (url.equals(getURL()))
        stop();
      return;
    }
    stopping = stopped;
    // a new document starts loading right after its location is set: tell them apart once it has
    SwingUtilities.invokeLater(() -> fire(LoadListener.class, l -> l.onProvisionalLoadingFrame(new ProvisionalLoadingEvent(url, !isLoading()))));
  }

  private void onStateChanged(Worker.State state)
  {
    boolean stopped = stopping;
    if (state.compareTo(Worker.State.RUNNING) > 0)
      stopping = false;

    if (state == Worker.State.RUNNING)
    {
      fire(LoadListener.class, l -> l.onStartLoadingFrame(new StartLoadingEvent(getURL(), false)));
    }
    else if (state == Worker.State.SUCCEEDED)
    {
      callbacks.clear();
      // Only console.log is reported, and only its first argument; the library also reports the
      // page's other console messages.
      executeJavaScriptAndReturnValue("console").asObject().setProperty("log", (JSFunctionCallback) args -> {
        ConsoleListener.ConsoleEvent event = new ConsoleListener.ConsoleEvent(args.length > 0 ? String.valueOf(args[0]) : "");
        fire(ConsoleListener.class, l -> l.onMessage(event));
        return null;
      });
      fire(ScriptContextAdapter.class, l -> l.onScriptContextCreated(new ScriptContextEvent()));
      fire(LoadListener.class, l -> l.onFinishLoadingFrame(new FinishLoadingEvent(getURL())));
    }
    else if (state == Worker.State.FAILED)
    {
      String message = String.valueOf(engine.getLoadWorker().getException().getMessage());
      LoggerProvider.log.fine(getURL() + ": " + message);
      // Only unknown-host and refused-connection failures get their own codes; any other failure
      // becomes FAILED.
      NetError error = message.contains("Unknown host") ? NetError.NAME_NOT_RESOLVED
          : message.contains("Connection refused") ? NetError.CONNECTION_REFUSED : NetError.FAILED;
      fire(LoadListener.class, l -> l.onFailLoadingFrame(new FailLoadingEvent(getURL(), error, message)));
    }
    else if (state == Worker.State.CANCELLED && !stopped && downloadHandler != null)
    {
      // a load that nobody stopped was given up because the content can't be shown: download it
      DownloadHandler handler = downloadHandler;
      DownloadItem item = new DownloadItem(getURL());
      new Thread(() -> item.start(handler)).start();
    }
  }

  private <T> void fire(Class<T> type, Consumer<T> call)
  {
    for (Object l : listeners)
      if (type.isInstance(l))
        call.accept(type.cast(l));
  }

  private void applyUserAgent()
  {
    HttpHeadersEx headers = new HttpHeadersEx();
    headers.setHeader("User-Agent", engineAgent);
    DefaultNetworkDelegate delegate = context.getNetworkService().getNetworkDelegate();
    if (delegate != null)
      delegate.onBeforeSendHeaders(new BeforeSendHeadersParams(headers));
    engine.setUserAgent(headers.getHeader("User-Agent"));
  }

  private void beforeLoad()
  {
    stopping |= isLoading();
    applyUserAgent();
  }

  private static <T> T onEdt(Supplier<T> call)
  {
    if (SwingUtilities.isEventDispatchThread())
      return call.get();

    FutureTask<T> task = new FutureTask<>(call::get);
    SwingUtilities.invokeLater(task);
    try
    {
      return task.get();
    }
    catch (Exception ex)
    {
      throw new IllegalStateException(ex.getCause());
    }
  }

  public WebView getWebView() { return view; }
  public BrowserContext getContext() { return context; }
  /**
   * Always null here; the library gives a debugging address once a remote-debugging port is set.
   */
  public String getRemoteDebuggingURL() { return null; }
  public CookieStore getCookieStorage() { return cookieStorage; }
  public DOMDocument getDocument() { return new DOMDocument(engine.getDocument()); }

  public void loadURL(String url) { beforeLoad(); engine.load(url); }
  public void loadHTML(String html) { beforeLoad(); engine.loadContent(html); }
  public void reload() { beforeLoad(); engine.reload(); }
  /**
   * checkForRepost is ignored here.
   */
  public void reload(boolean checkForRepost) { reload(); }
  public void stop() { beforeLoad(); engine.getLoadWorker().cancel(); }
  public void goBack() { beforeLoad(); engine.getHistory().go(-1); }
  public void goForward() { beforeLoad(); engine.getHistory().go(1); }
  public String getURL() { return engine.getLocation(); }
  public boolean isLoading() { return engine.getLoadWorker().isRunning(); }

  public boolean canGoBack() { return getCurrentNavigationEntryIndex() > 0; }
  public boolean canGoForward() { return getCurrentNavigationEntryIndex() < getNavigationEntryCount() - 1; }
  public int getCurrentNavigationEntryIndex() { return engine.getHistory().getCurrentIndex(); }
  public int getNavigationEntryCount() { return engine.getHistory().getEntries().size(); }
  public NavigationEntry getNavigationEntryAtIndex(int i) { return new NavigationEntry(engine.getHistory().getEntries().get(i).getUrl()); }

  /**
   * Waits until the script has run, whereas the library's executeJavaScript does not wait.
   */
  public void executeJavaScript(String js) { onEdt(() -> engine.executeScript(js)); }
  public JSValue executeJavaScriptAndReturnValue(String js) { return onEdt(() -> JSValue.wrap(this, engine.executeScript(js))); }

  public void addTitleListener(TitleListener l) { listeners.add(l); }
  public void removeTitleListener(TitleListener l) { listeners.remove(l); }
  public void addStatusListener(StatusListener l) { listeners.add(l); }
  public void removeStatusListener(StatusListener l) { listeners.remove(l); }
  public void addConsoleListener(ConsoleListener l) { listeners.add(l); }
  public void removeConsoleListener(ConsoleListener l) { listeners.remove(l); }
  public void addLoadListener(LoadListener l) { listeners.add(l); }
  public void removeLoadListener(LoadListener l) { listeners.remove(l); }
  public void addScriptContextListener(ScriptContextAdapter l) { listeners.add(l); }
  public void addDisposeListener(Consumer<Browser> l) { listeners.add(l); }

  public void setDownloadHandler(DownloadHandler handler) { downloadHandler = handler; }
  public void setDialogHandler(DefaultDialogHandler handler) { dialogHandler = handler; }
  public void setPopupHandler(PopupHandler handler) { popupHandler = handler; }
  public void setLoadHandler(DefaultLoadHandler handler) { loadHandler = handler; }

  @SuppressWarnings("unchecked")
  public void dispose()
  {
    beforeLoad();
    engine.load(null);
    fire(Consumer.class, l -> l.accept(this));
  }
}
