// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

import java.util.Map;
import java.util.TreeMap;

public class HttpHeadersEx
{
  private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public String getHeader(String name)
  {
    return headers.get(name);
  }

  public void setHeader(String name, String value)
  {
    headers.put(name, value);
  }
}
