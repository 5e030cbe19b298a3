/*
 * Holds the SDK version string and the production and test base addresses used for API requests.
 */
package com.garlario.mobilesdk.payment;

class PPOConstants
{
    public static final String PPO_SDK_VERSION = "10.1";
    public static final String PPO_API_REQUEST_BASE_URL_PRODUCTION = "https://mobileapi.payments.example";
    public static final String PPO_API_REQUEST_BASE_URL_TEST = "https://mobileapi.test.payments.example";
}
