// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

public class ScriptContextAdapter
{
  /** The page's scripts can be reached from here on. */
  public void onScriptContextCreated(ScriptContextEvent event) {}
}
