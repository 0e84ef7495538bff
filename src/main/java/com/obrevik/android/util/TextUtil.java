/*
 * Static helpers for text entry: cursor placement and soft keyboard show and hide for an EditText,
 * a character check, thousands formatting of an int, and joining a string set with semicolons.
 */
package com.obrevik.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obrevik.android.common.SLog;

import java.text.DecimalFormat;
import java.util.Set;
import java.util.regex.Pattern;

public class TextUtil {

    public static void selectionLast(EditText editText) {
        Editable editable = editText.getText();
        // The cursor moves past the last character before focus is requested.
        Selection.setSelection(editable, editText.length());
        editText.requestFocus();
    }

    public static void showKeyPad(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void hideKeyPad(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isValidString(String string) {
        // Accepts ASCII letters, digits and Hangul syllables only; the empty string also passes
        // because of the *.
        return Pattern.compile("^[a-zA-Z0-9가-힣]*$").matcher(string).matches();
    }

    public static String toNumFormat(int var) {
        // 1234567 becomes "1,234,567" and -1234 becomes "-1,234".
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(var);
    }
    /**
     * HashSet<String> 에서 String 리턴
     */
    public static String hashSetToString(Set<String> set) {
        String retVal = "";

        if (set != null && !set.isEmpty()) {
            int size = set.size();
            SLog.d("TextUtil", "hashSetToString size : " + size);

            String[] setArray = set.toArray(new String[size]);
            for(int i = 0; i < size; i++) {
                // Each element gets a leading ";" and one more is appended at the end. So
                // {"a","b"} gives ";a;b;" in the set's iteration order, and a null or empty set
                // gives ";".
                retVal = retVal + ";" + setArray[i];
            }
        }

        SLog.d("TextUtil", "hashSetToString : " + retVal);
        retVal += ";";
        return retVal;
    }
}
