// Stand-in shadow for android.nfc.NfcAdapter under Robolectric: accepts a null reader callback as
// real Android does (reader mode on, tags swallowed); Robolectric's own shadow throws on it.
package com.ixmeto.rtd.enabler.standin;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Registered for all runs in robolectric.properties. */
@Implements(NfcAdapter.class)
public class NullCallbackNfcAdapter extends ShadowNfcAdapter {
	@Implementation
	@Override
	protected void enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback, int flags, Bundle extras) {
		super.enableReaderMode(activity, callback != null ? callback : tag -> { }, flags, extras);
	}
}
