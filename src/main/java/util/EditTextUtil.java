package util;

import android.widget.EditText;

/**
 * Small helpers for reading form fields and building messages.
 */
public final class EditTextUtil {

    private EditTextUtil() {
    }

    /** The field's text with leading and trailing whitespace removed. */
    public static String textOf(EditText editText) {
        return editText.getText().toString().trim();
    }

    /** The arguments joined in order, with nothing between them. */
    public static String concat(String... parts) {
        return String.join("", parts);
    }
}
