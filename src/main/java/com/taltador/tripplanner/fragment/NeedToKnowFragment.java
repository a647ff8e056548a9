/*
 * Shows page content in a WebView inside a card, or an error panel with a retry button when
 * loading fails. The host activity is cast to NeedToKnowActivity, so this fragment only works
 * inside that activity. The activity does the loading through refresh() and then calls
 * setWebviewData or failed to switch between the two states. onCreateView finds every view before
 * returning, so those two methods must not be called before the view is created.
 */
package com.taltador.tripplanner.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.tripplanner.activity.NeedToKnowActivity;

public class NeedToKnowFragment extends Fragment implements View.OnClickListener {
    View view;
    private WebView webview;
    private CardView cvNeedToKnow;
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llInternet;
    private TextView txtConnection;
    private Button btnRetry;

    public NeedToKnowFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_need_to_know, container, false);
        // Context kept from creation time, because failed() needs it later when it hands the
        // message to Utility.setMsg.
        mContext = getActivity();
        setWebView();
        setSwipeLayout();
        return view;
    }

    public void setSwipeLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The pull gesture is switched off here, so the listener below does not fire from a user
        // swipe while the layout stays disabled.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((NeedToKnowActivity) getActivity()).refresh();
                // The spinner is cleared as soon as refresh() returns, not when new content
                // arrives through setWebviewData or failed.
                onItemsLoadComplete();
            }
        });
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setWebView() {
        webview = (WebView) view.findViewById(R.id.webview);
        cvNeedToKnow = (CardView) view.findViewById(R.id.cv_need_to_know);
        Utility.setWebview(webview);

        llInternet = (LinearLayout) view.findViewById(R.id.ll_internet);
        txtConnection = (TextView) view.findViewById(R.id.no_internet_available);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        // One listener, this fragment, serves the retry button, and onClick tells buttons apart by
        // view id.
        btnRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click is dropped whenever Utility.buttonClickTime() returns false, so rapid repeat
        // taps do not start several refreshes.
        if (!Utility.buttonClickTime())
            return;
        int id = view.getId();
        if (id == R.id.btn_retry) {
            ((NeedToKnowActivity) getActivity()).refresh();
        }
    }

    public void failed(String msg) {
        // Null and empty messages both fall back to the generic something_wrong string, so the
        // panel never shows blank text.
        if (msg == null || msg != null && msg.isEmpty())
            msg = getString(R.string.something_wrong);
        Utility.setMsg(mContext, llInternet, txtConnection, msg, 0, btnRetry);

        // The content card is hidden so that only the error panel is visible; setWebviewData
        // reverses both changes.
        cvNeedToKnow.setVisibility(View.GONE);
    }

    public void setWebviewData(String text) {
        // The card is shown and the error panel hidden before the HTML is loaded, which clears any
        // earlier failed() state.
        cvNeedToKnow.setVisibility(View.VISIBLE);
        llInternet.setVisibility(View.GONE);
        Utility.setHtml(text, webview);
    }
}
