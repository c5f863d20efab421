/*
 * DOM helpers for finding a node's first direct child with a given name and for reading a node's
 * first child value.
 */
package com.dorlador.entry.soap;

import org.w3c.dom.Node;

public class XMLUtility {

	/***
	 * 根据名称取得xml 节点
	 * 
	 * @param node
	 * @param sChileNodeName
	 * @return
	 */
	public static Node getChileNodeByName(Node node, String sChileNodeName) {
		if (node == null) {
			return null;
		}
		Node nChild = node.getFirstChild();
		while (nChild != null) {
			if (nChild.getNodeName().equals(sChileNodeName)) {
				return nChild;
			}
			nChild = nChild.getNextSibling();
		}
		return null;
	}

	/**
	 * Returns null for a null node or one with no children; for an element whose first child is
	 * text, returns that text.
	 */
	public static String getNodeValue(Node node) {
		if (node != null && node.getFirstChild() != null)
			return node.getFirstChild().getNodeValue();
		else
			return null;
	}
}
