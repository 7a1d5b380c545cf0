/*
 * Holds one paper of the list that MyService keeps in papers after a GetPapers fetch. It carries a
 * long row id, String ids and path, text fields, int ILeft, ITop, IWidth and IHeight, a float
 * IRotate, an int ICroped and raw Image bytes. Every member is a plain getter or setter.
 */
package com.example.androidwcftest;

public class WcfPaper {
	/**
	 * A long, unlike the int ids in UserRole.
	 */
	private long RowID;
	/**
	 * Kept as a String here, while UserRole returns its QuesId as an int.
	 */
	private String QuesID;
	private String PaperId;
	private String PaperPath;
	private String SmallQuesMark;
	private String StrAnnotations;
	private int ReleaseNum;
	private int NeedReleaseNum;
	private int ILeft;
	private int ITop;
	private int IWidth;
	private int IHeight;
	private float IRotate;
	private int ICroped;
	private byte[] Image;
	
	public long getRowID() {
		return RowID;
	}
	public void setRowID(long rowid) {
		RowID = rowid;
	}
	public String getQuesID() {
		return QuesID;
	}
	public void setQuesID(String quesid) {
		QuesID = quesid;
	}
	public String getPaperId() {
		return PaperId;
	}
	public void setPaperId(String paperid) {
		PaperId = paperid;
	}
	public String getPaperPath() {
		return PaperPath;
	}
	public void setPaperPath(String paperpath) {
		PaperPath = paperpath;
	}
	public String getSmallQuesMark() {
		return SmallQuesMark;
	}
	public void setSmallQuesMark(String smallquesmark) {
		SmallQuesMark = smallquesmark;
	}
	public String getStrAnnotations() {
		return StrAnnotations;
	}
	public void setStrAnnotations(String strannotations) {
		StrAnnotations = strannotations;
	}
	public int getReleaseNum() {
		return ReleaseNum;
	}
	public void setReleaseNum(int releasenum) {
		ReleaseNum = releasenum;
	}
	public int getNeedReleaseNum() {
		return NeedReleaseNum;
	}
	public void setNeedReleaseNum(int needreleasenum) {
		NeedReleaseNum = needreleasenum;
	}
	public int getILeft() {
		return ILeft;
	}
	public void setILeft(int ileft) {
		ILeft = ileft;
	}
	public int getITop() {
		return ITop;
	}
	public void setITop(int itop) {
		ITop = itop;
	}
	public int getIWidth() {
		return IWidth;
	}
	public void setIWidth(int iwidth) {
		IWidth = iwidth;
	}
	public int getIHeight() {
		return IHeight;
	}
	public void setIHeight(int iheight) {
		IHeight = iheight;
	}
	public float getIRotate() {
		return IRotate;
	}
	public void setIRotate(float irotate) {
		IRotate = irotate;
	}
	public int getICroped() {
		return ICroped;
	}
	public void setICroped(int icroped) {
		ICroped = icroped;
	}
	/**
	 * Returns the stored array itself, so changes to it alter this paper's bytes.
	 */
	public byte[] getImage() {
		return Image;
	}
	/**
	 * Stores the caller's array without copying; null is accepted.
	 */
	public void setImage(byte[] image) {
		Image = image;
	}
}
