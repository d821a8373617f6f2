/*
 * Admin screen for the single string at app_settings/notice. onCreate loads the current value into
 * the text field once. The update button, through MultiClickListener, writes the trimmed field
 * back. TaskCompleteListener then routes the write's outcome to handleUpdateResult, which shows a
 * success or failure toast.
 */
package com.prisario.livetv;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Edits the notice text kept at app_settings/notice, which the channel screen shows in its notice
 * bar. An empty notice hides the bar there.
 */
public class AdminNoticeActivity extends AppCompatActivity {

    private DatabaseReference noticeRef;
    private EditText etNotice;

    // Entry points used by MultiClickListener (5) and TaskCompleteListener (2)
    public static void onUpdateClick(AdminNoticeActivity activity, View v) {
        activity.updateNotice(v);
    }

    public static void onUpdateComplete(AdminNoticeActivity activity, Task task) {
        activity.handleUpdateResult(task);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notice);

        noticeRef = FirebaseDatabase.getInstance().getReference("app_settings/notice");
        etNotice = findViewById(R.id.etNotice);
        findViewById(R.id.btnUpdateNotice).setOnClickListener(new MultiClickListener(this, 5));

        // Read once, so a later change does not overwrite what is being typed.
        noticeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String notice = snapshot.getValue(String.class);
                // The value is null when the node does not exist yet, and the field is then left
                // empty.
                if (notice != null) etNotice.setText(notice);
            }

            // A failed read leaves the field empty, and saving afterwards writes an empty notice.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    private void updateNotice(View v) {
        // Trimmed, so a field holding only spaces saves an empty notice. setValue replaces
        // whatever was stored before.
        String notice = etNotice.getText().toString().trim();
        noticeRef.setValue(notice).addOnCompleteListener(new TaskCompleteListener(this, 2));
    }

    private void handleUpdateResult(Task task) {
        if (task.isSuccessful()) {
            Toast.makeText(this, "Notice Updated!", Toast.LENGTH_SHORT).show();
        } else {
            String reason = task.getException() != null ? task.getException().getMessage() : "Unknown error";
            Toast.makeText(this, "Update failed: " + reason, Toast.LENGTH_SHORT).show();
        }
    }
}
