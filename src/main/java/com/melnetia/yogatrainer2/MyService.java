/*
 * Background service that downloads and unpacks the yoga content package. onCreate picks the
 * package file name, expected byte size and target directory from splashScreen's full or trial
 * fields into static fields, builds the completion and failure notifications, and starts a worker
 * thread. The worker calls the static downloadData, which depends on those static fields having
 * been set first. It then opens the database once and posts one of the two notifications,
 * depending on splashScreen.allFilesExist(), before stopping the service.
 */
package com.melnetia.yogatrainer2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * These are static because downloadData is static. They keep the values from the most recent
	 * onCreate.
	 */
	private static String packageFile;
	private static int packageFileByteSize;
	private static String sdcardLocation;
	
	@Override
	public void onCreate()
	{
		if(splashScreen.isFullVersion)
		{
			packageFile=splashScreen.packageFileFull;
			packageFileByteSize=splashScreen.packageFileByteSizeFull;
			sdcardLocation=splashScreen.sdcardLocationFull;
		} else {
			packageFile=splashScreen.packageFileTrial;
			packageFileByteSize=splashScreen.packageFileByteSizeTrial;
			sdcardLocation=splashScreen.sdcardLocationTrial;
		}
		
		nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		     
		downloadCompleted = new Notification(R.drawable.title_icon,
		    		    		            "Yoga Package download completed",
		    		    		            System.currentTimeMillis());
		
		// Each |= adds a default behaviour to the notification, so it plays the sound, lights and
		// vibration together.
		downloadCompleted.defaults |= Notification.DEFAULT_SOUND;
		downloadCompleted.defaults |= Notification.DEFAULT_LIGHTS;	
		downloadCompleted.defaults |= Notification.DEFAULT_VIBRATE;
		
		downloadFailed = new Notification(R.drawable.title_icon,
	            							"Yoga Package download failed",
	            							System.currentTimeMillis());
		
		downloadFailed.defaults |= Notification.DEFAULT_SOUND;
		downloadFailed.defaults |= Notification.DEFAULT_LIGHTS;	
		downloadFailed.defaults |= Notification.DEFAULT_VIBRATE;		
			
		Context context = getApplicationContext();
		
		CharSequence expandedText = "Click here to launch Yoga Trainer";
	    CharSequence expandedTitle = "Download completed";
	    CharSequence expandedTextFailed = "Click here to try downloading again";
	    CharSequence expandedTitleFailed = "Download has failed";
	    
		// Both notifications open splashScreen when tapped, whether the download completed or
		// failed.
		Intent i = new Intent(this, splashScreen.class);
		PendingIntent launchIntent =
			    PendingIntent.getActivity(context, 0, i, 0);
		downloadCompleted.setLatestEventInfo(context, expandedTitle, expandedText, launchIntent);	
		downloadFailed.setLatestEventInfo(context, expandedTitleFailed, expandedTextFailed, launchIntent);
				
		// The download runs off the main thread because it does blocking network and file input
		// and output.
		new Thread(new dataDownloader()).start();		
	}

	
	NotificationManager nm;
	Notification downloadCompleted;
	Notification downloadFailed;
	
	public class dataDownloader implements Runnable 
	{
		public void run() 
		{	
			
			MyService.downloadData();
			// open the database once and close it again
			DatabaseHelper mOpenHelper = new DatabaseHelper(getBaseContext());
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			db.close();
			
			// Success is judged only by the files on storage, not by downloadData, which reports
			// no result and only prints its exceptions.
			if(splashScreen.allFilesExist())
			{
			    // The two notifications use different ids (1 and 2), so one does not replace the
			    // other.
			    nm.notify(1, downloadCompleted);
			} else {
				nm.notify(2, downloadFailed);
			}
			
			MyService.this.stopSelf();
		}
	}
	
	public static void downloadData()
	{
		try 
		{
			// If /sdcard/ is not writable nothing is downloaded, and the run ends with the failure
			// notification unless the files are already there.
			if((new File("/sdcard/")).canWrite())
			{
				File DataDir = new File(sdcardLocation);		
				// mkdir creates only the last directory level, so the parent must already exist.
				DataDir.mkdir();		
			
				String fileUrl=splashScreen.urlLocation+packageFile;
				fileUrl= new URL(new URL(fileUrl),fileUrl).toString();
		
				URL url = new URL(fileUrl);
		
				URLConnection cn = url.openConnection();
		
				cn.connect();
		
				InputStream stream = cn.getInputStream();
				File dlFile = new File(sdcardLocation+packageFile);
				dlFile.createNewFile();
		
				FileOutputStream out = new FileOutputStream(dlFile); 
		
				byte buf[] = new byte[16384];
				do {
					// read returns -1 at end of stream, and any count of 0 or less ends the copy
					// loop.
					int numread = stream.read(buf);
					if (numread <= 0)
						break; 
					out.write(buf, 0, numread); 
				} while (true);
				stream.close();
				out.close();			
				
				// Extraction happens only when the saved file has exactly the expected byte count.
				// getFileSize returns -1 for a missing file, so that never matches. On a mismatch,
				// the zip is left on storage and nothing is unpacked.
				if(getFileSize(sdcardLocation+packageFile)==packageFileByteSize)
				{
					// unzip			 
					ZipFile zip=new ZipFile(sdcardLocation+packageFile);			
					Enumeration<? extends ZipEntry>zippedFiles=zip.entries();			
			
					while(zippedFiles.hasMoreElements())
					{
						ZipEntry entry=zippedFiles.nextElement();
						if(entry.isDirectory())
						{
							File newDir=new File(DataDir+"/"+entry.getName());
							// Entries whose names resolve outside DataDir, such as ../x, are
							// skipped without being created.
							if(!isWithinDir(DataDir, newDir))
							{
								continue;
							}
							newDir.mkdir();
						}
						else
						{
							String name=entry.getName();
				
							File outputFile=new File(sdcardLocation+name);
							if(!isWithinDir(DataDir, outputFile))
							{
								continue;
							}
							
							InputStream is=zip.getInputStream(entry);
							
							// The output file is rebuilt from its canonical path, split at the
							// last /, so that its parent folders can be created with mkdirs first.
							String outputPath=outputFile.getCanonicalPath();
							String fileName=outputPath.substring(outputPath.lastIndexOf("/")+1);
							String folderPath=outputPath.substring(0,outputPath.lastIndexOf("/"));							
		
							File outputDir= new File(folderPath);
							outputDir.mkdirs();
							File canonicalFile = new File(folderPath,fileName);
							canonicalFile.createNewFile();
							FileOutputStream entryOut=new FileOutputStream(canonicalFile);
		
							byte entryBuf[] = new byte[16384];
					
							do {
								int numread = is.read(entryBuf);
								if (numread <= 0)
									break;
								entryOut.write(entryBuf, 0, numread);
							} while (true);    
					
							is.close();
							entryOut.close();
						}		
					}
					zip.close();
			
					// An empty Package/done.txt is created after every entry has been unpacked, as
					// a completion marker.
					String name="Package/done.txt";
				
					File outputFile=new File(sdcardLocation+name);
					String outputPath=outputFile.getCanonicalPath();
					String fileName=outputPath.substring(outputPath.lastIndexOf("/")+1);
					String folderPath=outputPath.substring(0,outputPath.lastIndexOf("/"));							
				
					File outputDir= new File(folderPath);
					outputDir.mkdirs();
					File canonicalFile = new File(folderPath,fileName);
					canonicalFile.createNewFile();
					
					File zipPackage=new File(sdcardLocation+packageFile);
					// The zip is deleted only after a size-checked, successful extraction.
					zipPackage.delete();
				}			
			}			
	
		} catch (IOException e) 
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Compares canonical paths so that .. segments and links are resolved first. For example, with
	 * base /sdcard/yoga the prefix is /sdcard/yoga/. That makes /sdcard/yoga/a/b pass, while
	 * /sdcard/yoga2/b fails, because the separator is required.
	 */
	private static boolean isWithinDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * Returns -1 when the path is missing or is a directory, and otherwise the length in bytes.
	 */
	public static long getFileSize(String filename) {
		File file = new File(filename);
		if (!file.exists() || !file.isFile()) {
			return -1;
		}
		return file.length();
	}
}
