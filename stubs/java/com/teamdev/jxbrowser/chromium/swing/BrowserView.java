// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

public class BrowserView extends JFXPanel
{
  public BrowserView(Browser browser)
  {
    setScene(new Scene(browser.getWebView()));
  }
}
