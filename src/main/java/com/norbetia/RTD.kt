/*
 * Bridges an ITSO card-reading framework to React Native JavaScript. It starts card detection,
 * reads product records from the detected card, can run pending transactions before reading again,
 * and reports each step as an event. Every event goes out under one emitter name, with a "name"
 * field telling JS listeners which step occurred. Control moves through callbacks: startNFC starts
 * detection, onCardDetected chooses a read or a pending-request run by mode and step, onComplete
 * restarts detection after a transaction, and onReadComplete turns Type22 and Type23 products into
 * maps. The mode, step, header snapshots and in-progress flags are mutable state shared by these
 * callbacks, which read and reset it in that order.
 */
package com.norbetia

import android.annotation.SuppressLint
import android.util.Log
import com.ixmeto.rtd.enabler.CardType
import com.ixmeto.rtd.enabler.DownloadMode
import com.ixmeto.rtd.enabler.ITSOFramework
import com.ixmeto.rtd.enabler.TransactionController
import com.ixmeto.rtd.enabler.callback.IDetectCardCallback
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback
import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback
import com.ixmeto.rtd.enabler.types.Outcome
import com.ixmeto.rtd.enabler.types.card.CardInformation
import com.ixmeto.rtd.enabler.types.itso.DirEntry
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry
import com.ixmeto.rtd.enabler.types.itso.Product
import com.ixmeto.rtd.enabler.types.itso.ipe.Type22
import com.ixmeto.rtd.enabler.types.itso.ipe.Type23
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest
import com.ixmeto.rtd.enabler.types.response.ResponseMessage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Implements all three framework callback interfaces so one instance receives detection, read and
 * transaction results; the calls below always pass this as the callback.
 */
class RTD(private val reactContext: ReactApplicationContext)  : IDetectCardCallback, IITSOFrameworkCallback, ITransactionControllerCallback {
  companion object {
    /**
     * All events share this name; listeners tell them apart by the "name" key in the payload.
     */
    private const val EVENT_NAME = "OTRL_NFC_EVENT"
    
    /**
     * Modes accepted by startNFC; VIEWING_AND_LOADING_PRODUCTS runs a viewing read followed by a
     * load read in one session, tracked by currentStep.
     */
    public const val VIEWING_PRODUCTS: Int = 1
    public const val LOADING_PRODUCTS: Int = 2
    public const val FLEXI_ACTIVATION: Int = 3
    public const val VIEWING_AND_LOADING_PRODUCTS: Int = 4

    @SuppressLint("SimpleDateFormat")
    private val DATE_FORMAT = SimpleDateFormat("dd/MM/yyyy")

    @SuppressLint("SimpleDateFormat")
    private val TIME_DATE_FORMAT = SimpleDateFormat("dd/MM/yyyy HH:mm")

    /**
     * Steps of VIEWING_AND_LOADING_PRODUCTS only; other modes leave currentStep at 0, which
     * matches neither step.
     */
    const val  STEP_VIEWING = 1
    const val  STEP_LOADING = 2
  }
  
