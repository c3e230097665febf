// Stand-in for the maker's store library and Play Billing behind it. The store always answers
// unpaid: buy logs the request and never reports a purchase.
package com.dm.doodlestorelibrary;

import android.app.Activity;
import android.util.Log;

public class DoodleStore {
    private static final String TAG = "DoodleStore";

    private final Goods[] goods;

    public DoodleStore(String publicKey, Goods[] goods) {
        this.goods = goods;
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "store opened with " + goods.length + " goods");
    }

    public void buy(Goods item) {
        Log.i(TAG, "buy " + item.getSku() + ": not purchased");
    }

    public void onDestroy() {
        Log.i(TAG, "store closed");
    }
}
