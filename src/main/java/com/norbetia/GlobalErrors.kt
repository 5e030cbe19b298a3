/*
 * Failure kinds that do not depend on the feature, paired with an ErrorContext.
 */
package com.norbetia

enum class GlobalErrors {
  MISSING_REQUIRED_PARAMETER,
  INITIALIZATION_FAILED,
  USER_CANCELLATION,
  TIME_OUT,
  NOT_SUPPORTED
}
