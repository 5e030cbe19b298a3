package com.garlario.mobilesdk.exceptions;

/**
 * <p>
 * Signals that a transaction is still in progress.
 */

class PPOTransactionInProgressException extends Exception {}
