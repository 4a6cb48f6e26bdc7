// Stand-in for the ad and points service's client. It reaches no server: the points balance
// is kept for this process and starts at 0 (unpaid), and each screen the service would open
// is a short Toast that names it.
package com.waps;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {
	private static AppConnect instance;
	private static int points = 0;
	private final Context context;

	private AppConnect(Context context) {
		this.context = context;
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect(context);
		}
		return instance;
	}

	/** For tests only: sets the balance that spendPoints takes from. */
	public static void setPoints(int n) {
		points = n;
	}

	public void initAdInfo() {
	}

	public void showFeedback() {
		Toast.makeText(context, "Feedback", Toast.LENGTH_SHORT).show();
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "Offers wall", Toast.LENGTH_SHORT).show();
	}

	public void spendPoints(int n, UpdatePointsNotifier notifier) {
		if (points < n) {
			notifier.getUpdatePointsFailed("not enough points: " + points);
		} else {
			points -= n;
			notifier.getUpdatePoints("points", points);
		}
	}

	@Override
	public void finalize() {
		instance = null;
	}
}
