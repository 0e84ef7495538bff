/*
 * Checks the file explorer that the main screen opens when its web page asks for a file. Before
 * each test, fixed folders and files are written to the shadow external storage, a user is signed
 * in, and the page's file chooser is triggered. The explorer is then built from the intent that
 * the main screen started. The tests read the list through its adapter and tap rows by position.
 * Then they check the labels, icons, current path title, back navigation, the 10 MB limit, and the
 * result handed back.
 */
package com.obrevik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.android.activity.ExplorerActivity;
import com.obrevik.android.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/** Job 18: the file explorer MainActivity opens for a web upload (mode 2). */
public class ExplorerTest extends AppRun {

    /**
     * The shadow external storage directory that every expected path is built from.
     */
    private File root;
    private ExplorerActivity explorer;
    private ListView list;

    @Before
    public void fillStorageAndOpen() throws Exception {
        // Storage must read as mounted before the explorer can list it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        new File(root, "Docs/Old").mkdirs();
        // ".hidden" is created so the listing can show that dot-files are left out.
        for (String name : new String[]{"Docs/report.PDF", "photo.jpg", "notes", ".hidden"}) {
            new File(root, name).createNewFile();
        }
        try (RandomAccessFile big = new RandomAccessFile(new File(root, "video.mp4"), "rw")) {
            // 10 × 1024 × 1024 + 1 = 10,485,761 bytes, one byte over the limit the explorer
            // enforces.
            big.setLength(10 * 1024 * 1024 + 1);
        }
        // opened as the main screen opens it for the page's file chooser
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openMain("kim.sj", "Kim!2024").get();
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.fl_main_web_container)).getChildAt(0);
        // Calling the chrome client's file chooser hook is what makes the main screen start the
        // explorer.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, null);
        Intent start = nextStarted(main);
        explorer = Robolectric.buildActivity(ExplorerActivity.class, start).setup().get();
        list = explorer.findViewById(R.id.lv_explorer_list);
    }

    /** Each row as "label=icon". */
    private String rows() {
        // The adapter's views are built directly, so rows are read without any layout pass.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The icon is recognised by the drawable resource its background was created from.
            int icon = shadowOf(row.findViewById(R.id.v_row_explorer_list_icon).getBackground()).getCreatedFromResId();
            // The resource entry name, minus its first 14 characters, gives the short icon name
            // shown after "=".
            rows.append(((TextView) row.findViewById(R.id.tv_row_explorer_list_path)).getText())
                    .append('=').append(app.getResources().getResourceEntryName(icon).substring(14)).append(' ');
        }
        return rows.toString().trim();
    }

    private void tap(int position) {
        // Uses the adapter's own view and passes the position as the id, as a real tap on that row
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private String title() {
        return ((TextView) explorer.findViewById(R.id.tv_explorer_list_now_path)).getText().toString();
    }

    @Test
    public void listsFoldersAndFilesWithTheirIconsParentFirstAndBackGoesUp() {
        // At the root, the folder comes first, then files by name. The hidden file is absent, and
        // "notes" has no extension, so it gets the generic icon.
        String atRoot = "Docs/=folder notes=etc photo.jpg=jpg video.mp4=mp4";
        assertEquals(atRoot, rows());
        // The root is titled "..." rather than a path.
        assertEquals(app.getString(R.string.now_path) + " ...", title());

        tap(0);
        // Inside Docs, a "..." parent row leads the list, and the upper-case ".PDF" still gets the
        // pdf icon.
        assertEquals("...=folder Old/=folder report.PDF=pdf", rows());
        assertEquals(app.getString(R.string.now_path) + " /Docs", title());
        tap(1);
        // The empty Old folder shows only its parent row, labelled with the parent's path.
        assertEquals("/Docs=folder", rows());

        // Each back press goes up one level.
        explorer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("...=folder Old/=folder report.PDF=pdf", rows());
        explorer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(atRoot, rows());
        // At the root, the second back press has only moved up; it has not closed the explorer.
        assertFalse(explorer.isFinishing());
    }

    @Test
    public void refusesFilesOver10MbAndReturnsTheChosenFilesWithTheMode() {
        View ok = explorer.findViewById(R.id.btn_explorer_ok);
        // Row 3 is the 11th-megabyte video. Tapping it shows the limit message and selects
        // nothing, so OK stays disabled.
        tap(3);
        assertEquals(app.getString(R.string.please_10mb_file), latestDialogMessage());
        assertFalse(ok.isEnabled());

        // Trace: photo on, notes on, photo off, leaving notes, so OK is enabled; then photo on
        // again.
        tap(2);
        tap(1);
        tap(2);
        assertTrue(ok.isEnabled());
        tap(2);
        View notes = list.getAdapter().getView(1, null, list);
        assertTrue(notes.isActivated());
        // Reusing the notes view for row 0 must clear its activated state, or a recycled row would
        // show the wrong selection.
        assertFalse(list.getAdapter().getView(0, notes, list).isActivated());
        ok.performClick();

        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        Intent result = shadowOf(explorer).getResultIntent();
        // Names, paths, type codes and extensions are parallel arrays in the same order. The
        // extensionless file gets an empty extension.
        assertArrayEquals(new String[]{"notes", "photo.jpg"}, result.getStringArrayExtra("name"));
        assertArrayEquals(new String[]{root + "/notes", root + "/photo.jpg"}, result.getStringArrayExtra("path"));
        assertArrayEquals(new Integer[]{99, 7}, (Integer[]) result.getSerializableExtra("type"));
        assertArrayEquals(new String[]{"", "jpg"}, result.getStringArrayExtra("extension"));
        // The mode the explorer was opened with, 2, is handed back with the files.
        assertEquals(2, result.getIntExtra("mode", 0));
    }
}
