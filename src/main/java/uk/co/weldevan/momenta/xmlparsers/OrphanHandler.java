/*
 * SAX tag handler that turns each orphan element into a ProfileOrphans record and saves it. The
 * start tag creates the record, the orphan_name and orphan_alternative child handlers write their
 * text into it, and the end tag saves it, so the children must arrive between those two calls.
 */
package uk.co.weldevan.momenta.xmlparsers;

import com.mimminito.minimizeutils.xml.TagHandler;

import org.xml.sax.SAXException;

import uk.co.weldevan.momenta.model.ProfileOrphans;

/**
 * Orphan XML handler.
 */
public class OrphanHandler extends TagHandler {
	private static final String ORPHAN = "orphan";
	private ProfileOrphans orphan;

	private static final String ORPHAN_NAME = "orphan_name";
	private static final String ALTERNATIVE = "orphan_alternative";

	public OrphanHandler() {
		super(ORPHAN);

		addChildTagHandler(getOrphanNameHandler());
		addChildTagHandler(getAlternativeCodeHandler());
	}

	/**
	 * Registers no child handlers, so under this constructor the name and alternative text are not
	 * captured.
	 */
	public OrphanHandler(String name) {
		super(name);
	}

	@Override
	public void handleStartTag() throws SAXException {
		orphan = new ProfileOrphans();
		orphan.name = "Orphan";
	}

	@Override
	public void handleEndTag() throws SAXException {
		orphan.save();
	}
	private TagHandler getOrphanNameHandler() {
		TagHandler handler = new TagHandler(ORPHAN_NAME) {
			@Override
			public void handleCharacterData(String data) throws SAXException {
				orphan.setOrphan_name(data);
			}
		};

		return handler;
	}

	private TagHandler getAlternativeCodeHandler() {
		TagHandler handler = new TagHandler(ALTERNATIVE) {
			@Override
			public void handleCharacterData(String data) throws SAXException {
				orphan.setOrphan_alternative(data);
			}
		};

		return handler;
	}
}
