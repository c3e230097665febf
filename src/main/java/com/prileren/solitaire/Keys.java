/*
 * Package-private string constants for application, advertising, analytics and social service
 * identifiers and keys, readable only by classes in this package.
 */
package com.prileren.solitaire;

class Keys {
    static final String ADMOB_FIRST_ID = "YOUR_ADMOB_FIRST_ID";
    static final String ADMOB_SECOND_ID = "YOUR_ADMOB_SECOND_ID";
    static final String APP_ID = "YOUR_APP_ID";
    static final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
    static final String TAPJOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
    static final String FACEBOOK_ID = "YOUR_FACEBOOK_ID";
    static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    static final String SPONSOR_PAY_APP_ID = "YOUR_SPONSOR_PAY_APP_ID";
    static final String GOOGLE_ANALYTICS_ID = "YOUR_GOOGLE_ANALYTICS_ID";
}
