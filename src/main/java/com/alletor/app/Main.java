/*
 * Home screen with six tappable panels. onCreate sets the layout, registers the activity with
 * AppManager and wires each panel to a listener. Three listeners open PriceSearch, AppAbout or
 * AppDeclare with a slide from the right, and the other three only show a toast. The back key is
 * handed to Util.Exit instead of the default handling, and the menu and search keys are consumed.
 */
package com.alletor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class Main extends Activity {
	private LinearLayout priceSearch;
	private LinearLayout about;
	private LinearLayout declare;
	private LinearLayout leftSearch;
	private LinearLayout trainNoSearch;
	private LinearLayout sellPlaceSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Registered before the listeners are wired; PriceSearch registers itself with the same
		// manager in its own onCreate.
		AppManager.getAppManager().addActivity(this);
		initListener();
	}

	private void initListener() {
		// Each id must exist in the main layout, since the result is used at once without a null
		// check.
		priceSearch = (LinearLayout) findViewById(R.id.main_price_search);
		priceSearch.setOnClickListener(priceSearchClickListener);
		
		leftSearch = (LinearLayout) findViewById(R.id.main_left_search);
		leftSearch.setOnClickListener(leftSearchClickListener);
		
		about = (LinearLayout) findViewById(R.id.main_about);
		about.setOnClickListener(aboutClickListener);

		declare = (LinearLayout) findViewById(R.id.main_declare);
		declare.setOnClickListener(declareClickListener);
		
		trainNoSearch = (LinearLayout) findViewById(R.id.main_train_no_search);
		trainNoSearch.setOnClickListener(trainNoClickListener);
		
		sellPlaceSearch = (LinearLayout) findViewById(R.id.main_sell_place_search);
		sellPlaceSearch.setOnClickListener(sellPlaceClickListener);
	}

	private View.OnClickListener priceSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Main.this, PriceSearch.class);
			Main.this.startActivity(intent);
			// Called after startActivity so it applies to that transition; PriceSearch uses the
			// mirrored left-to-right pair when going back.
			Main.this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	};

	private View.OnClickListener leftSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// This panel and the next two do not navigate anywhere; each only shows a toast.
			Util.ToastMessage(Main.this, "余票查询，将在V1.1.0中发布");
		}
	};
	
	private View.OnClickListener trainNoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Util.ToastMessage(Main.this, "车次查询，将在V1.1.0中发布");
		}
	};
	
	private View.OnClickListener sellPlaceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Util.ToastMessage(Main.this, "代售点查询，将在V1.2.0中发布");
		}
	};

	private View.OnClickListener aboutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Main.this, AppAbout.class);
			Main.this.startActivity(intent);
			Main.this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	};

	private View.OnClickListener declareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Main.this, AppDeclare.class);
			Main.this.startActivity(intent);
			Main.this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true marks the key as handled here. Back, menu and search all return true, with menu and
		// search doing nothing. Any other key returns whatever the default handling returns.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Util.Exit(this);
			break;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
