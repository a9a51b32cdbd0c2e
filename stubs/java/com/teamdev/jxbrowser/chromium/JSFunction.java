// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

public class JSFunction extends JSObject
{
  JSFunction(Browser browser, netscape.javascript.JSObject js)
  {
    super(browser, js);
  }

  public JSValue invoke(JSObject thisObject, Object... args)
  {
    Object[] callArgs = new Object[args.length + 1];
    callArgs[0] = unwrap(thisObject);
    for (int i = 0; i < args.length; i++)
      callArgs[i + 1] = unwrap(args[i]);
    return wrap(browser, js().call("call", callArgs));
  }
}
