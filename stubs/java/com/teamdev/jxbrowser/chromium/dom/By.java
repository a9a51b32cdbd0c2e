// Stand-in library, over JavaFX's WebView.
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
