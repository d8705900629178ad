/*
 * Opens a layout and, each time it resumes, starts a background thread that logs, waits about a
 * second, logs again and closes the activity. Every lifecycle step writes a line both to the log
 * and to the shared file "UAD.txt", and resume and pause are reported to the analytics agent.
 * Because the thread is started in onResume, each return to the foreground starts another thread
 * and another delayed finish.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.os.Bundle;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileWriterUtil;

public class UADActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil2.logInfo("UADActivity","Thread test start.....onCreate");
		// Appends the same text to the shared "UAD.txt" file so the lifecycle order can be read
		// later.
		FileWriterUtil.getInstance().writeShareFile("UAD.txt","Thread test start.....onCreate");
		VideoEditorApplication.reportPage(this,"UADActivity");

		setContentView(R.layout.activity_uad);
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Paired with the onPause call below, so analytics sees each visible span.
	        MobclickAgent.onResume(this);
	        LogUtil2.logInfo("UADActivity","Thread test start.....onResume");
			FileWriterUtil.getInstance().writeShareFile("UAD.txt","Thread test start.....onResume");

			(new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil2.logInfo("UmengReportReceiver","Thread test start.....");
					FileWriterUtil.getInstance().writeShareFile("UAD.txt", "Thread test start.....");
					try {
						// The one-second sleep is the only delay before finish. An interrupt is
						// caught, its stack trace printed, and the end lines and finish still run.
						Thread.sleep(1000);
						// Inside the anonymous Runnable, this is the Runnable object, not the
						// activity.
						LogUtil2.logInfo("UmengReportReceiver","Thread test this....."+this);
						FileWriterUtil.getInstance().writeShareFile("UAD.txt", "Thread test this....."+this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogUtil2.logInfo("UmengReportReceiver","Thread test end.....");
					FileWriterUtil.getInstance().writeShareFile("UAD.txt", "Thread test end.....");

					// Called from the background thread; it closes the activity roughly one second
					// after each resume.
					finish();
				}
			})).start();

	    }

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil2.logInfo("UADActivity","Thread test start.....onPause");
		FileWriterUtil.getInstance().writeShareFile("UAD.txt","Thread test start.....onPause");
		MobclickAgent.onPause(this);
	}
}
