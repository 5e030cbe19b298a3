/*
 * Maps the LoadProductResponse XML element onto BaseResponse, adding no fields of its own.
 */
package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Root;

@Root(name = "LoadProductResponse")
public class LoadProductResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
