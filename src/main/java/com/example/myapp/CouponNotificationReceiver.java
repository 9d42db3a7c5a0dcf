/*
 * Handles a broadcast that carries a coupon response, acting only when a user is signed in and the
 * coupon is valid right now with a positive amount. If the intent also carries a promo tile item,
 * a coupon info dialog is shown after a short delay, and a success event is tracked when the
 * coupon code matches the tile's voucher code. Otherwise a countdown notification is shown and, a
 * second later, the redeem-coupon or full-screen promo page is closed.
 */
package com.example.myapp;

import app.notifications.NotificationFactory;
import app.notifications.NotificationManager2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataAdapter.Responses.CouponCodeResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.PromoTileItem;
import com.example.myapp.constants.Identifiers;

import java.io.Serializable;
import java.util.HashMap;

class CouponNotificationReceiver extends BroadcastReceiver {
	final MainActivity activity;

	CouponNotificationReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data")) {
			final Serializable extra2 = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
			// Any extra other than a CouponCodeResponse, or a missing current user, ends handling
			// without any effect.
			if (extra2 instanceof CouponCodeResponse && DataCachingManager.getInstance().getCurrentUser() != null) {
				CouponCodeResponse couponCodeResponse = ((CouponCodeResponse) extra2);

				// The coupon counts only when its code is not "400", both dates are set, and the
				// current time lies strictly between them. For example, valid-from one hour ago
				// and valid-to tomorrow passes, while a valid-from one minute ahead does not.
				if (!couponCodeResponse.getCode().equals("400")
						&& couponCodeResponse.getValidToDate() != null
						&& couponCodeResponse.getValidFromDate() != null
						&& couponCodeResponse.getValidFromDate().getTime() < System.currentTimeMillis()
						&& couponCodeResponse.getValidToDate().getTime() > System.currentTimeMillis()
						&& couponCodeResponse.getAmount() > 0) {
					final Serializable extra = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");

					if (extra instanceof PromoTileItem) {
						activity.titleToolbar.postDelayed(() -> {
							Dialog info2Dialog = NotificationFactory.createInfoDialog(null, activity.getString(StringIds.couponMessage, couponCodeResponse.getAmount()), couponCodeResponse.getAmount(), false);

							// The dialog is always built, but it is shown only if the activity is
							// resumed when the 800 ms delay fires.
							if (MainActivity.getInstance().isResumed()) {
								info2Dialog.show();
							}
						}, 800);


						if (couponCodeResponse.getCode().equals(((PromoTileItem) extra).getVoucherCode())) {
							AnalyticsService.getInstance().trackEventById("EVENT_ID_TILE_PROMO_SUCCESS");
						}

					} else {

						if (couponCodeResponse.getAmount() > 0) {
							final HashMap notif_message = NotificationManager2.getInstance().getStore().buildCountdownNotification(couponCodeResponse.getAmount());
							NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, notif_message);
						}

						(HandlerManager.getInstance().pageHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().pageHandler)).postDelayed(() -> {
							Identifiers.PageIdentifier currentPage = NavigationManager.getInstance().getCurrentPage();
							if (currentPage == Identifiers.PageIdentifier.Page_RedeemCoupon || currentPage == Identifiers.PageIdentifier.PAGE_PROMO_TILE_FULLSCREEN) {
								NavigationManager.getInstance().hideLoadingSymbol();
								NavigationManager.getInstance().clearFragmentTransitions();
								NavigationManager.getInstance().goBackOnce();
							}
						}, 1000);
					}
				}
			}
		}
	}
}
