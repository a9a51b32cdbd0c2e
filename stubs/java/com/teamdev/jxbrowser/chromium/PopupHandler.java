// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

import javafx.scene.web.PopupFeatures;

public interface PopupHandler
{
  PopupContainer handlePopup(PopupFeatures features);
}
