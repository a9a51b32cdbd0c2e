// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

import javafx.scene.web.PopupFeatures;

public interface PopupHandler
{
  PopupContainer handlePopup(PopupFeatures features);
}
