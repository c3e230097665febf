// Stand-in for Play Billing's purchase record, which no registry here serves: a type only.
package com.android.billingclient.api;

public class Purchase {
}
