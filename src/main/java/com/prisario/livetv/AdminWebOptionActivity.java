package com.prisario.livetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ui.BaseActivity;

/**
 * Admin screen with a single option, which opens AdminSourceListActivity to manage channel
 * sources.
 */
public class AdminWebOptionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_web_option);

        findViewById(R.id.btnMtuSource).setOnClickListener(v -> openSourceList(v));
    }

    private void openSourceList(View v) {
        Intent intent = new Intent(AdminWebOptionActivity.this, AdminSourceListActivity.class);
        startActivity(intent);
    }
}
