// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DOMElement extends DOMNode
{
  DOMElement(Element element)
  {
    super(element);
  }

  public String getNodeName() { return node.getNodeName(); }
  /**
   * An attribute whose value is the text null also comes back empty here, where a DOM would keep
   * that text.
   */
  public String getAttribute(String name) { return String.valueOf(((Element) node).getAttribute(name)).replaceAll("^null$", ""); }

  public List<DOMNode> getChildren()
  {
    List<DOMNode> children = new ArrayList<>();
    NodeList nodes = node.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
      children.add(wrap(nodes.item(i)));
    return children;
  }

  /** WebView's DOM nodes are script objects too. */
  public DOMElement findElement(By by)
  {
    Object found = ((netscape.javascript.JSObject) node).call("querySelector", by.selector);
    return found instanceof Element ? new DOMElement((Element) found) : null;
  }
}
