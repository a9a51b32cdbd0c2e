// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.internal;

public class SharedMemoryLibrary
{
  public static SharedMemoryLibrary getInstance() { return new SharedMemoryLibrary(); }
  public long getCurrentProcessId() { return ProcessHandle.current().pid(); }
}
