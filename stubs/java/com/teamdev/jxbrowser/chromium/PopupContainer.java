// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

import java.awt.Rectangle;

public interface PopupContainer
{
  void insertBrowser(Browser browser, Rectangle initialBounds);
}
