/*
 * Loads station data off the main thread and lists it: onCreate binds the views and starts a
 * worker thread calling TeleCode.GetCityName, and the handler hides the progress bar, then fills
 * the ListView with a ListViewStationAdapter or toasts when the result is null.
 */
package com.alletor.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torlavik.api.TeleCode;

import org.json.JSONArray;

public class stationSelection extends Activity{
    private ListView lv;// 列表控件
    private ProgressBar progressBar;// 进度条
    private EditText name;// 车站名输入框
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// 设置布局
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_select);
        // 实例化
        progressBar=(ProgressBar)findViewById(R.id.station_progress);
        lv=(ListView)findViewById(R.id.station_list);
        name=(EditText)findViewById(R.id.station_key_word);
        // 定义handler接受后台线程返回的车站信息
        Handler handler = new Handler(){
         // Created in onCreate, so this handler runs on the UI thread, where the views may be
         // touched.
         public void handleMessage(Message msg) {
          Object result = msg.obj;
          progressBar.setVisibility(View.GONE);
          // A null result leaves the list unchanged; the progress bar is hidden either way.
          if(result != null)
          {
        	  Util.ToastMessage(stationSelection.this,
        	                    result.toString());
              ListViewStationAdapter listAdapter=
              new ListViewStationAdapter(stationSelection.this,
            		  (JSONArray)result,
            		  R.layout.station_listitem);
              lv.setAdapter(listAdapter);
          }
          else
          {
        	  Util.ToastMessage(stationSelection.this, "没有火车站信息");
          }
         }
        };
        // 定义后台线程
        Thread thread = new Thread(){
         public void run()
         {
        	 // The blocking call stays on this worker thread; only its result crosses to the
        	 // handler through msg.obj.
        	 JSONArray result=TeleCode.GetCityName("");
             Message msg = new Message();
             msg.obj = result;
             handler.sendMessage(msg);
         }
        };
        
        // 读取并提示输入的关键字
       String keyword = name.getText().toString();
       Util.ToastMessage(this, keyword);
       // 开启进度条
       progressBar.setVisibility(View.VISIBLE);
       // Started last, once the views are bound and the bar is visible; the handler's reply runs
       // only after onCreate returns.
       thread.start();
    }
}
