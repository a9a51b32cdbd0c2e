// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerProvider
{
  static final Logger log = Logger.getLogger("browser");

  public static void setLevel(Level level)
  {
    log.setLevel(level);
  }
}
