/*
 * Binds the StoredUseResponse XML element to BaseResponse without adding fields.
 */
package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Root;

@Root(name = "StoredUseResponse")
public class StoredUseResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
