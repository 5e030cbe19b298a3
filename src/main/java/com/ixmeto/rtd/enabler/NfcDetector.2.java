package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.util.logging.Logger;

/**
 * Class that implements NFC detection. Uses a {@link NfcAdapter.ReaderCallback} to forward
 * discovered tags. Should be used in an activity that is actively
 * waiting for NFC tag. When not in an active NFC activity {@link NfcDetector#disableDetection(android.app.Activity)} MUST be
 * called<br>
 * Logs "NFC Detection Enabled" if detection was successfully enabled
 * Logs "NFC Detection Disabled" if detection was successfully disabled
 * Logs "No nfc adapter, failed to enable detection" if there is no nfc adapter
 */
final class NfcDetector extends dh {
	
	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(NfcDetector.class.getName());
	
	//Reader mode extras
	private final Bundle extras = new Bundle();
	
	/**
	 * Constructor for NFC detection
	 */
	NfcDetector() {
		//Set presence check to 1 sec
		extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 1000);
	}
	
	/**
	 * Checks for available NFC adapter and enables reader mode for NFC-A
	 * @param activity Activity for which to enable presence detection
	 */
	@Override
	public final void enableDetection(Activity activity) {
		// The adapter is looked up on every call. It is null on devices without NFC, and then only
		// a warning is logged and no exception is thrown.
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
		if (nfcAdapter != null) {
			// Only NFC-A is polled and the NDEF check is skipped, so tags go straight to the
			// callback. The extras carry the 1000 ms presence check delay set in the constructor.
			nfcAdapter.enableReaderMode(activity, readerCallback, NfcAdapter.FLAG_READER_NFC_A
					| NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, extras);
			LOGGER.info("NFC Detection Enabled");
			// Returning here keeps the warning below from being logged when detection succeeds.
			return;
		}
		LOGGER.warning("No nfc adapter, failed to enable detection");
	}

	/**
	 * Disables NFC reader mode for a given activity
	 * @param activity Activity for which to disable presence detection
	 */
	@Override
	public final void disableDetection(Activity activity) {
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
		if (nfcAdapter != null) {
			// Reader mode is tied to the activity, so this needs the same activity that
			// enableDetection was given.
			nfcAdapter.disableReaderMode(activity);
			LOGGER.info("NFC Detection Disabled");
			return;
		}
		LOGGER.warning("No nfc adapter, failed to enable detection");
	}
	
	/***********************************************************************************************
	 * NFC specific stuff from here on.
	 **********************************************************************************************/
	
	/**
	 * Readercallback implementation for tag discovery
	 */
	private final static NfcAdapter.ReaderCallback readerCallback = new TagCallback();
	
	/**
	 * Tag discovery implementation for readerCallback
	 */
	private static final class TagCallback implements NfcAdapter.ReaderCallback {
		/**
		 * Private constructor
		 */
		private TagCallback() {}
		/**
		 * Called when a tag is detected
		 * @param tag Tag that was detected
		 */
		@Override
		public final void onTagDiscovered(Tag tag) {
			// One static callback is shared by every detector. The tag travels under
			// NfcAdapter.EXTRA_TAG, the same key the platform uses for tag intents.
			Intent intent = new Intent();
			intent.putExtra(clear.READER_NAME_KEY, "AndroidExternalReader");
			intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
			clear.clear(intent);
		}
	}
}
