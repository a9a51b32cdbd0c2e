// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

public interface JSFunctionCallback
{
  Object invoke(Object... args);
}
