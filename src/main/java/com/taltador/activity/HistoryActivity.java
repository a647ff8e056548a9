/*
 * Shows a booking history screen. onCreate applies the history layout, and initView sets up an
 * untitled toolbar, then attaches myBookingsAdapter to the history RecyclerView through a
 * LinearLayoutManager that stacks rows vertically.
 */
package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.adapter.MyBookingsAdapter;
import com.taltador.customview.Methods;

public class HistoryActivity extends Methods {

    private Context context;
    private MyBookingsAdapter myBookingsAdapter;
    private RecyclerView mRecycler;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_history);
        initView();
    }

    private void initView() {
        mRecycler = findViewById(R.id.history_recycler);
        Utility.setUpToolbarWithColor(this, "", 0, false);

        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(myBookingsAdapter);
    }
}
