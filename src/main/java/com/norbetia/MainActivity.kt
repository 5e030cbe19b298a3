/*
 * Hosts the React Native app in one activity and links it to native services. It picks a light or
 * dark splash theme, passes launch and new intents to Branch, and keeps NFC reader mode on while
 * the activity is resumed. payGuest and payCardToken build a payment from plain values, record in
 * isCardTokenPayment which kind was started, and hand the payment to the SDK with this activity as
 * its delegate. The SDK answers through the two delegate callbacks. Each callback packs the
 * outcome into a map and emits it to JavaScript through sendEvent, so results reach JS as events
 * rather than return values.
 */
package com.norbetia

import android.content.Intent
import android.content.res.Configuration
import android.nfc.NfcAdapter
import android.os.Bundle
import android.util.Log
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.garlario.mobilesdk.payment.PPOBillingAddress
import com.garlario.mobilesdk.payment.PPOCard
import com.garlario.mobilesdk.payment.PPOCredentials
import com.garlario.mobilesdk.payment.PPOCustomer
import com.garlario.mobilesdk.payment.PPOEnvironment
import com.garlario.mobilesdk.payment.PPOPayment
import com.garlario.mobilesdk.payment.PPOPaymentDelegate
import com.garlario.mobilesdk.payment.PPOPaymentResponse
import com.garlario.mobilesdk.payment.PPOPaymentType
import com.garlario.mobilesdk.payment.PPOTransaction
import io.branch.rnbranch.RNBranchModule
import java.text.DateFormat
import java.text.SimpleDateFormat
import org.devio.rn.splashscreen.SplashScreen
import org.json.JSONException

class MainActivity : ReactActivity(), PPOPaymentDelegate {
  override fun getMainComponentName(): String? {
    // JavaScript must register its root component under this exact name for the delegate to mount
    // it.
    return "NorbeTia"
  }

  /**
   * Holds the kind of the most recently started payment. payGuest or payCardToken sets it, and
   * both delegate callbacks read it. If a second payment starts before the first one answers, the
   * first result is reported with the second payment's kind.
   */
  private var isCardTokenPayment = false

  override fun onCreate(savedInstanceState: Bundle?) {
    // The mask keeps only the night bits, so other uiMode flags do not affect the choice. An
    // undefined night mode falls back to the light theme, as in the NO branch.
    val currentUiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    when (currentUiMode) {
      Configuration.UI_MODE_NIGHT_YES -> {
        setTheme(R.style.DarkSplashTheme)
      }
      Configuration.UI_MODE_NIGHT_NO -> {
        setTheme(R.style.LightSplashTheme)
      }
      else -> {
        setTheme(R.style.LightSplashTheme)
      }
    }

    // The theme and splash are applied before super.onCreate, so the window created there already
    // uses them.
    SplashScreen.show(this, R.style.SplashStatusBarTheme, true)
    // Null is passed instead of savedInstanceState, so no saved state is handed to the React
    // activity when it is recreated.
    super.onCreate(null)

  }

