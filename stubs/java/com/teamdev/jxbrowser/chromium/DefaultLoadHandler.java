// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

public class DefaultLoadHandler
{
  /** @return true to cancel the load */
  public boolean onLoad(LoadParams params)
  {
    return false;
  }
}
