/*
 * Bound service that calls an HTTP server and reports each outcome by broadcast. onBind stores the
 * intent's userId, userPw and baseUrl, and joins id and password into userId, so every URL carries
 * both as path segments. Each action method starts a thread that builds a URL from baseUrl, userId
 * and the UserRole at curIdxUR, then calls HttpJsonHelper. The thread keeps any list in userRoles
 * or papers and broadcasts one of the action constants. retrieveUserRoles must finish first, since
 * the other role-based actions read userRoles.get(curIdxUR); callers read results through the
 * getters after the broadcast.
 */
package com.example.androidwcftest;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

public class MyService extends Service {

	private MyBinder mBinder=new MyBinder();
	private String userId;
	private String userPw;
	private String baseUrl;
	private List<WcfPaper> papers= null;
	private List<UserRole> userRoles= null;
	/**
	 * Index of the role used for every request; nothing in this class changes it, so all requests
	 * use the first role.
	 */
	private int curIdxUR=0;
	
	
	//网络错误广播字符常量
	public static final String INTENAL_NETERROR_ACTION = "LSYJ_NETWORK_ERROR";
	//网络恢复广播字符常量
	public static final String INTENAL_NETWORK_ACTION = "LSYJ_NETWORK_SUCCESS";
	//抓取线程广播字符常量
	public static final String INTENAL_USERROLES_ACTION = "LSYJ_USERROLES_GETTED";
	/**
	 * Sent when a paper fetch returns a non-empty list; PAPERSZERO is sent for an empty one.
	 */
	public static final String INTENAL_PAPERS_ACTION = "LSYJ_PAPERS_GETTED";
	public static final String INTENAL_PAPERSZERO_ACTION = "LSYJ_PAPERS_ZERO";
	//提交结果广播字符常量
	public static final String INTENAL_POSTRESULT_ACTION = "LSYJ_POST_SUCCESS";
	//删除无效卷广播字符常量
	public static final String INTENAL_ClearDist_ACTION = "LSYJ_CLEAR_SUCCESS";
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	//异步线程抓取用户角色
	public void retrieveUserRoles(){
		Thread threadRetrieveUR=new Thread(new Runnable() 
		{
			@Override
			public void run() {
				// Empties the old list first, so a reader still holding it sees no roles before
				// the new list replaces it.
				if(userRoles!=null)
					userRoles.clear();
				String URoleUrl=baseUrl+"/GetUserRoles/"+userId;
				userRoles=HttpJsonHelper.GetUserRoles(URoleUrl);
				// A null reply and an empty list both end in the network error broadcast.
				if(userRoles!=null && !userRoles.isEmpty())
				{	
					int quesId =userRoles.get(curIdxUR).getQuesId();
					String lessonId=userRoles.get(curIdxUR).getLessonId();
					Log.d("WriteLogEvent2", baseUrl+"/WriteLogEvent2DB/"+lessonId+"/"+quesId+"/"+"1.1.1.1/2");
					TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		            String szImei = TelephonyMgr.getDeviceId();
		            // A missing device id becomes "0", so the log path keeps its segment count.
		            if(szImei==null||szImei.length()==0)
		            	szImei="0";
		            
					// Path order is userId (two segments), lessonId, quesId, device id, then a
					// fixed 2.
					String sLog2 = HttpJsonHelper.WriteLogEvent2DB(baseUrl+"/WriteLogEvent2DB/"+userId+"/"+lessonId+"/"+quesId+"/"+szImei+"/2");
					Log.d("WriteLogEvent2DB",szImei);
					Intent intent=new Intent(INTENAL_USERROLES_ACTION);
					//判断服务器是否响应
					if(sLog2=="0")
						intent=new Intent(INTENAL_NETERROR_ACTION);
					sendBroadcast(intent);
				}
				else
				{
					//发广播消息网络连接不正常
					Intent intent=new Intent(INTENAL_NETERROR_ACTION);
					sendBroadcast(intent);
				}
			}
		});
		threadRetrieveUR.start();
	}
	
