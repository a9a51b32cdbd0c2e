// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.internal;

public class SharedMemoryLibrary
{
  public static SharedMemoryLibrary getInstance() { return new SharedMemoryLibrary(); }
  public long getCurrentProcessId() { return ProcessHandle.current().pid(); }
}
