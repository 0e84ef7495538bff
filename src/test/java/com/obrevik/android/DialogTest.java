/*
 * Exercises the app's dialogs through BaseActivity on the login screen. The alert dialogs report
 * each tap to a listener that records it in order. The multi-select dialog is driven through its
 * rows, its "all" row and its choice button until it hands back the checked positions.
 */
package com.obrevik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevik.android.activity.BaseActivity;
import com.obrevik.android.view.dialog.CommonDialog;
import com.obrevik.android.view.dialog.SelectDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 23: the app's dialogs, shown through BaseActivity on a running screen. */
public class DialogTest extends AppRun {

    /**
     * Records each listener callback in call order, so one string check covers all three dialogs.
     */
    private final StringBuilder answers = new StringBuilder();

    private final CommonDialog.DialogConfirmListener listener = new CommonDialog.DialogConfirmListener() {
        @Override
        public void onConfirm() { answers.append("confirm "); }

        @Override
        public void onCancel() { answers.append("cancel "); }
    };

    /**
     * Any running BaseActivity serves, and the login screen is the cheapest to reach.
     */
    private BaseActivity screen() {
        return startApp();
    }

    @Test
    public void oneAndTwoButtonDialogsAnswerTheirListener() {
        BaseActivity screen = screen();
        // Trace: the one-button confirm adds "confirm ", the "No" button adds "cancel ", and the
        // positive button of the text-less two-button form adds "confirm ".
        screen.showDialogOneButton("Saved.", listener);
        assertEquals("Saved.", latestDialogMessage());
        // The dialog cannot be dismissed without a button, so a callback always follows.
        assertFalse(shadowOf(latestDialog()).isCancelable());
        answerDialog(AlertDialog.BUTTON_POSITIVE);

        screen.showDialogTwoButton("Delete?", "Yes", "No", listener);
        assertEquals("No", latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        // The overload without button texts must still send its positive tap to onConfirm.
        screen.showDialogTwoButton("Delete?", listener);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("confirm cancel confirm ", answers.toString());
    }

    @Test
    public void selectDialogTogglesRowsChecksAllAndHandsOnTheCheckedPositions() {
        BaseActivity screen = screen();
        // A one-slot holder lets the lambda store the positions it is given.
        boolean[][] chosen = new boolean[1][];
        screen.showSelectMultiCheckPopup("Calendars", new String[]{"Team", "Personal", "Company"},
                positions -> chosen[0] = positions.clone());
        SelectDialog select = (SelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(select.isShowing());
        assertEquals("Calendars", ((TextView) select.findViewById(R.id.tv_select_dialog)).getText().toString());
        // Adds the "all" row; its label must come from R.string.all.
        select.addAll(null);
        View all = select.findViewById(R.id.rl_select_dialog_all);
        assertEquals(app.getString(R.string.all), ((TextView) select.findViewById(R.id.tv_select_dialog_all)).getText().toString());
        View allCheck = select.findViewById(R.id.v_select_dialog_all_check);
        LinearLayout rows = select.findViewById(R.id.ll_select_dialog);
        // Five children hold three choices. The final result shows that children 0, 2 and 4 are
        // choices 0, 1 and 2.
        assertEquals(5, rows.getChildCount());

        // With nothing checked, the choice button must raise a new alert and leave the select
        // dialog open.
        AlertDialog before = latestDialog();
        select.findViewById(R.id.btn_select_dialog_choice).performClick();
        assertNotSame(before, latestDialog());
        assertTrue(select.isShowing());

        rows.getChildAt(0).performClick();
        rows.getChildAt(4).performClick();
        rows.getChildAt(2).performClick();
        // Once children 0, 4 and 2 are all tapped, every choice is checked and the "all" mark
        // switches on by itself.
        assertEquals(R.drawable.btn_check, shadowOf(allCheck.getBackground()).getCreatedFromResId());
        // Tapping "all" while everything is checked clears every choice.
        all.performClick();
        assertFalse(select.isAllCheck());
        assertEquals(R.drawable.btn_check_no, shadowOf(allCheck.getBackground()).getCreatedFromResId());
        // Tapping it again checks all three.
        all.performClick();
        assertTrue(select.isAllCheck());
        // Unchecking child 2, which is choice 1, turns the "all" mark off again.
        rows.getChildAt(2).performClick();
        assertEquals(R.drawable.btn_check_no, shadowOf(allCheck.getBackground()).getCreatedFromResId());

        select.findViewById(R.id.btn_select_dialog_choice).performClick();
        // Choice 1 is the only one left unchecked, so the callback gets {true, false, true} and
        // the dialog closes.
        assertArrayEquals(new boolean[]{true, false, true}, chosen[0]);
        assertFalse(select.isShowing());
    }
}
