package com.obdelia.purecloud.nps;

/**
 * A question of an NPS survey: its row key, title and text.
 */
public class NetPromoterScoreQuestions_Row {

	private String question_id;
	private String question_title;
	private String question_text;

	public NetPromoterScoreQuestions_Row(String question_id, String question_title, String question_text) {
		this.question_id = question_id;
		this.question_title = question_title;
		this.question_text = question_text;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public String getQuestion_title() {
		return question_title;
	}

	public String getQuestion_text() {
		return question_text;
	}
}
