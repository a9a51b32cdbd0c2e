// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

public class FailLoadingEvent extends FrameLoadEvent
{
  private final NetError errorCode;
  private final String errorDescription;

  public FailLoadingEvent(String url, NetError errorCode, String errorDescription)
  {
    super(url, false);
    this.errorCode = errorCode;
    this.errorDescription = errorDescription;
  }

  public NetError getErrorCode() { return errorCode; }
  public String getErrorDescription() { return errorDescription; }
}
