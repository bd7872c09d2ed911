/*
 * Maps one saved row of answers to a "QuestionResult" table through ActiveAndroid, linked to a
 * Person. For each of sixteen questions the row stores a score, an attribute string and a web id,
 * each in its own column. The fields are public and have no accessors, so code elsewhere reads and
 * writes them directly and saves through the Model base class. Changing a column name changes the
 * table layout that rows already stored on the device were written with.
 */
package uk.co.weldevan.momenta.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "QuestionResult")
public class QuestionResult extends Model {

	/**
	 * ActiveAndroid stores a Model-typed column as the id of the related row, so the Person must
	 * be saved before this result can point to it.
	 */
	@Column(name = "Person")
	public Person person;
	
	/**
	 * Each score starts at 60 on a new object, so a question that is never set is saved as 60
	 * rather than 0. The attribute next to it stays null until it is set.
	 */
	@Column(name = "Question1Score")
	public int question1Score = 60;
	@Column(name = "Question1Attribute")
	public String question1Attribute;
	
	@Column(name = "Question2Score")
	public int question2Score = 60;
	@Column(name = "Question2Attribute")
	public String question2Attribute;
	
	@Column(name = "Question3Score")
	public int question3Score = 60;
	@Column(name = "Question3Attribute")
	public String question3Attribute;
	
	@Column(name = "Question4Score")
	public int question4Score = 60;
	@Column(name = "Question4Attribute")
	public String question4Attribute;
	
	@Column(name = "Question5Score")
	public int question5Score = 60;
	@Column(name = "Question5Attribute")
	public String question5Attribute;
	
	@Column(name = "Question6Score")
	public int question6Score = 60;
	@Column(name = "Question6Attribute")
	public String question6Attribute;
	
	@Column(name = "Question7Score")
	public int question7Score = 60;
	@Column(name = "Question7Attribute")
	public String question7Attribute;
	
	@Column(name = "Question8Score")
	public int question8Score = 60;
	@Column(name = "Question8Attribute")
	public String question8Attribute;
	
	@Column(name = "Question9Score")
	public int question9Score = 60;
	@Column(name = "Question9Attribute")
	public String question9Attribute;
	
	@Column(name = "Question10Score")
	public int question10Score = 60;
	@Column(name = "Question10Attribute")
	public String question10Attribute;
	
	
	@Column(name = "Question11Score")
	public int question11Score = 60;
	@Column(name = "Question11Attribute")
	public String question11Attribute;
	
	@Column(name = "Question12Score")
	public int question12Score = 60;
	@Column(name = "Question12Attribute")
	public String question12Attribute;
	
	@Column(name = "Question13Score")
	public int question13Score = 60;
	@Column(name = "Question13Attribute")
	public String question13Attribute;
	
	@Column(name = "Question14Score")
	public int question14Score = 60;
	@Column(name = "Question14Attribute")
	public String question14Attribute;
	
	@Column(name = "Question15Score")
	public int question15Score = 60;
	@Column(name = "Question15Attribute")
	public String question15Attribute;

	@Column(name = "Question16Score")
	public int question16Score = 60;
	@Column(name = "Question16Attribute")
	public String question16Attribute;
	
	/**
	 * Every web id starts at 0. Unlike the score columns, these column names begin with a
	 * lowercase "question".
	 */
	@Column(name = "question1webId")
	public int question1webId = 0;
	@Column(name = "question2webId")
	public int question2webId = 0;
	@Column(name = "question3webId")
	public int question3webId = 0;
	@Column(name = "question4webId")
	public int question4webId = 0;
	@Column(name = "question5webId")
	public int question5webId = 0;
	@Column(name = "question6webId")
	public int question6webId = 0;
	@Column(name = "question7webId")
	public int question7webId = 0;
	@Column(name = "question8webId")
	public int question8webId = 0;
	@Column(name = "question9webId")
	public int question9webId = 0;
	@Column(name = "question10webId")
	public int question10webId = 0;
	@Column(name = "question11webId")
	public int question11webId = 0;
	@Column(name = "question12webId")
	public int question12webId = 0;
	@Column(name = "question13webId")
	public int question13webId = 0;
	@Column(name = "question14webId")
	public int question14webId = 0;
	@Column(name = "question15webId")
	public int question15webId = 0;
	@Column(name = "question16webId")
	public int question16webId = 0;
	
	
}
