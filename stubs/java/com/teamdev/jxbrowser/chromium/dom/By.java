// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.dom;

public class By
{
  final String selector;

  private By(String selector)
  {
    this.selector = selector;
  }

  public static By className(String name)
  {
    return new By("." + name);
  }
}
