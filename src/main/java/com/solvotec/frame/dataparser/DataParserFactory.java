/*
 * Turns a UTF-8 XML byte array into nested TreeHashMaps, and createDataParser returns this XML
 * parser whatever type is asked for. The parser keeps a stack of maps, one per open element. At
 * each end tag the element's value is attached under its name in the map below it, so the root map
 * holds the document element.
 */
package com.solvotec.frame.dataparser;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Makes the parser for reply bodies; XML is the one format it knows.
 */
public class DataParserFactory {
	public static final int TYPE_XML = 0;
	public static int parserType = TYPE_XML;

	public static DataParser createDataParser(int type) {
		return new XmlDataParser();
	}

	static class XmlDataParser implements DataParser {
		@SuppressWarnings("unchecked")
		@Override
		public TreeHashMap<String, Object> parseData(byte[] data) throws Exception {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");
			TreeHashMap<String, Object> root = new TreeHashMap<String, Object>();
			LinkedList<TreeHashMap<String, Object>> stack = new LinkedList<TreeHashMap<String, Object>>();
			stack.push(root);
			// Reset at every start and end tag, so only a leaf element's own text is still here
			// when its end tag arrives.
			StringBuilder text = new StringBuilder();
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					stack.push(new TreeHashMap<String, Object>());
					text.setLength(0);
				} else if (type == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (type == XmlPullParser.END_TAG) {
					TreeHashMap<String, Object> node = stack.pop();
					// An element without children becomes its trimmed text; one with children
					// becomes its map, and its own text is dropped.
					Object value = node.isEmpty() ? text.toString().trim() : node;
					text.setLength(0);
					TreeHashMap<String, Object> parent = stack.peek();
					Object old = parent.get(parser.getName());
					// A first occurrence is stored as it is; a second turns the entry into a list
					// holding both, and later ones are appended. Example: <a><b>1</b><b>2</b></a>
					// gives root a to b to the list [1, 2].
					if (old == null) {
						parent.put(parser.getName(), value);
					} else {
						List<Object> list;
						if (old instanceof List) {
							list = (List<Object>) old;
						} else {
							list = new ArrayList<Object>();
							list.add(old);
							parent.put(parser.getName(), list);
						}
						list.add(value);
					}
				}
			}
			return root;
		}
	}
}
