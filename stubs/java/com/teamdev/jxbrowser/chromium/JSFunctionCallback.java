// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

public interface JSFunctionCallback
{
  Object invoke(Object... args);
}
