/*
 * Binds the STRResponse XML element to BaseResponse without adding fields.
 */
package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Root;

@Root(name = "STRResponse")
public class STRResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
