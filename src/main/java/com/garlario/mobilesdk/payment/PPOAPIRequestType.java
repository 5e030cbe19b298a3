package com.garlario.mobilesdk.payment;

/**
 * An enum which controls type of API request that will be initialised.
 * <p>
 * Different types of request require different types of data.
 */

enum PPOAPIRequestType
{
    /**
     * One constant per kind of request; each kind needs its own set of data.
     */
    PPOAPIRequestGuestPayment,
    PPOAPIRequestVerify,
    PPOAPIRequestTokenPayment,
    PPOAPIRequestGooglePayPayment
}
