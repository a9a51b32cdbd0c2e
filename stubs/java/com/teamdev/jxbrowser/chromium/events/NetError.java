// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.events;

public enum NetError
{
  ABORTED, CONNECTION_REFUSED, NAME_NOT_RESOLVED, FAILED
}
