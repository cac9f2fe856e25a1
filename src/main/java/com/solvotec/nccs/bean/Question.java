/*
 * Implements TitleContent as a mutable title plus a list of answer strings, set through either the
 * constructor or the setters.
 */
package com.solvotec.nccs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Question implements TitleContent {
	public String title;
	public List<String> answers;

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public List<String> getAnswers() {
		return answers;
	}

	public void setAnswers(List<String> answers) {
		this.answers = answers;
	}

	public Question(String title, List<String> answers) {
		super();
		this.title = title;
		this.answers = answers;
	}

	public Question() {
		super();
	}

	public static Question createFromJSONObject(JSONObject json) {

		// Math.random() lies in [0,1), so the cast gives 1 to 5; e.g. 0.5 gives 3.5, cast to 3.
		// That many copies of one fixed sentence become the answers, and the JSON argument is not
		// read.
		int random=(int) (Math.random()*5+1);
		
		List<String> answers=new ArrayList<String>();
		for(int i=0;i<random;i++){
			answers.add("BRUSSELS—European Union leaders Monday urged China to adopt tough climate-change goals as they and other nations head toward a critical climate conference in Paris at year’s end.");
		}
		
		return new Question("EU Leaders Urge China ?",answers);
	}

}
