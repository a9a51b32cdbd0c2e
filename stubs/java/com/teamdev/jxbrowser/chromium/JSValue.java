// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

public class JSValue
{
  final Object value;

  JSValue(Object value)
  {
    this.value = value;
  }

  static JSValue wrap(Browser browser, Object value)
  {
    if (!(value instanceof netscape.javascript.JSObject))
      return new JSValue(value);

    netscape.javascript.JSObject js = (netscape.javascript.JSObject) value;
    return js.getMember("call") instanceof netscape.javascript.JSObject ? new JSFunction(browser, js) : new JSObject(browser, js);
  }

  static Object unwrap(Object value)
  {
    return value instanceof JSValue ? ((JSValue) value).value : value;
  }

  // JavaFX hands undefined over as this string
  public boolean isUndefined() { return "undefined".equals(value); }
  public boolean isNull() { return value == null; }
  public boolean isString() { return value instanceof String && !isUndefined(); }
  public boolean isNumber() { return value instanceof Number; }
  public boolean isBoolean() { return value instanceof Boolean; }
  public boolean isObject() { return this instanceof JSObject; }

  /**
   * These return this unchecked, whereas the library returns typed values.
   */
  public JSValue asString() { return this; }
  public JSValue asNumber() { return this; }
  public JSValue asBoolean() { return this; }
  public JSObject asObject() { return (JSObject) this; }

  public String getStringValue() { return (String) value; }
  public int getInteger() { return ((Number) value).intValue(); }
  public boolean getBooleanValue() { return (Boolean) value; }

  @Override public String toString() { return String.valueOf(value); }
}
