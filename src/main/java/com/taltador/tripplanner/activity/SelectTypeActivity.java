/*
 * Shows the activity_select_type layout and nothing else; it has no handlers or state of its own.
 */
package com.taltador.tripplanner.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.taltador.R;

public class SelectTypeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);
    }
}
