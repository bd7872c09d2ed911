/*
 * Holds one side of a questionnaire scale as an ActiveAndroid row in the Question table, filled
 * through setters while the questions XML is read. Only the keyword, attribute, detail and unique
 * identifier have getters; side and page can only be set, and name is a public field.
 */
package uk.co.weldevan.momenta.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One side of a questionnaire scale, read from the questions XML by QuestionHandler.
 */
@Table(name = "Question")
public class Question extends Model {

	@Column(name = "Name")
	public String name;

	/**
	 * Stored as text in the Side column; it has no getter, so it is read only through a database
	 * query on that column.
	 */
	@Column(name = "Side")
	private String side;

	@Column(name = "Keyword")
	private String keyword;

	@Column(name = "Attribute")
	private String attribute;

	@Column(name = "Detail")
	private String detail;

	/**
	 * The column name here is lower-case page, unlike the others, so any raw query must use that
	 * exact name.
	 */
	@Column(name = "page")
	private String page;

	/**
	 * A primitive int column, so a row saved without a call to setUniqueIdentifier stores 0 rather
	 * than null.
	 */
	@Column(name = "UniqueIdentifier")
	private int uniqueIdentifier;

	public void setSide(String side) {
		this.side = side;
	}

	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getAttribute() {
		return attribute;
	}
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public int getUniqueIdentifier() {
		return uniqueIdentifier;
	}
	public void setUniqueIdentifier(int uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}
}