	//抓取卷数据
	public void retrievePapers(){
		Thread threadRetrievePapers=new Thread(new Runnable() 
		{	
			@Override
			public void run() {
				if(papers!=null)
					papers.clear();
				// Needs a finished retrieveUserRoles: userRoles must hold at least curIdxUR+1
				// entries here.
				int quesId =userRoles.get(curIdxUR).getQuesId();
				String lessonId=userRoles.get(curIdxUR).getLessonId();
				// The order here is quesId then lessonId, the reverse of the WriteLogEvent2DB
				// path.
				String papersUrl=baseUrl+"/GetPapers/"+userId+"/"+quesId+"/"+lessonId;
				papers=HttpJsonHelper.GetPapers(papersUrl);
				Intent intent;
				if(papers!=null)
				{
					Log.d("wcftestBinder", String.valueOf(papers.size()));
					if(papers.size()>0)
					{
						intent=new Intent(INTENAL_PAPERS_ACTION);
					}
					else
					{
						//若无卷则发送广播
						intent=new Intent(INTENAL_PAPERSZERO_ACTION);
					}
				}
				else
				{
					intent=new Intent(INTENAL_NETERROR_ACTION);
				}
				sendBroadcast(intent);
			}
		});
		threadRetrievePapers.start();
	}

	
	//异步线程写入log2
	public void WriteLogEvent2DB(){
		Thread threadWriteLog2=new Thread(new Runnable() 
		{
			@Override
			public void run() {
				int quesId =userRoles.get(curIdxUR).getQuesId();
				String lessonId=userRoles.get(curIdxUR).getLessonId();
				// Same path as the log write in retrieveUserRoles, except that a fixed literal
				// takes the place of the device id.
				String sLog2 = HttpJsonHelper.WriteLogEvent2DB(baseUrl+"/WriteLogEvent2DB/"+userId+"/"+lessonId+"/"+quesId+"/"+"1.1.1.1/2");
				//判断服务器是否响应
				if(sLog2=="0")
				{
					//发广播消息网络连接不正常
					Intent intent=new Intent(INTENAL_NETERROR_ACTION);
					// Only failure is broadcast; a good reply sends nothing.
					sendBroadcast(intent);
				}
			}
		});
		threadWriteLog2.start();
	}
	
	//提交阅卷结果
	public void postResult(){
		Thread threadPostResult=new Thread(new Runnable() 
		{
			@Override
			public void run() {
				// The mark text from MainActivity is appended to the path as is; only a reply of 1
				// counts as success.
				int postRt =HttpJsonHelper.PostResult(baseUrl+"/SendResult/"+MainActivity.getMarkResult());
				Intent intent;
				if(postRt==1)
					intent=new Intent(INTENAL_POSTRESULT_ACTION);
				else
					intent=new Intent(INTENAL_NETERROR_ACTION);
				sendBroadcast(intent);
			}
		});
		threadPostResult.start();
	}
	
	/**
	 * Reads Build.SERIAL by reflection; any exception leaves the "0" default.
	 */
	private String getUuid(){
		 String serial = "0";
		 try{
		serial = Build.class.getField("SERIAL").get(null).toString();
		 }catch(Exception exception){
		 }
		return serial;
	}
	
	
	public void clearInvalidDist(){
		Thread threadClearDist=new Thread(new Runnable() 
		{
			@Override
			public void run() {
				int quesId =userRoles.get(curIdxUR).getQuesId();
				String lessonId=userRoles.get(curIdxUR).getLessonId();
				String userRight=userRoles.get(curIdxUR).getUserRight();
				// Clearing also goes through PostResult; the MarkedRowID from MainActivity is the
				// last path segment, after the role's userRight.
				int clearRt =HttpJsonHelper.PostResult(baseUrl+"/ClearDist/"+userId+"/"+quesId+"/"+lessonId+"/"+userRight+"/"+MainActivity.getMarkedRowID());
				Intent intent=null;
				// Unlike postResult, a reply other than 1 sends no broadcast at all.
				if(clearRt==1)
					intent=new Intent(INTENAL_ClearDist_ACTION);
				if(intent!=null)
					sendBroadcast(intent);
			}
		});
		threadClearDist.start();
	}
	
	//成功登录后得到当前题目索引
	public int getCurIdxUr(){
		return curIdxUR;
	}
		
	//获取已登录账户数据
	public List<UserRole> getUserRoles(){
		// Returns the shared list itself, which a later retrieveUserRoles first clears and then
		// replaces.
		return userRoles;
	}
	
	//获取卷数据
	public List<WcfPaper> getPapers(){
		return papers;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		System.out.println("onBind.....");
		// With extras userId "t01" and userPw "x", userId becomes "t01/x" for every later URL.
		userId=arg0.getStringExtra("userId");
		userPw=arg0.getStringExtra("userPw");
		userId=userId+"/"+userPw;
		baseUrl=arg0.getStringExtra("baseUrl");
		if(mBinder==null)
			mBinder=new MyBinder();
		return mBinder;
	}
	
	/**
	 * Lets a client bound in the same process get this instance and call its methods directly.
	 */
	class MyBinder extends Binder
    {
        public MyService getService()
        {
            return MyService.this;
        }
    }

}
