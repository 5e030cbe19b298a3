package com.ixmeto.rtd.enabler;

import android.nfc.tech.TagTechnology;

import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;

import java.util.logging.Logger;

/**
 * Superclass providing TagTechnology tag and close functionalities to objects that extend this
 * class
 * @param <T> Tag technology to use as communication channel for the card
 */
abstract class TagCardHelper<T extends TagTechnology> implements APDUHelper {
	/**
	 * Logger for all subclasses
	 */
	private static final Logger LOGGER = Logger.getLogger(TagCardHelper.class.getName());
	/**
	 * The same logger, under the name subclasses use
	 */
	protected static final Logger logger = LOGGER;
	/**
	 * Tag technology to use as communication channel for the card
	 */
	private final T tag;
	/**
	 * Custom constructor for TagCardHelpers
	 * @param tag Tag technology to use as communication channel for the card
	 */
	public TagCardHelper(T tag) {
		this.tag = tag;
	}
	/**
	 * Retrieves the tag for this helper
	 * @return The tag for this helper
	 */
	public final T getTagTechnology() {
		return tag;
	}
	
	/**
	 * Closes the underlying tag for this card helper
	 */
	@Override
	public final void close() {
		// Close failures are logged and swallowed, so close() never throws. It is safe to call
		// repeatedly, as isConnected() does.
		try {
			tag.close();
		} catch (Exception e) {
			LOGGER.severe("Failed to close tag");
			LOGGER.severe(OtherUtils.getStackTrace(e));
		}
	}
	
	/**
	 * Indicate if this card helper is still connected to the card, closes the tag if it is not
	 * @return True if this card helper is still connected to the card, false otherwise
	 */
	@Override
	public final boolean isConnected() {
		try {
			// A tag found disconnected is closed at once. If isConnected() itself throws, the
			// result is false, but the tag is not closed.
			if (tag.isConnected()) {
				return true;
			}
			close();
			return false;
		} catch (Exception e) {
			LOGGER.warning("Failed call to isConnected");
			LOGGER.warning(OtherUtils.getStackTrace(e));
			return false;
		}
	}
	/**
	 * Invalidate this card helper, subclasses MUST call super implementation to run the logic here
	 */
	@Override 
	public void invalidate() {
		//Nothing to do for now
	}
}
