/*
 * SAX tag handler that builds one Question for each question element and saves it when the element
 * ends. The start tag resets the question, the detail list and the buffer. Child handlers for
 * side, keyword, attribute, page and detail fill them in. The end tag joins the details, assigns a
 * running number and saves. State lives in instance fields, so one question is handled at a time.
 */
package uk.co.weldevan.momenta.xmlparsers;

import com.mimminito.minimizeutils.xml.TagHandler;

import java.util.ArrayList;

import org.xml.sax.SAXException;

import uk.co.weldevan.momenta.model.Question;

/**
 * Question XML handler.
 */
public class QuestionHandler extends TagHandler {
	private static final String QUESTION = "question";
	private Question mQuestion;
	private ArrayList<String> mDetailList;
	private StringBuilder mStringBuilder;
	/**
	 * Counts the questions closed by this handler instance; it is never reset at the start tag, so
	 * numbering runs on across every question the instance sees.
	 */
	private int mQuestionCount;
	private static String SIDE = "side";
	private static String KEYWORD = "keyword";
	private static String PAGE = "page";
	private static String ATTRIBUTE = "attribute";
	private static String DETAIL = "detail";

	/**
	 * Creates handler for {@code <question>}.
	 */
	public QuestionHandler() {
		super(QUESTION);

		addChildTagHandler(getSideCodeHandler());
		addChildTagHandler(getKeywordCodeHandler());
		addChildTagHandler(getAttributeCodeHandler());
		addChildTagHandler(getDetailCodeHandler());
		addChildTagHandler(getPageCodeHandler());
	}

	/**
	 * Registers no child handlers, so questions parsed under this constructor get no side,
	 * keyword, attribute, page or detail values.
	 */
	public QuestionHandler(String name) {
		super(name);
	}

	@Override
	public void handleStartTag() throws SAXException {

		mQuestion = new Question();
		mQuestion.name = "Question";
		mDetailList = new ArrayList<String>();
		mStringBuilder = new StringBuilder();
	}

	@Override
	public void handleEndTag() throws SAXException {
		// Details are joined with # between them: for a and b the buffer becomes a#b#, and cutting
		// at the last # gives a#b; with no details, setDetail is not called.
		if (mDetailList.size() > 0) {
			for (String detailWord : mDetailList) {
				mStringBuilder.append(detailWord + "#");
			}
			String detailWordList = mStringBuilder.toString();
			mQuestion.setDetail(detailWordList.substring(0, detailWordList.lastIndexOf("#")));
		}
		// Create question unique identifier: questions are numbered from 1 in document order, and
		// the stored questions are deleted before each parse.
		mQuestion.setUniqueIdentifier(++mQuestionCount);
		// Save question.
		mQuestion.save();
	}

	private TagHandler getSideCodeHandler() {
		TagHandler handler = new TagHandler(SIDE) {
			@Override
			public void handleCharacterData(String data) throws SAXException {
				mQuestion.setSide(data);
			}
		};

		return handler;
	}

	private TagHandler getPageCodeHandler() {
		TagHandler handler = new TagHandler(PAGE) {
			@Override
			public void handleCharacterData(String data) throws SAXException {
				mQuestion.setPage(data);
			}
		};

		return handler;
	}

	private TagHandler getKeywordCodeHandler() {
		TagHandler handler = new TagHandler(KEYWORD) {
			@Override
			public void handleCharacterData(String data) throws SAXException {
				mQuestion.setKeyword(data);
			}
		};

		return handler;
	}

	private TagHandler getAttributeCodeHandler() {
		TagHandler handler = new TagHandler(ATTRIBUTE) {
			@Override
			public void handleCharacterData(String data) throws SAXException {
				mQuestion.setAttribute(data);
			}
		};

		return handler;
	}

	private TagHandler getDetailCodeHandler() {
		TagHandler handler = new TagHandler(DETAIL) {
			@Override
			public void handleCharacterData(String data) throws SAXException {
				mDetailList.add(data);
			}
		};

		return handler;
	}
}
