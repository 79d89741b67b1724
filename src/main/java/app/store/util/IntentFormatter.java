/*
 * Renders an intent as one line of text: Intent.toString followed by each extra as " key=value". A
 * null intent becomes the text null.
 */
package app.store.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Writes an intent with its extras, which Intent.toString leaves out.
 */
public final class IntentFormatter {

    private IntentFormatter() { }

    public static String format(Intent intent) {
        if (intent == null) return "null";
        final StringBuilder builder = new StringBuilder(intent.toString());
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // A null extra value is appended as the text null, as StringBuilder.append(Object)
                // does.
                builder.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return builder.toString();
    }
}
