// Stand-in for Google Play services' wallet entry point: hands out the stand-in PaymentsClient.
package com.google.android.gms.wallet;

import android.app.Activity;

public class Wallet {

    /**
     * The activity argument is ignored here, unlike Google Play services, which builds its client
     * on that activity.
     */
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient(options);
    }

    public static final class WalletOptions {

        final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {

            private int environment;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
