// Stand-in for the maker's store library: an item for sale, named by its SKU.
package com.dm.doodlestorelibrary;

import com.android.billingclient.api.Purchase;

public abstract class Goods {
    private final String sku;

    public Goods(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public abstract void onPurchaseSuccess(Purchase purchase);
}
