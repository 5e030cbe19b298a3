package com.garlario.mobilesdk.exceptions;

/**
 * <p>
 * Signals that the transaction has been suspended for 3DS and results are pending.
 */

class PPOTransactionSuspendedFor3DSException extends Exception {
}
