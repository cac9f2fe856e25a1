/*
 * Read-only contract for a title with a list of answer strings, implemented by Question.
 */
package com.solvotec.nccs.bean;

import java.util.List;

public interface TitleContent {
	public String getTitle();
	public List<String> getAnswers();
}
