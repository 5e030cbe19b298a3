// Stand-in shadow for android.nfc.tech.IsoDep under Robolectric (whose own shadow gives canned
// answers): every IsoDep call runs the real android-all code, which talks to the Tag's service.
package com.ixmeto.rtd.enabler.standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Registered for all runs in robolectric.properties. It extends ShadowBasicTagTechnology because
 * Robolectric casts an IsoDep's shadow to it for connect/close/isConnected. IsoDep's own methods
 * (transceive, ...) have no entry here, so their real code runs.
 */
@Implements(IsoDep.class)
public class PassThroughIsoDep extends ShadowBasicTagTechnology {
	@RealObject
	private IsoDep real;

	@Implementation
	@Override
	protected void connect() throws IOException {
		reflector(BasicTagTechnologyReflector.class, real).connect();
	}

	@Implementation
	@Override
	protected void close() {
		try {
			reflector(BasicTagTechnologyReflector.class, real).close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	@Override
	protected boolean isConnected() {
		return reflector(BasicTagTechnologyReflector.class, real).isConnected();
	}

	@ForType(className = "android.nfc.tech.BasicTagTechnology")
	interface BasicTagTechnologyReflector {
		@Direct
		void connect() throws IOException;

		@Direct
		void close() throws IOException;

		@Direct
		boolean isConnected();
	}
}
