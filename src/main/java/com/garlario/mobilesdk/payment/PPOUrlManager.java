/*
 * Builds the request URLs under one installation path. Only PPOEnvironmentProduction selects the
 * production base URL; any other value, null included, selects the test base URL.
 */
package com.garlario.mobilesdk.payment;

/**
 * Builds the request URLs of an installation on the base URL of the given environment.
 */
class PPOUrlManager {

    private static String getInstallationUrl(PPOEnvironment environment, String installationId) {
        String baseUrl = environment == PPOEnvironment.PPOEnvironmentProduction
                ? PPOConstants.PPO_API_REQUEST_BASE_URL_PRODUCTION
                : PPOConstants.PPO_API_REQUEST_BASE_URL_TEST;
        // Ids are appended as given, without encoding; an installation id "abc" gives base +
        // "/mobile/installations/abc".
        return baseUrl + "/mobile/installations/" + installationId;
    }

    static String getPaymentProcessUrl(PPOEnvironment environment, String installationId) {
        return getInstallationUrl(environment, installationId) + "/payments";
    }

    static String getVerifyUrl(PPOEnvironment environment, String installationId) {
        return getInstallationUrl(environment, installationId) + "/verify";
    }

    static String getResumePaymentUrl(PPOEnvironment environment, String installationId, String transactionId) {
        // Transaction "t1" gives ".../installations/abc/transactions/t1/resume".
        return getInstallationUrl(environment, installationId) + "/transactions/" + transactionId + "/resume";
    }
}
