/*
 * Runs a background ad engine that fetches a remote ad list, caches each advertised app's icon and
 * ad image, and then either posts notifications or keeps one entry ready for an in-app ad or quit
 * dialog. Start reads the persisted schedule and consent, may show the consent dialog, and
 * launches at most one worker thread. run decides whether a cycle is due and calls downloadCfg,
 * which merges the remote list with the cached local list and downloads media through
 * DownloadConfigSrc and downloadFile. Each cycle ends by persisting the schedule and arming a
 * one-shot timer that calls Start again. The static fields carry the schedule, consent and chosen
 * ad between threads, timer callbacks and short-lived instances.
 */
package com.torralin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.torralin.notification.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EngineThread extends Thread
{

	static final boolean SWITCH_AUTHORIZE = true;
	
	/**
	 * Buffer size for streaming downloads: 1024 * 30 = 30720 bytes per read.
	 */
	public  static final int TempFileSize = 1024 * 30;
	
	/**
	 * A string literal is interned, so every caller of Start locks the same monitor.
	 */
	static final String strStartLock = "EngineThread";
	
	/**
	 * Holds the single running worker; each exit path of run sets it back to null so a later Start
	 * can launch a new one.
	 */
	static EngineThread thread = null;
	static Timer timer = null;
	
	/**
	 * Set by every constructor, including the short-lived ones made by ShowSelfAd and ShowQuitAd;
	 * the timer callback reads whichever context was stored last.
	 */
	static Context context;

	static final String lastAdFile = "adtime";

	static long lastTime = 0;
	/**
	 * Consent state as persisted: 0 means the user has not chosen yet, 1 means accepted, 2 means
	 * declined.
	 */
	static long isUserAuthorize = 0;
	/**
	 * Minimum time in milliseconds between notification cycles, taken from the remote list's
	 * interval= value; 0 until a list has supplied one.
	 */
	public static long IntervalTime = 0;
	
	public static String strMainCfgUrl = "https://cdn.adhost.example/android/ads/";
	public static String strSecondCfgUrl = "https://www.adhost.example/android/ads/";
	public static String strPHPCfgUrl = "https://www.adhost.example/android/ads/ads.php";

	private static String strMainNotificationForbidUrl = "http://cdn.adhost.example/android/ads/notificationforbit.png";
	private static String strSecondNotificationForbidUrl = "http://www.adhost.example/android/ads/notificationforbit.png";
	private static boolean bNotificationForbid = false;
	
	/**
	 * True when the running cycle prepares an in-app ad rather than notifications; in-app cycles
	 * ignore the interval gate in run.
	 */
	private static boolean bIsInGameAd = false;
	/**
	 * Local-list id of the ad chosen by the last in-app cycle; 0 means nothing is ready, and
	 * showSelfAd and showQuitAd then return false.
	 */
	private static int nShowSelfAdId = 0;
	private static int nShowSelfAdCount = 0;
	
	private String strCfgName = "";
	private String strCfgLocal = "";
	private String strCfgRemote = "";
	
	private String strLocalCacheDir = "";	
	
	private String strPacketName = "";
	
	private final String strLocalFileName = "list";
	private final String strRemoteFileName = "remote";
	
	/**
	 * Filled by downloadCfg: entries whose version matches the cached list go in existAds, changed
	 * or new entries go in updateAds; SendNotify looks entries up here.
	 */
	private HashMap<String, EngineCfg> existAds = new HashMap<String, EngineCfg>();
	private HashMap<String, EngineCfg> updateAds = new HashMap<String, EngineCfg>();

	EngineThread(Context ctx)
	{
		context = ctx;		
	}

	/**
	 * Every call overwrites nShowSelfAdCount, including the timer's call with 0, after which
	 * ShowSelfAd returns false until Start is called again with a positive count. With no consent
	 * recorded, a non-setup call returns before starting a thread, so the timer chain stops until
	 * the user chooses.
	 */
	public static void Start(Context ctx, boolean isSetup, int nMaxShowInGameAdCount)
	{
		synchronized(strStartLock)
		{
		    EngineThread.nShowSelfAdCount = nMaxShowInGameAdCount;

	        EngineThread.ReadLastAdTime(ctx);
	        if(EngineThread.isUserAuthorize == 0)
	        {
	        	// The dialog is only shown from a setup call; the thread below still starts while
	        	// the dialog is open, so the cycle runs with consent still 0.
	        	if(isSetup == false)
	        		return;
	        
		        if(EngineThread.SWITCH_AUTHORIZE == true)
		        {
		            //如果用户没有选择过权限
		        	EngineThread.ShowAuthorize(ctx);
		        }
	        }
	        else if(EngineThread.isUserAuthorize == 1)
	        {
	        	EngineThread.bNotificationForbid = false;
	        }
	        else if(EngineThread.isUserAuthorize == 2)
	        {
	        	EngineThread.bNotificationForbid = true;
	        }
	        
	        // On the first setup call lastTime becomes now and is persisted, so the first
	        // notification cycle waits a full IntervalTime from installation.
	        if(isSetup)
	        {
		        long now = System.currentTimeMillis();
		        if(lastTime == 0)
		        {
		        	lastTime = now;
		        	EngineThread.WriteLastAdTime(ctx);
		        }
	        }
		    
			// A second Start while a worker is running changes neither bIsInGameAd nor the thread.
			if(thread == null)
			{
				EngineThread.bIsInGameAd = isSetup;
				
				try
				{
					thread = new EngineThread(ctx);
					thread.start();
				}
				catch(Exception e)
				{
					thread = null;
				}
			}			
		}
	}
	
	/**
	 * nShowSelfAdCount counts down with each shown ad, so a count of 3 from Start allows three
	 * successful calls.
	 */
	public static boolean ShowSelfAd(Context ctx)
	{
		if(EngineThread.nShowSelfAdCount <= 0)
			return false;
		
		EngineThread engine = new EngineThread(ctx);
		
		return engine.showSelfAd();
	}
	
	public static boolean ShowQuitAd(Context ctx)
	{
		EngineThread engine = new EngineThread(ctx);
		
		return engine.showQuitAd();
	}	
	
	protected void InitConfig()
	{
		strPacketName = context.getApplicationInfo().packageName;
		
		strLocalCacheDir = "/sdcard/torralin/ads_cache/" + strPacketName + "/";	
		strCfgLocal = strLocalCacheDir + strLocalFileName;
		strCfgRemote = strLocalCacheDir + strRemoteFileName;
	}	
	
	/**
	 * Reads the cached local list and looks up the entry whose id was stored in nShowSelfAdId;
	 * EngineCfg leaves id at 0 when no entry has that id, and then nothing is shown. A missing
	 * list file or a read error also returns false.
	 */
	protected boolean showSelfAd()
	{
		if(nShowSelfAdId == 0)
			return false;

		InitConfig();
		
		String strLocalList = null;
	    try
	    {
			File f = new File(strCfgLocal);
			if(f.exists())
			{
				FileInputStream fin = new FileInputStream(f);
			    int length = fin.available();

			    byte [] buffer = new byte[length];
			    fin.read(buffer);

			    strLocalList = new String(buffer);
			    fin.close();			
			}		
	    }
	    catch(IOException e)
	    {
	    	return false;
	    }
		
	    if(strLocalList == null)
	    	return false;				
		
		EngineCfg cfg = new EngineCfg(strLocalList, nShowSelfAdId);
		if(cfg.id != 0)
		{
			ActivityAd(cfg);
			nShowSelfAdCount--;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike showSelfAd this does not check the entry's id or the remaining count; ActivityQuitAd
	 * itself returns without a dialog when the entry has no ad URL.
	 */
	protected boolean showQuitAd()
	{
		if(nShowSelfAdId == 0)
			return false;

		InitConfig();
		
		String strLocalList = null;
	    try
	    {
			File f = new File(strCfgLocal);
			if(f.exists())
			{
				FileInputStream fin = new FileInputStream(f);
			    int length = fin.available();

			    byte [] buffer = new byte[length];
			    fin.read(buffer);

			    strLocalList = new String(buffer);
			    fin.close();			
			}		
	    }
	    catch(IOException e)
	    {
	    	return false;
	    }
		
	    if(strLocalList == null)
	    	return false;				

		EngineCfg cfg = new EngineCfg(strLocalList, nShowSelfAdId);
		ActivityQuitAd(cfg);
		return true;
	}	
	
	/**
	 * The file holds "lastTime,IntervalTime,isUserAuthorize", e.g. "1700000000000,86400000,1". A
	 * missing file or an unparsable value is swallowed, leaving the earlier fields set and the
	 * rest at their previous values.
	 */
	protected static void ReadLastAdTime(Context ctx)
	{
		try
		{
			FileInputStream fin = ctx.openFileInput(lastAdFile);
			int length = fin.available();

			byte [] buffer = new byte[length];
			fin.read(buffer);

			String strTime = new String(buffer);
			fin.close();

			String[] s = strTime.split(",");
			if(s.length > 0)
				lastTime = Long.parseLong(s[0]);
			if(s.length > 1)
				IntervalTime = Long.parseLong(s[1]);
			if(s.length > 2)
				isUserAuthorize = Long.parseLong(s[2]);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Always writes all three values, so a consent change also re-saves the current schedule, and
	 * the reverse.
	 */
	protected static void WriteLastAdTime(Context ctx)
	{
		try
		{
			FileOutputStream fout = ctx.openFileOutput(lastAdFile, Context.MODE_PRIVATE);

			String strTime = lastTime + "," + IntervalTime + "," + isUserAuthorize;
			fout.write(strTime.getBytes());

			fout.close();
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Path is relative to strLocalCacheDir; an empty string creates the cache directory itself.
	 * Returns true when the directory already exists.
	 */
	protected boolean CreateFolder(String strFolder)
	{
		File file = new File(strLocalCacheDir + strFolder);
		if(!file.exists())
		{
	        return file.mkdirs();  
	    }  
	    else
	    {
	    	return true;
	    }
	}

	/**
	 * Recursively empties path and removes the directory only when every direct file deletion
	 * succeeded; a missing path returns false and deletes nothing.
	 */
	protected static boolean DeleteFolder(String path)
	{
		boolean success = true;  
	        
	    File file = new File(path);  
	      
	    if(file.exists()) //判断文件是否存在  
	    {  
	        File[] f = file.listFiles();  
	      
	        if(f != null) //如果文件目录下存在文件(夹)  
	        {  
	        	int n = f.length;
	        	for(int i = 0; i < n; i++)
	            {  
	        		if(f[i].isDirectory() == true) //文件(夹)是目录  
	            	{  
	            		DeleteFolder(f[i].getPath()); 
	            	}  
	            	else //文件(夹)不是目录  
	            	{  
	            		boolean ret = f[i].delete(); //如果文件(夹)不是目录删除父目录前删除子文件(夹)  
	            		if(ret == false)  
	            			success = false;  
	            	}  
	            }  
	        }  
	    }  
	    else  
	    {  
	    	success = false;  
	    }  
	      
	    if(success == true)   
	        file.delete();    
	             
	        return success;   		
	}
	
	/**
	 * Arms a one-shot re-run at a quarter of IntervalTime, never under two minutes: 24 h gives 6
	 * h, while 0 or 4 min gives 2 min. Only one timer exists at a time; the callback clears the
	 * field before calling Start so the next cycle can arm a new one.
	 */
	protected void StartTimer()
	{
		
		if(timer == null)
		{
			timer = new Timer();
			long interval = IntervalTime / 4;
			if(interval < 2 * 60 * 1000)
				interval = 2 * 60 * 1000;
			
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					EngineThread.timer = null;
					EngineThread.Start(EngineThread.context, false, 0);
				}
			}, interval);
		}
	}	
	
	
	/**
	 * Replaces the dialog's content only after show(), because AlertDialog builds its own layout
	 * when first shown and would override an earlier setContentView. The dialog cannot be
	 * cancelled, so one of the two buttons records the choice.
	 */
	protected static void ShowAuthorize(final Context ctx)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(false);
		final AlertDialog dlg = builder.create();
		
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.authorize_dlg);
		
		Button noBtn = window.findViewById(R.id.enable_no_btn);
		noBtn.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Declining still starts an in-app cycle if none is running; the stored 2 only
					// affects notification cycles, and bNotificationForbid is set from it on the
					// next Start.
					EngineThread.isUserAuthorize = 2;
					EngineThread.WriteLastAdTime(ctx);
					
					dlg.dismiss();
					
					if(EngineThread.thread == null)
					{
						EngineThread.bIsInGameAd = true;
						
						try
						{
							thread = new EngineThread(ctx);
							thread.start();
						}
						catch(Exception e)
						{
							thread = null;
						}
					}
				}
			}
		);
		
		Button yesBtn = window.findViewById(R.id.enable_accept_btn);
		yesBtn.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EngineThread.isUserAuthorize = 1;
					EngineThread.WriteLastAdTime(ctx);
					
					dlg.dismiss();
				}
			}
		);
	}	
	
	@Override
	public void run()
	{
	    InitConfig();
	    
        // Chinese locales fetch the zh list; every other language falls back to the en list.
        if("zh".equals(Locale.getDefault().getLanguage()))
        	strCfgName = "ads-zh.png";
        else
        	strCfgName = "ads-en.png";		
	    
		// A notification cycle for a user who declined only probes the remote flag file and never
		// reaches downloadCfg; every branch below clears thread and reschedules.
		if(bIsInGameAd == false && isUserAuthorize == 2 && bNotificationForbid)
		{
			try
			{
				// The flag is saved under the app's own files directory and deleted right after
				// reading, so each probe starts fresh.
				String strFile = "/data/data/" + strPacketName + "/files/notificationforbit";
				
				if(downloadFile(strMainNotificationForbidUrl, strFile) == false)
				{
					if(downloadFile(strSecondNotificationForbidUrl, strFile) == false)
					{
						EngineThread.thread = null;
						
						this.StartTimer();
						return ;
					}
				}
				
				
				try
				{
					String str = null;
					File f = new File(strFile);
					if(f.exists())
					{
						FileInputStream fin = new FileInputStream(f);
					    int length = fin.available();

					    byte [] buffer = new byte[length];
					    fin.read(buffer);

					    str = new String(buffer);
					    fin.close();
					    
					    f.delete();
					    
					    
					    if(str.indexOf("notification=1") == -1)
					    {
					    	EngineThread.thread = null;
					    	
					    	this.StartTimer();
							return ;
					    }		
					}
			    }
			    catch(IOException e)
			    {
			    	EngineThread.thread = null;
			    	
			    	this.StartTimer();
					return ;
			    }
			}
			catch(Exception e)
			{
				EngineThread.thread = null;
				
				this.StartTimer();
				return ;
			}
			
			// The user declined notifications: no remote flag, and no missing one, turns them back on.
			EngineThread.thread = null;
			
			this.StartTimer();
			return ;
		}
		
		
		try
		{
	        long now = System.currentTimeMillis();
	        
	        // Example: lastTime 1000 and IntervalTime 500 give nextTime 1500, so at now 1200 a
	        // notification cycle is skipped until the timer retries; in-app cycles pass through.
	        if(lastTime == 0)
	        	lastTime = now;
	        long nextTime = lastTime + IntervalTime;
	        if(now < nextTime && bIsInGameAd == false)
	        {
	        	EngineThread.thread = null;
	        	EngineThread.WriteLastAdTime(context);
	        	
	        	this.StartTimer();
	        	return;
	        }
	        
	        if(this.CreateFolder("") == false)
	        {
	        	EngineThread.thread = null;
	        	EngineThread.WriteLastAdTime(context);

	        	this.StartTimer();
	        	return;
	        }
	        
			// lastTime only advances after a successful notification cycle, so a failed download
			// is retried on the next timer tick instead of waiting a full interval.
			if(this.downloadCfg() == true)
			{
				if(bIsInGameAd == false)
					lastTime = now;
			}
		}
		catch(Exception e)
		{

		}
		
		EngineThread.thread = null;
    	EngineThread.WriteLastAdTime(context);
    	
    	this.StartTimer();
		return;
	}

	/**
	 * Deletes any existing file at outDir before connecting, streams the response into outDir +
	 * ".tmp", then renames it into place. On any exception the temp file is removed and false is
	 * returned, so a failed call leaves no file at outDir.
	 */
	protected boolean downloadFile(String urlAddr, String outDir)
	{
		boolean result = true;
		OutputStream out = null;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(urlAddr);

			
			File outFile = new File(outDir);
			if(outFile.exists() == true)
				outFile.delete();
			
			outFile = new File(outDir + ".tmp");
			if(outFile.exists() == true)
				outFile.delete();
			out = new FileOutputStream(outFile);

			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");// 设置请求方法为GET
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.connect();// 打开链接

			InputStream inStream = conn.getInputStream();

			int byteread;
			byte[] buffer = new byte[TempFileSize];
			while ((byteread = inStream.read(buffer, 0, buffer.length)) != -1)
			{
				out.write(buffer, 0, byteread);
			}

			inStream.close();
        	out.close();				
			conn.disconnect();

			File ff = new File(outDir);
			
			outFile.renameTo(ff);
			result = true;
		}
		catch (Exception e)
		{
			result = false;
			
			e.printStackTrace();

			try
			{
				if(out != null)
					out.close();
			}
			catch(IOException e1)
			{
			}
			if(conn != null)
				conn.disconnect();

			File outFile = new File(outDir + ".tmp");
			if(outFile != null)
				outFile.delete();
		}

		return result;
	}	
	
	/**
	 * Deletes fileName if present, then writes buff; nothing happens when either argument is null,
	 * and write errors are only printed.
	 */
	private void WriteFile(String fileName, String buff)
	{
		if(fileName != null && buff != null)
		{
	        try
	        {
	        	File outFile = new File(fileName);
	        	if(outFile.exists())
	        		outFile.delete();
	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	        }			
			
	        try
	        {
	        	File outFile = new File(fileName);
	        	if(outFile.exists())
	        		outFile.delete();
	        	
	          OutputStream os = new FileOutputStream(outFile);
	          os.write(buff.getBytes(), 0,buff.length());
	          os.close();
	        } catch (Exception e)
	        {
	          e.printStackTrace();
	        }
		}
	}	
	
	/**
	 * Returns true when the list was handled, including early returns that defer work; false only
	 * when no usable list could be fetched, the app's section is missing, or writing the local
	 * list throws. The local list is rewritten each time so that the next comparison and
	 * showSelfAd see the current ids.
	 */
	protected boolean downloadCfg()
	{
		
		String strLocalList = null;
		try
		{
			File f = new File(strCfgLocal);
			if(f.exists())
			{
				FileInputStream fin = new FileInputStream(f);
			    int length = fin.available();

			    byte [] buffer = new byte[length];
			    fin.read(buffer);

			    strLocalList = new String(buffer);
			    fin.close();			
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		
		boolean bLoadFromPHP = false;
		String strRemoteList = null;
		
	    // Tries the main host, then the second host; if both fail, or the list lacks valid=1, the
	    // PHP endpoint is asked for this app's list.
	    if(downloadFile(strMainCfgUrl + strCfgName, strCfgRemote) == false)
	    {
	    	if(downloadFile(strSecondCfgUrl + strCfgName, strCfgRemote) == false)
	    	{
	    		bLoadFromPHP = true;
	    	}
	    }
	    
	    if(bLoadFromPHP == false)
	    {
			try
			{
				File f = new File(strCfgRemote);
				if(f.exists())
				{
					FileInputStream fin = new FileInputStream(f);
				    int length = fin.available();

				    byte [] buffer = new byte[length];
				    fin.read(buffer);

				    strRemoteList = new String(buffer);
				    fin.close();			
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
	    	
	        if(strRemoteList.indexOf("valid=1") == -1)
	        	bLoadFromPHP = true;
	    }
	    
    	
	    if(bLoadFromPHP)
	    {
		    // The query uses the package name with dots turned into underscores, e.g.
		    // com.torralin.game becomes com_torralin_game.
		    if(downloadFile(strPHPCfgUrl + "?apk=" + strPacketName.replace('.', '_'), strCfgRemote) == false)
		    {
		    	return false;
		    }	    	
	    	
	    	strRemoteList = null;
	    	try
	    	{
	    		File f = new File(strCfgRemote);
	    		if(f.exists())
	    		{
	    			FileInputStream fin = new FileInputStream(f);
	    			int length = fin.available();
	
	    			byte [] buffer = new byte[length];
	    			fin.read(buffer);
	
	    			strRemoteList = new String(buffer);
	    			fin.close();			
	    		}
	        }
	        catch (IOException e)
	        {
	        	e.printStackTrace();
	        	return false;
	        }    	
	    }
	    
	    
	    if(bIsInGameAd == false)
	    {	
			long oldInterval = IntervalTime;
		    // The value runs to the first \r after the key, else the first \n, else the end; pos +
		    // 9 skips the nine characters of "interval=". Example: "interval=3600000\r\n" sets
		    // IntervalTime to 3600000.
		    int pos = strRemoteList.indexOf("interval=");
		    if(-1 != pos)
		    {
				int posEnd = strRemoteList.indexOf('\r', pos);
				if(-1 == posEnd)
				{
					posEnd = strRemoteList.indexOf('\n', pos);
					if(-1 == posEnd)
						posEnd = strRemoteList.length();
				}
				
				if(-1 != posEnd)
				{
					IntervalTime = Long.parseLong(strRemoteList.substring(pos + 9, posEnd));
				}
		    }
		    
		    // A list with interval 0 disables notification cycles entirely; nothing below runs.
		    if(IntervalTime == 0)
		    	return true;    
		    
		    // When the interval was just learned for the first time, the cycle is deferred until
		    // lastTime plus the new interval has passed.
		    if(oldInterval <= 0)
		    {
				long nextTime = lastTime + IntervalTime;
				if(System.currentTimeMillis() < nextTime)
				{
		        	return true;
				}
		    }
	    }
	    
		// The app's own entries lie between "<pkg>" and "<pkg/>"; the substring start skips the
		// opening tag, whose length is the name plus the two brackets.
		int posStart = strRemoteList.indexOf("<" + strPacketName + ">");
		int posEnd = strRemoteList.indexOf("<" + strPacketName + "/>", posStart >= 0 ? posStart : 0);
		
    	if(posStart == -1 || posEnd == -1 || posEnd < posStart)
    		return false;
    	
    	strRemoteList = strRemoteList.substring(posStart + strPacketName.length() + 2, posEnd);
    	
		HashMap<String, EngineCfg> mapLocal = new HashMap<String, EngineCfg>();
    	if(strLocalList != null)
    	{
    		// Entries are probed by index 1 to 99; EngineCfg returns id 0 when an index is absent,
    		// so gaps are skipped and at most 99 entries are read.
    		for(int n = 1; n < 100; n++)
            {
            	EngineCfg cfg = new EngineCfg(strLocalList, n);
            	if(cfg.id != 0)
            	{
            		mapLocal.put(cfg.packetName, cfg);
            	}
            }	
    	}
    	
		HashMap<String, EngineCfg> mapCfg = new HashMap<String, EngineCfg>();
    	if(strRemoteList != null)
    	{
            for(int n = 1; n < 100; n++)
            {
            	EngineCfg cfg = new EngineCfg(strRemoteList, n);
            	if(cfg.id != 0)
            		mapCfg.put(cfg.packetName, cfg);
            }
    	}
        

        // Matched entries get fresh sequential ids starting at 1; new entries keep the id they
        // were parsed with.
        int nID = 1;
        for(String appName : mapCfg.keySet())
        {
			EngineCfg cfgCur = mapCfg.get(appName);
			EngineCfg cfgLocal = mapLocal.get(appName);

        	if(cfgLocal != null)
        	{
	        	if(cfgLocal.version.equals(cfgCur.version) == true)//文件没有更新
	        	{
	        		cfgCur.id = nID++;
					existAds.put(appName, cfgCur);
	        	}
	        	else
	        	{
	        		cfgCur.id = nID++;
					updateAds.put(appName, cfgCur);
	        	}
	        	
	        	// Removing matches leaves mapLocal holding only entries the remote list no longer
	        	// offers; they are kept in the rewritten list below.
	        	mapLocal.remove(appName);
        	}
        	else
        	{//文件为新添加
        		updateAds.put(appName, cfgCur);
        	}
        }
        
        // Ads for apps already installed on the device are dropped from both maps, so they are
        // neither written nor shown.
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		for(int i = 0; i < packs.size(); i++)
		{
			PackageInfo pack = packs.get(i);
			
			if(existAds.containsKey(pack.packageName))
				existAds.remove(pack.packageName);
			else if(updateAds.containsKey(pack.packageName))
				updateAds.remove(pack.packageName);
		}		
        
		File f = new File(strCfgLocal);
		if(f.exists())
			f.delete();
		f = new File(strCfgLocal);

		try(FileOutputStream fout = new FileOutputStream(f))
		{
	
			// The local list always starts with EngineCfg's column header, followed by one
			// toString line per kept entry.
			fout.write(EngineCfg.strColumnName.getBytes(), 0, EngineCfg.strColumnName.length());
			for(String appName : mapLocal.keySet())
			{
				EngineCfg cfg = mapLocal.get(appName);
				// Continues the id sequence after the remote entries so ids in the rewritten list
				// do not collide.
				cfg.id = nID++;
				fout.write(cfg.toString().getBytes());
			}
			
			
			// In-app cycles write every unchanged entry, then pick one ad: the first changed entry
			// with an ad image that downloads, otherwise a random unchanged entry with an ad
			// image.
			if(bIsInGameAd == true)
			{
				for(String appName : existAds.keySet())
				{
					EngineCfg cfg = existAds.get(appName);
					if(cfg != null)
						fout.write(cfg.toString().getBytes());
				}
				
				if(updateAds.size() > 0)
				{
					for(String appName : updateAds.keySet())
					{
						EngineCfg cfg = updateAds.get(appName);
						if(DownloadConfigSrc(cfg, true) == true)
						{
							fout.write(cfg.toString().getBytes());
							if(cfg.adUrl.length() != 0)
							{
								nShowSelfAdId = cfg.id;
								// Returning here leaves the remaining updated entries unwritten;
								// try-with-resources still closes the file.
								return true;
							}
						}
					}
					
					return true;
				}
				else if(existAds.size() > 0)
				{
					HashMap<String, EngineCfg> mTmp = new HashMap<String, EngineCfg>();
				    
					for(String appName : existAds.keySet())
					{
						EngineCfg cfg = existAds.get(appName);
						if(cfg.adUrl.length() > 0)
							mTmp.put(appName, cfg);
					}
					
					int count = mTmp.size();
			        // r lies in 0..9999 and index = r % count; with 3 candidates and r = 7342 the
			        // index is 1, the second key in HashMap iteration order.
			        double random = Math.random();
			        int r = (int) (random * 10000);
			        
			        int index = count > 0 ? r % count : 0;
			        for(String appName : mTmp.keySet())
			        {
			        	if(index-- == 0)
			        	{
							EngineCfg cfg = mTmp.get(appName);
							if(DownloadConfigSrc(cfg, false) == true)
							{
								nShowSelfAdId = cfg.id;
							}
							break;
			        	}
			        }
					
					return true;
				}
				else
				{
					return true;
				}
			}
			
			
			// Notification cycles reuse cached media for unchanged entries and force a redownload
			// for changed ones; an entry is posted and written to the list only when its downloads
			// succeed.
			for(String appName : existAds.keySet())
			{
				EngineCfg cfg = existAds.get(appName);
				if(DownloadConfigSrc(cfg, false) == true)
				{
					this.SendNotify(appName);
					
					fout.write(cfg.toString().getBytes());
				}
			}
			
			for(String appName : updateAds.keySet())
			{
				EngineCfg cfg = updateAds.get(appName);
				if(DownloadConfigSrc(cfg, true) == true)
				{
					this.SendNotify(appName);

					fout.write(cfg.toString().getBytes());
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Saves media under strLocalCacheDir/<package>/ as "icon" or "ad" plus the extension after the
	 * URL's last dot, e.g. ".../b.png" becomes icon.png. The version string is appended to the
	 * download URL with no separator. Returns false when a path check or any download fails; with
	 * neither URL set it returns true.
	 */
	protected boolean DownloadConfigSrc(EngineCfg cfg, boolean bRedownload)
	{
		boolean result = false;
		if(cfg != null)
		{
			String dir = strLocalCacheDir + cfg.packetName + "/";
			
			// Rejects any entry whose directory or file resolves outside the cache directory, e.g.
			// a package name containing "..".
			if(isInCacheDir(new File(dir)) == false)
				return false;
			
			this.CreateFolder(cfg.packetName + "/");
			
			result = true;
			
			if(cfg.iconUrl.length() != 0)
			{
				int pos = cfg.iconUrl.lastIndexOf('.');
				File f = new File(dir + "icon" + cfg.iconUrl.substring(pos, cfg.iconUrl.length()));
				if(isInCacheDir(f) == false)
					return false;
				if(f.exists() == false || bRedownload == true)
				{
					result &= this.downloadFile(cfg.iconUrl + cfg.version, f.getPath());
				}
			}
			
			if(cfg.adUrl.length() != 0)
			{
				int pos = cfg.adUrl.lastIndexOf('.');
				File f = new File(dir + "ad" + cfg.adUrl.substring(pos, cfg.adUrl.length()));
				if(isInCacheDir(f) == false)
					return false;
				if(f.exists() == false || bRedownload == true)
				{
					result &= this.downloadFile(cfg.adUrl + cfg.version, f.getPath());
				}
			}
		}
		
		return result;
	}
	
	private boolean isInCacheDir(File f)
	{
		try
		{
			// The trailing separator keeps a sibling such as ads_cache2 from matching the
			// ads_cache prefix.
			String base = new File(strLocalCacheDir).getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	/**
	 * The image and the download button both open the advertised app's store page; the market:
	 * scheme is tried first and the web store page is used when no activity can open it.
	 */
	protected void ActivityQuitAd(EngineCfg cfg)
	{
		if(cfg != null)
		{
			String strPath = strLocalCacheDir + cfg.packetName + "/";
			
			if(cfg.adUrl == null || cfg.adUrl.length() == 0)
			{
				return;
			}
			
			int pos = cfg.adUrl.lastIndexOf('.');
			String adPath = strPath + "ad" + cfg.adUrl.substring(pos, cfg.adUrl.length());
			final String packetName = cfg.packetName;

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final AlertDialog dlg = builder.create();
			
			
			  dlg.show(); Window window = dlg.getWindow();
			  window.setContentView(R.layout.quit_dlg);
			 
			ImageView img = window.findViewById(R.id.quit_image);
			BitmapDrawable drawable = (BitmapDrawable)BitmapDrawable.createFromPath(adPath);
			img.setImageDrawable(drawable);
			img.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
				        try 
				        {
			            	Uri uri = Uri.parse("market://details?id=" + packetName);
			            	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            	context.startActivity(intent);
				        }
				        catch (Exception e)
				        {
			            	Uri strHttp = Uri.parse("https://play.google.com/store/apps/details?id=" + packetName);
			            	Intent intent = new Intent(Intent.ACTION_VIEW, strHttp);
			            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            	context.startActivity(intent);
				        }
					}
				}
			);
			
			ImageView download = window.findViewById(R.id.quit_download_btn);
			download.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					try
					{
						Uri uri = Uri.parse("market://details?id=" + packetName);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} 
					catch (Exception e)
					{
						Uri strHttp = Uri.parse("https://play.google.com/store/apps/details?id=" + packetName);
						Intent intent = new Intent(Intent.ACTION_VIEW, strHttp);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});

			Button close = window.findViewById(R.id.quit_quit_btn);
			close.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
		     	   // Ends the whole process instead of dismissing the dialog; back is the button
		     	   // that returns to the app.
		     	   android.os.Process.killProcess(android.os.Process.myPid());
				}
			});

			Button rate = window.findViewById(R.id.quit_rate_btn);
			rate.setOnClickListener
			(
	    		new View.OnClickListener()
	    		{
					@Override
					public void onClick(View v)
					{
						// Opens the store page of the host app itself, not of the advertised one;
						// a failure is only printed.
						String strUrl = "market://details?id=" + context.getPackageName();
						
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
							
							context.startActivity(intent);
						} 
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
	    		}
			);

			Button back = window.findViewById(R.id.quit_back_btn);
			back.setOnClickListener(new View.OnClickListener()
			{	
					@Override
				public void onClick(View v)// back to app
				{
					
					dlg.dismiss();
				}	
			});				
		}
	}	
	
	/**
	 * Starts EngineAd with the cached ad image path and package name as extras. The transition
	 * call needs context to be an Activity; otherwise the cast throws after the activity has
	 * started, and the exception is only printed.
	 */
	protected void ActivityAd(EngineCfg cfg)
	{
		if(cfg != null)
		{
			String strPath = strLocalCacheDir + cfg.packetName + "/";
			
			if(cfg.adUrl == null || cfg.adUrl.length() == 0)
			{
				return;
			}
			
			Intent notificationIntent = new Intent();
			
			int pos = cfg.adUrl.lastIndexOf('.');
			notificationIntent.putExtra("adPath", strPath + "ad" + cfg.adUrl.substring(pos, cfg.adUrl.length()));
			notificationIntent.putExtra("packetName", cfg.packetName);		
			
			notificationIntent.setClass(context, EngineAd.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			try
			{
				context.startActivity(notificationIntent);
				((Activity)context).overridePendingTransition(R.anim.scale_out, R.anim.scale_in);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The text is chosen by the device language, then English, then the package name. Entries
	 * without an ad image open the store page directly; others open EngineAd. cfg.id is both the
	 * PendingIntent request code and the notification id, so each ad has its own slot and a repeat
	 * post replaces the earlier one.
	 */
	protected void SendNotify(String appName)
	{
		EngineCfg cfg = existAds.get(appName);
		if(cfg == null)
		{
			cfg = updateAds.get(appName);
			if(cfg == null)
				return;
		}

		String strPath = strLocalCacheDir + cfg.packetName + "/";

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String tickerText = cfg.mapDetail.get(Locale.getDefault().getLanguage());
		if(tickerText == null)
		{
			tickerText = cfg.mapDetail.get("en");
			if(tickerText == null)
				tickerText = appName;
		}
		
		
		Intent notificationIntent = null;
		if(cfg.adUrl == null || cfg.adUrl.length() == 0)
		{
            Uri uri = Uri.parse("market://details?id=" + cfg.packetName);
            notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		else
		{
			notificationIntent = new Intent();
			
			int pos = cfg.adUrl.lastIndexOf('.');
			notificationIntent.putExtra("adPath", strPath + "ad" + cfg.adUrl.substring(pos, cfg.adUrl.length()));
			notificationIntent.putExtra("packetName", cfg.packetName);		
			
			notificationIntent.setClass(context, EngineAd.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, cfg.id, notificationIntent, 0);
		Notification notification = new Notification(android.R.drawable.ic_dialog_info, tickerText, System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification);

		notification.contentView.setTextViewText(R.id.text, tickerText);
		
		// The icon is read from the file DownloadConfigSrc saved, using the same name rule;
		// entries without an icon URL keep the layout's default image.
		if(cfg.iconUrl.length() != 0)
		{
			int pos = cfg.iconUrl.lastIndexOf('.');
			String path = strPath + "icon" + cfg.iconUrl.substring(pos, cfg.iconUrl.length());
			BitmapDrawable drawable = (BitmapDrawable)BitmapDrawable.createFromPath(path);
			notification.contentView.setImageViewBitmap(R.id.image, drawable.getBitmap());
		}
		
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(cfg.id, notification);
	}
}
