// Stand-in for Google Pay's transaction info: the price details of a payment request.
package com.google.android.gms.wallet;

/**
 * Unlike Google Pay's TransactionInfo, this stub offers no getters for the values its builder
 * sets.
 */
public class TransactionInfo {

    private String currencyCode;
    private String totalPrice;
    private int totalPriceStatus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private final TransactionInfo info = new TransactionInfo();

        public Builder setCurrencyCode(String currencyCode) {
            info.currencyCode = currencyCode;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            info.totalPrice = totalPrice;
            return this;
        }

        public Builder setTotalPriceStatus(int totalPriceStatus) {
            info.totalPriceStatus = totalPriceStatus;
            return this;
        }

        public TransactionInfo build() {
            return info;
        }
    }
}
