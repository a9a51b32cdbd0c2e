// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.dom;

public enum DOMNodeType
{
  ElementNode, OtherNode
}
