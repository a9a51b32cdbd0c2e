// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerProvider
{
  static final Logger log = Logger.getLogger("browser");

  /**
   * Sets only the one browser logger, where JxBrowser's setLevel also sets its IPC and Chromium
   * process loggers.
   */
  public static void setLevel(Level level)
  {
    log.setLevel(level);
  }
}
