/*
 * Each CookieStore call goes unchanged to the cookie storage of the browser given at construction,
 * which is fetched anew on every call. Whatever uses this store therefore reads and writes the
 * same cookies as the pages in that browser.
 */
import com.teamdev.jxbrowser.chromium.Browser;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * JxBrowserCookieStore lets the JVM's own connections share the browser's cookies.
 */
class JxBrowserCookieStore implements CookieStore
{
  JxBrowserCookieStore(Browser browser)
  {
    this.browser = browser;
  }

  /**
   * Results, and any failure, come straight from the browser's storage; nothing is cached or
   * filtered here.
   */
  @Override public void add(URI uri, HttpCookie cookie) { browser.getCookieStorage().add(uri, cookie); }
  @Override public List<HttpCookie> get(URI uri) { return browser.getCookieStorage().get(uri); }
  @Override public List<HttpCookie> getCookies() { return browser.getCookieStorage().getCookies(); }
  @Override public List<URI> getURIs() { return browser.getCookieStorage().getURIs(); }
  @Override public boolean remove(URI uri, HttpCookie cookie) { return browser.getCookieStorage().remove(uri, cookie); }
  @Override public boolean removeAll() { return browser.getCookieStorage().removeAll(); }

  private final Browser browser;
}
