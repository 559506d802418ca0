/*
 * Lists textbooks fetched from a MySQL server and starts downloads for them. onCreate scales each
 * view's margins from fixed design sizes to the screen, binds DownloadFileService with the storage
 * root that has the most free space, and starts a background SyncTask thread. connectAndQuery
 * retries until a connection and all of its queries succeed or running is cleared. It builds the
 * textbook query from the three spinner selections, fills resultList and the grade, subject and
 * publisher name lists, saves those lists to SharedPreferences, and posts numbered messages to
 * uiHandler. Tapping an item once selects it; tapping it again starts a download when its seek
 * value is 0.
 */
package app.draredor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.github.junrar.testutil.ExtractArchive;
import com.mysql.jdbc.Connection;
import com.mysql.jdbc.Statement;
import com.draredor.serivce.DownloadBinder;
import com.draredor.serivce.DownloadCallback;
import com.draredor.serivce.DownloadControlStub;
import com.draredor.serivce.DownloadFileService;

import org.xmlpull.v1.XmlPullParser;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class p012 extends Activity implements AdapterView.OnItemClickListener, ExtractArchive.ExtractCompleteListenter{
	
	ListView listView;
	List itemList = new ArrayList();
	List resultList = new ArrayList();
	SimpleAdapter listAdapter;
	
	/**
	 * Read by the connectAndQuery loop on another thread and cleared in onDestroy; volatile makes
	 * the change visible to that loop.
	 */
	volatile boolean running = true;
	Thread loaderThread;
	DownloadControlStub downloadService;
	/**
	 * Cleared in onResume each time the screen comes back.
	 */
	Map itemStates = new HashMap();
	
	Spinner gradeSpinner;
	Spinner subjectSpinner;
	Spinner publisherSpinner;
	Button playButton;
	Button exitButton;
	
	/**
	 * Halved to whole seconds for the login timeout, so 1000 gives 1 second.
	 */
	static int timeoutMs = 1000;
	static int startState = 0;
	
	// 连接同步服务器
	static Connection dbConnection = null;
	/**
	 * Static, so the connection and statement outlive a single instance; connectAndQuery reuses
	 * them while they are non-null, and a failure or onDestroy closes them and sets them to null.
	 */
	static Statement dbStatement = null;
	static SharedPreferences classPrefs = null;
	static SharedPreferences subjectPrefs = null;
	static SharedPreferences publisherPrefs = null;
	
	/**
	 * -1 means nothing is selected; onItemClick compares each new tap against it.
	 */
	int selectedPosition;
	ArrayAdapter gradeAdapter;
	ArrayAdapter subjectAdapter;
	ArrayAdapter publisherAdapter;
	StateListDrawable playButtonBackground;
	AnimationDrawable playAnimation;
	List classNames = new ArrayList();
	List publisherNames = new ArrayList();
	List subjectNames = new ArrayList();
	int refreshCount;
	/**
	 * Scratch rectangle reused for the margins of each view in turn.
	 */
	Rect margins = new Rect();
	ExtractArchive archiveExtractor = new ExtractArchive();
	/**
	 * Defaults only; onCreate replaces them with the values saved in the "p012" preferences, if
	 * any.
	 */
	String serverHost = "server.example";
	String dbUser = "test";
	String dbPassword = "YOUR_DB_PASSWORD";
	/**
	 * Set from the first row of the serverid table, and used as the host in download URLs.
	 */
	String serverName = null;
	boolean active = true;
		
	/**
	 * Must run before the list load or save methods, which use these static preferences; onCreate
	 * calls it first.
	 */
	void initPrefs() {
		classPrefs = getSharedPreferences("mclass",Activity.MODE_PRIVATE);
		subjectPrefs = getSharedPreferences("msubject",Activity.MODE_PRIVATE);
		publisherPrefs = getSharedPreferences("mpublisher", Activity.MODE_PRIVATE);		
	}
	
	public void logMessage(String tag, String msg) {
	}
	
	private int getSearchVersion() {
		int ver;
		SharedPreferences prefs = this.getSharedPreferences("p012",Activity.MODE_PRIVATE);			
		// -1 when the key was never saved, which initData treats as a first run.
		ver = prefs.getInt("searchversion", -1);
		return ver;
	}	

	void notifyStatus(Context context, String msg ) {
		
	}
	
	private void saveSearchVersion(int ver) 	{
		
		SharedPreferences prefs = this.getSharedPreferences("p012",Activity.MODE_PRIVATE);
		prefs.edit().putInt("searchversion",ver).commit();
	}
	
	// 从XML资源读取默认值写入SharedPreferences
	private void loadPrefsFromXml(SharedPreferences prefs, int resId) {
		// Walks the XML and writes each entry as it closes. A tag at depth 2 or 3 gives the key in
		// "name" and an integer in "value" (-1 when absent). At its end tag a number other than -1
		// is stored with putInt; -1 stores the last text seen with putString. So <item name="size"
		// value="3"/> stores the int 3, and <item name="item0">abc</item> stores the string "abc",
		// which is the size/itemN layout that loadList reads.
		XmlResourceParser xrp = null;
		String key = null;
		String value = null;
		int n = -2;
		try {
			xrp = this.getResources().getXml(resId);
			int ev = xrp.next();
			for (;ev != XmlPullParser.END_DOCUMENT; ev=xrp.next()) {
				switch(ev) {
				case XmlPullParser.START_TAG:					
					switch (xrp.getDepth()) {
					case 1:
						// A depth-1 (root) tag resets the key and sets n to -2, so its end tag
						// takes the putInt branch.
						n = -2;
						key = null;
						break;
					case 2:
						key = xrp.getAttributeValue(null, "name");
						n = xrp.getAttributeUnsignedIntValue(null, "value", -1);
						break;
					case 3:
						key = xrp.getAttributeValue(null, "name");
						n = xrp.getAttributeUnsignedIntValue(null, "value", -1);
						break;
					default:
						n = -2;
						key = null;
						break;
					}
					break;
				case XmlPullParser.END_TAG:
					if (n != -1 ) {
						prefs.edit().putInt(key, n).commit();
					} else {
						prefs.edit().putString(key, value).commit();
					}
					break;
				case XmlPullParser.TEXT:  					
					value = xrp.getText();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any parse error stops reading; entries already committed stay, and the parser is
			// still closed in finally.
			Log.i("cmReadXML()"," fail....");
			e.printStackTrace();
		} finally {
			if (xrp != null) {
				xrp.close();
			}
		}
	}
	
	private void loadList(SharedPreferences prefs, List list) {
		// Reads "size" and then item0..item(size-1), appending to the list without clearing it; a
		// missing size gives 0 items, and a missing item adds null.
		int n = prefs.getInt("size", 0);
		for (int i=0; i<n; i++) {
			list.add(prefs.getString("item"+i,null));
		}
	}
	
	private void saveList(List list, SharedPreferences.Editor editor, int ver) {
		// Writes item0..item(n-1) and size n, plus the version; keys above n from a longer earlier
		// list stay, but loadList stops at size.
		int i = 0;
		for ( ; i<list.size(); i++) {
			editor.putString("item"+i, (String)list.get(i));
		}
		editor.putInt("size", i);
		editor.putInt("ver", ver);
		editor.commit();
	}
	
	private void saveAllLists(int ver) {
		SharedPreferences.Editor classEditor = classPrefs.edit();
		SharedPreferences.Editor subjectEditor = subjectPrefs.edit();
		SharedPreferences.Editor publisherEditor = publisherPrefs.edit();
		
		saveList(classNames, classEditor, ver);
		saveList(subjectNames, subjectEditor, ver);
		saveList(publisherNames, publisherEditor, ver);
	}
	
	final void connectAndQuery() {
		String dbUrl;
		StringBuffer sql;
		while (running) {
			try{
				// Loads the MySQL driver class each pass so that DriverManager can find it.
				Class.forName("com.mysql.jdbc.Driver");
				dbUrl = "jdbc:mysql://" + serverHost + ":3306/v200?useUnicode=true&amp&characterEncoding=UTF-8";
				// Connects only when there is no connection left from an earlier pass or instance.
				if (dbConnection == null) {
					// 没有连接上
					uiHandler.sendMessage(uiHandler.obtainMessage(6));
					DriverManager.setLoginTimeout(timeoutMs / 1000);	// 单位为秒
					dbConnection = (Connection) DriverManager.getConnection(dbUrl, dbUser, dbPassword);
					dbConnection.setConnectTimeout(1000);
				}
				if (dbStatement == null) {
					dbStatement = (Statement) dbConnection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
					dbStatement.setQueryTimeout(1000);// 超时
				}
				uiHandler.sendMessage(uiHandler.obtainMessage(4));
				uiHandler.sendMessage(uiHandler.obtainMessage(7));//连接成功
				sql = new StringBuffer("select * from serverid");
				ResultSet rs = dbStatement.executeQuery(sql.toString());
				// Only the first row is read; if the table is empty, serverName keeps its earlier
				// value.
				if (rs.next()) {
					serverName = rs.getString("name");
				}
				
				sql = new StringBuffer("select * from textbook where classtype = '点读教材'");
				// 筛选条件作为参数传入，避免拼接SQL
				List<String> likeArgs = new ArrayList<String>();
				if (gradeSpinner.getCount() != 0 && gradeSpinner.getSelectedItemPosition() != 0) {
					sql.append(" and grade like ?");
					likeArgs.add("%" + gradeSpinner.getSelectedItem().toString() + "%");
				}
				if (subjectSpinner.getCount() != 0 && subjectSpinner.getSelectedItemPosition() != 0) {
					sql.append(" and subject like ?");
					likeArgs.add("%" + subjectSpinner.getSelectedItem().toString() + "%");
				}
				if (publisherSpinner.getCount() != 0 && publisherSpinner.getSelectedItemPosition() != 0) {
					sql.append(" and publisher like ?");
					likeArgs.add("%" + publisherSpinner.getSelectedItem().toString() + "%");
				}
				logMessage("sqlCon", sql.toString());
				resultList.clear();
				PreparedStatement query = dbConnection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
				query.setQueryTimeout(1000);
				// Placeholders are numbered from 1 in the order the conditions were appended,
				// which matches the order of likeArgs.
				for (int i = 0; i < likeArgs.size(); i++) {
					query.setString(i + 1, likeArgs.get(i));
				}
				rs = query.executeQuery();
				logMessage("sqlCon", "rs...");
				while (rs.next()) {           	
					Map item = new HashMap();
					item.put("name", rs.getString("name"));
					item.put("src", rs.getString("src"));
					// New rows start with seek 0, which is the value onItemClick needs before it
					// starts a download.
					item.put("max",0);
					item.put("seek", 0);
					resultList.add(item);
				}
				query.close();
				uiHandler.sendMessage(uiHandler.obtainMessage(3));

				if (resultList.size() == 0) {
					// Posted in addition to message 3 when the filter matched no rows.
					uiHandler.sendMessage(uiHandler.obtainMessage(8));
				}
				
				uiHandler.sendMessage(uiHandler.obtainMessage(17));
				
				sql = new StringBuffer("select * from class");
				rs = dbStatement.executeQuery(sql.toString());
				classNames.clear();
				classNames.add("全部");
				while (rs.next()) {
					classNames.add(rs.getString("name"));
				}
				
				sql = new StringBuffer("select * from publisher");
				rs = dbStatement.executeQuery(sql.toString());
				publisherNames.clear();
				publisherNames.add("全部");
				while (rs.next()) {
					publisherNames.add(rs.getString("name"));
				}
				
				sql = new StringBuffer("select * from subject");
				rs = dbStatement.executeQuery(sql.toString());
				subjectNames.clear();
				subjectNames.add("全部");
				while (rs.next()) {
					subjectNames.add(rs.getString("name"));
				}
				
				rs.close();
				
				int ver = 0;
				// Every successful sync saves version 0 with the three lists.
				saveAllLists(ver);
				
				uiHandler.sendMessage(uiHandler.obtainMessage(2));
				
				logMessage("sqlCon",itemList.size() + "");
				logMessage("sqlCon","搜索结束，OK！");
				// Leaves the retry loop after one full pass with no exception.
				break;	
			} catch (Exception e) {
				// 初次没有连接上
				Log.e("sqlCon","访问数据库时失败");
				// On any failure, message 9 is posted and the connection and statement are closed
				// and set to null, so the next pass reconnects from scratch.
				uiHandler.sendMessage(uiHandler.obtainMessage(9));
				e.printStackTrace();
				
				try {
					if (dbConnection != null) {
						dbConnection.close();
					}
					dbConnection = null;
					if (dbStatement != null) {
						dbStatement.close();
					}
					dbStatement = null;
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				// 延时一定时间后继续进行探测
				try
				{
					// Waits 5 seconds between attempts; if interrupted, it only logs, and the loop
					// then checks running again.
					Thread.sleep(5000);//毫秒
					
				} catch ( InterruptedException ex ) {
					Log.e("sqlCon","延时失败");
					ex.printStackTrace();
				}
				Log.d("TAG断点 ", "续接");
			}
		}
		if (!running) {
			Log.i("sqlCon", "onDestroy 退出时结束线程");
		}
	}
	
	Handler uiHandler = new UiHandler(this);
	
	final DownloadCallback downloadCallback = new ProgressCallback(this);
	
	private ServiceConnection serviceConnection = new ServiceConn(this);
	
	String findLargestStoragePath() {
		// Keeps the root with the most free megabytes; the strict > keeps the first of equal
		// roots. With no sources, or with 0 MB free on all of them, it returns null, and onCreate
		// then falls back to external storage.
		String result = null;
		long max = 0;
		for (int i=0; i<p000.sources.size(); i++) {
			String path = ((ListItem)p000.sources.get(i)).root;
			long size = getAvailableMegabytes(path);
			if (size > max) {
				max = size;
				result = path;
			}
		}
		return result;
	}
	
	public String getFileName(String filePath) {    
	    // Returns the text after the last '/', so "a/b.txt" gives "b.txt"; a path with no slash
	    // gives null.
	    int start = filePath.lastIndexOf("/");
	    int end = filePath.length();
	    String fileName = null;
	    if (start != -1) {
	        fileName = filePath.substring(start+1,end);
	    }
	    return fileName;
	}
	
	public long getAvailableMegabytes(String path) {
    	StatFs stat = new StatFs(path);
    	// The block size is widened to long before multiplying, so large volumes do not overflow.
    	// 4096-byte blocks × 262144 available = 1073741824 bytes, which is 1024 MB, and integer
    	// division drops any remainder.
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	return availableBlocks * blockSize / 1024 / 1024;
	}

	void initData() {
		// On the first run the defaults from the XML resources are copied into the preferences,
		// and version 0 is saved so that later runs skip this step. Needs initPrefs to have run
		// first.
		if (getSearchVersion() == -1) {
			loadDefaultPrefs();
			saveSearchVersion(0);
		}
		loadListsFromPrefs();
		// Message 2 is posted after the lists are loaded, so the handler sees them filled.
		uiHandler.sendMessage(uiHandler.obtainMessage(2));
	}
	
	private void loadDefaultPrefs() {
		loadPrefsFromXml(classPrefs, R.xml.class_type);
		loadPrefsFromXml(subjectPrefs, R.xml.subject);
		loadPrefsFromXml(publisherPrefs, R.xml.publisher);
	}
	
	private void loadListsFromPrefs() {
		loadList(classPrefs, classNames);
		loadList(subjectPrefs, subjectNames);
		loadList(publisherPrefs, publisherNames);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.p012);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    
        initPrefs();
        SharedPreferences settings = getSharedPreferences("p012", Activity.MODE_PRIVATE);
        // A saved host or login replaces the field default, so the server can change without a
        // rebuild.
        serverHost = settings.getString("serverHost", serverHost);
        dbUser = settings.getString("dbUser", dbUser);
        dbPassword = settings.getString("dbPassword", dbPassword);
        
        listView = (ListView)findViewById(R.id.listView1);
        listAdapter = new ProgressListAdapter(this, this, itemList, R.layout.list3, 
        		new String[] {"name"}, new int[] {R.id.listitem_name});
        
        // Margins are given for a 640×480 design and scaled by the real screen size; multiplying
        // before dividing keeps precision, so on a 1280-wide screen left = 68*1280/640 = 136.
        margins.left = 68 * p000.screenWidth/640;
        margins.right = 112* p000.screenWidth/640;
        margins.top = 128 * p000.screenHeight/480;
        margins.bottom = 96 * p000.screenHeight/480;
        ViewGroup.MarginLayoutParams listViewLayoutParams = (ViewGroup.MarginLayoutParams)listView.getLayoutParams();
        listViewLayoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        
        ImageView imageView = (ImageView)findViewById(R.id.imageView1);

        classNames.clear();
        subjectNames.clear();
        publisherNames.clear();
        // No row is selected until the user taps one.
        selectedPosition = -1;
        
        // 1280 960
        gradeSpinner = (Spinner)findViewById(R.id.spinner1);
        // The spinners use a 1280×960 design; at 1280 wide, left is exactly 258.
        margins.left = 258 * p000.screenWidth/1280;
        margins.right = 844* p000.screenWidth/1280;
        margins.top = 124 * p000.screenHeight/960;
        margins.bottom = 765 * p000.screenHeight/960;
        ViewGroup.MarginLayoutParams gradeSpinnerLayoutParams = (ViewGroup.MarginLayoutParams)gradeSpinner.getLayoutParams();
        gradeSpinnerLayoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        
        gradeAdapter = new WordListAdapter2(this, this, android.R.layout.simple_spinner_item, new ArrayList());
        gradeAdapter.setDropDownViewResource(R.layout.list2);
        gradeSpinner.setAdapter(gradeAdapter);
        
        subjectSpinner = (Spinner)findViewById(R.id.spinner2);
        margins.left = 594 * p000.screenWidth/1280;
        margins.right = 508 * p000.screenWidth/1280;
        margins.top = 124 * p000.screenHeight/960;
        margins.bottom = 765 * p000.screenHeight/960;
        ViewGroup.MarginLayoutParams subjectSpinnerLayoutParams = (ViewGroup.MarginLayoutParams)subjectSpinner.getLayoutParams();
        subjectSpinnerLayoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);

        subjectAdapter = new WordListAdapter2(this, this, android.R.layout.simple_spinner_item, new ArrayList());
        subjectAdapter.setDropDownViewResource(R.layout.list2);
        subjectSpinner.setAdapter(subjectAdapter);
        
        publisherSpinner = (Spinner)findViewById(R.id.spinner3);
        margins.left = 288 * p000.screenWidth/1280;
        margins.right = 223 * p000.screenWidth/1280;
        margins.top = 805 * p000.screenHeight/960;
        margins.bottom = 85 * p000.screenHeight/960;
        ViewGroup.MarginLayoutParams publisherSpinnerLayoutParams = (ViewGroup.MarginLayoutParams)publisherSpinner.getLayoutParams();
        publisherSpinnerLayoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        
        publisherAdapter = new WordListAdapter2(this, this, android.R.layout.simple_spinner_item, new ArrayList());
        publisherAdapter.setDropDownViewResource(R.layout.list2);
        publisherSpinner.setAdapter(publisherAdapter);
        
        playButtonBackground = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so focused and pressed must come
        // before enabled, which matches almost always.
        playButtonBackground.addState(new int[]{android.R.attr.state_focused}, 
        		this.getResources().getDrawable(R.drawable.k012_001));
        playButtonBackground.addState(new int[]{android.R.attr.state_pressed}, 
        		this.getResources().getDrawable(R.drawable.k012_001));
        playButtonBackground.addState(new int[]{android.R.attr.state_enabled}, 
        		this.getResources().getDrawable(R.drawable.k012_000));
        
        playAnimation = new AnimationDrawable();
        for (int i=0; i<4; i++) {
        	// Assumes the four frame drawables have consecutive resource ids starting at k012_010;
        	// each frame shows for 360 ms, and setOneShot(false) makes the animation loop.
        	playAnimation.addFrame(getResources().getDrawable(R.drawable.k012_010+i), 360);
        }
        playAnimation.setOneShot(false);

        playButton = (Button)findViewById(R.id.imageButton1);
        margins.left = 416 * p000.screenWidth/640;
        margins.right = 96 * p000.screenWidth/640;
        margins.top = 24 * p000.screenHeight/480;
        margins.bottom = 396 * p000.screenHeight/480;
        ViewGroup.MarginLayoutParams playButtonLayoutParams = (ViewGroup.MarginLayoutParams)playButton.getLayoutParams();
        playButtonLayoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);

        playButton.setBackgroundDrawable(playButtonBackground);
        playButton.setOnClickListener(new StartClickListener(this));
        
        exitButton = (Button)findViewById(R.id.imageButton_exit);
        margins.left = 576 * p000.screenWidth/640;
        // Negative margins push the exit button slightly past the right and top edges.
        margins.right = -2 * p000.screenWidth/640;
        margins.top = -4 * p000.screenHeight/480;
        margins.bottom =420 * p000.screenHeight/480;
        ViewGroup.MarginLayoutParams exitButtonLayoutParams = (ViewGroup.MarginLayoutParams)exitButton.getLayoutParams();
        exitButtonLayoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        
        exitButton.setOnTouchListener(new HomeTouchListener(this));

        // 初始化下载信息
				
		Intent intent = new Intent();
		intent.setClass(this, DownloadFileService.class);
		
		// Tells the download service which storage root to use: the one with the most free space,
		// or external storage when none was found.
		String sdPath = findLargestStoragePath();
		
		if (sdPath != null) {
			intent.putExtra("sdpath", sdPath);
		} else {
			intent.putExtra("sdpath", Environment.getExternalStorageDirectory() + "");
		}
		
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);	
        
		// 搜索资源
        startState = 2;
        loaderThread = new Thread(new SyncTask(this));
        loaderThread.start();
    }
    
    @Override
    protected void onDestroy()
    {   
		// Cleared first so the sync loop stops retrying before the connection it uses is closed
		// below.
		running = false;
    	if (downloadService != null ) 
    	{        
    		try {        
    			// Unregisters the callback before dropping the reference, so the service stops
    			// calling into this activity.
    			downloadService.unregister(downloadCallback);
            } 
    		catch (RemoteException e) 
    		{
    			e.printStackTrace();
    		}
    		downloadService = null;
    	}
    
        try {
        	if (dbStatement !=null) {
    			dbStatement.close();
    		}
    		dbStatement = null;
    		if (dbConnection != null) {
        		dbConnection.close();
    		}
    		dbConnection = null;
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		unbindService(serviceConnection);

		ImageView imageView = (ImageView)findViewById(R.id.imageView1);
		imageView.setBackgroundDrawable(null);
		// Sets p000.ready back to true, which message 1 in MainHandler clears.
		p000.ready = true;
		super.onDestroy();
    }
    
    
	@Override
	public void onItemClick(AdapterView adapter, View itemView, int position, long id) {
		
		// A first tap on a row only selects it and redraws the list; a second tap on the same row
		// acts on it.
		if (selectedPosition != position) {
			selectedPosition = position;
			uiHandler.sendMessage(uiHandler.obtainMessage(0));
			
		} else {
				Map map = (Map) adapter.getItemAtPosition(position);//Listview中已对item赋值，  这里直接获取Listview中内容即可
				int seek = (Integer)map.get("seek");			
				
				if (seek == 0) 
				{
					String url = String.format("http://" + serverName + "%s", map.get("src"));
					
					Intent intent = new Intent();
					intent.putExtra("urlFile",url);
					intent.setClass(this, DownloadFileService.class);
					// The download runs as a started service request, separate from the binding
					// made in onCreate.
					startService(intent);				
				}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
         	this.finish();//关闭此Activity
         	Intent intent = new Intent();
         	intent.setClass(p012.this, p000.class);
         	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         	p012.this.overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		// Returns the default handling, so Back also takes its normal path.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void extractComplete(boolean stop) {
    		
    }
	
	@Override
	protected void onResume() {
		logMessage("mb", "p012 onResume");
		// Clears the item states and redraws with message 0.
		itemStates.clear();
		uiHandler.sendMessage(uiHandler.obtainMessage(0));
        try {
			if (downloadService != null ) {
				// Asks the bound service to send its status again; downloadService is null until
				// the service connection sets it, so this call is skipped when the service is not
				// yet connected.
				downloadService.sendStatus();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		super.onResume();
	}
}
