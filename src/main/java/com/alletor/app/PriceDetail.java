/*
 * Shows price search results for the start and end stations, date and captcha code passed in the
 * intent extras. onCreate starts a worker thread that calls TicketPrice.getPrice and posts the
 * result code to a Handler created on the UI thread. That Handler hides the progress bar and then
 * either fills the list from TicketPrice.result or shows a toast. The back button returns to
 * PriceSearch.
 */
package com.alletor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlavik.api.TicketPrice;

public class PriceDetail extends Activity {
	private ImageView back;
	private Bundle bundle;
	private ProgressBar progressBar;
	private EditText ed;
	private ListView lv;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_detail);
		bundle = this.getIntent().getExtras();
		back = (ImageView) findViewById(R.id.price_detail_header_back);
		back.setOnClickListener(backClickListener);
		progressBar = (ProgressBar) findViewById(R.id.price_detail_progress);
		lv = (ListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.price_detail_header_title);

		title.setText(bundle.getString("start") + "--"
				+ bundle.getString("end"));

		// Created here in onCreate, so handleMessage runs on the UI thread and may touch views.
		// The code arrives as a boxed Integer and is parsed back from its string form.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int response = Integer.parseInt(msg.obj.toString());
				progressBar.setVisibility(View.GONE);
				// TicketPrice.result is read only after getPrice has returned and posted its code.
				// A code that matches none of the three checks only hides the progress bar.
				if (response == TicketPrice.RESPONSE_OK) {
					if (TicketPrice.result.length() == 0) {
						Util.ToastMessage(PriceDetail.this, "没有直达车，请重新查询");
					} else {
						ListViewPriceAdapter listAdapter = new ListViewPriceAdapter(
								PriceDetail.this, TicketPrice.result,
								R.layout.price_listitem);
						lv.setAdapter(listAdapter);
					}
				} else if (response == TicketPrice.RESPONSE_NO_RESPONSE) {
					Util.ToastMessage(PriceDetail.this, "查询失败");
				} else if (response == TicketPrice.RESPONSE_RAND_NUMBER_ERROR) {
					Util.ToastMessage(PriceDetail.this, "验证码错误");
				}
			}
		};

		Thread priceThread = new Thread() {
			public void run() {
				int response = TicketPrice.getPrice(bundle.getString("start"),
						bundle.getString("end"), bundle.getInt("year"),
						bundle.getInt("month"), bundle.getInt("day"),
						bundle.getInt("rand"));
				Message message = new Message();
				message.obj = response;
				handler.sendMessage(message);
			}
		};
		// The bar is shown before the thread starts, so it stays visible for the whole request.
		progressBar.setVisibility(View.VISIBLE);
		priceThread.start();
	}

	/**
	 * Opens PriceSearch with a slide-in-from-left transition and finishes this activity so it
	 * leaves the stack.
	 */
	private void back() {
		Intent intent = new Intent(this, PriceSearch.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		this.finish();
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			back();
		}
	};
}
