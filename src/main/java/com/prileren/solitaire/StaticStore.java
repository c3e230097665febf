/*
 * Buys the single "adfree" product through a static Handler, so the store is created and purchases
 * are started from queued messages. initStore records the activity, fills the goods array and
 * posts a create message. buy calls initStore and then posts a purchase message, so the create
 * message is handled first on the same queue. On a successful purchase the product removes the
 * main-menu ad view, stores the adfree option and hides the remove-ads entry in preferences.
 */
package com.prileren.solitaire;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.DoodleStore;
import com.dm.doodlestorelibrary.Goods;

public class StaticStore {
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	static private MyHandler myHandler = new MyHandler();
	public static final int MSG_CALL_BILLING = 100001;
	private static final int MSG_BILLING_CREATE = 100004;
	public static MyGood[] goods;
	public static DoodleStore store;
	private static Activity activity;
	
	private static class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case MSG_CALL_BILLING:
					String sku_id = (String) msg.obj;
					// Finds the product whose SKU equals the message's SKU and buys only the first
					// match. An unknown SKU buys nothing, and a null goods array throws into the
					// catch below.
					for (int i = 0; i < goods.length; i++) {
						if(goods[i].getSku().equals(sku_id)){
							store.buy(goods[i]);
							break;
						}
					}
				    break;
				case MSG_BILLING_CREATE:
					// The store is built from the goods array that createBilling filled just
					// before posting this message, so the two must stay in that order.
					store = new DoodleStore(BASE64_PUBLIC_KEY,goods);
		    		store.onCreate(activity);
				    break;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public static void initStore(Activity ac){
	    activity = ac;
	    try {
			createBilling();
	    	}
		catch (Exception e) {
		}
	}
	
	public static void destoryStore(){
		try {
			if(store!=null){
				store.onDestroy();
				store = null;
			}
		}
	    catch (Exception e) {
		}
	}
	
	public static void buy(Activity ac,int index){
		try {
	    	// Every purchase rebuilds the goods and the store first. The create message is queued
	    	// ahead of the purchase message, so the purchase always sees a fresh store.
	    	initStore(ac);
	    	callBilling("adfree");
	    	}
		catch (Exception e) {
		}
	}
	
	private static void createBilling(){
    	try {
    		goods = new MyGood[1];
        	goods[0] = new MyGood("adfree");
    		myHandler.sendEmptyMessage(MSG_BILLING_CREATE);
		} catch (Exception e) {
		}
    }	
	private static void callBilling(String sku_id){
		try {
	        Message msg = myHandler.obtainMessage(MSG_CALL_BILLING, sku_id);
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	static class MyGood extends Goods{

		public MyGood(String sku) {
			super(sku);
		}

		@Override
		public void onPurchaseSuccess(Purchase purchase) {
			System.out.println("Buy Success");
			
			try {
		    	if(MainMenu.mainMenu != null)
		    	{
		    		MainMenu.mainMenu.removeadview();
		    	}
	    	}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// Persists the flag and then reads it back, so the printed value shows whether the
				// write took effect.
				Options.set("adfree", true);
				boolean yes = Options.getBoolean("adfree",false);
				System.out.println(yes);
		    	}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			
			try {
		    	if(Preferences.preferences != null)
		    	{
		    		Preferences.preferences.removeremovead();
		    	}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
