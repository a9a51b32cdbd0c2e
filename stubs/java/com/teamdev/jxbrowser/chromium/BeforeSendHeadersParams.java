// Stand-in library, over JavaFX's WebView.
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
