package info.applike.applikeattribution;

import androidx.annotation.Nullable;

/**
 * A reimplementation of the methods used from {@link android.text.TextUtils}.
 */
class TextUtils {

    /**
     * Null and zero length both count as empty, while whitespace does not.
     */
    static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }
}
