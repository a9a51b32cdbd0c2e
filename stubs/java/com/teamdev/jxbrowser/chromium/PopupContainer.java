// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

import java.awt.Rectangle;

public interface PopupContainer
{
  void insertBrowser(Browser browser, Rectangle initialBounds);
}
