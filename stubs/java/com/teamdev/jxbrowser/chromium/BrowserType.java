// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

public enum BrowserType
{
  HEAVYWEIGHT, LIGHTWEIGHT
}
