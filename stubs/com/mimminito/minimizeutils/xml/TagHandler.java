/*
 * Stand-in for MinimizeUtils' XML handlers (com.mimminito.minimizeutils.xml), written for this project:
 * one handler per element name; children handle direct child elements by name.
 */
package com.mimminito.minimizeutils.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class TagHandler {

	final String mTagName;
	final Map<String, TagHandler> mChildren = new HashMap<String, TagHandler>();

	public TagHandler(String tagName) {
		mTagName = tagName;
	}

	public void addChildTagHandler(TagHandler handler) {
		mChildren.put(handler.mTagName, handler);
	}

	/** Called at the element's start tag, before its children. */
	public void handleStartTag() throws SAXException {
	}

	/** Called at the element's end tag, after its children and its text. */
	public void handleEndTag() throws SAXException {
	}

	/** Called once per element with its own text, trimmed. */
	public void handleCharacterData(String data) throws SAXException {
	}
}
