// Stand-in for Google Pay's wallet constants.
package com.google.android.gms.wallet;

public class WalletConstants {

    public static final int BILLING_ADDRESS_FORMAT_FULL = 1;
    public static final int TOTAL_PRICE_STATUS_FINAL = 3;
}
