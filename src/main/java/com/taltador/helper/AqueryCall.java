/*
 * Sends POST requests to a JSON API through AQuery and turns each reply into calls on one of
 * several callback interfaces. Every reply is expected to carry an integer "ResponseCode", and
 * most methods also expect a "Message" string. The code is compared with Constant values to choose
 * success, failure, add-on or session handling. The two session codes close the progress dialog
 * and open SessionExpireDialog instead of calling back. A null reply goes to a nullCase overload,
 * which picks the connection string when the status code is -101 and the generic error string
 * otherwise. Token methods attach the stored "Token" preference as a "Secret-Key" header, and the
 * login method sends none.
 */
package com.taltador.helper;

import android.app.Activity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.constant.Constant;
import com.taltador.customview.MyDialogProgress;
import com.taltador.customview.SessionExpireDialog;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.RequestCallbackLogin;
import com.taltador.interfaces.RequestCallbackSuccess;
import com.taltador.interfaces.RequestCallbackVersion;
import com.taltador.interfaces.RequestCallbackWithAddon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each public method builds a fresh AQuery bound to the activity, so one instance can serve
 * several requests, but the aq field only holds the one made most recently.
 */
public class AqueryCall {
    AQuery aq;
    /**
     * The activity given at construction supplies string resources, binds AQuery and hosts the
     * progress and session dialogs.
     */
    private Activity context;

    public AqueryCall(Activity context) {
        this.context = context;
    }

    /**
     * Reports a null reply to a RequestCallback: code 2 with the connection string when the status
     * matches NetworkCode, and code 3 with the generic error otherwise. The postWithToken methods
     * use code 1 for errors in a reply that did arrive, so the three numbers tell the cases apart.
     */
    private void nullCase(AjaxStatus status, int NetworkCode, RequestCallback request) {
        if (status.getCode() == NetworkCode) {
            request.onException(2, context.getApplicationContext().getString(R.string.connection));
        } else {
            request.onException(3, context.getApplicationContext().getString(R.string.something_wrong));
        }
    }

    /**
     * Login callbacks get onNull with an empty JSONObject rather than an int code, and the message
     * is chosen by the same status test.
     */
    private void nullCase(AjaxStatus status, int NetworkCode, RequestCallbackLogin request) {
        if (status.getCode() == NetworkCode) {
            request.onNull(new JSONObject(), context.getApplicationContext().getString(R.string.connection));
        } else {
            request.onNull(new JSONObject(), context.getApplicationContext().getString(R.string.something_wrong));
        }
    }

    /**
     * Same rule as the login overload, applied to RequestCallbackVersion.
     */
    private void nullCase(AjaxStatus status, int NetworkCode, RequestCallbackVersion request) {
        if (status.getCode() == NetworkCode) {
            request.onNull(new JSONObject(), context.getApplicationContext().getString(R.string.connection));
        } else {
            request.onNull(new JSONObject(), context.getApplicationContext().getString(R.string.something_wrong));
        }
    }

    // Logging is disabled.
    public void printLog(String message) {
    }

    /**
     * Mirrors the RequestCallback overload: 2 for a matching status, 3 for any other null reply.
     */
    private void nullCase(AjaxStatus status, int NetworkCode, RequestCallbackWithAddon request) {
        if (status.getCode() == NetworkCode) {
            request.onException(2, context.getApplicationContext().getString(R.string.connection));
        } else {
            request.onException(3, context.getApplicationContext().getString(R.string.something_wrong));
        }
    }

