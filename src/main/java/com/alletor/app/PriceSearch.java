/*
 * Collects a price query: start and end stations, a date, and a captcha code typed from an image
 * fetched in the background. onCreate wires the views, fills the date with today and starts the
 * first image fetch; onRestart clears the typed code and fetches a fresh image. The OK button
 * checks the inputs in order and, if all pass, starts PriceDetail with the extra keys that
 * PriceDetail reads. The fetch thread sets isRandImageOk, which the OK button checks before
 * accepting a code.
 */
package com.alletor.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torlavik.api.TeleCode;
import com.torlavik.api.TicketPrice;

import java.util.Calendar;
import java.util.Locale;

public class PriceSearch extends Activity {
	private EditText txtStart;
	private EditText txtEnd;
	private EditText txtDate;
	private EditText txtRand;
	private Button btnOK;
	private ImageView rand;
	private ProgressBar progressBar;
	private ImageView back;

	/**
	 * Set at creation in the China locale and never changed here, so it supplies both today's date
	 * and the picker's starting date.
	 */
	Calendar ca = Calendar.getInstance(Locale.CHINA);
	/**
	 * Written by the fetch thread and read on the UI thread. It stays false until an image has
	 * been decoded.
	 */
	private boolean isRandImageOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_search);
		AppManager.getAppManager().addActivity(this);
		initListener();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A new image makes any code typed for the old one useless, so the field is cleared before
		// the fetch.
		txtRand.setText("");
		getRandImage();
	}

	private void initListener() {
		progressBar = (ProgressBar) findViewById(R.id.price_search_rand_image_progress);
		back = (ImageView) findViewById(R.id.price_search_back);
		back.setOnClickListener(backClickListener);
		rand = (ImageView) findViewById(R.id.imRand);
		rand.setOnClickListener(randClickListener);
		txtStart = (EditText) findViewById(R.id.txtStart);
		txtEnd = (EditText) findViewById(R.id.txtEnd);
		txtDate = (EditText) findViewById(R.id.txtDate);
		txtRand = (EditText) findViewById(R.id.txtRand);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(btnOKClickListener);
		txtDate.setOnClickListener(dateListener);
		txtDate.setOnFocusChangeListener(dateFocusListener);
		// Calendar months are zero based, so one is added to get the month as people write it.
		setDateSet(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1,
				ca.get(Calendar.DAY_OF_MONTH));
		getRandImage();
		txtStart.setOnClickListener(stationClickListener);
		txtEnd.setOnClickListener(stationClickListener);
	}

	/**
	 * Writes year-month-day without zero padding. For example, month 3 and day 5 give text ending
	 * in -3-5, which the OK button later splits on the dashes.
	 */
	private void setDateSet(int year, int monthOfYear, int dayOfMonth) {
		txtDate.setText(new StringBuilder()
				.append(Integer.toString(year))
				.append("-")
				.append(Integer.toString(monthOfYear))
				.append("-")
				.append(Integer.toString(dayOfMonth)).toString());
	}

	private void getRandImage() {
		// Each call creates its own Handler on the calling UI thread, so the bitmap, or null on
		// failure, comes back on a thread that can change views.
		final Handler randHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				rand.setVisibility(View.VISIBLE);
				if (msg.obj != null) {
					rand.setImageBitmap((Bitmap) msg.obj);
				} else {
					Util.ToastMessage(PriceSearch.this, "获取验证码失败，请检查网络连接");
				}
				progressBar.setVisibility(View.GONE);
			}
		};

		Thread randThread = new Thread() {
			public void run() {
				byte[] bytes = TicketPrice.getRand();
				Bitmap bt = null;
				if (bytes != null) {
					bt = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
				// Set before the message is sent, so by the time the image appears the flag
				// already says whether decoding worked. A null download and undecodable bytes both
				// leave it false.
				isRandImageOk = bt != null;
				Message message = new Message();
				message.obj = bt;
				randHandler.sendMessage(message);
			}
		};

		// The image stays hidden behind the progress bar until the handler shows it again, whether
		// or not the fetch worked.
		progressBar.setVisibility(View.VISIBLE);
		rand.setVisibility(View.GONE);
		randThread.start();
	}

	private void back() {
		Intent intent = new Intent(this, Main.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning to the main screen; every other key gets the
		// default handling.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			back();
		}
	};

	private View.OnClickListener btnOKClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String start = txtStart.getText().toString();
			String end = txtEnd.getText().toString();
			String date = txtDate.getText().toString();
			String rand = txtRand.getText().toString();
			if (TeleCode.GetTeleCode(start) == null) {
				Util.ToastMessage(PriceSearch.this, "请检查始发站名称");
				return;
			}

			if (TeleCode.GetTeleCode(end) == null) {
				Util.ToastMessage(PriceSearch.this, "请检查终站名称");
				return;
			}
			// The date must be in year-month-day form, which setDateSet always writes. Any other
			// text toasts.
			int year, month, day;
			try {
				String[] strings = date.split("-");
				year = Integer.parseInt(strings[0]);
				month = Integer.parseInt(strings[1]);
				day = Integer.parseInt(strings[2]);
			} catch (Exception e) {
				Util.ToastMessage(PriceSearch.this, "请检查日期");
				return;
			}
			// A failed fetch is reported before an empty field is, so the network message shows
			// even when nothing was typed.
			if (!isRandImageOk) {
				Util.ToastMessage(PriceSearch.this, "未能获取验证码，请检查网络");
				return;
			} else if (rand.length() == 0) {
				Util.ToastMessage(PriceSearch.this, "请输入验证码");
				return;
			}
			int randCode = Integer.parseInt(rand);
			// These keys must match the ones PriceDetail reads from its extras.
			Bundle bundle = new Bundle();
			bundle.putString("start", start);
			bundle.putString("end", end);
			bundle.putInt("year", year);
			bundle.putInt("month", month);
			bundle.putInt("day", day);
			bundle.putInt("rand", randCode);
			Intent intent = new Intent(PriceSearch.this, PriceDetail.class);
			intent.putExtras(bundle);
			PriceSearch.this.startActivity(intent);
		}
	};

	private View.OnClickListener dateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog opens on the date held in ca, not on the last date picked.
			new DatePickerDialog(PriceSearch.this, dateSetListener, ca.get(Calendar.YEAR),
					ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH))
					.show();
		}
	};

	/**
	 * Focus alone also opens the picker, so reaching the field without a tap still brings it up.
	 */
	private View.OnFocusChangeListener dateFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				new DatePickerDialog(PriceSearch.this, dateSetListener, ca.get(Calendar.YEAR),
						ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH))
						.show();
			}
		}
	};

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker reports zero-based months; for example, monthOfYear 2 is written as month
			// 3.
			setDateSet(year, monthOfYear + 1, dayOfMonth);
		}
	};

	private View.OnClickListener randClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getRandImage();
		}
	};

	private View.OnClickListener stationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both fields. Comparing the view with txtStart tells which field
			// was tapped, and that is sent on as type start or end.
			stationSelect(v == txtStart ? "start" : "end");
		}
	};
	
	private void stationSelect(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		Intent intent = new Intent(PriceSearch.this, stationSelection.class);
		intent.putExtras(bundle);
		PriceSearch.this.startActivity(intent);
	}

}
