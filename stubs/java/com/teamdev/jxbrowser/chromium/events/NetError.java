// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

public enum NetError
{
  ABORTED, CONNECTION_REFUSED, NAME_NOT_RESOLVED, FAILED
}
