// Stand-in library, over JavaFX's WebView.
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