  private fun sendEvent(eventName: String, params: WritableMap) {
    reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, params)
  }

  /**
   * The payload always carries the name ON_READ_ERROR; the error key is left out, not set to null,
   * when errorCode is null.
   */
  private fun emitError(errorCode: String?) {
    val params = Arguments.createMap()

    params.putString("name", "ON_READ_ERROR")
    if(errorCode != null) {
      params.putString("error", errorCode)
    }
    
    sendEvent(EVENT_NAME, params)
  }

  /**
   * Debug trace forwarded to JS, used for card detections, read errors and transaction outcomes.
   */
  private fun emitLog(message: String, extra: String) {
    val params = Arguments.createMap()

    params.putString("name", "ON_LOG")
    params.putString("message", message)
    params.putString("extra", extra)
    
    sendEvent(EVENT_NAME, params)
  }

  /**
   * Session state reset by startNFC and advanced by the callbacks below.
   */
  private var currentStep: Int = 0
  /**
   * Header snapshot taken at the first detection of a loading pass. Non-null means pending
   * requests have already run, so the next detection reads only the entries that changed. It is
   * cleared after that read or when a transaction fails.
   */
  private var existingHeaders: List<DirEntry>? = null
  /**
   * Same role as existingHeaders for FLEXI_ACTIVATION, but only its null check matters, because
   * the second flexi read fetches every product.
   */
  private var flexiExistingHeaders: List<DirEntry>? = null
  /**
   * Guards onCardDetectionError and onCardRemoved so they act only while a detectCard call is
   * pending; it is set to true before each detectCard call.
   */
  private var isDetectionInProgress: Boolean = false
  /**
   * Guards onReadError in the same way for getProducts calls.
   */
  private var isReadingInProgress: Boolean = false
  /**
   * Raw ISRN saved by the viewing read and used later by performPendingRequests and
   * deductStoredUse.
   */
  private var lastSeenIsrn: String? = null
  private var currentMode = VIEWING_PRODUCTS
  /**
   * Products from the viewing step of the combined mode, held until the load step finishes and
   * then sent as oldProducts.
   */
  private var oldProducts = WritableNativeArray()
  /**
   * Outcome code name of a transaction that ended without loading, reported as lastError in
   * ON_LOAD_COMPLETE and ON_FLEXI_COMPLETE; empty when there is none.
   */
  private var lastErrorLoading = ""

  /**
   * An error that arrives after detection has ended is ignored; the first one clears the flag, so
   * later ones are dropped too.
   */
  override fun onCardDetectionError(error: Outcome.Code) {
    if (!isDetectionInProgress) {
        return 
    } 

    isDetectionInProgress = false
    Log.e("onCardError", "Card error occurred: $error")
    
    emitError("CARD_DETECTION_ERROR")
  }

  override fun onCardDetected() {
    Log.d("OTRL", "onCardDetected no params")
  }
  
  override fun onCardDetected(cardInformation: CardInformation) {    
    // Detection is over once a card is found, so the flag is cleared before any branch runs.
    isDetectionInProgress = false

    val event = Arguments.createMap()

    event.putString("name", "ON_CARD_DETECTED")

    sendEvent(EVENT_NAME, event)

    val isrn = cardInformation.shellHeader.formattedISRN

    // A loading pass takes two detections. The first snapshots the headers and runs pending
    // requests, and a SUCCESS in onComplete calls detectCard again. The second detection lands in
    // the else branch and reads only the new entries.
    if(currentMode == LOADING_PRODUCTS || (currentMode == VIEWING_AND_LOADING_PRODUCTS && currentStep == STEP_LOADING)) {      
      if (existingHeaders == null) {
        emitLog("onCardDetected LOADING_PRODUCTS", isrn)
        Log.d("OTRL", "LOAD performing pending requests...")

        existingHeaders = cardInformation.ipeHeaderList
        lastErrorLoading = ""
        TransactionController.getInstance().performPendingRequests(cardInformation.shellHeader.isrn, CardType.ITSO, this)
      } else {
        emitLog("onCardDetected LOADING_PRODUCTS", isrn)
        Log.d("OTRL", "LOAD determining new products")

        val newHeaders = cardInformation.ipeHeaderList
        // Example: the snapshot holds entries at index 1 and 2 and the card now has 1, 2 and 3, so
        // only the entry at index 3 is read.
        val newProducts = determineNewProducts(existingHeaders!!, newHeaders)

        isReadingInProgress = true
        ITSOFramework.getInstance().getProducts(this, *newProducts.toTypedArray())
        // Clearing the snapshot makes the next loading detection start a new pending-request run.
        existingHeaders = null
      }
    } else if (currentMode == VIEWING_PRODUCTS || (currentMode == VIEWING_AND_LOADING_PRODUCTS && currentStep == STEP_VIEWING)) {
      emitLog("onCardDetected VIEWING_PRODUCTS", isrn)
      val ipeHeaderList = cardInformation.ipeHeaderList
      val directoryEntries = ipeHeaderList.toTypedArray()

      isReadingInProgress = true

      ITSOFramework.getInstance().getProducts(this, *directoryEntries)
      // The raw ISRN is kept for later transactions, while the formatted ISRN is what JS is shown.
      lastSeenIsrn = cardInformation.shellHeader.isrn
    } else if (currentMode == FLEXI_ACTIVATION) {
      // Same two-detection pattern as loading, but the snapshot only marks which detection this
      // is; its contents are logged by size and never compared.
      if (flexiExistingHeaders == null) {
        emitLog("onCardDetected FLEXI_ACTIVATION - performPendingRequests", isrn)
        Log.d("OTRL", "FLEXI_ACTIVATION - performPendingRequests")

        flexiExistingHeaders = cardInformation.ipeHeaderList
        lastErrorLoading = ""
        TransactionController.getInstance().performPendingRequests(cardInformation.shellHeader.isrn, CardType.ITSO, this)
      } else {
        emitLog("onCardDetected FLEXI_ACTIVATION - getProducts", isrn)
        Log.d("OTRL", "FLEXI_ACTIVATION - getProducts - ${flexiExistingHeaders!!.size}")

        val newHeaders = cardInformation.ipeHeaderList
        val directoryEntries = newHeaders.toTypedArray()

        isReadingInProgress = true
        ITSOFramework.getInstance().getProducts(this, *directoryEntries)
        flexiExistingHeaders = null
      }
    }

    // Send isrn details
    val isrnEvent = Arguments.createMap()

    // Sent for every detection in every mode, after the read or transaction has been started;
    // isBlocked goes out as the text true or false.
    isrnEvent.putString("name", "ON_ISRN_READ")
    isrnEvent.putString("isrn", cardInformation.shellHeader.formattedISRN)
    isrnEvent.putString("isBlocked", "${cardInformation.shellHeader.isBlocked}")

    sendEvent(EVENT_NAME, isrnEvent)
  }

  override fun onCardRemoved(info: CardInformation) {
    if (!isDetectionInProgress) {
        return
    } 

    // Removal while detection is pending only clears the flag; no event is sent to JS.
    isDetectionInProgress = false
    Log.d("OTRL", "Card removed")
  }

  fun onPause() {
    val event = Arguments.createMap()

    event.putString("name", "ON_PAUSE")

    sendEvent(EVENT_NAME, event)
    // After JS hears ON_PAUSE, stopNFC follows with NFC_STOPPED.
    stopNFC()
  }

  /**
   * Only notifies JS; detection is not restarted here, so startNFC must be called again before a
   * card can be read.
   */
  fun onResume() {
    val event = Arguments.createMap()

    event.putString("name", "ON_RESUME")

    sendEvent(EVENT_NAME, event)
  }

  fun startNFC(mode: Int) {
    // Resets all session state so an unfinished earlier pass can't carry headers, errors or
    // products into this one, then starts detection.
    try {
      currentStep = 0
      existingHeaders = null
      flexiExistingHeaders = null
      lastErrorLoading = ""
      isDetectionInProgress = false
      isReadingInProgress = false
      oldProducts = WritableNativeArray()

      // Only the combined mode uses steps, and it always begins with viewing.
      if(mode == VIEWING_AND_LOADING_PRODUCTS) {
        currentStep = STEP_VIEWING
      }
      
      val framework = ITSOFramework.getInstance()

      isDetectionInProgress = true
      framework.detectCard(this, false, arrayOf())

      Log.d("OTRL", "MainActivity.startNFC($mode)")

      currentMode = mode

      val params = Arguments.createMap()

      params.putString("name", "NFC_STARTED")

      sendEvent(EVENT_NAME, params)
    } catch (e: IllegalStateException) {
      Log.d("OTRL", "* ERROR * start NFC" + e)
      emitError("startNFCError")
    }
  }

  /**
   * Sends only the NFC_STOPPED event; it makes no framework call and leaves the session state as
   * it is.
   */
  fun stopNFC() {
    try {
      val params = Arguments.createMap()

      params.putString("name", "NFC_STOPPED")

      sendEvent(EVENT_NAME, params)
    } catch(e: IllegalStateException) {
      Log.d("OTRL", "* ERROR * stopNFC" + e)
      emitError("stopNFCError")
    }
  }

  /**
   * Ignored when no read is pending. The two card-presence codes get their own error names, and
   * every other code becomes ERROR_ON_READ_ERROR.
   */
  override fun onReadError(code: Outcome.Code) {
    if (!isReadingInProgress) {
        return
    } 

    isReadingInProgress = false
    Log.d("OTRL", "onReadError")
    emitLog("onReadError", "${code.name}")

    if (code == Outcome.Code.ERROR_CM_NOT_PRESENT) {
      emitError("ERROR_CM_NOT_PRESENT")
    } else if (code == Outcome.Code.ERROR_CM_MULTIPLE_PRESENT) {
      emitError("ERROR_CM_MULTIPLE_PRESENT")
    } else {
      emitError("ERROR_ON_READ_ERROR")
    }
  }

  /**
   * Builds one map per Type22 or Type23 product and skips every other type. The mode and step
   * decide where the maps go and what happens next.
   */
  override fun onReadComplete(productList: MutableList<out Product>) {
    isReadingInProgress = false
    Log.d("OTRL", "onReadComplete")
    Log.d("OTRL", "productListSize: " + productList.size)

    val products = WritableNativeArray() 

    for (product in productList) {
      Log.d("OTRL", "New product!")     

      if (product !is Type22 && product !is Type23) {
        continue
      }

      // For gate passes, Type22 leaves out routeCode below, while Type23 always sends it.
      val gatePass = ITSOUtils.isGatelinePass(product!!)

      val item = WritableNativeMap()

      item.putString("destinationNlc", ITSOUtils.getDestinationNLC(product))
      item.putBoolean("hasRailcard", ITSOUtils.hasRailcard(product))
      item.putBoolean("isCancelled", ITSOUtils.isCancelled(product))
      item.putBoolean("isExpired", ITSOUtils.isExpired(product))
      item.putBoolean("isTravelcard", ITSOUtils.isTravelcard(product))
      item.putString("originNlc", ITSOUtils.getOriginNLC(product))
      item.putString("passengerText", ITSOUtils.getPassengersText(product))
      item.putString("priceText", ITSOUtils.getPriceText(product))
      item.putString("ticketType", ITSOUtils.getTicketType(product))
      item.putString("travelClass", ITSOUtils.getTravelClass(product))
      item.putString("validityText", ITSOUtils.getValidityText(product))
      item.putString("validUntilText", ITSOUtils.getValidUntilText(product))
      item.putBoolean("isGatePass", gatePass)

      // Both types share most fields; only Type22 adds isFlexi, passDuration, validityStartDTS and
      // the flexi-only fields.
      if (product is Type22) {
        item.putString("isamId", product.getIPEInstanceID().isamid)
        item.putString("isamSeqNum", product.getIPEInstanceID().isamSeqNum)
        item.putBoolean("isFlexi", product.getIPEDirEntry().getPTYP() == 5)
        item.putString("exp", DATE_FORMAT.format(product.getIPEDirEntry().expiryDate.time))
        item.putString("removeDate", "${product.removeDate}")
        item.putString("productRetailer", "${product.productRetailer}")
        item.putString("issueDate", DATE_FORMAT.format(product.issueDate.time))
        item.putString("validityCode", "${product.validityCode}")
        item.putString("paymentMethod", product.amountPaid.methodOfPayment.name)
        item.putString("adults", "${product.numAdults}")
        item.putString("children", "${product.numChildren}")
        item.putString("numConcession", "${product.numConcession}")
        item.putString("passDuration", "${product.passDuration}")
        item.putString("validityStartDTS", DATE_FORMAT.format(product.validityStartDTS.time))
        item.putString("expiryTime", "${product.expiryTime}")

        // Products flagged isFlexi also get remaining passes, the pass expiry and activation times
        // from getNewestVRInternal, and the oid.
        if (product.getIPEDirEntry().getPTYP() == 5) {
          item.putString("remainingPasses", ITSOUtils.getRemainingPasses(product))
          item.putString("flexiPassExpiry", TIME_DATE_FORMAT.format(product.getNewestVRInternal().currentPassExpiry.time))
          item.putString("flexiActivation", TIME_DATE_FORMAT.format(product.getNewestVRInternal().dts.time))
          item.putString("oid", "${product.getIPEDirEntry().oid}")
        }

        if (!gatePass) {
          item.putString("routeCode", ITSOUtils.getRouteCode(product))
        }

      } else if (product is Type23) {
        item.putString("isamId", product.getIPEInstanceID().isamid)
        item.putString("isamSeqNum", product.getIPEInstanceID().isamSeqNum)
        item.putString("exp", DATE_FORMAT.format(product.getIPEDirEntry().expiryDate.time))
        item.putString("removeDate", "${product.removeDate}")
        item.putString("productRetailer", "${product.productRetailer}")
        item.putString("issueDate", DATE_FORMAT.format(product.issueDate.time))
        item.putString("validityCode", "${product.validityCode}")
        item.putString("paymentMethod", product.amountPaid.methodOfPayment.name)
        item.putString("adults", "${product.numAdults}")
        item.putString("children", "${product.numChildren}")
        item.putString("numConcession", "${product.numConcession}")
        // Type23's expiryTime is minutes past midnight of the product's expiry date, so it is sent as
        // that date and time (as Type23.toString combines them), while Type22 sends its expiryTime
        // as plain text.
        val expiry = product.getIPEDirEntry().expiryDate
        // For an expiryTime of 1050, this sets 17:30 (1050 / 60 = 17, 1050 % 60 = 30); exp above
        // was already formatted as a date only.
        expiry.set(Calendar.HOUR_OF_DAY, product.expiryTime / 60)
        expiry.set(Calendar.MINUTE, product.expiryTime % 60)
        item.putString("expiryTime", TIME_DATE_FORMAT.format(expiry.time))
        item.putString("routeCode", ITSOUtils.getRouteCode(product))
      }

      // In the viewing step, a copy of each map goes to oldProducts and products stays empty; in
      // every other case, the map goes to products.
      if (currentMode == VIEWING_AND_LOADING_PRODUCTS && currentStep == STEP_VIEWING) {
        oldProducts.pushMap(item.copy())
      }
      else {
        products.pushMap(item)
      }
    }

	  val params = Arguments.createMap()

    var name = "ON_READ_COMPLETE"

    // The viewing step ends without an event: the step moves to loading and detection restarts, so
    // the next onCardDetected takes the loading branch.
    if (currentMode == VIEWING_AND_LOADING_PRODUCTS && currentStep == STEP_VIEWING) {
      Log.d("OTRL", "VIEWING STEP COMPLETE, STARTING THE LOADING STEP")
      currentStep = STEP_LOADING

      isDetectionInProgress = true
      val framework = ITSOFramework.getInstance()
      framework.detectCard(this, false, arrayOf())
    } else {
      // VIEWING_PRODUCTS keeps the name ON_READ_COMPLETE; loading and flexi add lastError, and the
      // combined mode adds oldProducts.
      if (currentMode == VIEWING_AND_LOADING_PRODUCTS) {
        Log.d("OTRL", "LOADING STEP COMPLETE")
        name = "ON_VIEW_AND_LOAD_COMPLETE"
        params.putArray("oldProducts", oldProducts)
      } else if (currentMode == LOADING_PRODUCTS) {
        params.putString("lastError", lastErrorLoading)
        name = "ON_LOAD_COMPLETE"
      } else if (currentMode == FLEXI_ACTIVATION) {
        params.putString("lastError", lastErrorLoading)
        name = "ON_FLEXI_COMPLETE"
      }

	    Log.d("OTRL", "onReadComplete - " + name)

      params.putString("name", name)
	    params.putArray("products", products)

	    sendEvent(EVENT_NAME, params)
    }

  }

  /**
   * Switches to FLEXI_ACTIVATION and runs pending requests for the card from the last viewing
   * read; the result arrives in onComplete. No flexi snapshot is set here, so after a SUCCESS the
   * next detection takes the first flexi branch.
   */
  fun performPendingRequests() {
    currentMode = FLEXI_ACTIVATION
    Log.d("OTRL", "performPendingRequests - performPendingRequests")
    TransactionController.getInstance().performPendingRequests(lastSeenIsrn, CardType.ITSO, this)
  }

  /**
   * Transaction results from performPendingRequests, from both onCardDetected pending-request
   * branches and from deductStoredUse all arrive here.
   */
  override fun onComplete(outcome: Outcome) {
    Log.d("OTRL", "onComplete: " + outcome.getCode().name)
    Log.d("OTRL", "currentMode: " + currentMode)
    Log.d("OTRL", "hint: " + outcome.hint)
    Log.d("OTRL", "requestId: " + outcome.requestId)
    Log.d("OTRL", "state: " + outcome.state)

    emitLog("onComplete", outcome.getCode().name)

    // SUCCESS restarts detection so that onCardDetected reads the changed card again.
    if (outcome.getCode() == Outcome.Code.SUCCESS) {
      Log.d("OTRL", "SUCCESS")

      isDetectionInProgress = true
      ITSOFramework.getInstance().detectCard(
        this,
        false,
        arrayOf()
      )
    } else if (outcome.getCode() == Outcome.Code.ERROR_RTD_NO_TXN) {
      // With no transaction waiting, the combined and loading modes finish at once with an empty
      // product list. Flexi activation instead records the code and reads the card again so its
      // products are still reported.
      Log.d("OTRL", "LOAD RTD_NO_TXN")
      if (currentMode == VIEWING_AND_LOADING_PRODUCTS) {
        Log.d("OTRL", "VIEWING_AND_LOADING_PRODUCTS - LOAD RTD_NO_TXN")

        val event = Arguments.createMap()

        event.putString("name", "ON_VIEW_AND_LOAD_COMPLETE")
        event.putArray("oldProducts", oldProducts)
        event.putArray("products", WritableNativeArray())

        sendEvent(EVENT_NAME, event)
      } else if (currentMode == LOADING_PRODUCTS) {
        val event = Arguments.createMap()

        event.putString("name", "ON_LOAD_COMPLETE")
        event.putArray("products", WritableNativeArray())
        event.putString("status", "NO_TRANSACTION")

        sendEvent(EVENT_NAME, event)
      } else if (currentMode == FLEXI_ACTIVATION) {
        lastErrorLoading = "ERROR_RTD_NO_TXN"

        isDetectionInProgress = true
        ITSOFramework.getInstance().detectCard(this, false, arrayOf())
      }
    } else if (outcome.getCode() == Outcome.Code.ERROR_RTD_NOT_PERFORMED) {
      // Treated the same in every mode: the code is kept as lastError and the card is read again.
      Log.d("OTRL", "ERROR_RTD_NOT_PERFORMED")

      lastErrorLoading = "ERROR_RTD_NOT_PERFORMED"

      isDetectionInProgress = true
      ITSOFramework.getInstance().detectCard(this, false, arrayOf())
    } else {
      // Any other code drops both snapshots so the next detection starts a fresh pending-request
      // run, then reports the code name as the error.
      existingHeaders = null
      flexiExistingHeaders = null

      Log.d("OTRL", "ERROR onComplete CLEARING HEADERS: " + outcome.getCode().name)

      emitError(outcome.getCode().name)
    }
  }

  override fun onQueryComplete(response: ResponseMessage) {
    Log.d("OTRL", "onQueryComplete")
  }

  override fun onErrorRetrying(outcome: Outcome) {
    // Each retry the controller reports reaches JS as its own error event; the retry itself is
    // left to the controller.
    emitError("ERROR_ON_ERROR_RETRYING")
  }

  override fun onRequestAccepted(requestId: String) {
    Log.d("OTRL", "onRequestAccepted")
  }

  /**
   * Asks the transaction controller to deduct one stored use from a fixed product on the last
   * viewed card, using DOWNLOAD_SPECIFIC; the outcome arrives in onComplete.
   */
  fun deductStoredUse() {
    try {
      val request = DeductStoredUseRequest(
        lastSeenIsrn,
        CardType.ITSO,
        "07C00352-003D4D", "MyFlexiSeason", 1
      )
      TransactionController.getInstance().deductStoredUse(
        request, DownloadMode.DOWNLOAD_SPECIFIC,
        this
      )
    } catch (e: IllegalStateException) {
      Log.d("OTRL", "* ERROR * stop NF" + e)
      emitError("stopNFCError")
    }
  }

  /**
   * Two entries count as the same product only if type, PTYP, index, oid and expiry date all
   * match, so an entry whose expiry date changed counts as new.
   */
  private fun isSame(a: IPEDirEntry, b: IPEDirEntry): Boolean {
    return (a.typ == b.typ
      && a.getPTYP() == b.getPTYP()
      && a.index == b.index
      && a.oid == b.oid
      && a.expiryDate == b.expiryDate
      )
  }

  // Returns the IPE entries of the latest list that have no matching entry in the existing list
  private fun determineNewProducts(existingProducts: List<DirEntry>, products: List<DirEntry>): List<IPEDirEntry> {
      val retList: MutableList<IPEDirEntry> = ArrayList(products.size)
      for (product in products) {
          if (product !is IPEDirEntry) {
              continue
          }

          // Non-IPE entries in the snapshot never match. Each entry is checked against the whole
          // snapshot, so the work grows with the product of both list sizes, and duplicate entries
          // in the new list are each returned.
          val toAdd = existingProducts.none { a -> a is IPEDirEntry && isSame(a, product) }
          if (toAdd) {
              retList.add(product)
          }
      }

      return retList
  }
}
