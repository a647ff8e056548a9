package com.taltador.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Former traveller home, superseded by DashBoardActivity. Nothing starts it; the push service only
 * reads its flag, which therefore stays false and lets the service notify the next open screen.
 */
public class CustomerHomeActivity extends AppCompatActivity {

    public static boolean sCustomerHome;
}
