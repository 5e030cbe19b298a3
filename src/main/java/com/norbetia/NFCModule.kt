/*
 * Exposes NFC reading controls to JavaScript as the native module NFCModule. It passes the work on
 * to a shared RTD instance and to the detection calls of the enabler SDK. Constructing the module
 * creates the RTD object and connects it to host pause and resume. JS calls startNFC and stopNFC
 * around reading, may call deductStoredUse and performPendingRequests, and reads the SDK's
 * platform and build version through getInfo.
 */
package com.norbetia

import android.util.Log
import android.widget.Toast
import com.ixmeto.rtd.enabler.AndroidConfigManager
import com.ixmeto.rtd.enabler.ConfigManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.HashMap

class NFCModule(reactContext: ReactApplicationContext) :
                ReactContextBaseJavaModule(reactContext) {

    /**
     * getInfo returns these placeholder strings until a call made with an attached activity reads
     * the real values.
     */
    protected var platform = "wrong platform"
    protected var buildVersion = "wrong build version"

    companion object {
      /**
       * Because it lives in the companion, all module instances share it. Each new NFCModule
       * replaces it with an RTD bound to its own context.
       */
      private lateinit var rtd: RTD
        private const val DURATION_SHORT_KEY = "SHORT"
        private const val DURATION_LONG_KEY = "LONG"
    }
    init {
      rtd = RTD(reactContext)
      // The host's pause and resume reach RTD, which reports them to JS and stops NFC on pause.
      reactContext.addLifecycleEventListener(object : LifecycleEventListener {
        override fun onHostResume() = rtd.onResume()
        override fun onHostPause() = rtd.onPause()
        override fun onHostDestroy() {}
      })
    }
          


  override fun getConstants(): Map<String, Any> {
    val constants: MutableMap<String, Any> = HashMap()
    // JS reads these as the module constants SHORT and LONG.
    constants[DURATION_SHORT_KEY] = Toast.LENGTH_SHORT
    constants[DURATION_LONG_KEY] = Toast.LENGTH_LONG
    return constants
  }

  @ReactMethod
  fun getInfo(
    errorCallback: Callback,
    successCallback: Callback
  ) {
    try{
      val returnObject = HashMap<String, Any>()
      // Without an activity the SDK is not queried, and the last stored or placeholder values are
      // returned.
      currentActivity?.let {
        AndroidConfigManager.initialise(it.application)
        ConfigManager.getInstance().setTestMode(false);
        platform = ConfigManager.getInstance().getPlatform();
        buildVersion = ConfigManager.getInstance().getSoftwareBuildVersion();
      }
      successCallback.invoke(platform,buildVersion);
    }catch (e: Exception){
      // Any exception, not only IllegalStateException, ends in the error callback with the fixed
      // string Error.
      errorCallback.invoke("Error");
    }
  }


                         
	@ReactMethod
  fun startNFC(name: String, mode: Int) 
  {
    
    try
    {
      // name is only logged, while mode is passed on to rtd.startNFC.
      Log.d("OTRL", "startNFC: " + name + ", mode: " + mode);
      // SDK detection starts before RTD's own start. currentActivity may be null here and is
      // passed on as it is.
      AndroidConfigManager.startDetection(currentActivity)
      rtd.startNFC(mode);
    } catch (ignore: IllegalStateException) {
      Log.d("OTRL", "startNFC failed");
    }
  }
                         
	@ReactMethod
  fun stopNFC(name: String)
  {
    try
    {
      Log.d("OTRL", "stopNFC: " + name);
      // With no activity attached there is no reader mode to stop.
      currentActivity?.let {
        // The activity must be a MainActivity for the cast on the next line. Reader mode is
        // applied again right after SDK detection stops.
        AndroidConfigManager.stopDetection(it)
        (it as MainActivity).resetReaderMode()
      }
      rtd.stopNFC();
    } catch (ignore: IllegalStateException) {
      Log.d("OTRL", "stopNFC failed");
    }
  }
                         
  @ReactMethod
  fun deductStoredUse(productId: String) {
    try
    {
      // productId is only logged, because rtd.deductStoredUse takes no argument.
      Log.d("OTRL", "deductStoredUse: " + productId);
      rtd.deductStoredUse();
    } catch (ignore: IllegalStateException) {
      Log.d("OTRL", "deductStoredUse failed");
    }
  }
                         
	@ReactMethod
  fun performPendingRequests() 
  {
    try
    {
      Log.d("OTRL", "performPendingRequests");
    rtd.performPendingRequests();
    } catch (ignore: IllegalStateException) {
      Log.d("OTRL", "performPendingRequests failed");
    }
  } 
                         
/**
 * JavaScript looks this module up under this exact name.
 */
override fun getName(): String {
  return "NFCModule"
}



@ReactMethod
fun addListener(eventName: String) {
  // Keep: Required for RN built in Event Emitter Calls.
}

@ReactMethod
fun removeListeners(count: Int?) {
  // Keep: Required for RN built in Event Emitter Calls.
}

}
