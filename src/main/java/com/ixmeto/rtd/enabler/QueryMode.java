package com.ixmeto.rtd.enabler;

/**
 * What a status query is keyed on (request id or ITSO shell id) and whether it asks for the request
 * or the download image.
 */
public enum QueryMode {
    REQUEST_ID,
    REQUEST_ID_DOWNLOAD_IMAGE,
    ITSO_SHELL_ID_REQUEST,
    ITSO_SHELL_ID_DOWNLOAD_IMAGE
}
