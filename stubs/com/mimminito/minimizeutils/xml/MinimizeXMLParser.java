/*
 * Stand-in for MinimizeUtils' XML parser (com.mimminito.minimizeutils.xml), written for this project:
 * SAX-parses a document and drives a TagHandler tree. The root handler takes every element with its name
 * outside an element it already handles (the document element or, say, its repeated children).
 */
package com.mimminito.minimizeutils.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MinimizeXMLParser {

	private final SAXParser mParser;
	private TagHandler mRoot;

	public MinimizeXMLParser() throws ParserConfigurationException, SAXException {
		mParser = SAXParserFactory.newInstance().newSAXParser();
	}

	public void setElementHandler(TagHandler handler) {
		mRoot = handler;
	}

	public void parse(InputSource source) throws SAXException, IOException {
		// One entry per open element: its handler (null when nothing handles it) and its text.
		final List<TagHandler> handlers = new ArrayList<TagHandler>();
		final List<StringBuilder> texts = new ArrayList<StringBuilder>();
		mParser.parse(source, new DefaultHandler() {
			private int mHandled;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				String name = localName != null && localName.length() > 0 ? localName : qName;
				TagHandler handler;
				if (mHandled == 0) {
					handler = mRoot.mTagName.equals(name) ? mRoot : null;
				} else {
					TagHandler parent = handlers.get(handlers.size() - 1);
					handler = parent == null ? null : parent.mChildren.get(name);
				}
				handlers.add(handler);
				texts.add(new StringBuilder());
				if (handler != null) {
					mHandled++;
					handler.handleStartTag();
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				texts.get(texts.size() - 1).append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				TagHandler handler = handlers.remove(handlers.size() - 1);
				String text = texts.remove(texts.size() - 1).toString().trim();
				if (handler != null) {
					mHandled--;
					handler.handleCharacterData(text);
					handler.handleEndTag();
				}
			}
		});
	}
}
