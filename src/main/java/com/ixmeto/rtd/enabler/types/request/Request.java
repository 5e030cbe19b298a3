package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.Outcome;

import java.io.Serializable;

/**
 * A request that can be sent in a {@link RequestMessage}.
 */
public interface Request extends Serializable {

	/**
	 * @return the outcome describing the first invalid parameter, or null when the request is valid
	 */
	Outcome validate();
}
