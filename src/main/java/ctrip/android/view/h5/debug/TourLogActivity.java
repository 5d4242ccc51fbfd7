/*
 * Shows the tour log file in the ctrip_tour_log folder of external storage and lets the title bar
 * button empty it. onCreate puts up a non-cancelable progress dialog and queues a ReadTxtThread on
 * TaskController, which reads the file with readAll off the main thread. The text is set on the
 * TextView through the static Handler and the dialog is then dismissed. Emptying the file starts
 * the same reader again so the view matches the file.
 */
package ctrip.android.view.h5.debug;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.task.TaskController;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.business.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TourLogActivity extends CtripBaseActivityV2{

	/**
	 * Built once per instance from the external storage root; the folder and file are not created
	 * here, so a missing file reads as "".
	 */
	private String logPath = Environment.getExternalStorageDirectory().getPath()+"/ctrip_tour_log/tour.log";
	private TextView textView;
	private ProgressDialog dialog;
	/**
	 * Static, so it is bound to the looper of the thread that first loads this class.
	 */
	private static Handler handler=new Handler();
	private String log;
	private CtripTitleView ctripTitleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_tour_log);
		
		//titleview
		ctripTitleView =  (CtripTitleView) findViewById(R.id.updateLogTitleView);
		ctripTitleView.setOnTitleClickListener(new UpdateLogTitleView());
		//texview
		textView =(TextView) findViewById(R.id.logTextView);
		//loading
		dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("正在读取，请稍后...");
        dialog.setCancelable(false);
        dialog.show();
		
        
        //读取内容
		TaskController.get().executeRunnableOnThread(new ReadTxtThread());
	}
	
    class ReadTxtThread implements Runnable{
		
		@Override
		public void run() {
			// Assigned before the post, so the posted Runnable sees this read's text.
			log = readAll(logPath);
			handler.post(new Runnable(){
				@Override
				public void run() {
					textView.setText(log);
				}
			});
			dialog.dismiss();
		}
	}
	
    //Titleview监听
    class UpdateLogTitleView implements CtripTitleView.OnTitleClickListener{
		@Override
		public void onLogoClick(View v) {
			
		}
		@Override
		public void onTitleClick(View v) {
			
		}
		@Override
		public void onButtonClick(View v) {
			//清空内容
			File file = new File(logPath);
			FileWriter fileWriter;
			try {
				// Opening without append truncates the file, so it becomes empty; a missing parent
				// folder makes this throw and the reread is skipped.
				fileWriter = new FileWriter(file);
				fileWriter.write("");
				fileWriter.close();
				//重新读取内容
				TaskController.get().executeRunnableOnThread(new ReadTxtThread());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    //读取文件
	public static String readAll(String filePath) {
		// Each line is re-terminated with "\n", so "\r\n" becomes "\n". Any failure is printed and
		// the text read so far, possibly "", is returned.
		StringBuilder sb = new StringBuilder();
		try {
             BufferedReader in = new BufferedReader(new FileReader(filePath));
             String line;
             while ((line = in.readLine()) != null)
             {
            	 sb.append(line + "\n");
             }
            in.close();
         } catch (Exception e) {
            e.printStackTrace(); 
         }
		return sb.toString();
	}
    
	
	
	
	
}
