// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

public class JSObject extends JSValue
{
  private static final String CALLBACK_MAKER = "(function (c) { return function () { return c.invoke(Array.prototype.map.call(arguments, "
      + "function (v) { return v === undefined ? null : v; })); }; })";

  final Browser browser;

  JSObject(Browser browser, netscape.javascript.JSObject js)
  {
    super(js);
    this.browser = browser;
  }

  netscape.javascript.JSObject js()
  {
    return (netscape.javascript.JSObject) value;
  }

  public JSValue getProperty(String name)
  {
    return wrap(browser, js().getMember(name));
  }

  public void setProperty(String name, Object property)
  {
    if (property instanceof JSFunctionCallback)
    {
      // the page calls a JS function that hands its arguments to a Java object the browser keeps
      Callback callback = new Callback(browser, (JSFunctionCallback) property);
      browser.callbacks.add(callback);
      property = ((JSFunction) browser.executeJavaScriptAndReturnValue(CALLBACK_MAKER)).invoke(null, callback);
    }
    js().setMember(name, unwrap(property));
  }

  public static class Callback
  {
    private final Browser browser;
    private final JSFunctionCallback callback;

    Callback(Browser browser, JSFunctionCallback callback)
    {
      this.browser = browser;
      this.callback = callback;
    }

    public Object invoke(netscape.javascript.JSObject args)
    {
      Object[] values = new Object[((Number) args.getMember("length")).intValue()];
      for (int i = 0; i < values.length; i++)
      {
        Object v = args.getSlot(i);
        values[i] = v instanceof netscape.javascript.JSObject ? wrap(browser, v) : v;
      }
      return unwrap(callback.invoke(values));
    }
  }
}
