package com.garlario.mobilesdk.payment;

/**
 * Selects test or production servers; the two-argument credentials constructor defaults to
 * production.
 */
public enum PPOEnvironment {

    PPOEnvironmentTesting, /**< Testing environment, used to communicate with test servers. */
    PPOEnvironmentProduction /**< Production environment, used to communicate with production servers. */
}