  private fun sendEvent(
    eventName: String,
    params: WritableMap
  ) {
    // Both lookups are null-safe. If no React context is running yet, the event is dropped without
    // error and JS never receives it.
    reactNativeHost.reactInstanceManager.currentReactContext?.getJSModule<DeviceEventManagerModule.RCTDeviceEventEmitter>(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      ?.emit(eventName, params)
  }

  companion object {
    /**
     * Both delegate callbacks emit under this one name, so JS tells the outcomes apart by the
     * fields of the map.
     */
    private val EVENT_NAME = "OTRL_NFC_EVENT"
    private val DATE_FORMAT: DateFormat = SimpleDateFormat("dd/MM/yyyy")
    private val TIME_DATE_FORMAT: DateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm")
  }

  override fun onStart() {
    super.onStart();
    try {
      if (intent != null) {
        // intent.data may be null here and is passed on as it is. An IllegalStateException from
        // starting the session is only logged, so the launch continues.
        RNBranchModule.initSession(intent.data, this);
      }
    } catch (ignore: IllegalStateException) {
      Log.d("OTRL", "init Branch SDK failed");
    }
  };

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent);
    if (intent != null) {
      // A link opened while the activity is already running arrives here instead of in onStart, so
      // it is passed to Branch separately.
      RNBranchModule.onNewIntent(intent);
    }
  }

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    // The fabricEnabled flag decides whether the returned delegate uses the Fabric renderer.
    return DefaultReactActivityDelegate(
      this,
      mainComponentName,
      DefaultNewArchitectureEntryPoint.fabricEnabled
    )
  }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        // Reader mode is enabled here, so it is set again each time the activity resumes.
        super.onResume()
        // Re-enable NFC reader mode
        resetReaderMode()
    }

  /**
   * Activity delegate that renders without the Fabric renderer
   */
  class MainActivityDelegate(activity: ReactActivity?, mainComponentName: String?) :
    ReactActivityDelegate(activity, mainComponentName) {
    fun isConcurrentRootEnabled(): Boolean {
      return false
    }

    /**
     * Builds the root view with Fabric switched off.
     */
    override fun createRootView(): ReactRootView {
      return ReactRootView(context).apply {
        setIsFabric(false)
      }
    }
  }



    //Pay360 SDK
    fun payGuest(token: String?,
                        installationId: String?,
                        isProduction: Boolean,
                        cardPan: String?,
                        amount: Double,
                        merchantRef: String,
                        cardHoldername: String,
                        cvv: String,
                        expiry: String,
                        email: String,
                        phone: String,
                        line1: String?,
                        line2: String?,
                        line3: String?,
                        town: String?,
                        postCode: String?,
                        country: String,
                 transactionRef: String?
    ) {
        // The flag is set before anything can throw, so the catch path below also reports a guest
        // payment.
        isCardTokenPayment = false

    // Setup credentials
        val credentials: PPOCredentials = PPOCredentials(
            token,
            installationId,
            if (isProduction) PPOEnvironment.PPOEnvironmentProduction else PPOEnvironment.PPOEnvironmentTesting
        )
    // Setup transaction
    val ppoTransaction = PPOTransaction()
      .setCurrency("GBP")
      .setAmount(amount)
      .setTransactionDescription("Ticket Purchase")
      .setMerchantRef(transactionRef)
      .setIsRecurring("false")
      .setIsDeferred("false")

    // Setup card details
    val card =  PPOCard()
                        .setPan(cardPan)
                        .setCv2(cvv)
                        .setExpiryDate(expiry)
                        .setCardHolderName(cardHoldername)

    // Setup billing address
    val billingAddress =  PPOBillingAddress()
                        .setLine1(line1)
                        .setLine2(line2)
                        .setLine3(line3)
                        .setCity(town)
                        .setPostcode(postCode)
                        .setCountryCode(country)

    // Setup customer
    val customer =  PPOCustomer()
                        .setEmail(email)
                        .setTelephone(phone)

    // Set merchant reference
    if (merchantRef.count() != 0)
    {
        // Only a non-empty merchantRef is set, so an empty string leaves the customer reference
        // unset. The separate transactionRef goes on the transaction, not on the customer.
        customer.setMerchantRef(merchantRef)
    }

    // Create payment with above data
        val payment = PPOPayment(this, this)
                        .setCredentials(credentials)
                        .setTransaction(ppoTransaction)
                        .setCard(card)
                        .setBillingAddress(billingAddress)
                        .setCustomer(customer)

    // Fire off payment process
    try {
                Log.d("OTRL", "Making payment...")
        // Results arrive through cardPaymentProceedWithSuccess or cardPaymentProceedWithFailure. A
        // JSONException here is logged and reported as a failure.
        payment.processGuestPayment()
    } catch (e: JSONException) {
                Log.d("OTRL", "Exception processGuestPayment");
        // The failure goes through the same callback the SDK uses, so JS gets one event shape for
        // an SDK failure and for a JSONException thrown while starting the payment.
        cardPaymentProceedWithFailure(PPOPaymentType.PPOGuestPayment, e.localizedMessage)
    }

    }

    /**
     * Works like payGuest, except the card is identified by a stored token plus its last four
     * digits instead of a full number. customerId, when non-empty, becomes the customer's merchant
     * reference.
     */
    fun payCardToken(
        token: String?,
        installationId: String?,
        isProduction: Boolean,
        cardToken: String?,
        lastFour: String?,
        cvv: String?,
        holderName: String?,
        expiry: String?,
        customerId: String,
        amount: Double,
        email: String?,
        phone: String?,
        line1: String?,
        line2: String?,
        line3: String?,
        town: String?,
        postCode: String?,
        country: String,
        transactionRef: String?
    ) {

        // This makes the callbacks report a token payment, and a success event that carries token
        // fields then has saveCard false.
        isCardTokenPayment = true

    // Setup credentials
    val credentials = PPOCredentials(
                        token,
                        installationId,
        if (isProduction) PPOEnvironment.PPOEnvironmentProduction else PPOEnvironment.PPOEnvironmentTesting
    )

    // Setup transaction
    val ppoTransaction = PPOTransaction()
      .setCurrency("GBP")
      .setAmount(amount)
      .setTransactionDescription("Ticket purchase")
      .setMerchantRef(transactionRef)
      .setIsRecurring("false")
      .setIsDeferred("false")

    // Setup card details
    val card = PPOCard()
                    .setToken(cardToken)
                    .setCv2(cvv)
                    .setExpiryDate(expiry)
                    .setCardHolderName(holderName)
                    .setLastFour(lastFour)

    // Setup billing address
    val billingAddress = PPOBillingAddress()
                    .setLine1(line1)
                    .setLine2(line2)
                    .setLine3(line3)
                    .setCity(town)
                    .setPostcode(postCode)
                    .setCountryCode(country)

    // Setup customer
    val customer = PPOCustomer()
                    .setEmail(email)
                    .setTelephone(phone)

    // Set merchant reference
    if (customerId.count() != 0)
    {
        customer.setMerchantRef(customerId)
    }
    // Create payment with above data
    val payment = PPOPayment(this, this)
                    .setCredentials(credentials)
                    .setTransaction(ppoTransaction)
                    .setCard(card)
                    .setBillingAddress(billingAddress)
                    .setCustomer(customer)

    // Fire off payment process
    try {
                Log.d("OTRL", "Making payment...")
        // As in payGuest, a JSONException is logged and reported as a failure, and results come
        // back through the delegate callbacks.
        payment.processTokenPayment()
    } catch (e: JSONException) {
                Log.d("OTRL", "Exception payCardToken")
        cardPaymentProceedWithFailure(PPOPaymentType.PPOTokenPayment, e.localizedMessage)
    }
    }

    //Pay360 SDK start
    override fun cardPaymentProceedWithSuccess(paymentType: PPOPaymentType?, paymentResponse: PPOPaymentResponse) {
        Log.d("OTRL", "cardPaymentProceedWithSuccess");
        val map = Arguments.createMap()
        map.putString("name", "ON_PAYMENT_SUCCESS")
        map.putString("result", paymentResponse.processing.result)
        map.putString("status", paymentResponse.processing.status)
        // success is true only when status equals the exact string SUCCESS. A response that
        // reaches this callback with any other status is still emitted, but with success false.
        map.putBoolean("success", paymentResponse.processing.status.equals("SUCCESS"))
        map.putString("transactionId", paymentResponse.transaction.transactionId)
        map.putString("merchantRef", paymentResponse.customer.merchantRef)
        map.putString("amount", paymentResponse.transaction.amount)
        // transactionTime is sent in its toString form, not formatted with the companion's date
        // formats.
        map.putString("transactionDateTime", paymentResponse.transaction.transactionTime.toString())
        map.putBoolean("isCardTokenPayment", isCardTokenPayment)
        map.putString("cardType", paymentResponse.paymentMethod.card.cardType)
        map.putString("cardScheme", paymentResponse.paymentMethod.card.cardScheme)
        // The token fields are added only when the response has a stored method with a non-empty
        // token. Otherwise JS receives no cardToken, lastFour, expiry or saveCard keys.
        if(paymentResponse.paymentMethod.storedMethod != null && paymentResponse.paymentMethod.storedMethod.token.isNotEmpty()) {
            map.putString("cardToken", paymentResponse.paymentMethod.storedMethod.token)
            map.putString("lastFour", paymentResponse.paymentMethod.card.lastFour)
            map.putString("expiry", paymentResponse.paymentMethod.card.expiryDate)
            // For example, a payGuest call whose response holds a token gives saveCard true. A
            // payCardToken call gives false, because that payment already used a token.
            map.putBoolean("saveCard", !isCardTokenPayment)
        }
        sendEvent(EVENT_NAME, map);
    }

    override fun cardPaymentProceedWithFailure(paymentType: PPOPaymentType?, error: String?) {
        Log.d("OTRL", "cardPaymentProceedWithFailure")
        val map = Arguments.createMap()
        // A failure event carries only success false, the payment kind and the error text, with no
        // transaction fields. Its name value is the same as on the success event, so JS has to
        // check success.
        map.putString("name", "ON_PAYMENT_SUCCESS")
        map.putBoolean("success", false)
        map.putBoolean("isCardTokenPayment", isCardTokenPayment)
        map.putString("error", error)
        sendEvent(EVENT_NAME, map);
    }

    // Re-enable NFC reader mode for all tag technologies, if the device has NFC
    fun resetReaderMode(){
        // The flags request polling for every listed tag technology, skip the NDEF presence check
        // and silence the platform's discovery sound.
        NfcAdapter.getDefaultAdapter(this)?.enableReaderMode(this, null, NfcAdapter.FLAG_READER_NFC_A or
                NfcAdapter.FLAG_READER_NFC_B or
                NfcAdapter.FLAG_READER_NFC_F or
                NfcAdapter.FLAG_READER_NFC_V or
                NfcAdapter.FLAG_READER_NFC_BARCODE or
                NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or
                NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
    }

}
