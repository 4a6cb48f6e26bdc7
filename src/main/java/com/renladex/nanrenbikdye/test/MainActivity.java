/*
 * Shows ten images with captions that the user swipes through, and gates swipes past the second
 * page through the AppConnect library. Touches reach onFling through the gesture detector. A left
 * swipe from page 1 onward needs a network connection and, unless either marker file exists, a
 * dialog offering to spend points or open offers. A spend reports back through getUpdatePoints,
 * which uses click_sure to choose which marker file on external storage to create, so later
 * launches read need_ad or need_spend as false. Result toasts are posted to the UI thread through
 * mHandler.
 */
package com.renladex.nanrenbikdye.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.File;
import java.io.IOException;

/**
 * Serves as its own gesture listener and as the points notifier passed to spendPoints, so touch
 * handling and point results both act on the fields below.
 */
public class MainActivity extends Activity implements GestureDetector.OnGestureListener,
		UpdatePointsNotifier {
	private GestureDetector detector;
	private ViewFlipper flipper;
	private TextView text;
	String toast_str;
	private final int HELPFILP_RESULT = 106;
	Intent getMainActivity = null;
	int item_num = 0;
	/**
	 * True until the ad marker file exists; read at startup and cleared by set_no_ad.
	 */
	Boolean need_ad = true;
	/**
	 * True until the spend marker file exists; read at startup and cleared by set_no_spend.
	 */
	Boolean need_spend = true;
	/**
	 * Stays true until the first fling; while true, go_next_page does nothing and getUpdatePoints
	 * ignores results.
	 */
	Boolean first_time = true;
	/**
	 * Records which dialog started the last spend: true for the 60-point ad removal, false for the
	 * 40-point unlock, so getUpdatePoints can pick the marker file.
	 */
	Boolean click_sure = false;
	/**
	 * When true, onFling skips the paid dialog once a network is present.
	 */
	Boolean noshowAd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		AppConnect.getInstance(this);
		AppConnect.getInstance(this).initAdInfo();

		// The flags are read once here; during this run they change only through set_no_ad and
		// set_no_spend.
		need_ad = is_need_ad();
		need_spend = is_need_spend();

		detector = new GestureDetector(this);

		flipper = findViewById(R.id.ViewFlipper1);

		text = findViewById(R.id.viewstop_f);
		// The caption starts on the first string so it matches the flipper's first image and a
		// count of zero.
		text.setText(getResources().getString(text_views[0]));

		// Images are added in array order, so flipper child i pairs with text_views[i].
		for (int i = 0; i < image_views.length; i++) {
			flipper.addView(addImageView(image_views[i]));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, 1, 0, getResources().getString(
				R.string.yijian_fankui));// 参数1：组ID；参数2：菜单项ID；参数3：显示顺序ID；参数4：菜单项标题
		menu.add(0, 2, 1, getResources().getString(
				R.string.gengduo_yingyong));
		menu.add(0, 3, 2, getResources().getString(
				R.string.yongjiu_quguanggao));
		menu.add(0, 4, 3,
				getResources().getString(R.string.guan_yu));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// These ids match the second argument given to menu.add in onCreateOptionsMenu.
		switch (item.getItemId()) {
		case 1:
			actionFeedback();
			break;
		case 2:
			actionMoreApps();
			break;
		case 3:
			actionRemoveAds();
			break;
		case 4:
			actionAbout();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and replaced by the exit confirmation, so the activity is not finished
		// here.
		case KeyEvent.KEYCODE_BACK:
			showTips();
			break;
		case KeyEvent.KEYCODE_MENU:
			super.openOptionsMenu();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void actionFeedback() {
		AppConnect.getInstance(this).showFeedback();
	}

	private void actionMoreApps() {
		AppConnect.getInstance(this).showOffers(this);
	}

	private void actionRemoveAds() {
		showNoAd();
	}

	private void actionAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.guan_yu));
		builder.setMessage(getResources().getString(R.string.app_name));
		builder.setPositiveButton(getResources().getString(R.string.queding), null);
		builder.create().show();
	}

	@SuppressWarnings("deprecation")
	private View addImageView(int resId) {
		ImageView image = new ImageView(this);
		image.setImageResource(resId);
		return image;
	}

	/**
	 * This activity is passed as the notifier, so the outcome arrives in getUpdatePoints or
	 * getUpdatePointsFailed.
	 */
	protected void spend_Point(int n) {
		AppConnect.getInstance(this).spendPoints(n, this);
	}

	/**
	 * Both arrays hold ten entries and are indexed by count; onFling bounds use
	 * image_views.length, so each added image needs a matching caption.
	 */
	private int[] image_views = { R.drawable.a1, R.drawable.a2, R.drawable.a3,
			R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7,
			R.drawable.a8, R.drawable.a9, R.drawable.a10 };

	private int[] text_views = { R.string.list_str_1, R.string.list_str_2,
			R.string.list_str_3, R.string.list_str_4, R.string.list_str_5,
			R.string.list_str_6, R.string.list_str_7, R.string.list_str_8,
			R.string.list_str_9, R.string.list_str_10 };
	/**
	 * Index of the page the flipper shows, kept between 0 and 9 by onFling and go_next_page.
	 */
	int count = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, which calls back onFling and the other listener
		// methods.
		return detector.onTouchEvent(event);
	}

	private void set_text(int n) {
		text.setText(getResources().getString(text_views[n]));
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returns true when an active network is available, roaming or not, and false when there is
	 * none.
	 */
	private Boolean checkNet() { //时实检查网络是否链接
		Boolean net_tishi = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (info.isRoaming()) {
				net_tishi = true;
			} else {
				net_tishi = true;
			}
		} else {
			net_tishi = false;
		}
		return net_tishi;
	}

	/**
	 * Returns false only when external storage is mounted and the ad marker file exists; unmounted
	 * storage counts as needing ads. Creates the directory as a side effect.
	 */
	private Boolean is_need_ad() { //检查是否需要广告
		Boolean is_ad = true;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/dt";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			path = path + "//nanrenbikdyead.txt";
			File file_ = new File(path);
			if (file_.exists()) {
				is_ad = false;
			} else {
				is_ad = true;
			}
		}
		return is_ad;
	}

	/**
	 * Same check as is_need_ad but against the spend marker file.
	 */
	private Boolean is_need_spend() { //检查是否需要积分
		Boolean is_ad = true;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/dt";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			path = path + "//nanrenbikdyespend.txt";
			File file_ = new File(path);
			if (file_.exists()) {
				is_ad = false;
			} else {
				is_ad = true;
			}
		}
		return is_ad;
	}

	public void showTips() { //显示提示退出的窗口
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.tishi));
		builder.setMessage(getResources().getString(R.string.tui_chu_program));
		builder.setPositiveButton(getResources().getString(R.string.queding),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// ad_end runs before System.exit(0) so the AppConnect instance is
						// finalized before the process ends.
						ad_end();
						dialog.cancel();
						System.exit(0);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.quxiao),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	public void showNet() { //显示网络检查窗口
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.tishi));
		builder.setMessage(getResources()
				.getString(R.string.message_net_link));
		builder.setPositiveButton(getResources().getString(R.string.queding),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Opens wireless settings so the user can connect; the network is not
						// rechecked when they return.
						Intent settings = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(settings);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.quxiao),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	public void showNoAd() { //显示无广告的提示窗口
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.tishi));
		builder.setMessage(getResources().getString(R.string.message_quguanggao));
		builder.setPositiveButton(
				getResources().getString(R.string.yongjiu_quguanggao),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Set before spending so getUpdatePoints creates the ad marker; nothing is
						// spent when need_ad is already false.
						click_sure = true;
						if (need_ad) {
							if (click_sure) {
								spend_Point(60);
							}
						}
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.mian_fei_hou_qu),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						actionMoreApps();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showdownloadpage() { //显示是否收费的提示窗口
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.tishi));
		builder.setMessage(getResources().getString(
				R.string.message_read_tishi));
		builder.setPositiveButton(
				getResources().getString(R.string.mian_fei_hou_qu),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Both buttons require a connection; without one the network dialog is
						// shown instead.
						if (checkNet()) {
							actionMoreApps();
						} else {
							showNet();
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.xiao_fei),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (checkNet()) {
							// Clearing click_sure tells getUpdatePoints that this 40-point spend
							// should create the spend marker.
							click_sure = false;
							spend_Point(40);
						} else {
							showNet();
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		first_time = false;
		// A left swipe of more than 120 pixels goes forward, for example a fling from x=400 to
		// x=250 gives 150; a right swipe of more than 120 goes back, and smaller moves return
		// false.
		if (e1.getX() - e2.getX() > 120) {
			// Forward moves stop at the last index, 9 with ten images.
			if (count < (image_views.length - 1)) {
				// Leaving page 0 is free; from page 1 onward a network is required and, while
				// need_ad and need_spend both hold, the paid dialog appears instead of advancing.
				if (count < 1) {
					go_next_page();
				} else {
					if (checkNet() == false) {
						showNet();
					} else {
						if (noshowAd) {
							go_next_page();
						} else {
							if (need_ad && need_spend) {
								showdownloadpage();
							} else {
								go_next_page();
							}
						}

					}
				}
			} else {
				Toast.makeText(MainActivity.this,
						getResources().getString(R.string.last_one),
						Toast.LENGTH_SHORT).show();
			}
			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			// Animations are reset before each move because forward and back use different pairs.
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.layout.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.layout.push_right_out));
			if (count > 0) {
				flipper.showPrevious();
				count--;
				set_text(count);
			} else {
				Toast.makeText(MainActivity.this,
						getResources().getString(R.string.first_one),
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return false;
	}

	public void go_next_page() {
		// onFling clears first_time before calling here, so swipes always advance.
		if (!first_time) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.layout.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.layout.push_left_out));
			flipper.showNext();
			// count and the caption follow the flipper so text_views[count] matches the shown
			// image.
			count++;
			set_text(count);
		}
	}

	public void ad_end() {
		AppConnect.getInstance(this).finalize();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void getUpdatePoints(String arg0, int arg1) {
		// Results before any fling are ignored. click_sure picks the marker: true after the
		// 60-point ad removal writes the ad file, false after the 40-point unlock writes the spend
		// file. The page does not advance here; the next swipe passes the check.
		if (!first_time) {
			if (click_sure) {
				set_no_ad();
			} else {
				set_no_spend();
			}
			toast_str = getResources().getString(R.string.toast_str_good);
			// Posting through mHandler shows the toast on the thread that created the handler.
			mHandler.post(mUpdateResults);
		}
	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
		toast_str = getResources().getString(R.string.toast_str_bad);
		// On failure the offers page opens as well as the failure toast.
		actionMoreApps();
		mHandler.post(mUpdateResults);
	}

	private void set_no_ad() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/dt";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			path = path + "//nanrenbikdyead.txt";
			File file_ = new File(path);
			// The flag is cleared only when the file did not exist yet; it is cleared even if
			// createNewFile then fails.
			if (!file_.exists()) {
				need_ad = false;
				try {
					file_.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void set_no_spend() { //保存某种状态，以免下次启动还要显示广告
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/dt";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			path = path + "//nanrenbikdyespend.txt";
			File file_ = new File(path);
			// Like set_no_ad, need_spend is cleared before the file is created, whether or not
			// creation succeeds.
			if (!file_.exists()) {
				need_spend = false;
				try {
					file_.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Built during construction on the activity's thread, so posted runnables run there.
	 */
	final Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			DisplayToast();
		}
	};

	public void DisplayToast() {
		Toast toast = Toast.makeText(this, toast_str, Toast.LENGTH_LONG);
		// Shows the toast near the top, 220 pixels down.
		toast.setGravity(Gravity.TOP, 0, 220);
		toast.show();
	}

}
