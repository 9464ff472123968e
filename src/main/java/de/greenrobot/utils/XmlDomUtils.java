package de.greenrobot.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlDomUtils {

	/**
	 * Reads only the first child, so text split by entities or CDATA comes back partial; returns
	 * null when the node has no children.
	 */
	public static String getTextValue(Node node) {
		Node firstChild = node.getFirstChild();
		String value;
		if (firstChild != null) {
			value = firstChild.getNodeValue();
		} else {
			value = null;
		}
		return value;
	}
	
	/** Returns the text value of the child of the given name, first occurrence. */
	public static String getTextValueOfFirstChild(Node parentNode, String nodeName) {
		Node node = getFirstChildNode(parentNode, nodeName);
		if (node != null) {
			Node firstChild = node.getFirstChild();
			if (firstChild != null) {
				return firstChild.getNodeValue();
			}
		}
		return null;
	}

	/** Returns the first child of the given name. */
	public static Node getFirstChildNode(Node parentNode, String nodeName) {
		if (parentNode != null) {
			NodeList childNodes = parentNode.getChildNodes();
			final int l = childNodes.getLength();
			for (int i = 0; i < l; i++) {
				Node node = childNodes.item(i);
				// Only direct children are searched. Text nodes match on their DOM name, such as
				// "#text". A null nodeName throws.
				if (nodeName.equals(node.getNodeName())) {
					return node;
				}
			}
		}
		return null;
	}

	/** Returns all first level children of the given name. */
	public static List<Node> getChildNodes(Node parentNode, String nodeName) {
		List<Node> list = new ArrayList<Node>();
		if (parentNode != null) {
			NodeList childNodes = parentNode.getChildNodes();
			final int l = childNodes.getLength();
			for (int i = 0; i < l; i++) {
				Node node = childNodes.item(i);
				if (nodeName.equals(node.getNodeName())) {
					list.add(node);
				}
			}
		}
		return list;
	}

	/**
	 * Find the first (first level) child node with the given name and an attribute of the
	 * given value.
	 */
	public static Node findFirstChildNode(Node parentNode, String nodeName, String attributeName, String attributeValue) {
		if (parentNode != null) {
			NodeList childNodes = parentNode.getChildNodes();
			final int l = childNodes.getLength();
			for (int i = 0; i < l; i++) {
				Node node = childNodes.item(i);
				if (nodeName.equals(node.getNodeName())) {
					String val = XmlDomUtils.getAttribute(node, attributeName);
					// A missing attribute yields null, which never matches.
					if (attributeValue.equals(val)) {
						return node;
					}
				}
			}
		}
		return null;
	}

	@Deprecated
	/** Instead use getAttributeInteger, 
	if you want to get the attribute in a typesafe way. */
	public static String getAttribute(Node node, String name) {
		String value = null;
		Node namedItem = node.getAttributes().getNamedItem(name);
		if (namedItem != null) {
			value = namedItem.getNodeValue();
		}

		return value;
	}
	
	public static Integer getAttributeInteger(Node node, String name) {
		String value = getAttribute(node, name);
		// Returns null if the attribute is absent. A non-numeric value throws
		// NumberFormatException.
		return (value == null ? null : Integer.parseInt(value));
	}

	/**
	 * Joins the values of direct text and CDATA children and resolves entity references, then
	 * trims. Text inside child elements is skipped.
	 */
	public static String getTextValueCombined(Node node) {
		if (node.getFirstChild() != null) {
			NodeList childNodes = node.getChildNodes();
			int l = childNodes.getLength();
			StringBuffer buffer = null;
			for (int i = 0; i < l; i++) {
				Node childNode = childNodes.item(i);
				// Text covers CDATA too; comments and processing instructions are skipped.
				String nodeValue = childNode instanceof Text ? childNode.getNodeValue() : null;
				if (nodeValue != null) {
					// The buffer is created lazily so that no text gives null, while
					// whitespace-only text gives "".
					if (buffer == null) {
						buffer = new StringBuffer();
					}
					buffer.append(nodeValue);
				} else if (childNode instanceof EntityReference) {
					String entityName = childNode.getNodeName();
					if (buffer == null) {
						buffer = new StringBuffer();
					}
					buffer.append(StringUtils.resolveEntity(entityName));
				}
			}
			if (buffer != null) {
				return buffer.toString().trim();
			}
		}
		return null;
	}

}
