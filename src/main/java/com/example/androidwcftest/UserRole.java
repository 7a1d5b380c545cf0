/*
 * Holds one role of the signed-in user through plain getters and setters, with no checks or
 * derived values. MyService reads the entry at curIdxUR. LessonId and QuesId go into the
 * GetPapers, WriteLogEvent2DB and ClearDist paths, and UserRight into ClearDist as well.
 */
package com.example.androidwcftest;

public class UserRole {
	/**
	 * Fields never set keep Java defaults: null for Strings, 0 for ints and 0.0f for floats.
	 */
	private String UserId;
	private String UserName;
	private String LessonId;
	/**
	 * An int here, while QuesInfo and WcfPaper keep their question id as a String; MyService
	 * concatenates it into URLs, so 7 becomes the segment "/7".
	 */
	private int QuesId;
	private String QuesName;
	/**
	 * Passed unchanged as a ClearDist path segment, so any slash in it would add a segment.
	 */
	private String UserRight;
	private String QuesRule;
	private int LockMark;
	private int NotHasDecimal;
	private int UTimeOut;
	private String LessonName;
	private int TaskNumber;
	private int MarkedCnt;
	private float MarkedSum;
	private float MarkedSpeed;
	private int RoleId;
	private int NeedMarkNum;
	private int ManageStyle;
	private float ErrorControl;
	private int MarkType;
	private int GfNum;
	private float FirstMark;
	
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	/**
	 * Goes into URLs as raw text with no encoding, so its characters reach the path unchanged.
	 */
	public String getLessonId() {
		return LessonId;
	}
	public void setLessonId(String lessonId) {
		LessonId = lessonId;
	}
	public int getQuesId() {
		return QuesId;
	}
	public void setQuesId(int quesId) {
		QuesId = quesId;
	}
	public String getQuesName() {
		return QuesName;
	}
	public void setQuesName(String quesName) {
		QuesName = quesName;
	}
	public String getUserRight() {
		return UserRight;
	}
	public void setUserRight(String userRight) {
		UserRight = userRight;
	}
	public String getQuesRule() {
		return QuesRule;
	}
	public void setQuesRule(String quesRule) {
		QuesRule = quesRule;
	}
	public int getLockMark() {
		return LockMark;
	}
	public void setLockMark(int lockMark) {
		LockMark = lockMark;
	}
	public int getNotHasDecimal() {
		return NotHasDecimal;
	}
	public void setNotHasDecimal(int notHasDecimal) {
		NotHasDecimal = notHasDecimal;
	}
	public int getUTimeOut() {
		return UTimeOut;
	}
	public void setUTimeOut(int uTimeOut) {
		UTimeOut = uTimeOut;
	}
	public String getLessonName() {
		return LessonName;
	}
	public void setLessonName(String lessonName) {
		LessonName = lessonName;
	}
	public int getTaskNumber() {
		return TaskNumber;
	}
	public void setTaskNumber(int taskNumber) {
		TaskNumber = taskNumber;
	}
	public int getMarkedCnt() {
		return MarkedCnt;
	}
	public void setMarkedCnt(int markedCnt) {
		MarkedCnt = markedCnt;
	}
	public float getMarkedSum() {
		return MarkedSum;
	}
	public void setMarkedSum(float markedSum) {
		MarkedSum = markedSum;
	}
	public float getMarkedSpeed() {
		return MarkedSpeed;
	}
	public void setMarkedSpeed(float markedSpeed) {
		MarkedSpeed = markedSpeed;
	}
	public int getRoleId() {
		return RoleId;
	}
	public void setRoleId(int roleId) {
		RoleId = roleId;
	}
	public int getNeedMarkNum() {
		return NeedMarkNum;
	}
	public void setNeedMarkNum(int needMarkNum) {
		NeedMarkNum = needMarkNum;
	}
	public int getManageStyle() {
		return ManageStyle;
	}
	public void setManageStyle(int manageStyle) {
		ManageStyle = manageStyle;
	}
	public float getErrorControl() {
		return ErrorControl;
	}
	public void setErrorControl(float errorControl) {
		ErrorControl = errorControl;
	}
	public int getMarkType() {
		return MarkType;
	}
	public void setMarkType(int markType) {
		MarkType = markType;
	}
	public int getGfNum() {
		return GfNum;
	}
	public void setGfNum(int gfNum) {
		GfNum = gfNum;
	}
	public float getFirstMark() {
		return FirstMark;
	}
	/**
	 * Last of the float fields; like the others it is stored and returned with no rounding or
	 * range check.
	 */
	public void setFirstMark(float firstMark) {
		FirstMark = firstMark;
	}
}
