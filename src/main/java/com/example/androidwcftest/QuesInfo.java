/*
 * Holds one question's data through plain getters and setters; PM starts as an empty list, so
 * getPM returns non-null unless setPM is given null.
 */
package com.example.androidwcftest;

import java.util.ArrayList;

public class QuesInfo {
	//题目ID
	private String QuesId;
	//满分
	private float FM;
	//分数线列表
	private ArrayList<String> PM= new ArrayList<String>();
	//分数线起始位置
	private float YStart;
	public String getQuesId() {
		return QuesId;
	}
	public void setQuesId(String quesId) {
		QuesId = quesId;
	}
	public float getFM() {
		return FM;
	}
	public void setFM(float fm) {
		FM = fm;
	}
	public ArrayList<String> getPM() {
		return PM;
	}
	/**
	 * Keeps the caller's list itself, so later changes to it show here.
	 */
	public void setPM(ArrayList<String> pm) {
		PM = pm;
	}
	public float getYStart() {
		return YStart;
	}
	public void setYStart(float yStart) {
		YStart = yStart;
	}
}
