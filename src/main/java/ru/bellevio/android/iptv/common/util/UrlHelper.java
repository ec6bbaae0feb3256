/*
 * Offers a URLSpan whose click swallows ActivityNotFoundException, so a link that no installed app
 * can open leaves the user where they were.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.ActivityNotFoundException;
import android.text.style.URLSpan;
import android.view.View;

public final class UrlHelper {

    private UrlHelper() {
    }

    /**
     * A link that does nothing instead of crashing when no app opens its address.
     */
    public static class DefensiveURLSpan extends URLSpan {

        public DefensiveURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            try {
                // URLSpan.onClick starts an ACTION_VIEW activity for the URL; the exception comes
                // when nothing resolves it.
                super.onClick(widget);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
