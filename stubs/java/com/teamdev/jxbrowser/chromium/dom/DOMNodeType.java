// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.dom;

/** In the order of org.w3c.dom.Node's type numbers. */
public enum DOMNodeType
{
  ElementNode, AttributeNode, TextNode, CDataSectionNode, EntityReferenceNode, EntityNode,
  ProcessingInstructionNode, CommentNode, DocumentNode, DocumentTypeNode, DocumentFragmentNode, NotationNode
}
