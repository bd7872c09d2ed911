/*
 * Keeps one shared, in-memory set of sixteen on/off flags, one for each numbered question, with a
 * getter and a setter for each flag. Callers get the single instance through getInstance(), so
 * every screen that uses it reads and writes the same flags. The flags are never saved anywhere,
 * so they start out false in each new process. reset() puts all sixteen back to false in one call.
 * Nothing here ties one flag to another, so setting one flag never changes the others.
 */
package uk.co.weldevan.momenta.model;

public class QuestionHighlight {

	/**
	 * Holds the lazily created shared instance; it stays null until the first getInstance() call.
	 */
	protected static QuestionHighlight sInstance;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 * Nothing in this class sets sInstance back to null, so reset() is the way to clear the flags
	 * while the same object is in use.
	 */
	public static QuestionHighlight getInstance(){
		if(sInstance == null)
			sInstance = new QuestionHighlight();
		return sInstance;
	}

	// Highlighted state per question
	private boolean question1Highlighted = false;
	private boolean question2Highlighted = false;
	private boolean question3Highlighted = false;
	private boolean question4Highlighted = false;
	private boolean question5Highlighted = false;
	private boolean question6Highlighted = false;
	private boolean question7Highlighted = false;
	private boolean question8Highlighted = false;
	private boolean question9Highlighted = false;
	private boolean question10Highlighted = false;
	private boolean question11Highlighted = false;
	private boolean question12Highlighted = false;
	private boolean question13Highlighted = false;
	private boolean question14Highlighted = false;
	private boolean question15Highlighted = false;
	private boolean question16Highlighted = false;
	
	/**
	 * Clears every flag at once. A seventeenth question would need its own field, getter, setter
	 * and a line here, or reset() would leave its flag set.
	 */
	public void reset() {
		question1Highlighted = false;
		question2Highlighted = false;
		question3Highlighted = false;
		question4Highlighted = false;
		question5Highlighted = false;
		question6Highlighted = false;
		question7Highlighted = false;
		question8Highlighted = false;
		question9Highlighted = false;
		question10Highlighted = false;
		question11Highlighted = false;
		question12Highlighted = false;
		question13Highlighted = false;
		question14Highlighted = false;
		question15Highlighted = false;
		question16Highlighted = false;
	}
	
	
	
	/**
	 * Each getter and setter pair below reads or writes exactly one field. Question N maps to
	 * questionNHighlighted, so the numbering runs from 1 to 16, not from 0.
	 */
	public boolean isQuestion1Highlighted() {
		return question1Highlighted;
	}

	public void setQuestion1Highlighted(boolean question1Highlighted) {
		this.question1Highlighted = question1Highlighted;
	}

	public boolean isQuestion2Highlighted() {
		return question2Highlighted;
	}

	public void setQuestion2Highlighted(boolean question2Highlighted) {
		this.question2Highlighted = question2Highlighted;
	}

	public boolean isQuestion3Highlighted() {
		return question3Highlighted;
	}

	public void setQuestion3Highlighted(boolean question3Highlighted) {
		this.question3Highlighted = question3Highlighted;
	}

	public boolean isQuestion4Highlighted() {
		return question4Highlighted;
	}

	public void setQuestion4Highlighted(boolean question4Highlighted) {
		this.question4Highlighted = question4Highlighted;
	}

	public boolean isQuestion5Highlighted() {
		return question5Highlighted;
	}

	public void setQuestion5Highlighted(boolean question5Highlighted) {
		this.question5Highlighted = question5Highlighted;
	}

	public boolean isQuestion6Highlighted() {
		return question6Highlighted;
	}

	public void setQuestion6Highlighted(boolean question6Highlighted) {
		this.question6Highlighted = question6Highlighted;
	}

	public boolean isQuestion7Highlighted() {
		return question7Highlighted;
	}

	public void setQuestion7Highlighted(boolean question7Highlighted) {
		this.question7Highlighted = question7Highlighted;
	}

	public boolean isQuestion8Highlighted() {
		return question8Highlighted;
	}

	public void setQuestion8Highlighted(boolean question8Highlighted) {
		this.question8Highlighted = question8Highlighted;
	}

	public boolean isQuestion9Highlighted() {
		return question9Highlighted;
	}

	public void setQuestion9Highlighted(boolean question9Highlighted) {
		this.question9Highlighted = question9Highlighted;
	}

	public boolean isQuestion10Highlighted() {
		return question10Highlighted;
	}

	public void setQuestion10Highlighted(boolean question10Highlighted) {
		this.question10Highlighted = question10Highlighted;
	}

	public boolean isQuestion11Highlighted() {
		return question11Highlighted;
	}

	public void setQuestion11Highlighted(boolean question11Highlighted) {
		this.question11Highlighted = question11Highlighted;
	}

	public boolean isQuestion12Highlighted() {
		return question12Highlighted;
	}

	public void setQuestion12Highlighted(boolean question12Highlighted) {
		this.question12Highlighted = question12Highlighted;
	}

	public boolean isQuestion13Highlighted() {
		return question13Highlighted;
	}

	public void setQuestion13Highlighted(boolean question13Highlighted) {
		this.question13Highlighted = question13Highlighted;
	}

	public boolean isQuestion14Highlighted() {
		return question14Highlighted;
	}

	public void setQuestion14Highlighted(boolean question14Highlighted) {
		this.question14Highlighted = question14Highlighted;
	}

	public boolean isQuestion15Highlighted() {
		return question15Highlighted;
	}

	public void setQuestion15Highlighted(boolean question15Highlighted) {
		this.question15Highlighted = question15Highlighted;
	}

	public boolean isQuestion16Highlighted() {
		return question16Highlighted;
	}

	public void setQuestion16Highlighted(boolean question16Highlighted) {
		this.question16Highlighted = question16Highlighted;
	}
	
	
}
