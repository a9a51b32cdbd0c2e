// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.dom;

import org.w3c.dom.Document;

public class DOMDocument extends DOMNode
{
  public DOMDocument(Document document)
  {
    super(document);
  }

  public DOMElement getDocumentElement()
  {
    return new DOMElement(((Document) node).getDocumentElement());
  }
}
