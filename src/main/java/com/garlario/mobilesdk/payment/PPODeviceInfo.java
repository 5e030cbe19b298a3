/*
 * Captures device and SDK-install details once, when constructed, from a PPODeviceManager built on
 * the application context, and later turns the non-null values into a JSON object. An existing
 * instance does not reflect later changes on the device.
 */
package com.garlario.mobilesdk.payment;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
class PPODeviceInfo
{
    /**
     * Neither this field nor the two public fields below it is set by the constructor or written
     * by jsonObjectRepresentation.
     */
    public String sdkVersion;

    public String merchantAppName;

    public String merchantAppVersion;

    private String sdkInstallId;

    private String osFamily;

    private String osName;

    private String modelFamily;

    private String modelName;

    private String manufacturer;

    private String type;

    private String screenRes;

    private String screenDpi;

    private Context context;

    /**
     * The context must be non-null, because getApplicationContext is called on it straight away.
     */
    public PPODeviceInfo(Context context) {
        this.context = context;

        PPODeviceManager pdm = new PPODeviceManager(this.context.getApplicationContext());

        this.sdkInstallId = pdm.getSdkInstallId();
        this.osFamily = pdm.getOsFamily();
        this.osName = pdm.getOsName();
        this.modelFamily = pdm.getModelFamily();
        this.modelName = pdm.getModelName();
        this.manufacturer = pdm.getManufacturer();
        this.type = pdm.getType();
        this.screenRes = pdm.getScreenRes();
        this.screenDpi = pdm.getScreenDpi();
    }

    /**
     * Each non-null field is added under its own key and null ones are left out, so if every
     * lookup returned null the result is an empty object.
     */
    public JSONObject jsonObjectRepresentation() throws JSONException {

        JSONObject object = new JSONObject();

        if (sdkInstallId != null) {
            object.put("sdkInstallId", sdkInstallId);
        }

        if (osFamily != null) {
            object.put("osFamily", osFamily);
        }

        if (osName != null) {
            object.put("osName", osName);
        }

        if (modelFamily != null) {
            object.put("modelFamily", modelFamily);
        }

        if (modelName != null) {
            object.put("modelName", modelName);
        }

        if (manufacturer != null) {
            object.put("manufacturer", manufacturer);
        }

        if (type != null) {
            object.put("type", type);
        }

        if (screenRes != null) {
            object.put("screenRes", screenRes);
        }

        if (screenDpi != null) {
            object.put("screenDpi", screenDpi);
        }

        return object;
    }
}
