// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

public class DefaultLoadHandler
{
  /** @return true to cancel the load */
  public boolean onLoad(LoadParams params)
  {
    return false;
  }
}
