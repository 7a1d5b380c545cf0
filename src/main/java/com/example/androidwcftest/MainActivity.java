/*
 * Runs a screen for scoring paper images: it binds a service with the credentials from its launch
 * intent, and the service's broadcasts drive the rest. First come user roles, which build one
 * score box per sub-question and request papers; then come papers, which move from PaperBuf into
 * PaperCache as they are shown. Scores are handwritten on a gesture overlay, and each recognized
 * character goes to the box whose band holds the stroke, kept only while the score still passes
 * the role's rules. Tapping the bottom-right corner submits through the same receiver, and the
 * bottom-left corner steps back through cached papers.
 */
package com.example.androidwcftest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGestureListener;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {

	final static int CACHESIZE = 20;
	/**
	 * BUFSIZE sizes PaperBuf and also caps its write count in the refill test of displayPaper.
	 */
	final static int BUFSIZE = 30;
	/**
	 * With BUFSIZE 30 this is 28: displayPaper asks the service for more papers while the buffer's
	 * read count is below 28 and its write count is below 30.
	 */
	final static int THRESHOLD_FOR_GETPAPER = BUFSIZE-2;// 当缓存中papers不足这个数时，从服务器继续拿新的试卷

	/**
	 * Counts paper requests in flight: raised each time retrievePapers is called and lowered when
	 * a papers or zero-papers broadcast arrives; while above zero the status bar shows the
	 * downloading text.
	 */
	int retrieveCnt = 0;
	
	/**
	 * Filled from the service in offerPaper2Buf and drained one paper at a time by
	 * getDisplayPaper; onDestroy drops the reference.
	 */
	CircularDoubleBufferedQueue<WcfPaper> PaperBuf = new CircularDoubleBufferedQueue<WcfPaper>(BUFSIZE);
	/**
	 * Papers already taken from PaperBuf, in the order shown; curIdx indexes into it for back and
	 * forward steps, and getCacheRowID reads it for the row IDs that carry a mark.
	 */
	FIFOCache<String, WcfPaper> PaperCache = new FIFOCache<String, WcfPaper>(CACHESIZE, 0);
	private ProgressDialog proDialog;// 显示的进度条对象

	String userId = "";

	String userPw = "";

	String baseUrl = "";

	/**
	 * bFinish stops submitting once there is nothing to mark; noPaper records the last zero-papers
	 * broadcast and is cleared by the next papers broadcast.
	 */
	private boolean bFinish = false;
	private boolean noPaper = false;

	/**
	 * Views are static so the static setLayoutVisibility can reach them; findViewsById rebinds
	 * them on every creation.
	 */
	private static ImageView imgPre;

	private Bitmap paperImg = null;

	private WcfPaper paper = null;
	
	private UserRole ur = null;

	/**
	 * Index in PaperCache of the paper on screen; -1 until the first paper is cached.
	 */
	private int curIdx = -1;
	/**
	 * Sub-question index pushed for each accepted handwritten character, so a double tap can
	 * remove the newest character from the right box.
	 */
	private Stack<Integer> histInput = new Stack<Integer>();

	private GestureDetector mGestureDetector;

	GestureLibrary mGestureLib;

	private Animation leftOut;
	private Animation leftIn;
	private Animation rightIn;
	private Animation rightOut;

	private MyService mService;

	private List<EditText> ets = new ArrayList<EditText>();
	private List<QuesInfo> quesInfos = new ArrayList<QuesInfo>();

	private TextView tvMarkCnt, tvMarkSpeed, tvMarkAverageScore, tvBufferCnt, tvRetrieveState;
	
	private static LinearLayout myEtLayout;

	private static LinearLayout mySbLayout;// 状态栏
	
	static GestureOverlayView gestures;

	private Button btnMain;

	private static HandWriteView myImg;

	private Paint paint;

	/**
	 * Running totals seeded from the user role and updated by formMarkResult; updateStatusBar
	 * divides them by markCnt.
	 */
	private int markCnt = 0;
	private float markSum = 0;
	private float markTime = 0;

	/**
	 * Set when a paper image is shown; submitting measures the marking time from it.
	 */
	private long startTimeMillis = 0;
	
	/**
	 * Both are written here and exposed through the static getters below: sRowID in onDestroy,
	 * strMarkResult in formMarkResult.
	 */
	private static String sRowID;

	private static String strMarkResult = "";

	boolean isScaleable = true;

	private OrientationEventListenerImpl orientationListener;
	
	/**
	 * A network counts as up when either the mobile or the Wi-Fi entry exists in any state other
	 * than DISCONNECTED, so a connection still being set up also returns true.
	 */
	private boolean isConnectNet(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo	netMobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);		 
		NetworkInfo	netWifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if ((netMobile != null && !netMobile.getState().equals(State.DISCONNECTED))
				|| (netWifi != null && !netWifi.getState().equals(State.DISCONNECTED)))

		{
			return true;// 有网络连接
		}
		return false;
	}
	
	public static String getMarkResult() {
		return strMarkResult;
	}
	
	public static String getMarkedRowID(){
		return sRowID;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Joins the row IDs of cached papers that have a non-empty mark, comma-separated; marked rows
	 * 12 and 15 give "12,15". The trailing comma is cut, and the result is "0" when none are
	 * marked.
	 */
	private String getCacheRowID() {
		String srowid = "";
		if(PaperCache != null){
			for (int i=0; i< PaperCache.size(); i++) {
				if(!"".equals(PaperCache.get(i).getSmallQuesMark()))
					srowid += PaperCache.get(i).getRowID() + ",";
			}
		}
		if (!"".equals(srowid)) srowid = srowid.substring(0,srowid.length() - 1);
		else srowid = "0";
		return srowid;
	}


	/**
	 * Row IDs are saved only when both the service and a role have arrived. The orientation
	 * listener, service binding and receiver are each released before super.onDestroy, since each
	 * was set up in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if(mService != null && ur != null) {
			sRowID = getCacheRowID();
			mService.clearInvalidDist();
		}
		orientationListener.disable();
		unbindService(connection);
		unregisterReceiver(myReceiver);
		if(PaperBuf != null) { // 注意释放
			PaperBuf = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * fullScreen runs before setContentView because a window feature can only be requested before
	 * content is set. Views are found before listeners and visibility are set, and the launch
	 * extras are read before BindService copies them into the bind intent. The progress dialog
	 * stays up until a papers or zero-papers broadcast dismisses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fullScreen();

		orientationListener = new OrientationEventListenerImpl(this);
		//必须开启监听器
		orientationListener.enable();
		
		setContentView(R.layout.activity_main);

		findViewsById();
		setListener();
		regReceiver();

		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		userPw = intent.getStringExtra("userPw");
		baseUrl = intent.getStringExtra("baseUrl");

		// 绑定服务
		BindService();
		
		proDialog = ProgressDialog.show(MainActivity.this, "获取数据中..", "正在获取，请稍后....", true, false);

		// If the gesture library fails to load only a toast is shown; recognition still runs
		// against it later.
		mGestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		if (!mGestureLib.load()) {
			Toast.makeText(MainActivity.this, "字符库未加载！", Toast.LENGTH_SHORT).show();
		}
		
		setLayoutVisibility();

		mGestureDetector = new GestureDetector(MainActivity.this, new MySimpleGesture());

	}
	
	/**
	 * 按书写模式设置各布局的可见性
	 */
	public static void setLayoutVisibility() {
		// With writing on, the overlay, score boxes and status bar show and the preview takes the
		// main image's matrix; otherwise both images switch to matrix scaling and the status bar
		// is GONE so it frees its space.
		if (myImg.getWrite()) {
			gestures.setVisibility(View.VISIBLE);
			myEtLayout.setVisibility(View.VISIBLE);
			mySbLayout.setVisibility(View.VISIBLE);
			imgPre.setImageMatrix(myImg.getImageMatrix());
		} else {
			myImg.setScaleType(ScaleType.MATRIX);
			imgPre.setScaleType(ScaleType.MATRIX);
			gestures.setVisibility(View.INVISIBLE);
			myEtLayout.setVisibility(View.INVISIBLE);
			mySbLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 全屏设置
	 */
	private void fullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Maps sensor angles to a requested orientation. The ranges meet at 45 and 315, so those
	 * angles pass two tests and the later one wins: 315 gives landscape and 45 reverse landscape.
	 * Angles from 136 to 224, and -1 when the angle is unknown, change nothing.
	 */
	class OrientationEventListenerImpl extends OrientationEventListener {

		public OrientationEventListenerImpl(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int rotation) {
			Log.i("旋转角度：", "rotation = "+rotation);
	       //竖屏

	       if (((rotation >=0)&&(rotation<=45)) ||(rotation>=315))
	       {
	    	   MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	       }
	       //横屏

	       if ((rotation >= 225)&&(rotation <=315))
	       {
	    	   MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	       }
	       //反向横屏

	       if ((rotation >= 45)&&(rotation <=135))
	       {
	    	   MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	       }
		}
	}

	/**
	 * 设置试题结构，供用户评分
	 * @param quesRule
	 */
	private void setQuesInfos(String quesRule) {
		
		// The rule has four ';' fields: sub-question IDs split by '?', full marks by ',',
		// possible-mark groups by ',' with values inside a group split by '|', and y starts by
		// ','. Example: "a?b;5,3;0|5,0|1|2|3;0,420" gives a with full mark 5, y start 0 and marks
		// [0, 5], and b with 3, 420 and [0, 1, 2, 3]. Too few fields or unequal ID, mark and
		// y-start counts only toast and add nothing.
		Log.d("jinru",quesRule);
		String[] strs = quesRule.split(";");
		Log.d("jinrusplit",quesRule);
		String strSmallQuesId = "";
		String strSmallQuesFM = "";
		String strSmallQuesPM = "";
		String strSmallQuesYStart = "";
		
		// split drops trailing empty strings, so a rule ending in an empty y-start field also
		// lands here.
		if (strs.length < 4) {
			Toast.makeText(MainActivity.this, "试题结构数据有误！",	Toast.LENGTH_SHORT).show();
		} else {
			strSmallQuesId = strs[0];
			strSmallQuesFM = strs[1];
			strSmallQuesPM = strs[2];
			strSmallQuesYStart = strs[3];
			
			String[] quesIds = strSmallQuesId.split("\\?");
			String[] quesFMs = strSmallQuesFM.split(",");
			String[] quesPMs = strSmallQuesPM.split(",");
			String[] yStarts = strSmallQuesYStart.split(",");
			
			if(quesIds.length != quesFMs.length || quesIds.length != yStarts.length) {
				Toast.makeText(MainActivity.this, "试题结构数据有误！",	Toast.LENGTH_SHORT).show();
			} else {
				
				if(quesPMs.length == 0){
					quesPMs = new String[quesIds.length];
					for (int i = 0; i < quesIds.length; i++) {
						quesPMs[i] = "";
						Log.d("quesPMs[i]",i+"---"+quesPMs[i]);
					}
				}
				
				for (int i = 0; i < quesIds.length; i++) {
					QuesInfo qif = new QuesInfo();
					qif.setQuesId(quesIds[i]);
					// A full mark or y start that is not a number throws NumberFormatException out
					// of this method into the receiver.
					qif.setFM(Float.parseFloat(quesFMs[i]));
					qif.setYStart(Float.parseFloat(yStarts[i]));
					// A sub-question past the last possible-mark group gets no list set here.
					if(quesPMs.length > i) {
						ArrayList<String> lStr = new ArrayList<String>();
						String strPMs[] = quesPMs[i].split("\\|");
						for (String strPM : strPMs) {
							lStr.add(strPM);
						}
						qif.setPM(lStr);
					}
					quesInfos.add(qif);
				}
			}
		}
	}
	
	/**
	 * 判断scoreStr是否为PMs中某个分值的前缀
	 * @param scoreStr
	 * @param PMs
	 * @return
	 */
	private boolean scoreInPM(String scoreStr, ArrayList<String> PMs) {
		// Prefix matching lets a score pass while it is still being written character by
		// character: with possible marks 0.5 and 1, "0" and "0." pass because "0.5" starts with
		// them, while "2" fails. An empty list yields false.
		boolean result = false;// 开始认为不合法
		
		for (String pm : PMs) {
			if(pm.startsWith(scoreStr)) {
				result = true;
				break;
			}
		}


		return result;
	}
	

	/**
	 * 验证输入 码分判断
	 *
	 * @return 全部正确:true;有数据非法:false;评阅时间太短:false
	 */
	private boolean verifyInputs() {	
		// Empty boxes fail checkInput with no message and only take focus. checkInput's prefix
		// test accepts partial scores, so with the lock on, the full text must also equal one
		// possible mark exactly: "0" of "0.5" passes there but fails here.
		for (int i = 0; i < ets.size(); i++) {
			if(0 != checkInput(i, ets.get(i).getText().toString())) {
				ets.get(i).requestFocus();	
				return false;
			}
			if(ur.getLockMark()>0 && !quesInfos.get(i).getPM().contains(ets.get(i).getText().toString())) {
				ShowMessage("所给分数不在可能分值范围内!", Color.RED);
				ets.get(i).requestFocus();
				return false;
			}
		}

		// 评阅时间在控制范围内
		if(ur.getUTimeOut() > 0
				&& (System.currentTimeMillis() - startTimeMillis)/1000F < ur.getUTimeOut()) {
			// Elapsed seconds come from startTimeMillis: with a limit of 5 and 3200 ms spent, 3.2
			// is under 5 and the submit is refused.
			ShowMessage("当前试题评阅时间太短，请认真评阅！", Color.RED);
			return false;
		}

		return true;
	}

	
	// 该方法通过多个返回值
	// 判断能否提交，给出提示
	private int checkInput(int curSubQues, String scoreStr) {
		
		// Returns -2 for an empty string, -1 when the text is not a number or breaks a rule, and 0
		// when valid; only rule breaks show a message. Checks run in order: range 0 to full mark,
		// possible-mark prefix when locked, no decimal point when decimals are barred, then at
		// most one decimal place.
		int result = -1;

		if("".equals(scoreStr)) {
			return -2;
		}
		
		float score;
		try {
			score = Float.parseFloat(scoreStr);
		} catch (NumberFormatException e) {
			return result;
		}

		// 码分条件
		int notHasDecimal = ur.getNotHasDecimal();
		int lockMark = ur.getLockMark();
		QuesInfo qif = quesInfos.get(curSubQues);
		float fullMark = qif.getFM();
		ArrayList<String> possibleMark = qif.getPM();

		if (score < 0 || score > fullMark) {

			ShowMessage("所给分数超出范围！", Color.RED);

		} else if (lockMark>0 && !scoreInPM(scoreStr, possibleMark)) {

			ShowMessage("所给分数不在可能分值范围内!", Color.RED);

		} else if (notHasDecimal>0 && scoreStr.indexOf('.') >= 0) {

			ShowMessage("分数不能为小数！", Color.RED);

		} else if (scoreStr.indexOf('.') >= 0&& scoreStr.indexOf('.') + 3 <= scoreStr.length()) {

			// The test counts characters after the point: "2.55" has its point at 1 and 1 + 3 <=
			// 4, so it is refused, while "2.5" gives 4 <= 3, false, and passes.
			ShowMessage("所给分数不能有两位以上小数！", Color.RED);

		} else {

			result = 0;
		}
		
		return result;
	}

	/**
	 * Adds one score box per sub-question in quesInfos order, so box i pairs with quesInfos entry
	 * i as checkInput, verifyInputs and setEts expect. Equal weights share the row, and the phone
	 * input type brings up a dial pad.
	 */
	private void addEditTexts() {
		for (int i = 0; i < quesInfos.size(); i++) {
			EditText et = new EditText(MainActivity.this);
			et.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			et.setTextColor(Color.RED);// 评阅分数的颜色
			et.setInputType(InputType.TYPE_CLASS_PHONE);
			ets.add(et);
			ets.get(0).requestFocus();
		}
		for (EditText et : ets) {
			myEtLayout.addView(et);
		}
	}

	/**
	 * Loads the four slide animations used by prevImg and nextImg and binds the views; the main
	 * image starts on the login background, fitted to center like the preview, and the overlay
	 * draws red strokes of width 4.
	 */
	private void findViewsById() {
		leftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		leftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		rightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		rightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		tvMarkCnt = findViewById(R.id.tvMarkCnt);
		tvMarkSpeed = findViewById(R.id.tvMarkSpeed);
		tvMarkAverageScore = findViewById(R.id.tvMarkAverageScore);
		tvBufferCnt = findViewById(R.id.tvBufferCnt);
		tvRetrieveState = findViewById(R.id.tvRetrieveState);
		myEtLayout = findViewById(R.id.mylinearlayout);
		mySbLayout = findViewById(R.id.mystatusbar);
		btnMain = findViewById(R.id.btnMain);
		imgPre = findViewById(R.id.note_img_pre);
		myImg = findViewById(R.id.paperview);
		myImg.setImageResource(R.drawable.background_login, true);
		myImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgPre.setScaleType(ImageView.ScaleType.FIT_CENTER);
		gestures = findViewById(R.id.gestureview);
		gestures.setGestureColor(Color.RED);
		gestures.setGestureStrokeWidth(4);
	}

	/**
	 * Handles the service's broadcasts; the network action is registered but has no branch here,
	 * so it only refreshes the status bar at the end.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (MyService.INTENAL_USERROLES_ACTION.equals(action)) {

				// The role is the service's current index into its role list; its rule builds
				// quesInfos and the boxes, and its stored counts seed the status totals before the
				// first papers request.
				if (mService != null) {
					ur = mService.getUserRoles().get(mService.getCurIdxUr());
					Log.d("aa", ur.getQuesRule());
					setQuesInfos(ur.getQuesRule());
					addEditTexts();
					markCnt = ur.getMarkedCnt();
					markSum = ur.getMarkedSum();
					markTime = ur.getMarkedSpeed();
					
					retrieveCnt++;
					mService.retrievePapers();
				}
				
				ShowMessage("成功接收用户数据", Color.BLUE);
				
			} else if (MyService.INTENAL_PAPERS_ACTION.equals(action)) {
				
				// A papers broadcast clears any earlier zero-papers state. Papers move into the
				// buffer, and the first one is shown only if nothing is on screen; an exception in
				// either step is logged and the counter still drops.
				noPaper = false;
				
				try {	
					
					if(proDialog != null) {
						proDialog.dismiss();
					}

					offerPaper2Buf();
					
					if (paper == null) {
						getDisplayPaper(false);
						displayPaper();
					}
				} catch (Exception e) {
					Log.d("wcftest_BcrReceive_Exception", e.toString());
				}
				retrieveCnt--;
			
			} else if (MyService.INTENAL_NETERROR_ACTION.equals(action)) { // 网络错误(下一组按钮)
				
				// This action is also what a bottom-right tap sends, so it serves as submit: with
				// a connection and a role it refuses when finished, otherwise checks the boxes,
				// builds the result string, has the service post it, and moves to the next paper.
				if(isConnectNet(context) && ur != null){
					
					if (bFinish || verifyInputs()) {
						if(bFinish){
							ShowMessage("该题块没有需要评阅的试卷！", Color.RED);
						}else if (paper != null) {
							if (verifyInputs()) {
								formMarkResult();
								mService.postResult();
								nextImg();	
								updateStatusBar();
							}	
						}
					} else {
						ShowMessage("该题未评分！", Color.RED);
					}
				}else{
					Toast.makeText(MainActivity.this, "网络连接错误\n1.请检查您网络连接.\n2.请联系我们.!", Toast.LENGTH_SHORT).show();
				}
				
			} else if (MyService.INTENAL_PAPERSZERO_ACTION.equals(action)) {

				// A zero-papers answer only resets the screen when nothing is shown; a paper
				// already on screen can still be marked.
				if(paper == null) {
					Toast.makeText(MainActivity.this, "该题块没有需要评阅的试卷，请稍后登陆!", Toast.LENGTH_SHORT).show();
					bFinish = true;
					myImg.setImageResource(R.drawable.background_login, true);
				}
				
				noPaper = true;
				
				if(proDialog != null) {
					proDialog.dismiss();
				}
				
				retrieveCnt--;
			}
			
			updateStatusBar();
			
		}
	};

	/**
	 * Binding completes here, and asking the service for user roles starts the broadcast chain;
	 * disconnection does nothing, so mService keeps its last value.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MyService.MyBinder) service).getService();
			if (mService != null) {
				mService.retrieveUserRoles();
			}
			Log.d("wcftest", "成功");
		}

	};

	/**
	 * Enters writing mode: the button gives way to the preview, and setLayoutVisibility shows the
	 * overlay and score boxes.
	 */
	private OnClickListener btnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			btnMain.setVisibility(View.GONE);
			imgPre.setVisibility(View.VISIBLE);
			myImg.setWrite(true);
			setLayoutVisibility();
		}
	};

	/**
	 * Strokes that begin while the overlay is invisible, in view mode, are cancelled so no
	 * character is recognized then.
	 */
	private class GesturesProcessor implements OnGestureListener {
		public void onGestureStarted(GestureOverlayView overlay,
				MotionEvent event) {
			if(gestures.getVisibility() == View.INVISIBLE){
				overlay.cancelGesture();
			}
		}

		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		}

		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		}

		public void onGestureCancelled(GestureOverlayView overlay,
				MotionEvent event) {
		}
	}

	// 识别手势，并把识别出的字符追加到对应的输入框
	private OnGesturePerformedListener gesturePerformedListener = new OnGesturePerformedListener() {
		// Only the first prediction is used, and only when its score is above 1.0. The stroke path
		// is mapped through the inverse of the image matrix from screen to bitmap coordinates, the
		// same space as the y starts, then drawn onto the image only if its character was
		// accepted.
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {	
			ArrayList<Prediction> predictions = mGestureLib.recognize(gesture);
			if (predictions.size() > 0) {
				Prediction prediction = predictions.get(0);
				Log.d("Predictionname", predictions.toString());
				if (paper != null) {
					if (prediction.score > 1.0) {// 可在此速调识别分数
						Matrix mtx = new Matrix();
						myImg.getImageMatrix().invert(mtx);
						Path path = new Path();
						overlay.getGesturePath().transform(mtx, path);
						
						if(appendString2ET(path, prediction.name))
							myImg.drawPath(path);
					} else {
						ShowMessage("手写字符未被识别，请重新书写！", Color.RED);
					}
				}
			}
		}
	};

	/**
	 * The stroke goes to the sub-question whose band between two y starts holds the vertical
	 * middle of its bounds, to the last one when below the last start, otherwise to the first.
	 * With y starts 0, 400 and 800, a middle of 550 picks index 1 and 900 picks 2. A middle
	 * exactly on a boundary matches no band and falls to index 0.
	 */
	private boolean appendString2ET(Path path, String name) {
		Log.d("name1111", name + '_' + path);
		RectF bound = new RectF();

		int curSubQues = 0;
		
		path.computeBounds(bound, false);

		if (quesInfos.size() > 1) {
			float bm = (bound.top + bound.bottom) / 2;
			for (int i = 0; i < quesInfos.size()-1; i++) {
				if (bm > quesInfos.get(i).getYStart()
						&& bm < quesInfos.get(i+1).getYStart()) {
					curSubQues = i;
					break;
				}
			}
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(new DashPathEffect(new float[] { 3, 2 }, 0));
			if (bm > quesInfos.get(quesInfos.size() - 1).getYStart()) {
				curSubQues = quesInfos.size() - 1;
			}
		}
		boolean yes = false;
		// The candidate is the box text plus the new character, so each character is checked with
		// what was already written; "1" followed by "." tests "1.".
		String scoreStr = ets.get(curSubQues).getText().toString() + name;
		
		if (0 == checkInput(curSubQues, scoreStr)) {
			ets.get(curSubQues).requestFocus();
			ets.get(curSubQues).append(name);
			histInput.push(curSubQues);
			yes = true;
		}
		return yes;
	}

	/**
	 * Copies the service's current papers into the buffer, waiting at most 1 ms per offer; returns
	 * false when there is no service or no paper. InterruptedException from an offer goes to the
	 * caller.
	 */
	private boolean offerPaper2Buf() throws InterruptedException {
		boolean yes = false;
		if (mService != null) {
			List<WcfPaper> papers = mService.getPapers();
			if (papers == null || papers.isEmpty())
				return yes;
			for (WcfPaper p : papers) {
				PaperBuf.offer(p, 1, TimeUnit.MILLISECONDS);// 设置超时参数
			}
			yes = true;
		}
		return yes;
	}

	/**
	 * Every resume asks for landscape again, before the sensor listener may change it.
	 */
	@Override
	public void onResume() {
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	/**
	 * Both images go back to fit-center, so any matrix zoom from view mode is dropped, and the
	 * main button is 10 high in landscape and 200 in portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int ori = newConfig.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			myImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgPre.setScaleType(ImageView.ScaleType.FIT_CENTER);
			btnMain.setHeight(10);
			btnMain.setPadding(0, 0, 0, 0);
		} else if (ori == Configuration.ORIENTATION_PORTRAIT)// 竖屏
		{
			myImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgPre.setScaleType(ImageView.ScaleType.FIT_CENTER);
			btnMain.setPadding(0, 0, 0, 0);
			btnMain.setHeight(200);
		}
		Log.i("aa", "onConfigurationChanged : ");
	}

	/**
	 * The credentials travel to the service as bind-intent extras; BIND_AUTO_CREATE creates it if
	 * needed, and a refused bind only shows an alert.
	 */
	private void BindService() {
		Intent bindIntent = new Intent(this, MyService.class);
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("userPw", userPw);
		bundle.putString("baseUrl", baseUrl);
		bindIntent.putExtras(bundle);

		if (bindService(bindIntent, connection, Context.BIND_AUTO_CREATE) == true) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage("绑定未成功");
			builder.show();
		}
	}
	
	/**
	 * Item IDs 0 and 1 are the ones onMenuItemSelected switches on: exit and about.
	 */
	@Override
    public boolean onCreateOptionsMenu( Menu menu ) { 
            super.onCreateOptionsMenu(menu);  
            menu.add( 0, 0, 0, getResources().getText(R.string.MENU_EXIT) );  
            menu.add( 0, 1, 0, getResources().getText(R.string.MENU_ABOUT) );  
            return true;
    }
	
	/**
	 * Back goes through the same exit confirmation as the menu.
	 */
	@Override
	public void onBackPressed() {
		confirmDlg();
	}
	
	@Override
	public boolean onMenuItemSelected( int featureId, MenuItem item ) {  
	  
	        super.onMenuItemSelected( featureId, item );  
	        switch ( item.getItemId() ) {  
		        case 0:
		        	confirmDlg();
		            break; 
		        case 1:  
		        	alertAbout();
		            break;  
		        default:  
		            break;  
	        }  
	          
	        return true;  
	}
	
	private void alertAbout() {  
		  
		  new AlertDialog.Builder(this).setTitle(R.string.MENU_ABOUT).setMessage(R.string.aboutInfo)
		  		 .setPositiveButton(R.string.ok_label, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) { // 什么也不做，点击Yes退出对话框
							
						} 
					} 	
		  		 ).show();
	}  
	
	 
	/**
	 * Confirming calls finish, which leads to onDestroy's cleanup; the other button just closes
	 * the dialog.
	 */
	private void confirmDlg() {  
		  new AlertDialog.Builder(this).setTitle("确认退出吗？")
		  		 .setIcon(android.R.drawable.ic_dialog_info)    
		         .setPositiveButton("确定",                
		                     new  DialogInterface.OnClickListener() {  
		                           public   void  onClick(DialogInterface dialog,  int  which) {                      
		                            finish();   
		                          }  
		                      })    
		          .setNegativeButton("返回",  
		                      new  DialogInterface.OnClickListener() {  
		                          public   void  onClick(DialogInterface dialog,  int  which) {           
		                          }  
		                      })   
		           .show();
	}  
		
	/**
	 * Inflates the custom toast layout, colours the whole text with one span, and shows it
	 * centered for the long duration.
	 */
	private void ShowMessage(String str, int color) {
		
		LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
		View view = inflater.inflate(R.layout.my_toast,
				findViewById(R.id.toast_layout_root));
		TextView textView = view.findViewById(R.id.text);
		SpannableString ss = new SpannableString(str);

		ss.setSpan(new ForegroundColorSpan(color), 0, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色

		textView.setText(ss);
		Toast toast = new Toast(MainActivity.this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Joins the box texts with ',' and sums them. Boxes "3" and "2.5" give "3,2.5" and 5.5. Every
	 * box must parse as a number, which verifyInputs ensures by rejecting empty input and what is
	 * no number. A re-mark replaces the paper's earlier mark in the sum and is not counted again.
	 */
	private void formMarkResult() {
		// MakeResult
		String smallQuesMark = "";

		// Marking time runs from when displayPaper showed the image until now.
		long stopTimeMillis = System.currentTimeMillis(); // 当前时间ms
		long elapsedTimeMillis = stopTimeMillis-startTimeMillis; //时间差ms
		// 批注内容
		String sAnns = "noAnns";
		// 根据分数合计
		float quesMark = 0;
		for (EditText et : ets) {
			smallQuesMark += et.getText().toString() + ",";
			quesMark += Float.parseFloat(et.getText().toString());
		}
		smallQuesMark = smallQuesMark.substring(0, smallQuesMark.length() - 1);
		Log.d("smallQuesMark", smallQuesMark);
		// The earlier mark is read before it is replaced; an empty one means a first mark, which
		// counts and adds its time, while a re-mark only takes its old parts out of the sum. Old
		// "3,2" and new "4,2" move markSum by -5 then +6.
		String oldMark = paper.getSmallQuesMark();
		paper.setSmallQuesMark(smallQuesMark);
		paper.setStrAnnotations(sAnns);
		
		if("".equals(oldMark)) {
			markCnt ++;
			markTime += elapsedTimeMillis/1000F;
		} else {
			for (String m : oldMark.split(","))
				markSum -= Float.parseFloat(m);
		}
		markSum += quesMark;

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    String date = sDateFormat.format(new Date());
	    
		// Seventeen '!'-separated fields, the total score fifth and the per-box marks sixth; each
		// field's meaning is its position, so adding one shifts every later field.
		strMarkResult =   ur.getLessonId()+"!"+
						  ur.getQuesId()+"!"+
						  paper.getPaperId()+"!"+ 
						  paper.getReleaseNum() + "!"+
						  quesMark+"!"+
						  smallQuesMark+"!"+  
						  ur.getUserId()+"!"+
						  date +"!"+
						  paper.getNeedReleaseNum() +"!"+
						  ur.getErrorControl()+"!"
						  +ur.getManageStyle()+"!"  
						  + ur.getMarkType()  +"!"
						  +paper.getRowID()+"!"+
						  ur.getGfNum() +  "!"+
						  elapsedTimeMillis +"!"+
						  ur.getFirstMark()+"!"+
						  sAnns;

	}

	private void clearEts(){
		for (EditText text : ets) {
			text.setText("");
		}
	}
	
	/**
	 * Restores a stored mark when a cached paper is shown again; the mark needs one
	 * comma-separated part per box, so "3,2.5" refills two boxes.
	 */
	private void setEts() {
		if(paper == null || "".equals(paper.getSmallQuesMark())){
			return;
		}else{
			Log.d("sqm", paper.getSmallQuesMark()+"");
			String[] sqm = paper.getSmallQuesMark().split(",");
			for (int i = 0; i < ets.size(); i++) {
				ets.get(i).setText(sqm[i]);
			}
		}
	}
	
	/**
	 * The current image is copied into the preview first so the slide animation moves the old page
	 * out while the new one comes in. If there is no earlier paper, nothing else changes.
	 */
	private void prevImg() {
		imgPre.setImageBitmap(HandWriteView.drawableToBitmap(myImg.getDrawable()));
		
		if(getDisplayPaper(true)) {
			displayPaper();

			clearEts();
			setEts();
			
			imgPre.startAnimation(rightOut); // 动画
			myImg.startAnimation(rightIn);
		} 
	}

	/**
	 * Same as prevImg but forward, and focus returns to the first box; ets must hold at least one
	 * box here.
	 */
	private void nextImg() {

		imgPre.setImageBitmap(HandWriteView.drawableToBitmap(myImg.getDrawable()));

		if(getDisplayPaper(false)) {
			displayPaper();

			clearEts();
			setEts();
			
			ets.get(0).requestFocus();
			imgPre.startAnimation(leftOut); // 动画
			myImg.startAnimation(leftIn);
		}
	}
	
	/**
	 * Averages divide by markCnt: 4 marks in 50 s with a sum of 14 show 12.50 and 3.50. The zero
	 * branch avoids dividing 0 by 0, and only the non-zero branch refreshes the download
	 * indicator.
	 */
	private void updateStatusBar() {
		tvMarkCnt.setText(String.format("%1$d\t", markCnt));
		tvBufferCnt.setText(String.format("%1$d\t", PaperBuf.getCount()));

		if (markCnt == 0)// 尚未评阅
		{
			tvMarkSpeed.setText(String.format("%1$d\t", 0));
			tvMarkAverageScore.setText(String.format("%1$d\t", 0));
		} else {
			tvMarkSpeed.setText(String.format("%1$.2f\t", markTime/markCnt));
			tvMarkAverageScore.setText(String.format("%1$.2f\t", markSum/markCnt));
			if(retrieveCnt>0) {
				tvRetrieveState.setText("正在下载...");
			} else {
				tvRetrieveState.setText("");
			}
		}
	}
	
	/**
	 * 取得要显示的试卷（前一份或下一份）
	 * @return 已到第一份试卷或出现异常时返回false
	 */
	private boolean getDisplayPaper(boolean goBack) {
		// Leaving any paper but the first clears paper and recycles its bitmap first. Back moves
		// down within PaperCache; forward moves up within it, and at its end polls PaperBuf for 10
		// ms and caches the result. An empty poll leaves paper null yet returns true, which
		// displayPaper turns into a waiting or no-paper screen.
		if (curIdx > 0) {
			paper = null;
			if (paperImg != null && !paperImg.isRecycled()) {
				paperImg.recycle();
				paperImg = null;
			}
			System.gc();
		}

		boolean yes = true;
		try {
			if(goBack) {
				curIdx --;
				if(curIdx<0) {
					Toast.makeText(MainActivity.this, "这已是您最近有记录的第一份试卷了!",
							Toast.LENGTH_SHORT).show();
					curIdx ++;
					yes = false;
				}
				else {
					paper = PaperCache.get(curIdx);
				}
			} else {
				if(curIdx < PaperCache.size() - 1) {
					curIdx ++;
					paper = PaperCache.get(curIdx);
				} else {
					paper = PaperBuf.poll(10, TimeUnit.MILLISECONDS);
					if(paper != null) {
						PaperCache.add(paper);
						// curIdx is taken from the size after add rather than incremented, so it
						// names the newest entry whatever size the cache ends up with.
						curIdx = PaperCache.size() - 1;
					}
				}
			}	
		} catch (Exception e) {
			yes = false;
			Log.d("wcftest_getDisplayPaper", e.toString());
		}
	
		return yes;
	}

	private void displayPaper() {
		try {
			// A paper is shown only while the task number is 0 or less, or markCnt has not yet
			// reached it.
			if (paper != null && (ur.getTaskNumber() <=0 || markCnt < ur.getTaskNumber())) {
				byte[] imgData = paper.getImage();
				Log.d("wcftest", "imgData.length:" + imgData.length);
				// The decoded bitmap is copied as mutable ARGB_8888 because a Canvas can only draw
				// on a mutable bitmap. An image that fails to decode gives null, and the resulting
				// exception is logged below.
				paperImg = BitmapFactory.decodeByteArray(imgData, 0,
						imgData.length).copy(Bitmap.Config.ARGB_8888, true);  
				Canvas ca = new Canvas(paperImg); 
                Paint pt  =   new Paint();  
                pt.setColor(Color.RED);
                pt.setStrokeWidth(3);
                pt.setPathEffect(new DashPathEffect(new float[] { 15,15,15,15}, 0));
				// 在各小题的分界处画虚线
				for (int i=1; i< quesInfos.size(); i++) {
					// Starting at index 1 skips the first sub-question, whose top needs no
					// divider; y values of 0 or less are skipped and each line is inset 10 px from
					// both edges.
					float ystart = quesInfos.get(i).getYStart();
					if(ystart>0) {
						ca.drawLine(10, ystart, paperImg.getWidth()-10 , ystart , pt);
					}
				}
				
                myImg.setImageBitmap(paperImg, true);
				
				startTimeMillis = System.currentTimeMillis(); // 开始评阅的时间ms
			} else {
				// Messages are chosen in order: no papers at all, task quota reached, download in
				// progress, then a bare background.
				if(noPaper && paper == null){
					bFinish = true;
					myImg.setImageResource(R.drawable.background_login, true);
					Toast.makeText(MainActivity.this, "该题块暂时没有需要评阅的试卷，请稍后登陆!",
							Toast.LENGTH_SHORT).show();
				} else if(ur.getTaskNumber() > 0 && markCnt >= ur.getTaskNumber()) {
					myImg.setImageResource(R.drawable.background_login, true);
					Toast.makeText(MainActivity.this, "已完成分配的该题块阅卷量!",
							Toast.LENGTH_SHORT).show();
				}else if(paper == null && !noPaper && retrieveCnt>0) {
					myImg.setImageResource(R.drawable.background_login, true);
					Toast.makeText(MainActivity.this, "正在下载图片，请稍候!",
							Toast.LENGTH_SHORT).show();
				} else if(paper == null) {
					myImg.setImageResource(R.drawable.background_login, true);
				}
			}
			
			// The refill check runs after every display, whether or not a paper was shown.
			if(PaperBuf.getReadCount()<THRESHOLD_FOR_GETPAPER && PaperBuf.getWriteCount()<BUFSIZE) {//判断是否有试卷不够
				retrieveCnt++;
				mService.retrievePapers();
			}
		} catch (Exception e) {
			Log.d("wcftest_displayNextPaper", e.toString());
		}
	}

	/**
	 * All five service actions go to myReceiver. From API level TIRAMISU on, the receiver is
	 * registered as not exported, so broadcasts from other apps are not delivered to it.
	 */
	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyService.INTENAL_USERROLES_ACTION); 
		filter.addAction(MyService.INTENAL_PAPERS_ACTION);
		filter.addAction(MyService.INTENAL_NETERROR_ACTION);
		filter.addAction(MyService.INTENAL_PAPERSZERO_ACTION);
		filter.addAction(MyService.INTENAL_NETWORK_ACTION);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}
	}

	/**
	 * The touch listener feeds every overlay touch to mGestureDetector and returns true, so the
	 * detector receives each gesture's full event sequence for taps, double taps and long presses.
	 */
	private void setListener() {
		btnMain.setOnClickListener(btnListener);
		gestures.addOnGesturePerformedListener(gesturePerformedListener);
		// 手势识别的手势监听，点击、取消、开始
		gestures.addOnGestureListener(new GesturesProcessor());
		gestures.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		gestures.setLongClickable(true);
	}

	/**
	 * Turns touches on the overlay into commands: long press leaves writing mode, double tap
	 * undoes, and single taps in the bottom corners submit or go back.
	 */
	private class MySimpleGesture extends SimpleOnGestureListener {

		/**
		 * Leaves writing mode with the same layout as setLayoutVisibility's view branch, and swaps
		 * the preview back for the main button.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			// 长按触摸屏，超过一定时长，就会触发这个事件
			myImg.setWrite(false);
			myImg.setScaleType(ImageView.ScaleType.MATRIX);
			imgPre.setScaleType(ImageView.ScaleType.MATRIX);
			gestures.setVisibility(View.INVISIBLE);
			myEtLayout.setVisibility(View.INVISIBLE);
			mySbLayout.setVisibility(View.GONE);
			btnMain.setVisibility(View.VISIBLE);
			imgPre.setVisibility(View.GONE);

		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Double taps in the upper three quarters undo; the bottom quarter is left to the
			// single-tap corners.
			if (event.getY() < dm.heightPixels * 3 / 4)// 输入框的最大范围
			{

				// Undo pops the last box written, cuts its last character and calls
				// myImg.getBack(); an empty history throws EmptyStackException, which is caught
				// and logged.
				try {
					// 撤销最近一次输入的字符
					int curSubQues = histInput.pop();
					String str = ets.get(curSubQues).getText().toString();
					ets.get(curSubQues).setText(str.substring(0, str.length() - 1));
					
					myImg.getBack();
				} catch (Exception e) {
					Log.d("myback", e.toString());
				}

			}

			return false;
		}

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {

			float X = event.getX();
			float Y = event.getY();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Bottom quarter only: on a 1920 x 1080 screen Y must exceed 810, then X above 1440
			// sends the submit broadcast and X below 480 goes back; the middle half does nothing.
			if (Y > (dm.heightPixels - (dm.heightPixels / 4))) {
				if (X > dm.widthPixels * 3 / 4) {//storeResult 
					Intent intent = new Intent(MyService.INTENAL_NETERROR_ACTION);
					sendBroadcast(intent);
				} else if (X < dm.widthPixels / 4) {
					Log.d("2222222222", "22222222222");
					prevImg();
				}
			}

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

	}
}
