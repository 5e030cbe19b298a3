/*
 * Supported currency codes: pounds sterling and US dollars.
 */
package com.norbetia

enum class Currencies {
  GBP,
  USD
}