    /**
     * Posts params as a JSON body with no Secret-Key header and reports to a RequestCallbackLogin.
     * Failures pass the reply JSONObject, or an empty one, instead of an int code, and ADDON
     * replies go to onAddOn.
     */
    public void postWithoutTokenLogin(String url, JSONObject params, final RequestCallbackLogin request) {
        // The request runs asynchronously and callback fires later, so the outer try only catches
        // errors raised while the request is being set up; errors inside the reply handling need
        // their own try.
        aq = new AQuery(context);
        try {
            printLog("url....." + url + " " + params);
            aq.post(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {

                    printLog("result....." + result);
                    if (result != null) {
                        try {
                            // getString throws when "Message" is absent, so such a reply lands in
                            // the catch below and reaches onException even when ResponseCode is a
                            // success.
                            String msg = result.getString("Message");
                            int errorCode = result.getInt("ResponseCode");
                            if (errorCode == Constant.SUCCESS) {
                                request.onSuccess(result, msg);
                            } else if (errorCode == Constant.FAILED) {
                                request.onFailed(result, msg);
                            } else if (errorCode == Constant.ABLOCK) {
                                // Closing the progress dialog is guarded on its own, so a failure
                                // there cannot stop the blocked-account dialog (mode 1, with the
                                // server message) from opening.
                                try {
                                    MyDialogProgress.close(context);
                                } catch (Exception e) {
                                }
                                SessionExpireDialog.openDialog(context, 1, msg);
                            } else if (errorCode == Constant.SESSION) {
                                try {
                                    MyDialogProgress.close(context);
                                } catch (Exception e) {
                                }
                                SessionExpireDialog.openDialog(context, 0, "");
                            } else if (errorCode == Constant.ADDON) {
                                request.onAddOn(result, msg);
                            } else {
                                // Any ResponseCode not listed above counts as an error, and the
                                // reply is passed along with the generic message.
                                request.onException(result, context.getApplicationContext().getString(R.string.something_wrong));
                            }

                        } catch (Exception e) {
                            request.onException(result, context.getApplicationContext().getString(R.string.something_wrong));
                            e.printStackTrace();
                        }
                    } else {
                        // Callers pass -101 as NetworkCode, so that status selects the connection
                        // message and anything else selects the generic one.
                        nullCase(status, -101, request);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures have no reply, so an empty JSONObject is passed.
            request.onException(new JSONObject(), context.getApplicationContext().getString(R.string.something_wrong));
        }
    }

    /**
     * Authenticated JSON POST for a RequestCallback. "Message" is optional here and defaults to an
     * empty string. A missing or non-integer "ResponseCode" throws and becomes onException(1), and
     * every error in a reply that did arrive uses code 1.
     */
    public void postWithToken(String url, JSONObject params, final RequestCallback request, boolean isProgress) {
        aq = new AQuery(context);
        try {
            printLog("url....." + url + " " + params);
            // The Secret-Key value is read from shared preferences when this call builds the
            // request, so a token saved after this point is not sent with it.
            aq.post(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {
                    printLog("result....." + result);
                    if (result != null) {
                        try {
                            String msg = "";
                            if (result.has("Message")) {
                                msg = result.getString("Message");
                            }
                            int errorCode = result.getInt("ResponseCode");
                            if (errorCode == Constant.SUCCESS) {
                                request.onSuccess(result, msg);
                            } else if (errorCode == Constant.FAILED) {
                                request.onFailed(result, msg);
                            } else if (errorCode == Constant.ABLOCK) {
                                // The dialog close is not guarded here: if it throws, the catch
                                // below reports onException(1) and the session dialog is not
                                // opened.
                                MyDialogProgress.close(context);
                                SessionExpireDialog.openDialog(context, 1, msg);
                            } else if (errorCode == Constant.SESSION) {
                                MyDialogProgress.close(context);
                                SessionExpireDialog.openDialog(context, 0, "");
                            } else {
                                request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
                            }
                        } catch (Exception e) {
                            request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
                            e.printStackTrace();
                        }
                    } else {
                        nullCase(status, -101, request);
                    }
                }
            }.header("Secret-Key", Utility.getSharedPreferences(context, "Token")));
        } catch (Exception e) {
            e.printStackTrace();
            request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
        }
    }

    /**
     * Here "Message" is required, and a missing one ends in onException(1). For the two session
     * codes no dialog opens and no callback method runs.
     */
    public void postWithToken(String url, JSONObject params, final RequestCallback request) {
        aq = new AQuery(context);
        try {
            printLog("url....." + url + " " + params);

            aq.post(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {
                    printLog("result....." + result);
                    if (result != null) {
                        try {
                            String msg = result.getString("Message");
                            int errorCode = result.getInt("ResponseCode");
                            if (errorCode == Constant.SUCCESS) {
                                request.onSuccess(result, msg);
                            } else if (errorCode == Constant.FAILED) {
                                request.onFailed(result, msg);
                            } else if (errorCode == Constant.ABLOCK || errorCode == Constant.SESSION) {
                                // Session errors are ignored for this request.
                            } else {
                                request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
                            }
                        } catch (Exception e) {
                            request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
                            e.printStackTrace();
                        }
                    } else {
                        nullCase(status, -101, request);
                    }
                }
            }.header("Secret-Key", Utility.getSharedPreferences(context, "Token")));
        } catch (Exception e) {
            e.printStackTrace();
            request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
        }
    }

    /**
     * Handles replies like the JSONObject overload with the flag, but params go as a Map through
     * aq.ajax rather than as a JSON body through aq.post, and "Message" is required.
     */
    public void postWithToken(String url, Map<String, Object> params, final RequestCallback request, boolean isProgress) {
        aq = new AQuery(context);
        try {
            printLog("url....." + url + " " + params);
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {

                    printLog("result....." + result);
                    if (result != null) {
                        try {
                            String msg = result.getString("Message");
                            int errorCode = result.getInt("ResponseCode");
                            if (errorCode == Constant.SUCCESS) {
                                request.onSuccess(result, msg);
                            } else if (errorCode == Constant.FAILED) {
                                request.onFailed(result, msg);
                            } else if (errorCode == Constant.ABLOCK) {
                                MyDialogProgress.close(context);
                                SessionExpireDialog.openDialog(context, 1, msg);
                            } else if (errorCode == Constant.SESSION) {
                                MyDialogProgress.close(context);
                                SessionExpireDialog.openDialog(context, 0, "");
                            } else {
                                request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
                            }
                        } catch (Exception e) {
                            request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
                            e.printStackTrace();
                        }
                    } else {
                        nullCase(status, -101, request);
                    }
                }
            }.header("Secret-Key", Utility.getSharedPreferences(context, "Token")));
        } catch (Exception e) {
            e.printStackTrace();
            request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
        }
    }

    /**
     * Adds ADDON handling for RequestCallbackWithAddon. Session codes behave as in the other token
     * methods, and null replies report 2 or 3 through nullCase.
     */
    public void postWithToken(String url, JSONObject params, final RequestCallbackWithAddon request, boolean isProgress) {
        aq = new AQuery(context);
        try {
            // params must be non-null: toString() runs before the request is built, and a null
            // ends in the outer catch as onException(1) with nothing sent.
            printLog("url....." + url + " " + params.toString());
            aq.post(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {
                    printLog("result....." + result);
                    if (result != null) {
                        try {
                            String msg = result.getString("Message");
                            int errorCode = result.getInt("ResponseCode");
                            if (errorCode == Constant.SUCCESS) {
                                request.onSuccess(result, msg);
                            } else if (errorCode == Constant.FAILED) {
                                request.onFailed(result, msg);
                            } else if (errorCode == Constant.ADDON) {
                                request.onAddOn(result, msg);
                            } else if (errorCode == Constant.SESSION) {
                                MyDialogProgress.close(context);
                                SessionExpireDialog.openDialog(context, 0, "");
                            } else if (errorCode == Constant.ABLOCK) {
                                MyDialogProgress.close(context);
                                SessionExpireDialog.openDialog(context, 1, msg);
                            } else {
                                request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
                            }
                        } catch (Exception e) {
                            request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
                            e.printStackTrace();
                        }
                    } else {
                        nullCase(status, -101, request);
                    }
                }
            }.header("Secret-Key", Utility.getSharedPreferences(context, "Token")));
        } catch (Exception e) {
            e.printStackTrace();
            request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
        }
    }

    /**
     * Map-bodied counterpart of the add-on method above, sent through aq.ajax.
     */
    public void postWithToken(String url, Map<String, Object> params, final RequestCallbackWithAddon request, boolean isProgress) {
        aq = new AQuery(context);
        try {
            // As above, a null map fails here before any request is made.
            printLog("url....." + url + " " + params.toString());
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {

                    printLog("result....." + result);
                    if (result != null) {
                        try {
                            String msg = result.getString("Message");
                            int errorCode = result.getInt("ResponseCode");
                            if (errorCode == Constant.SUCCESS) {
                                request.onSuccess(result, msg);
                            } else if (errorCode == Constant.FAILED) {
                                request.onFailed(result, msg);
                            } else if (errorCode == Constant.ADDON) {
                                request.onAddOn(result, msg);
                            } else if (errorCode == Constant.SESSION) {
                                MyDialogProgress.close(context);
                                SessionExpireDialog.openDialog(context, 0, "");
                            } else if (errorCode == Constant.ABLOCK) {
                                MyDialogProgress.close(context);
                                SessionExpireDialog.openDialog(context, 1, msg);
                            } else {
                                request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
                            }
                        } catch (Exception e) {
                            request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
                            e.printStackTrace();
                        }
                    } else {
                        nullCase(status, -101, request);
                    }
                }
            }.header("Secret-Key", Utility.getSharedPreferences(context, "Token")));
        } catch (Exception e) {
            e.printStackTrace();
            request.onException(1, context.getApplicationContext().getString(R.string.something_wrong));
        }
    }

    /**
     * Only a SUCCESS reply reaches the callback. Other codes, parse errors, setup errors and null
     * replies are printed or dropped, so callers get no failure callback to wait on.
     */
    public void postWithTokenSuccess(String url, JSONObject params, final RequestCallbackSuccess request, int temp) {
        aq = new AQuery(context);
        try {
            printLog("url....." + url + " " + params);
            aq.post(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {
                    printLog("result....." + result);
                    if (result != null) {
                        try {
                            String msg = "";
                            if (result.has("Message")) {
                                msg = result.getString("Message");
                            }
                            // A missing ResponseCode throws here, and the catch below swallows it
                            // without calling back.
                            int errorCode = result.getInt("ResponseCode");
                            if (errorCode == Constant.SUCCESS) {
                                request.onSuccess(result, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.header("Secret-Key", Utility.getSharedPreferences(context, "Token")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same success-only contract as the JSONObject overload, with a HashMap body sent through
     * aq.ajax.
     */
    public void postWithTokenSuccess(String url, HashMap<String, Object> params, final RequestCallbackSuccess request, int temp) {
        aq = new AQuery(context);
        try {
            printLog("url....." + url + " " + params);
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {

                    printLog("result....." + result);
                    if (result != null) {
                        try {
                            String msg = "";
                            if (result.has("Message")) {
                                msg = result.getString("Message");
                            }
                            int errorCode = result.getInt("ResponseCode");
                            if (errorCode == Constant.SUCCESS) {
                                request.onSuccess(result, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.header("Secret-Key", Utility.getSharedPreferences(context, "Token")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
