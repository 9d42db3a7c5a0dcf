// Stand-in for the Samsung In-App Purchase SDK's owned-list listener (not served by any registry).
package com.samsung.android.sdk.iap.lib.listener;

import android.os.Bundle;

import java.util.ArrayList;

public interface OnGetOwnedListListener {
    void onSuccess(ArrayList<Bundle> ownedList);

    void onFailure(int errorCode, String errorString);
}
