/*
 * Shows a 3-D Secure challenge page in a WebView inside a bottom sheet that cannot be dragged,
 * swiped or cancelled by touch, and reports the outcome to a PPOThreeDSDelegate. set3DSParams must
 * run before run3DSProcess: it stores the authorisation response fields and picks version 1 or
 * version 2. run3DSProcess then posts a URL-encoded form to the ACS URL on the UI thread and shows
 * the sheet. CustomWebViewClient watches each finished page, and when the return URL is reached it
 * reports success and closes the sheet. The cancel button reports failure instead. The popup field
 * is shared by the cancel handler and the client, and the Context must be an Activity because it
 * is cast to one.
 */
package com.garlario.mobilesdk.payment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.garlario.mobilesdk.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PPOThreeDS {
    private String acsUrl;
    private String threeDSServerTransId;
    private String notificationUrl;
    /**
     * Starts as true, and set3DSParams overwrites it.
     */
    private boolean isThreeDSv1 = true;
    private Number sessionTimeout;
    private Number passiveTimeout;
    private String termUrl;
    private String pareq;
    private String md;
    /**
     * Assigned inside run3DSProcess on the UI thread, and read later by the cancel listener and
     * DismissThreeDS to close the sheet.
     */
    BottomSheetDialog popup;
    private Context context;
    private PPOThreeDSDelegate delegate;
    private PPOPaymentType paymentType;

    public PPOThreeDS(Context context, PPOThreeDSDelegate delegate, PPOPaymentType paymentType) {
        this.context = context;
        this.delegate = delegate;
        this.paymentType = paymentType;
    }

    /**
     * getString throws JSONException when acsUrl or md is missing, and getDouble does so when
     * either timeout is missing or not numeric. optString returns an empty string for an absent
     * key, so the optional fields are never null afterwards, and an empty string stands for
     * "absent".
     */
    public void set3DSParams(JSONObject authResponse) throws JSONException {
        this.acsUrl = authResponse.getString("acsUrl");
        this.md = authResponse.getString("md");

        this.termUrl = authResponse.optString("termUrl");
        this.pareq = authResponse.optString("pareq");

        this.notificationUrl = authResponse.optString("notificationUrl");
        this.threeDSServerTransId = authResponse.optString("threeDSServerTransId");

        this.sessionTimeout = authResponse.getDouble("sessionTimeout");
        this.passiveTimeout = authResponse.getDouble("passiveTimeout");

        this.isThreeDSv1 = this.notificationUrl.isEmpty() || this.threeDSServerTransId.isEmpty();
    }

    public void run3DSProcess() {
        // Copies the fields into locals captured by the Runnable, so the form that is posted uses
        // the values present when this method was called.
        String _pareq = this.pareq;
        String _md = this.md;
        String _termUrl = this.termUrl;
        String _acsUrl = this.acsUrl;
        String _notificationUrl = this.notificationUrl;
        String _threeDSServerTransId = this.threeDSServerTransId;
        boolean _isThreeDSv1 = this.isThreeDSv1;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LinearLayout root = new LinearLayout(context);
                root.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                root.setOrientation(LinearLayout.VERTICAL);

                // Set up webview
                final WebView webView = new WebView(context) {
                    @Override
                    public void postUrl(String url, byte[] postData) {
                        super.postUrl(url, postData);
                    }
                };

                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        );
                // Weight 1 lets the WebView take the height left over after the bottom bar, which
                // is inflated into the same vertical layout below it.
                layoutParams.weight = 1.0f;
                webView.setLayoutParams(layoutParams);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setDatabaseEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);

                webView.setWebViewClient(new CustomWebViewClient());

                // MD is always sent. v1 adds PaReq and TermUrl, and v2 adds notificationUrl and
                // transactionId, giving a body such as MD=a&PaReq=b&TermUrl=c.
                List<BasicNameValuePair> urlParameters = new LinkedList<BasicNameValuePair>();
                urlParameters.add(new BasicNameValuePair("MD", _md));
                if (_isThreeDSv1) {
                    urlParameters.add(new BasicNameValuePair("PaReq", _pareq));
                    urlParameters.add(new BasicNameValuePair("TermUrl", _termUrl));
                } else {
                    urlParameters.add(new BasicNameValuePair("notificationUrl", _notificationUrl));
                    urlParameters.add(new BasicNameValuePair("transactionId", _threeDSServerTransId));
                }
                UrlEncodedFormEntity entity = null;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    // Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8, and
                    // writeTo copies those bytes into output for postUrl.
                    entity = new UrlEncodedFormEntity(urlParameters, "UTF-8");
                    entity.writeTo(output);
                    webView.postUrl(_acsUrl, output.toByteArray());
                } catch (IOException e) {
                    // Execution carries on after this call, so the sheet is still built and shown.
                    delegate.threeDSProcessFailure("Error displaying Web View with 3DS Requirements", paymentType);
                }

                root.addView(webView);

                // With attachToRoot set to true, inflate returns root itself. The cancel button
                // lookup therefore searches the whole root, and the bar is added after the WebView
                // so it sits below it.
                View sheetBottom = LayoutInflater.from(root.getContext()).inflate(R.layout.bottom_sheet_bottom, root, true);
                View cancelButton = sheetBottom.findViewById(R.id.cancelButton);

                // Reports failure before dismissing. popup is only assigned further down, but the
                // click can only happen after show, by which time it is set.
                cancelButton.setOnClickListener(view -> {
                    delegate.threeDSProcessFailure("User cancelled 3DS process", paymentType);
                    popup.dismiss();
                });

                popup = new BottomSheetDialog(context);

                // Wrap the layout so it fills the bottom sheet.
                MatchParentFrameLayout wrapper = new MatchParentFrameLayout(context);
                wrapper.addView(root);

                popup.setContentView(wrapper);
                popup.setCancelable(false); // Prevent dismissal via back button/outside touch
                popup.setCanceledOnTouchOutside(false);
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = popup.getBehavior();

                // Ensure only the expanded state is allowed
                bottomSheetBehavior.setSkipCollapsed(true);
                // Disabling dragging stops the user from swiping the sheet down, which
                // setCancelable does not cover.
                bottomSheetBehavior.setDraggable(false);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                popup.show();

            }
        });
    }

    /**
     * A "match parent everything" frame layout.
     *
     * An AT_MOST height measure spec is turned into an EXACTLY one of the same size,
     * so the content view fills the bottom sheet.
     */
    private class MatchParentFrameLayout extends FrameLayout {
        public MatchParentFrameLayout(@NonNull Context context) {
            super(context);
        }

        public MatchParentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public MatchParentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public MatchParentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Only an AT_MOST height is changed. For example, AT_MOST 1200 becomes EXACTLY 1200,
            // while EXACTLY and UNSPECIFIED specs pass through unchanged.
            super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY) : heightMeasureSpec);
        }
    }

    /**
     * Runs the page fix-ups and detects when the 3DS flow reaches its return URL.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Inject JavaScript to add the viewport meta tag and fullscreen the iframe
            String jsCode = "(function() {\n" +
                    "    // Inject the viewport meta tag if it doesn't exist\n" +
                    "    var head = document.getElementsByTagName('head')[0];\n" +
                    "    if (!document.querySelector('meta[name=\"viewport\"]')) {\n" +
                    "        var meta = document.createElement('meta');\n" +
                    "        meta.setAttribute('name', 'viewport');\n" +
                    "        meta.setAttribute('content', 'width=device-width, initial-scale=1.0');\n" +
                    "        head.appendChild(meta);\n" +
                    "    }\n" +
                    "\n" +
                    "    // Make the iframe fullscreen\n" +
                    "    var iframe = document.getElementsByName('threeDsChallengeIframe')[0];\n" +
                    "    if (iframe) {\n" +
                    "        iframe.removeAttribute('width');\n" +
                    "        iframe.removeAttribute('height');\n" +
                    "        iframe.style.width = '100%';\n" +
                    "        iframe.style.height = '100%';\n" +
                    "        iframe.style.position = 'fixed';\n" +
                    "        iframe.style.top = '0';\n" +
                    "        iframe.style.left = '0';\n" +
                    "        iframe.style.zIndex = '9999';\n" +
                    "    }\n" +
                    "    var container = document.getElementById('iframe');\n" +
                    "    if (container) {\n" +
                    "        container.style.width = '100%';\n" +
                    "        container.style.height = '100%';\n" +
                    "    }\n" +
                    "})();";

            view.evaluateJavascript(jsCode, null);
            // The return URL was reached, so the 3DS step is finished
            if (url.equals(termUrl) || url.equals(notificationUrl)) {
                if(isThreeDSv1){


                    // The return page must define get3DSDataAsString() returning JSON with a PaRes
                    // field. res is the JSON encoding of the returned value, so it is decoded to
                    // the PaRes string first.
                    view.evaluateJavascript("(function(){return JSON.parse(get3DSDataAsString()).PaRes;})();", res -> {
                        JSONObject jsonResponse = new JSONObject();
                        try {
                            // res is JSON text, so JSONTokener turns a quoted string into the
                            // plain value. If the script returns undefined, res is "null" and
                            // pares is stored as JSON null. A JSONException is only printed, and
                            // the possibly empty object is still reported as success.
                            jsonResponse.put("pares", new JSONTokener(res).nextValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DismissThreeDS(view, jsonResponse);
                    });
                }
                else {
                    // v2 reports success with a null response, so the delegate must accept null.
                    DismissThreeDS(view, null);
                }
            }
        }

        /**
         * The delegate is notified before loading stops and the sheet is dismissed.
         */
        private void DismissThreeDS(WebView view, JSONObject authResponse) {
            delegate.threeDSProcessSuccess(authResponse, paymentType);

            view.stopLoading();
            popup.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // onReceivedError fires for subresources as well as the main page; only the main
            // page's error stops the load.
            if (request.isForMainFrame()) {
                // Only the main-frame load is stopped. The delegate is not told, so the cancel
                // button remains the way out.
                view.stopLoading();
            }
        }
    }
}
