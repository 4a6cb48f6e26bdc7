// Stand-in for the ad and points service's callback: what AppConnect.spendPoints reports back.
package com.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String reason);
}
