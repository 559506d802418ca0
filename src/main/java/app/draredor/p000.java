/*
 * Shows the startup list of .adr textbook files and checks registration. It reads its settings
 * from rows in a notes content provider: a row titled with the encrypted device id, a "权限" row and
 * a "屏幕高度" row. All three queries write the one static NotePadProvider.cursor, so the order of
 * calls matters. Each time the activity starts it collects storage roots that contain "/教学软件",
 * lists their .adr files and finds the dictionary data. A second tap on a row opens that archive
 * through AnimationArchive's statics, then this screen either stays or hands off to p002 or p001.
 */
package app.draredor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.database.DictionaryDatabase;
import com.zalneren.DataCallback;
import com.zalneren.ExtractDialogManager;
import com.zalneren.PackageDownloadDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class p000 extends Activity implements OnItemClickListener{
	ListView listView;
	public static int screenHeight, screenWidth;
	int selectedIndex = -1;
	boolean initialized = true;
	List items = new ArrayList();
	/**
	 * Fallback storage roots, tried in this order by scanDefaultPaths only when the provider
	 * supplies no usable root.
	 */
	String[] searchPaths ={"/mnt/sdcard", "/mnt/external_sd", "/mnt/sdcard2", "/storage/sdcard1", "/sdcard", "/mnt/extSdCard",
			 "/mnt/sdcard/external_sd", "/mnt/external1", "/mnt/sdcard-ext", "/sdcard/_ExternalSD", "/sdcard2", "/mnt/ext_card", 
			 "/storage/extSdCard",  "/emmc",  "/sdcard/external_sd",  "/mnt/emmc", "/storage/sdcard0", "/mnt/sdcard/external_storage/sdcard1"};
	String permission = null;
	/**
	 * Both are static, so the values outlive this activity. ready is set true when an archive
	 * stays on this screen and false in onDestroy; registered is decided in onCreate and read by
	 * onStart.
	 */
	static boolean ready = false, registered = false;
	static ArrayList sources = new ArrayList();
	Button loadButton;
	Button exitButton;
	SimpleAdapter adapter;
	Handler handler;
	public static File xinhuaDictFile, selectedFile;
	private static PackageDownloadDialog dataLoader=null;
	private static ExtractDialogManager dataManager=null;
	static DataCallback xinhuaCallback = new XinhuaDictLocator();
	static DataCallback englishCallback = new EnglishDictLocator();

	/**
	 * The suffix test is case-sensitive, so "a.ADR" is not matched by ".adr". A directory whose
	 * name ends in ext also passes, and addFiles skips it.
	 */
	public static FilenameFilter extensionFilter( final String ext ) {
		return new FilenameFilter() {
			public boolean accept( File dir, String name ) {
				return ( name.endsWith( ext ));
			}
		};
	}
	/**
	 * The handler is made in the constructor so it exists before onCreate and onStart send
	 * messages to it.
	 */
	public p000()
	{
		handler = new MainHandler(this);
	}
	
	private void logEvent( String msg ) {
	}

	/**
	 * Reads the cursor left by loadNoteSettings, so it must run right after it. The license counts
	 * as valid only if that query returned a row and checkPermission found no expired trial. Then
	 * a null permission is valid, one containing "类别" must also contain "学习", and any other value
	 * is valid. Any exception gives false.
	 */
	private boolean isLicenseValid() {
		boolean valid = false;
		try {
			if (NotePadProvider.cursor.moveToFirst())
				if (!checkPermission()) {
					if( permission == null )
						valid = true;
					else if( permission.contains("类别") )
					{
						if( permission.contains("学习"))
							valid = true;
					}
					else
						valid = true;
				}
		} catch (Exception ex) {
		}
		return valid;
	}
	
    /**
     * Runs three passes over sources in order. The first lists .adr files from each root's
     * textbook folder and then from the root itself. The second sets DictionaryDatabase.dbPrefix
     * from the first root that has both enDict.db and enVoices.bin. The third looks for the Xinhua
     * file. It returns false on every path.
     */
    private boolean locateDictionaries()
    {
    	File f;
    	int i;
    	
    	for( i=0; i<sources.size(); i++ )
    	{
    		f = new File(((ListItem)sources.get(i)).root+"/教学软件/同步学习/点读教材");
    		addFiles(f);
    		f = new File(((ListItem)sources.get(i)).root);
    		addFiles(f);
    	}
    	
    	for( i=0; i<sources.size(); i++ )
    	{
        	try{
        		f = new File(((ListItem)sources.get(i)).root+"/教学软件/辞典大全/英语字典/enDict.db");
           	if( f.exists() )
        		{
        			f = new File(((ListItem)sources.get(i)).root+"/教学软件/辞典大全/英语字典/enVoices.bin");
        			if( f.exists() )
        			{
				DictionaryDatabase.dbPrefix = ((ListItem)sources.get(i)).root+"/教学软件/辞典大全/英语字典/";
				break;
        			}
        		}
		}catch(Exception e){
    		}
	}

   	for( i=0; i<sources.size(); i++ )
   	{
       	try{
  	 		f = new File(((ListItem)sources.get(i)).root+"/教学软件/辞典大全/新华辞典/新华辞典");
		// This is assigned before the exists check, so if no root has the file, xinhuaDictFile is
		// left at the last root's path rather than null.
		xinhuaDictFile=f;
  	 		if (xinhuaDictFile.exists()) 
		{
				break;
		}
		}catch(Exception e){
	 	}
	} 	
	// Adds a placeholder row with a null file so the list is never empty. onItemClick will not
	// open it because selectedFile comes out null.
	if (items.size() == 0) {
		Map item = new HashMap();
		item.put("file", null);
		item.put("name", "没教材,请下载！");
		items.add(item);
		}
		handler.sendMessage(handler.obtainMessage(0));
		adapter.notifyDataSetInvalidated();
		return false;
    }

	/**
	 * Roots from the provider come first; the fixed paths are scanned only when none of them had a
	 * "/教学软件" folder.
	 */
	void refreshSources() {
		sources.clear();
		querySources();
		if( sources.size() == 0 )
			scanDefaultPaths();
	}

	public void addFiles(File folder) {
		File[] adrFiles = folder.listFiles(extensionFilter(".adr"));//从这个源文件夹读所有的adr文件
		// listFiles gives null when the folder is missing or unreadable, which happens often for
		// the per-root textbook subfolder.
		if( adrFiles == null ) return;
		for( File file: adrFiles)
		{
			// onDestroy clears ready, which stops the scan partway through a folder.
			if (!ready)
				return;
			if (!file.isDirectory()) {//如果读到的不是文件夹
				Map item = new HashMap();//map对象写数据UI用
				item.put("file", file);
				item.put("name", file.getName());//文件名
				items.add(item);
			}
		}					
	}

	/**
	 * Reads every row titled "路径"; each row's note is a candidate root. A root is kept only if
	 * root+"/教学软件" exists and its canonical path is not already listed. So two roots that resolve
	 * to the same folder give one entry, and the first one wins.
	 */
	void querySources()
	{
		String[] projection = {
				"title",
				"note",
		};
		NotePadProvider.cursor = managedQuery(
				NotesContract.CONTENT_URI,
				projection,             // Which columns to return
				"title=?",
				new String[]{"路径"},
				null
				);
		if (NotePadProvider.cursor != null) {
			// Loop through every row of the data
			if (NotePadProvider.cursor.moveToFirst()) do {
				String root = NotePadProvider.cursor.getString(
				NotePadProvider.cursor.getColumnIndex("note"));
				File file = new File( root + "/教学软件" );
				if( file.exists() )
				{
					ListItem item = new ListItem(this);
					item.root = root;
					try {
						item.path = file.getCanonicalPath();
					} catch (IOException e) {
						e.printStackTrace();
					}
					int i;
					for( i=0;i<sources.size(); i++ )
					{
						if( item.path.equals(((ListItem)sources.get(i)).path))
							break;
					}
					if( i == sources.size() )
						sources.add(item);
				}
			} while (NotePadProvider.cursor.moveToNext());
		}
	}

	/**
	 * Applies the same existence and canonical-path duplicate test to each entry of searchPaths
	 * and then to the platform external storage directory.
	 */
	void scanDefaultPaths() {
		for(int i=0; i<searchPaths.length; i++) {
			try {
				File file2 = new File( searchPaths[i] + "/教学软件" );
				if( file2.exists() )
				{
					ListItem item = new ListItem(this);
					item.root = searchPaths[i];
					item.path = file2.getCanonicalPath();
					int j;
					for( j=0;j<sources.size(); j++ )
					{
						if( item.path.equals(((ListItem)sources.get(j)).path))
							break;
					}
					if( j == sources.size() )
						sources.add(item);
				}						
			} catch (Exception e) {
			}
		}
		File file = Environment.getExternalStorageDirectory();
		try {
			File file2 = new File( file.getAbsolutePath() + "/教学软件" );
			if( file2.exists() )
			{
				ListItem item = new ListItem(this);
				item.root = file.getAbsolutePath();
				item.path = file2.getCanonicalPath();
				int j;
				for( j=0;j<sources.size(); j++ )
				{
					if( item.path.equals(((ListItem)sources.get(j)).path))
						break;
				}
				if( j == sources.size() )
					sources.add(item);
			}
		} catch (Exception e1) {
		}			
		// When there is more than one source and any source has root "/mnt/sdcard", the first
		// source with root "/storage/emulated/0" is removed. Only one removal is made.
		if( sources.size()>1) {
			for( int i=0; i<sources.size(); i++ )
				if( ((ListItem)sources.get(i)).root.equals("/mnt/sdcard"))
				{
					for( int j=0; j<sources.size(); j++ )
						if( ((ListItem)sources.get(j)).root.equals("/storage/emulated/0"))
						{
							sources.remove(j);
							break;
						}
					break;
				}
		}
	}


	/**
	 * Replaces the shared cursor with the "权限" row and decrypts its note into permission. For a
	 * trial value, the allowance in hours is parsed from index 2 up to "天" (times 24) or up to
	 * "小时". For example, "试用3天" gives substring(2,3) = "3", so 72 hours. It returns true only when
	 * the trial has run out.
	 */
	boolean checkPermission() {
		String[] projection1 = {
				"title",
				"note",
				"created",
				"modified"
		};
		boolean val = false;
		try{
			NotePadProvider.cursor = managedQuery(
					NotesContract.CONTENT_URI,
					projection1,             // Which columns to return
					"title=?",
					new String[]{"权限"},
					null
					);
			if (NotePadProvider.cursor.moveToFirst())
			{
				String res = NotePadProvider.cursor.getString(
						NotePadProvider.cursor.getColumnIndex("note"));
				if (res!=null) {
					try {
						permission = AesCrypto.decrypt("mb", res);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (permission.contains("试用")) {
						int count=0;
						if( permission.contains("天"))
							count = Integer.parseInt(permission.substring(2, permission.indexOf("天"))) * 24;
						else if( permission.contains("小时"))
							count = Integer.parseInt(permission.substring(2, permission.indexOf("小时")));
						String modified = NotePadProvider.cursor.getString(
								NotePadProvider.cursor.getColumnIndex(
										"modified"));
						// The modified column holds epoch milliseconds. For example, if it was
						// written 100 hours ago, hours = 100, which is at least 72, so the trial
						// has expired. A negative value, meaning the clock is earlier than the
						// stored time, counts as expired too.
						long hours = (System.currentTimeMillis() - Long
								.parseLong(modified)) / (1000 * 60 * 60);
						if (hours >= count || hours < 0) {
							try {
								res = AesCrypto.encrypt("mb", AnimationArchive.instance.getDeviceUuid(this));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// On expiry, deletes the rows whose title is the encrypted device id,
							// which is the row that isLicenseValid checks first.
							getContentResolver().delete(NotesContract.CONTENT_URI, 
									"title=?", 
									new String[]{res});
							val = true;
						}
					}
				}
			}
		}
		catch(Exception e){

		}			
		return val;
	}
	
	/**
	 * Queries the row titled with the encrypted device id and leaves the result in the shared
	 * cursor for isLicenseValid to test.
	 */
	void loadNoteSettings() {
		String[] projection = {
				"title",
				"note",
		};
		String uuid = "";
		try {
			uuid = AesCrypto.encrypt("mb", AnimationArchive.instance.getDeviceUuid(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotePadProvider.cursor = managedQuery(
				NotesContract.CONTENT_URI,
				projection,             // Which columns to return
				"title=?",
				new String[]{uuid},
				null
				);
	}

	/**
	 * Width and height come from the default display, and a numeric "屏幕高度" row overrides the
	 * height. If that row is missing or not a number, the exception is swallowed and the display
	 * height stays.
	 */
	void readScreenSize() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		String[] projection = {
				"title",
				"note",
		};
		try {
			NotePadProvider.cursor = managedQuery(
					NotesContract.CONTENT_URI,
					projection,             // Which columns to return
					"title=?",
					new String[]{"屏幕高度"},
					null
					);
			NotePadProvider.cursor.moveToFirst();
			String res = NotePadProvider.cursor.getString(
					NotePadProvider.cursor.getColumnIndex(
							"note"));
			screenHeight = Integer.parseInt(res);
		} catch (Exception e) {
		}
	}

	/**
	 * create dict data download and extract dialog
	 * @param ctx context
	 */
	static void loadXinhuaDict(Context ctx){
		// The extract manager and download dialog are created once and shared by both dictionary
		// loaders. Because the listener is replaced on each call, the callback of the most
		// recently called loader is the one that gets used. A zip that was already downloaded goes
		// straight to extraction; otherwise a download prompt is shown.
		if(dataManager==null)
			dataManager = new ExtractDialogManager(ctx);
		if(dataLoader==null)
			dataLoader = new PackageDownloadDialog(ctx,dataManager);
		dataManager.setExtractListener(xinhuaCallback);
		if(dataManager.hasDownloaded("新华字典数据包.zip"))
			dataManager.confirmExtract(ctx);
		else
			dataLoader.showDownloadPrompt(ctx,"新华字典数据包.zip");
	}

	/**
	 * Same flow as loadXinhuaDict, but it registers englishCallback and works on the English data
	 * zip.
	 */
	static void loadEnglishDict(Context ctx){
		if(dataManager==null)
			dataManager = new ExtractDialogManager(ctx);
		if(dataLoader==null)
			dataLoader = new PackageDownloadDialog(ctx,dataManager);
		dataManager.setExtractListener(englishCallback);
		if(dataManager.hasDownloaded("英语词典数据包.zip"))
			dataManager.confirmExtract(ctx);
		else
			dataLoader.showDownloadPrompt(ctx,"英语词典数据包.zip");
	}

	/**
	 * Any file opened earlier is closed before selectedFile is opened read-only and passed to the
	 * player. IOExceptions are only logged, and the method carries on. When the header fails
	 * verification, or when both mode and subMode are 0, the user stays here with ready set.
	 * Otherwise the method hands off to another screen.
	 */
	void openSelected()
	{
		try {
			if (AnimationArchive.file != null) AnimationArchive.file.close();
			AnimationArchive.file = new RandomAccessFile(selectedFile, "r");
			AnimationArchive.player.openFile(selectedFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if( AnimationArchive.instance.verifyHeader() )
			{
				try {
					AnimationArchive.instance.readHeaderFields();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					AnimationArchive.instance.readBounds();
				} catch (IOException e) {
					e.printStackTrace();
				}		
				if( AnimationArchive.instance.header.mode == 0 && AnimationArchive.instance.header.subMode == 0 )
				{
					ready = true;
				}
				else{
					// Saves the tapped row under "box" so that onCreate can restore it as the
					// selected row when this screen is rebuilt.
					SharedPreferences.Editor editor = getSharedPreferences("p000", MODE_PRIVATE).edit();
					editor.putInt("box", selectedIndex);
					editor.commit();
					Intent intent = new Intent();
					finish();
					if( AnimationArchive.instance.header.mode == 0 ) {
						// Resets the folder nesting that p002 pushes and pops, so p002 starts at
						// the top directory given by the header.
						AnimationArchive.stackSize=0;
						AnimationArchive.tableOffset = 336+AnimationArchive.instance.header.directoryOffset;//adr文件的目录
						AnimationArchive.entryCount = AnimationArchive.instance.header.directoryCount;//adr文件目录的条目数
						intent.setClass(this, p002.class);
					}
					else {
						AnimationArchive.readCount=0;
						intent.setClass(this, p001.class);
					}
					intent.setFlags(
					       Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				    overridePendingTransition(android.R.anim.slide_in_left,   
                            android.R.anim.slide_out_right);
				}
			}
			else
				ready = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Finishes this activity and then releases the player held by AnimationArchive.
	 */
	void exitApp() {
		finish();
		AnimationArchive.instance.releasePlayer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters in onCreate: readScreenSize must run before the margins are scaled, and
		// loadNoteSettings must run directly before isLicenseValid, which reads its cursor.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( 
				WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.p000);
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SharedPreferences prefers = getSharedPreferences("p000", MODE_PRIVATE);
		selectedIndex = prefers.getInt("box", 0);//读上次的选择
		readScreenSize();

		ImageView background = (ImageView) findViewById(R.id.imageView1);
		
		listView = (ListView) this.findViewById(R.id.listView1);
		adapter = new ChapterAdapter(this,this,items,
                R.layout.list1,
                new String[] {"name"},
        new int[] {R.id.listitem_name});
		Rect rc = new Rect();
		// Margins are scaled from a 640x480 design. For example, on a 1280x720 screen the list
		// gets left 136, right 224, top 192 and bottom 144.
		rc.left = 68*screenWidth/640;
		rc.right = 112*screenWidth/640;
		rc.top = 128*screenHeight/480;
		rc.bottom = 96*screenHeight/480;
		MarginLayoutParams p = (MarginLayoutParams) listView.getLayoutParams(); 
		p.setMargins(rc.left, rc.top, rc.right, rc.bottom); 
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		exitButton = (Button) findViewById(R.id.imageButton_exit);  
		rc.left = 576*screenWidth/640;
		// These negative margins push the exit button slightly past the right and top edges.
		rc.right = -2*screenWidth/640;
		rc.top = -4*screenHeight/480;
		rc.bottom = 420*screenHeight/480;
		p = (MarginLayoutParams) exitButton.getLayoutParams(); 
		p.setMargins(rc.left, rc.top, rc.right, rc.bottom); 
		exitButton.setOnTouchListener( new ButtonTouchListener(this));	
		
		loadButton = (Button) findViewById(R.id.imageButton_load);
		rc.left = 416*screenWidth/640;
		rc.right = 96*screenWidth/640;
		rc.top = 24*screenHeight/480;
		rc.bottom = 400*screenHeight/480;
		p = (MarginLayoutParams) loadButton.getLayoutParams(); 
		p.setMargins(rc.left, rc.top, rc.right, rc.bottom); 
		loadButton.setOnClickListener( new ReturnToListListener(this));	
		
		loadNoteSettings();
		ready = true;
		// registered is static, and onStart runs after onCreate. When registered is false, onStart
		// rebuilds only the unregistered notice and does no scanning.
		if( !isLicenseValid() ) {
			Map item = new HashMap();
			item.put("name", "  **********软件没有注册***********");
			item.put("file", null);
			items.add(item);	
			registered = false;
		}
		else
			registered=true;
	}

	@Override
	protected void onDestroy() {
		// Clearing ready stops any addFiles loop still running. Then each of the eight frame
		// bitmaps that is set and not yet recycled is recycled and cleared.
		ready = false;

		for( int i=0; i<8; i++ ) {
			if( null != AnimationArchive.instance.frameBitmaps[i] 
					&& !AnimationArchive.instance.frameBitmaps[i].isRecycled() ){
				AnimationArchive.instance.frameBitmaps[i].recycle();
				AnimationArchive.instance.frameBitmaps[i]=null;
				Log.d("mb", "QY.qy.bitmap[" + i + "]释放");
			}
		}
		ImageView background = (ImageView) findViewById(R.id.imageView1);
		background.setBackgroundDrawable(null);
		Log.d("mb", "p000退出");
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if( selectedIndex == position ) {
			Map item =(Map)parent.getItemAtPosition(position);
			selectedFile=(File)(item.get("file")); 
			if( null != selectedFile && ready ) {
				handler.sendMessage(handler.obtainMessage(1));
			}
		}
		else{
			selectedIndex = position;
			handler.sendMessage(handler.obtainMessage(0));
		}
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After exitApp, the key is still passed on to the superclass.
			exitApp();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	void onRefresh(){}
	
	@Override
	protected void onStart() {
		// The list is rebuilt every time the activity becomes visible, so files added while it was
		// in the background show up.
		items.clear();
		if( registered ) {
			refreshSources();
			locateDictionaries();
		}
		else{
			Map item = new HashMap();
			item.put("name", "  **********软件没有注册***********");
			item.put("file", null);
			items.add(item);	
		}
		onRefresh();
		handler.sendMessage(handler.obtainMessage(0));
		super.onStart();
		logEvent( "onStart()" );
	}
	
    @Override  
    protected void onResume() {  
        super.onResume();  
        logEvent( "onResume()" );
    }  
   

}
