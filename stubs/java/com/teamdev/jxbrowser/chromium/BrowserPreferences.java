// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

// Chromium's switches and files have no counterpart in WebView: they are kept, not used.
public class BrowserPreferences
{
  private static String[] chromiumSwitches = {};
  private static String chromiumDir;

  public static void setChromiumSwitches(String... switches) { chromiumSwitches = switches; }
  public static void setChromiumDir(String dir) { chromiumDir = dir; }
}
