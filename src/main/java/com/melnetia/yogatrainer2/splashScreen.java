/*
 * Decides at launch whether the pose data package is already installed on external storage. If it
 * is not, it shows a progress screen, starts MyService to fetch the package, polls the growing
 * file until an install marker appears and then closes. If the data is present, it shows a splash,
 * opens the database on a worker thread and, after a one-second timer started by that thread,
 * opens MainActivity. isFullVersion picks the file name, byte size and storage folder that all
 * later checks use.
 */
package com.melnetia.yogatrainer2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class splashScreen extends Activity {
    
	/**
	 * Static and public, so changing it changes the package name, size and folder chosen at the
	 * next onCreate.
	 */
	public static boolean isFullVersion = true;
	
	private String packageFile;
	private int packageFileByteSize;
	/**
	 * Static because the static allFilesExist reads it; it is set only in onCreate.
	 */
	private static String sdcardLocation;
	
	public static String urlLocation = "http://www.yogaapp.example/datacall/android/yogatrainer/bundles/";
	public static String packageFileTrial = "Package_Trial.zip";
	public static String packageFileFull = "Package_Full.zip";
	public static int packageFileByteSizeTrial = 1871331; // This has to correspond to the package file name
	public static int packageFileByteSizeFull = 156625829; // This has to correspond to the package file name
	public static String sdcardLocationTrial = "/sdcard/yogatrainertrial-data/";
	public static String sdcardLocationFull = "/sdcard/yogatrainerfull-data/";
	private CountDownTimer timer;
	Activity context;
	WifiManager wifi;
	ProgressBar progressHorizontal;
	TextView status;
	Intent main = new Intent();
	Intent serviceDownloader = new Intent();
	
	/**
	 * Created on the main thread, so runnables posted from the polling thread update the views on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// This must run before allFilesExist below, which reads sdcardLocation.
    	if(isFullVersion == true) {
    		packageFile = packageFileFull;
        	packageFileByteSize = packageFileByteSizeFull;
        	sdcardLocation = sdcardLocationFull;
    	} else {
    		packageFile = packageFileTrial;
        	packageFileByteSize = packageFileByteSizeTrial;
        	sdcardLocation = sdcardLocationTrial;
    	}
    	
        super.onCreate(savedInstanceState);
        context=this;
        
        wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        serviceDownloader.setClass(this,MyService.class);
        
        if(!allFilesExist()){
        	setContentView(R.layout.downloading);
        	
			progressHorizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		    // Progress is counted in bytes: the bar's max is the expected package size, and the
		    // polling thread sets the current file length.
		    progressHorizontal.setMax(packageFileByteSize);
		    progressHorizontal.setProgress(0);
		    status = (TextView) findViewById(R.id.status);
		    status.setText("Downloading...");

        	// With Wi-Fi off the user is asked first; OK starts the download anyway and CANCEL
        	// closes the activity.
        	if(!wifi.isWifiEnabled()){
        		new AlertDialog.Builder(this)
    			   .setIcon(android.R.drawable.ic_dialog_alert)
    			   .setMessage(getResources().getString(R.string.turnon))
    			   .setTitle("Wireless Detection")
    			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				   
    			         public void onClick(DialogInterface dialog, int which) {
    			        	 startDownload();
    			         }
    				   })
    		    
    		    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
    		
    			         public void onClick(DialogInterface dialog, int which) {
    			        	 splashScreen.this.finish();
    			        	 
    			         }
    				   })
    	    	 
    				.show();
        		
        	}
        	else if(wifi.isWifiEnabled()){
        		startDownload();
        	}
        }
        else{
        	setContentView(R.layout.splash);
        	main.setClass(this, MainActivity.class);
	        // With a 1000 ms total and interval, onFinish fires about one second after start;
	        // finish removes the splash so Back does not return to it.
	        timer = new CountDownTimer(1000,1000){
	
		    	@Override
				public void onFinish() {
					finish();
					startActivity(main);
				}
				@Override
				public void onTick(long millisUntilFinished) {
				}
				
				};
				
	    	//Start the Database thread in the meantime
	    	new Thread(new dbSetup()).start();
        }
        
    }
    
    public class dbSetup implements Runnable{

		@Override
		public void run() {
			// Getting a writable database forces it open, and it is closed right away; the timer
			// starts only afterward, so MainActivity opens after this setup ends.
			DatabaseHelper mOpenHelper = new DatabaseHelper(getBaseContext());
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			db.close();
			timer.start();
		}
    }
    
    public void startDownload(){
    	//File Downloader
        startService(serviceDownloader);
        
        new Thread(new Runnable() {
            public void run() {
                //Get file length
                int fileSize = 0;
                // Polls every 5 seconds. With the full size of 156625829 bytes, a file of 80000000
                // bytes sets the bar about halfway and the loop runs again; once the length
                // reaches the size, the loop ends.
                while (fileSize < packageFileByteSize) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //update
                    fileSize = (int) getFileSize(sdcardLocation+packageFile);
                    // getFileSize gives -1 when no regular file is at the path; the loop then
                    // treats the download as complete and goes on to wait for the marker.
                    if (fileSize == -1) {
                        fileSize = packageFileByteSize;
                        break;
                    }
                    // A final copy is needed because the anonymous Runnable can only capture final
                    // locals.
                    final int progressFile = fileSize;
                    mHandler.post(new Runnable() {
                        public void run() {
                        	progressHorizontal.setProgress(progressFile);
                        }
                    });
                }
                
                //We just need done.txt to assure that it is okay. 
                mHandler.post(new Runnable() {
                    public void run() {
                    	status.setText("Installing...");
                    }
                });
                
                // Waits at most 240 checks of 2.5 seconds, about 600 seconds, for the marker; then
                // the activity finishes whether or not it appeared.
                int count = 0;
                
                while(!allFilesExist()){
					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(++count > 240){
						break;
					}
                }
				
				mHandler.post(new Runnable() {
					public void run() {
						// This only ends the splash; MainActivity is not started on this path.
						context.finish();
					}
				});
            }
        }).start();
    }

   /**
    * Returns true only when the data folder exists and every listed marker is found under its
    * Package subfolder; if a marker is missing, it deletes same-named files directly in the data
    * folder before returning false.
    */
   public static boolean allFilesExist(){
	    String[] datafiles =
	    	{
	    		"done.txt",
	    	};
	    
	    File DataDir = new File(sdcardLocation);
	    
	    if (DataDir.isDirectory()){
	    	for(int i = 0; i < datafiles.length; i++){
	    		File tempFile = new File(sdcardLocation+"Package/"+ datafiles[i]);
	    		if (!tempFile.exists()){
	        		for(int j = 0; j < datafiles.length; j++){
	        			File delFile = new File(sdcardLocation+datafiles[j]);
	        			delFile.delete();
	        		}		        		
	        		return false;
	    		}    		
		    }
	    	return true;
	    }
	    return false;
   }

	/**
	 * Any exception is folded into -1, the same value as a missing file, so callers see one signal
	 * for both.
	 */
	public long getFileSize(String filename) {
        try {
          File file=new File(filename);
          if (file.exists() && file.isFile()) {
            return file.length();
          }
          else
            return -1;
        }
        catch (Exception e) {
          return -1;
        }
      }
	
}
