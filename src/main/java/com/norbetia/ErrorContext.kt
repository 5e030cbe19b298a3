/*
 * Tags the payment feature an error arose in, for RNPromiseError.
 */
package com.norbetia

enum class ErrorContext {
  DATA_COLLECTOR_ISSUE,
  PAY_PAL_ISSUE,
  GOOGLE_PAY_ISSUE
}
