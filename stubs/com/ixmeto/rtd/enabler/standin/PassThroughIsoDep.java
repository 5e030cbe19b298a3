// Stand-in shadow for android.nfc.tech.IsoDep under Robolectric (whose own shadow gives canned
// answers): every IsoDep call runs the real android-all code, which talks to the Tag's service.
package com.ixmeto.rtd.enabler.standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Registered for all runs in robolectric.properties. It extends ShadowBasicTagTechnology because
 * Robolectric casts an IsoDep's shadow to it for connect/close/isConnected.
 */
@Implements(IsoDep.class)
public class PassThroughIsoDep extends ShadowBasicTagTechnology {
	@RealObject
	private IsoDep real;

	@Implementation
	protected void __constructor__(Tag tag) {
		Shadow.invokeConstructor(IsoDep.class, real, ClassParameter.from(Tag.class, tag));
	}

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

	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		return reflector(IsoDepReflector.class, real).transceive(data);
	}

	@Implementation
	protected void setTimeout(int timeout) {
		reflector(IsoDepReflector.class, real).setTimeout(timeout);
	}

	@Implementation
	protected int getTimeout() {
		return reflector(IsoDepReflector.class, real).getTimeout();
	}

	@Implementation
	protected int getMaxTransceiveLength() {
		return reflector(IsoDepReflector.class, real).getMaxTransceiveLength();
	}

	@Implementation
	protected boolean isExtendedLengthApduSupported() {
		return reflector(IsoDepReflector.class, real).isExtendedLengthApduSupported();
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

	@ForType(IsoDep.class)
	interface IsoDepReflector {
		@Direct
		byte[] transceive(byte[] data) throws IOException;

		@Direct
		void setTimeout(int timeout);

		@Direct
		int getTimeout();

		@Direct
		int getMaxTransceiveLength();

		@Direct
		boolean isExtendedLengthApduSupported();
	}
}
