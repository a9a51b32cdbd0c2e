// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

public class BeforeSendHeadersParams
{
  private final HttpHeadersEx headers;

  BeforeSendHeadersParams(HttpHeadersEx headers)
  {
    this.headers = headers;
  }

  public HttpHeadersEx getHeadersEx()
  {
    return headers;
  }
}
