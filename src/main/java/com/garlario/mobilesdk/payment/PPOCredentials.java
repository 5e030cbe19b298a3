package com.garlario.mobilesdk.payment;

/**
 * Holds the token, installation id and environment used for a transaction. Fields are set only in
 * the constructors and never changed.
 */
public class PPOCredentials {

    private String token;
    private PPOEnvironment environment;
    private String installationId;

    public PPOEnvironment getEnvironment() {
        return environment;
    }

    public String getInstallationId() {
        return installationId;
    }

    public String getToken() {
        return token;
    }

    /**
     * A class constructor.
     * Initializes merchant credentials for the production environment.
     *
     * @param token provided by Pay360 to merchant
     * @param installationId identifier of the Pay360 installation in which token can perform payments.
     */
    public PPOCredentials(String token, String installationId)
    {
        // No check is made here; null or empty values are stored as given.
        this.token = token;
        // The two-argument form always targets production.
        this.environment = PPOEnvironment.PPOEnvironmentProduction;
        this.installationId = installationId;
    }

    /**
     * A class constructor.
     * Initializes merchant credentials for the given environment.
     *
     * @param token provided by Pay360 to merchant
     * @param installationId identifier of the Pay360 installation in which token can perform payments.
     * @param environment to use when performing transaction.
     */
    public PPOCredentials(String token, String installationId, PPOEnvironment environment)
    {
        this.token = token;
        this.environment = environment;
        this.installationId = installationId;
    }

}
