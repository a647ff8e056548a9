package com.taltador.customview;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class of the app's screens. The toolbar's up arrow acts like the Back key, so a screen that
 * handles Back (closing a panel first, for example) handles the arrow the same way.
 */
public class Methods extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
