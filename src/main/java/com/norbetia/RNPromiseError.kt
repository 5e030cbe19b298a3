/*
 * Holds the code, message and optional exception used to reject a React Native promise. Each
 * constructor turns its enum arguments into strings through toString. The two-argument forms leave
 * the exception null.
 */
package com.norbetia

class RNPromiseError {
  val code: String
  val message: String
  val exception: Exception?

  constructor(code: String, message: String) {
    this.code = code
    this.message = message
    exception = null
  }

  constructor(errorContext: ErrorContext, message: GlobalErrors) {
    this.code = errorContext.toString()
    this.message = message.toString()
    exception = null
  }

  constructor(errorContext: ErrorContext, message: String, exception: Exception?) {
    this.code = errorContext.toString()
    this.message = message
    this.exception = exception
  }

  constructor(errorContext: ErrorContext, message: GlobalErrors, exception: Exception?) {
    this.code = errorContext.toString()
    this.message = message.toString()
    this.exception = exception
  }

  /**
   * Takes a GlobalErrors value as the code with a plain string message, as used for a user
   * cancellation.
   */
  constructor(userCancellation: GlobalErrors, message: String, exception: Exception?) {
    this.code = userCancellation.toString()
    this.message = message
    this.exception = exception
  }

  constructor(errorContext: GlobalErrors, message: GlobalErrors, exception: Exception?) {
    this.code = errorContext.toString()
    this.message = message.toString()
    this.exception = exception
  }
}
