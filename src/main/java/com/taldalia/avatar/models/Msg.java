/*
 * Mutable holder pairing a sides string with a list of SearchSubject items; the setter keeps the
 * given list itself rather than a copy.
 */
package com.taldalia.avatar.models;

import java.util.ArrayList;

public class Msg{
	private String sides;
	private ArrayList<SearchSubject> searchSubjectList;
	public void setSearchSubjectList(ArrayList<SearchSubject> searchSubjectList) {
		this.searchSubjectList = searchSubjectList;
	}

	public ArrayList<SearchSubject> getSearchSubjectList() {
		return searchSubjectList;
	}
	public void setSides(String sides) {
		this.sides = sides;
	}

	public String getSides() {
		return sides;
	}


}
