package com.garlario.mobilesdk.exceptions;

/**
 * <p>
 * Signals that merchant credentials are in invalid format.
 */

class PPOInvalidCredentialsException extends Exception {}
