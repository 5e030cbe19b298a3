package com.ixmeto.rtd.enabler;

/**
 * How a modify request is carried out. DOWNLOAD_SPECIFIC submits the request and then downloads
 * it to the card in the field.
 */
public enum DownloadMode {
    DOWNLOAD_SPECIFIC
}
