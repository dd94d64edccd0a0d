/*
 * Resolves slash-separated element paths against a DOM tree and returns the nodes or the text
 * found there. Each step names a child element, matched case-insensitively, with an optional
 * 1-based index such as "item[2]", or "[*]" for every match. Public methods split the path and
 * pass it either to parseNode, which follows one node, or to parseNodeArray, which carries a list,
 * and getNodeValue turns each hit into text.
 */
package com.tencent.ads.utility;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParser
{
	/**
	 * From a Document, "/root/a/b" splits to ["", "root", "a", "b"]; index 1 stands for the
	 * document element, whose name is not checked, and then "a" and "b" are matched.
	 */
	public static String getNodeTextValue(Document doc, String xPath)
	{
		String[] pathArray = xPath.split("/");
		Element root = doc.getDocumentElement();
		Node node = parseNode(root, pathArray, 1);
		return getNodeValue(node);
	}

	/**
	 * From a Node, the first segment stands for root itself, so "x/y" reads root's first child
	 * named y.
	 */
	public static String getNodeTextValue(Node root, String xPath)
	{
		String[] pathArray = xPath.split("/");
		Node node = parseNode(root, pathArray, 0);
		return getNodeValue(node);
	}

	public static String[] getNodeTextValueArray(Document doc, String xPath)
	{
		String[] pathArray = xPath.split("/");
		Element root = doc.getDocumentElement();
		ArrayList<Node> tlist = new ArrayList<Node>();
		tlist.add(root);
		ArrayList<Node> nlist = parseNodeArray(tlist, pathArray, 1);

		String[] textArray = new String[nlist.size()];
		for (int i = 0, n = nlist.size(); i < n; i++)
		{
			textArray[i] = getNodeValue(nlist.get(i));
		}
		return textArray;
	}

	public static ArrayList<String> getNodeTextValueList(Node root, String xPath)
	{
		ArrayList<Node> nlist = getNodeList(root, xPath);
		ArrayList<String> tList = new ArrayList<String>();
		for (int i = 0, n = nlist.size(); i < n; i++)
		{
			tList.add(getNodeValue(nlist.get(i)));
		}
		return tList;
	}

	public static ArrayList<Node> getNodeList(Document doc, String xPath)
	{
		String[] pathArray = xPath.split("/");
		Element root = doc.getDocumentElement();
		ArrayList<Node> tlist = new ArrayList<Node>();
		tlist.add(root);
		return parseNodeArray(tlist, pathArray, 1);
	}

	public static ArrayList<Node> getNodeList(Node preNode, String xPath)
	{
		String[] pathArray = xPath.split("/");
		ArrayList<Node> tlist = new ArrayList<Node>();
		tlist.add(preNode);
		return parseNodeArray(tlist, pathArray, 0);
	}

	/**
	 * For <a>hi</a> this is "hi"; an empty node, or one whose first child is an element, gives
	 * null.
	 */
	private static String getNodeValue(Node node)
	{
		String text = null;
		if (node != null && node.getFirstChild() != null)
		{
			text = node.getFirstChild().getNodeValue();
		}
		return text;
	}

	/**
	 * preIndex is the path index that preNode already matches; a null from any step is carried
	 * through to the end.
	 */
	private static Node parseNode(Node preNode, String[] pathArray,
			int preIndex)
	{
		if (preNode == null
				|| preIndex == pathArray.length - 1)
		{
			return preNode;
		}
		int curIndex = preIndex + 1;
		String path = pathArray[curIndex];
		String elemName = getElementName(path);
		int elemNo = getElementNumber(path);

		Node curNode = null;
		// A "[*]" step gives elemNo -1, which this counter never reaches, so here it yields null.
		int tmpElemNo = 1;
		NodeList nodes = preNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node item = nodes.item(i);
			if (item.getNodeName().equalsIgnoreCase(elemName))
			{
				if (tmpElemNo == elemNo)
				{
					curNode = item;
					break;
				}
				else
				{
					tmpElemNo++;
				}
			}
		}
		return parseNode(curNode, pathArray, curIndex);
	}

	/**
	 * With no index, elemNo is 1, so each parent gives only its first match: "/r/item/name"
	 * follows the first item alone, while "/r/item[*]/name" reaches every item.
	 */
	private static ArrayList<Node> parseNodeArray(ArrayList<Node> nlist,
			String[] pathArray, int preIndex)
	{
		if (preIndex == pathArray.length - 1)
		{
			return nlist;
		}
		int curIndex = preIndex + 1;
		String path = pathArray[curIndex];
		String elemName = getElementName(path);
		int elemNo = getElementNumber(path);

		ArrayList<Node> tlist = new ArrayList<Node>();
		for (Node node : nlist)
		{
			NodeList childNodes = node.getChildNodes();
			// Restarting per parent makes "b[2]" the second b under each parent.
			int tmpElemNo = 1;
			for (int i = 0; i < childNodes.getLength(); i++)
			{
				Node item = childNodes.item(i);
				if (item.getNodeName().equalsIgnoreCase(elemName))
				{
					if (elemNo > 0)
					{
						if (tmpElemNo == elemNo)
						{
							tlist.add(item);
							// only one match
							break;
						}
					}
					else
					{
						tlist.add(item);
					}
					tmpElemNo++;
				}
			}
		}
		// An empty level ends the walk with an empty list.
		if (tlist.size() > 0)
		{
			nlist = parseNodeArray(tlist, pathArray, curIndex);
		}
		else
		{
			nlist = tlist;
		}
		return nlist;
	}

	private static String getElementName(String path)
	{
		String elemName;
		int index = path.indexOf("[");
		if (index != -1)
		{
			elemName = path.substring(0, index);
		}
		else
		{
			elemName = path;
		}
		return elemName;
	}

	/**
	 * A non-numeric index or a missing "]" throws out of the public caller.
	 */
	private static int getElementNumber(String path)
	{
		int elemNo;
		int index = path.indexOf("[");
		if (index == -1)
		{
			elemNo = 1;
		}
		else
		{
			int lastIndex = path.indexOf("]");
			String number = path.substring(index + 1, lastIndex);
			if (number.equals("*"))
			{
				elemNo = -1;
			}
			else
			{
				elemNo = Integer.parseInt(number);
			}
		}
		return elemNo;
	}
}
