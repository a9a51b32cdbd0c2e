// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.dom;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMNode
{
  final Node node;

  DOMNode(Node node)
  {
    this.node = node;
  }

  static DOMNode wrap(Node node)
  {
    return node instanceof Element ? new DOMElement((Element) node) : new DOMNode(node);
  }

  /**
   * All non-element nodes give OtherNode, unlike the library.
   */
  public DOMNodeType getNodeType()
  {
    return node instanceof Element ? DOMNodeType.ElementNode : DOMNodeType.OtherNode;
  }
}
