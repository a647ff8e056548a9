package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.Constants;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
/**
 * Stand-in for AQuery's own AQuery class. The served android-query (0.25.9, the only version the
 * registry has) lacks post(url, JSONObject, type, callback), which the app calls to send a JSON body.
 * This class keeps the served class's constructors and adds that member; all the work is done by
 * the served AbstractAQuery and AjaxCallback.
 */
public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }

    public AQuery(Activity act, View root) {
        super(act, root);
    }

    /** POSTs params as a JSON body. */
    public <K> AQuery post(String url, JSONObject params, Class<K> type, AjaxCallback<K> callback) {
        callback.url(url).type(type).method(Constants.METHOD_POST)
                .header("Content-Type", "application/json")
                .param(Constants.POST_ENTITY, new StringEntity(params.toString(), "UTF-8"));
        return ajax(callback);
    }
}
