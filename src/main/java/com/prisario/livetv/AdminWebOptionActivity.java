/*
 * Admin screen whose one button opens AdminSourceListActivity; the static onSaveClick routes an
 * outside click listener to the same navigation.
 */
package com.prisario.livetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AdminWebOptionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_web_option);

        findViewById(R.id.btnMtuSource).setOnClickListener(v -> openSourceList(v));
    }

    // Entry point used by MultiClickListener (9)
    public static void onSaveClick(AdminWebOptionActivity activity, View view) {
        // Forwards to the private method; the view is passed on but not used.
        activity.openSourceList(view);
    }

    private void openSourceList(View v) {
        Intent intent = new Intent(AdminWebOptionActivity.this, AdminSourceListActivity.class);
        startActivity(intent);
    }
}
