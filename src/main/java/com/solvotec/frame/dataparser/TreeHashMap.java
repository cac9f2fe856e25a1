package com.solvotec.frame.dataparser;

import com.solvotec.frame.checkupdate.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed XML document as nested maps: an element's children are a TreeHashMap under its name,
 * its text a String; a name that repeats holds a List of them. Keys are paths built by Tools.getKey.
 */
public class TreeHashMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public Object getObjectByKey(String keyPath) {
		Object node = this;
		for (String name : keyPath.split(java.util.regex.Pattern.quote(Tools.SEPARATOR))) {
			if (node instanceof List && !((List<?>) node).isEmpty()) {
				node = ((List<?>) node).get(0);
			}
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map<?, ?>) node).get(name);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getListByKey(String keyPath, String elementName) {
		Object parent = getObjectByKey(keyPath);
		if (!(parent instanceof Map)) {
			return null;
		}
		Object elements = ((Map<?, ?>) parent).get(elementName);
		if (elements instanceof Map) {
			List<Map<String, Object>> one = new ArrayList<Map<String, Object>>();
			one.add((Map<String, Object>) elements);
			return one;
		}
		return (List<Map<String, Object>>) elements;
	}
}
