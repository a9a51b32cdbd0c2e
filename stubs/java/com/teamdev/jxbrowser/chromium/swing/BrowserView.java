// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

/**
 * Shows the page through JavaFX's WebView inside a Swing JFXPanel, unlike JxBrowser, whose view
 * renders Chromium.
 */
public class BrowserView extends JFXPanel
{
  public BrowserView(Browser browser)
  {
    setScene(new Scene(browser.getWebView()));
  }
}
