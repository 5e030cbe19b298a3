/*
 * Exposes card payments to React Native JavaScript as a single native module and registers no
 * views. Pay360Package creates one Pay360Module per React context. Each of the module's two
 * methods passes its arguments unchanged to the current activity, so a payment can only start
 * while that activity is a MainActivity; otherwise the cast throws.
 */
package com.norbetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.ViewManager

/**
 * Registers Pay360Module with React Native and adds no views.
 */
class Pay360Package : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
      return ArrayList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<Pay360Module> {
      val modules: MutableList<Pay360Module> = ArrayList()

      modules.add(Pay360Module(reactContext))

      return modules
    }
}

/**
 * JS-facing card payments. Both methods hand on to MainActivity, whose payment callbacks send the
 * result to JS as ON_PAYMENT_SUCCESS events.
 */
class Pay360Module(reactContext: ReactApplicationContext) :
                ReactContextBaseJavaModule(reactContext) {

  /**
   * JavaScript finds this module under this name, so renaming it breaks every JS caller.
   */
  override fun getName(): String {
    return "Pay360Module"
  }

  /**
   * Pays as a guest with the raw card number, CVV and expiry. Nothing is returned here; the
   * outcome comes later from MainActivity.
   */
  @ReactMethod
  fun payGuest(token: String?, installationId: String?, isProduction: Boolean, cardPan: String?, amount: Double,
               merchantRef: String, cardHoldername: String, cvv: String, expiry: String, email: String,
               phone: String, line1: String?, line2: String?, line3: String?, town: String?, postCode: String?,
               country: String, transactionRef: String?) {
    (currentActivity as MainActivity).payGuest(token, installationId, isProduction, cardPan, amount, merchantRef,
      cardHoldername, cvv, expiry, email, phone, line1, line2, line3, town, postCode, country, transactionRef)
  }

  /**
   * Pays with a stored card token plus its last four digits instead of a card number. customerId
   * and country must not be null.
   */
  @ReactMethod
  fun payCardToken(token: String?, installationId: String?, isProduction: Boolean, cardToken: String?,
                   lastFour: String?, cvv: String?, holderName: String?, expiry: String?, customerId: String,
                   amount: Double, email: String?, phone: String?, line1: String?, line2: String?, line3: String?,
                   town: String?, postCode: String?, country: String, transactionRef: String?) {
    (currentActivity as MainActivity).payCardToken(token, installationId, isProduction, cardToken, lastFour, cvv,
      holderName, expiry, customerId, amount, email, phone, line1, line2, line3, town, postCode, country,
      transactionRef)
  }
}
