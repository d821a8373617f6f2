/*
 * Robolectric test of the local media browser. A ContentProvider registered under the MediaStore
 * authority stands in as the device's media index and returns one audio row and one video row.
 * MusicActivity groups the files by folder, and opening a folder lists them. Choosing the video
 * starts PlayerActivity with a content URI built from the row's id, and the player plays that URI.
 */
package com.prisario.livetv;

import static com.prisario.livetv.TestSupport.idle;
import static com.prisario.livetv.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /** The device's media index: one song and one clip, both in /storage/emulated/0/Music. */
    public static class MediaIndex extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its columns from the caller's projection, and each row holds three
            // values in the order id, display name and path. A projection of a different length
            // makes MatrixCursor.addRow reject the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Queries on the external audio URI get the song with id 7. Every other URI, including
            // the video one, gets the clip with id 9.
            boolean audio = uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            cursor.addRow(new Object[] {audio ? 7L : 9L, audio ? "song.mp3" : "clip.mp4",
                    "/storage/emulated/0/Music/" + (audio ? "song.mp3" : "clip.mp4")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read only: type, insert, delete and update do nothing and report no
            // result.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String text(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void listsFolderAndPlaysFile() throws Exception {
        TestSupport.reset();
        // Registering the provider under MediaStore.AUTHORITY makes the activity's media queries
        // reach MediaIndex.
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        // Read access to audio and video is granted before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        MusicActivity music = start(MusicActivity.class);
        RecyclerView list = music.findViewById(R.id.recyclerViewMusic);
        assertEquals(1, list.getChildCount());
        // Both files sit in the same Music folder, so the first level is one folder row with a
        // count of 2.
        assertEquals("📁 Music (2)", text(list, 0));

        // Opening the folder changes the title to the folder name and lists the files in query
        // order: audio first, then video.
        list.getChildAt(0).performClick();
        idle();
        assertEquals("Music", ((TextView) music.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("song.mp3", text(list, 0));
        assertEquals("clip.mp4", text(list, 1));
        list.getChildAt(1).performClick();
        Intent play = shadowOf(music).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("clip.mp4", play.getStringExtra("name"));
        // The expected URL is the external video content URI with id 9 appended, not the file path
        // from the cursor.
        String url = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 9).toString();
        assertEquals(url, play.getStringExtra("url"));

        PlayerActivity player = start(PlayerActivity.class, play);
        // The player is started from the captured intent and plays that content URI.
        assertEquals(url, player.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
