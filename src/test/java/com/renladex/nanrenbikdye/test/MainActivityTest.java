/*
 * Drives MainActivity under Robolectric with synthetic swipes, key presses, menu clicks and dialog
 * button clicks. It then checks the ViewFlipper's displayed child, the caption TextView, the
 * latest toast and the latest alert dialog. Each test builds a fresh activity through start(), and
 * the helpers idle the main looper so posted work has run before any assertion. Points sit in a
 * static balance in AppConnect, and marker files under dt/ on external storage record a paid
 * spend. For that reason tearDown resets the points, and tests that expect a marker mount storage
 * first.
 */
package com.renladex.nanrenbikdye.test;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.waps.AppConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Text of the toast that AppConnect.showOffers shows; tests use it to detect that the offers
	 * wall was opened.
	 */
	private static final String OFFERS_WALL = "Offers wall";
	private MainActivity activity;

	/**
	 * Every test calls start(), so activity is set here; the balance is static and would otherwise
	 * carry over, e.g. the 40 left by one test paying another test's spend.
	 */
	@After
	public void tearDown() {
		activity.ad_end();
		AppConnect.setPoints(0);
	}

	private void start() {
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Called before start() in each test that creates or expects a marker file.
	 */
	private void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The file's place in the dt folder of external storage, e.g. "nanrenbikdyead.txt" gives
	 * storage/dt/nanrenbikdyead.txt; tests check only whether it exists.
	 */
	private File marker(String name) {
		return new File(Environment.getExternalStorageDirectory(), "dt/" + name);
	}

	/**
	 * Must run after start(), since it reads the activity's system service; the activity then sees
	 * no active network.
	 */
	private void setNetworkDown() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A finger moving dx pixels across the screen, through the activity's touch handling. */
	private void swipe(float dx) {
		// The finger goes down at x=160, passes halfway and lifts at 160+dx 40 ms later; dx=-200
		// ends at x=-40, a leftward swipe the tests expect to turn forward, while a positive dx
		// turns back.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 160 + dx / 2, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 160 + dx, 200, 0));
		// Lets page flips and dialogs posted to the main looper finish before callers assert.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int page() {
		return ((ViewFlipper) activity.findViewById(R.id.ViewFlipper1)).getDisplayedChild();
	}

	private String caption() {
		return ((TextView) activity.findViewById(R.id.viewstop_f)).getText().toString();
	}

	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void click(int button) {
		// Acts on the latest alert dialog, so the step before must have opened one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** A spend without the points: toast_str_bad, the offers wall, and no marker file. */
	private void assertUnpaid(String markerName) {
		assertEquals(activity.getString(R.string.toast_str_bad), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast(OFFERS_WALL));
		assertFalse(marker(markerName).exists());
	}

	/** A paid spend on page 2: its marker file, toast_str_good, and the next swipe turns to page 3. */
	private void assertPaidAndPage3Opens(String markerName) {
		assertTrue(marker(markerName).exists());
		assertEquals(activity.getString(R.string.toast_str_good), ShadowToast.getTextOfLatestToast());
		// Page 3 is child index 2 of the flipper.
		swipe(-200);
		assertEquals(2, page());
		assertEquals(activity.getString(R.string.list_str_3), caption());
	}

	@Test
	public void startShowsTenPagesAndFirstCaption() {
		start();
		// Ten flipper children, at indices 0 to 9.
		assertEquals(10, ((ViewFlipper) activity.findViewById(R.id.ViewFlipper1)).getChildCount());
		assertEquals(0, page());
		assertEquals(activity.getString(R.string.list_str_1), caption());
	}

	@Test
	public void firstPageTurnsFreeThenPayDialogWithoutMarker() {
		start();
		swipe(-200);
		assertEquals(1, page());
		assertEquals(activity.getString(R.string.list_str_2), caption());
		// The second swipe stays on index 1: with no points and no marker, the turn to page 3
		// opens the pay dialog instead.
		swipe(-200);
		assertEquals(1, page());
		assertEquals(activity.getString(R.string.message_read_tishi), message());
	}

	@Test
	public void offlineSwipeShowsNetworkDialogWhoseOkOpensWirelessSettings() {
		start();
		swipe(-200);
		// The network is cut after the free first turn, so the blocked turn shows the network
		// dialog rather than the pay dialog.
		setNetworkDown();
		swipe(-200);
		assertEquals(1, page());
		assertEquals(activity.getString(R.string.message_net_link), message());
		click(BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// A second blocked swipe reopens the network dialog, and its negative button only
		// dismisses it.
		swipe(-200);
		click(BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void markerFromEarlierStartOpensLaterPagesUpToTheLast() throws Exception {
		mountStorage();
		// Either marker alone unlocks every page; each is deleted before the next is tried, so one
		// cannot mask the other.
		for (String name : new String[] { "nanrenbikdyespend.txt", "nanrenbikdyead.txt" }) {
			marker(name).getParentFile().mkdirs();
			assertTrue(marker(name).createNewFile());
			start();
			// Nine swipes go from index 0 to 9; a tenth stays put and toasts last_one.
			for (int i = 0; i < 9; i++) {
				swipe(-200);
			}
			assertEquals(9, page());
			assertEquals(activity.getString(R.string.list_str_10), caption());
			swipe(-200);
			assertEquals(9, page());
			assertEquals(activity.getString(R.string.last_one), ShadowToast.getTextOfLatestToast());
			assertTrue(marker(name).delete());
		}
		// With a marker present, neither run showed a pay or network dialog.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void swipeRightGoesBackAndStopsAtFirstPage() {
		start();
		// Swiping right on index 0 stays put and toasts first_one.
		swipe(200);
		assertEquals(0, page());
		assertEquals(activity.getString(R.string.first_one), ShadowToast.getTextOfLatestToast());
		swipe(-200);
		swipe(200);
		assertEquals(0, page());
		assertEquals(activity.getString(R.string.list_str_1), caption());
	}

	@Test
	public void payDialogSpendsFortyPointsOnlyWhenPaid() {
		mountStorage();
		start();
		swipe(-200);
		swipe(-200);
		// Here the negative button is the spend choice; with the starting balance of 0,
		// spendPoints reports failure.
		click(BUTTON_NEGATIVE);
		assertUnpaid("nanrenbikdyespend.txt");

		// Exactly 40: spendPoints tests points < n, so 40 < 40 is false and the spend goes
		// through, leaving 0.
		AppConnect.setPoints(40);
		swipe(-200);
		click(BUTTON_NEGATIVE);
		assertPaidAndPage3Opens("nanrenbikdyespend.txt");
	}

	@Test
	public void payDialogFreePointsOpensOffersWallOrNetworkDialogOffline() {
		start();
		swipe(-200);
		swipe(-200);
		// The positive button asks for free points, which shows up as the offers-wall toast while
		// online.
		click(BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast(OFFERS_WALL));
		// Reopens the pay dialog before the network is cut, so the next click takes the offline
		// branch.
		swipe(-200);
		setNetworkDown();
		click(BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.message_net_link), message());
	}

	@Test
	public void menuKeyOpensFourItemsInOrderForFeedbackAndMoreApps() {
		start();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Menu menu = shadowOf(activity).getOptionsMenu();
		int[] titles = { R.string.yijian_fankui, R.string.gengduo_yingyong, R.string.yongjiu_quguanggao,
				R.string.guan_yu };
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(activity.getString(titles[i]), menu.getItem(i).getTitle().toString());
		}
		// clickMenuItem takes item ids rather than positions: ids 1 to 4 are expected to be
		// feedback, more apps, remove ads and about.
		shadowOf(activity).clickMenuItem(1);
		assertEquals("Feedback", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(2);
		assertEquals(OFFERS_WALL, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removeAdsSpendsSixtyPointsOnlyWhenPaid() {
		mountStorage();
		start();
		swipe(-200);
		// In the remove-ads dialog the negative button leads to the offers wall and the positive
		// one spends.
		shadowOf(activity).clickMenuItem(3);
		assertEquals(activity.getString(R.string.message_quguanggao), message());
		click(BUTTON_NEGATIVE);
		assertEquals(OFFERS_WALL, ShadowToast.getTextOfLatestToast());

		// Clears the earlier offers-wall toast, so assertUnpaid's showedToast check must be met by
		// the failed spend alone.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(3);
		click(BUTTON_POSITIVE);
		assertUnpaid("nanrenbikdyead.txt");

		// Exactly 60 points, the price; with the 0 above, no marker appears.
		AppConnect.setPoints(60);
		shadowOf(activity).clickMenuItem(3);
		click(BUTTON_POSITIVE);
		// Removing ads also unlocks page 3, shown by the nanrenbikdyead.txt marker.
		assertPaidAndPage3Opens("nanrenbikdyead.txt");
	}

	@Test
	public void aboutShowsAppName() {
		start();
		shadowOf(activity).clickMenuItem(4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.guan_yu), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.app_name), message());
	}

	@Test
	public void backKeyAsksBeforeExitAndCancelCloses() {
		start();
		// The back key opens an exit prompt instead of finishing at once.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tishi), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.tui_chu_program), message());
		click(BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// Keys other than back and menu are expected to return false, leaving them to the system.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
