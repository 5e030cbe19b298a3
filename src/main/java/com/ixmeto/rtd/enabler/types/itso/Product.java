package com.ixmeto.rtd.enabler.types.itso;

import java.io.Serializable;

/**
 * A product read from an ITSO card: an IPE or a cyclic log, found through its directory entry.
 */
public interface Product extends Serializable {

	DirEntry getDirEntry();
}
