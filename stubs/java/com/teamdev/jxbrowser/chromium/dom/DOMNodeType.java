// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.dom;

/** In the order of org.w3c.dom.Node's type numbers. */
public enum DOMNodeType
{
  ElementNode, AttributeNode, TextNode, CDataSectionNode, EntityReferenceNode, EntityNode,
  ProcessingInstructionNode, CommentNode, DocumentNode, DocumentTypeNode, DocumentFragmentNode, NotationNode
}
