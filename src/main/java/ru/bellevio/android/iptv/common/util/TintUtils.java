/*
 * Tints drawables, menu icons and progress bar layers with colors resolved from the current theme,
 * and sets a selectable background on views when the device is not in touch mode. Public methods
 * resolve a theme color attribute through resolveColor, then either wrap a drawable and set its
 * tint or apply a SRC_IN color filter. The two static buffers are shared by every call instead of
 * being allocated each time.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import ru.net.tritel.tv.R;

public class TintUtils {
    /**
     * One-slot attribute array reused by resolveColor; it is overwritten on every call before
     * obtainStyledAttributes reads it.
     */
    private static final int[] ATTR_BUFFER = new int[1];

    private static final TypedValue TYPED_VALUE = new TypedValue();

    public static Drawable tintDrawable(Drawable drawable, Context context) {
        int tintColor = getNormalColor(context);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        drawable.mutate();
        DrawableCompat.setTint(wrappedDrawable, tintColor);
        return wrappedDrawable;
    }

    public static void tintMenu(Menu menu, Context context) {
        int tintColor = getNormalColor(context);
        tintMenuIcons(menu, tintColor);
    }

    public static void tintMenuIcons(Menu menu, int tintColor) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            Drawable icon = item.getIcon();
            if (icon != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(icon);
                icon.mutate();
                DrawableCompat.setTint(wrappedDrawable, tintColor);
                item.setIcon(wrappedDrawable);
            }
        }
    }
    /**
     * The item's own icon takes its color from context, while submenu icons use subMenuContext,
     * which may have a different theme. Only one level is tinted, because tintMenuIcons does not
     * descend into nested submenus.
     */
    public static void tintMenuItem(MenuItem item, Context context, Context subMenuContext) {
        int tintColor = getNormalColor(context);

        Drawable icon = item.getIcon();
        if (icon != null) {
            Drawable wrappedDrawable = DrawableCompat.wrap(icon);
            icon.mutate();
            DrawableCompat.setTint(wrappedDrawable, tintColor);
            item.setIcon(wrappedDrawable);
        }

        SubMenu subMenu = item.getSubMenu();
        if (subMenu != null) {
            int subMenuTintColor = getNormalColor(subMenuContext);
            tintMenuIcons(subMenu, subMenuTintColor);
        }
    }

    public static void tintProgressBar(ProgressBar progressBar) {
        Drawable progressDrawable = progressBar.getProgressDrawable();
        Context context = progressBar.getContext();

        // Progress drawables that are not layered are left as they are.
        if (progressDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;

            int colorForeground = resolveColor(context, R.attr.colorControlNormal);
            int colorActivated = resolveColor(context, R.attr.colorControlActivated);

            // Example: a foreground alpha of 255 and a disabledAlpha of 0.3 give round(76.5) = 77
            // as the alpha for the background and secondary-progress layers.
            context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, TYPED_VALUE, true);
            float disabledAlpha = TYPED_VALUE.getFloat();
            int colorBackground = ColorUtils.setAlphaComponent(colorForeground,
                    Math.round(Color.alpha(colorForeground) * disabledAlpha));
            int colorSecondary = ColorUtils.setAlphaComponent(colorActivated,
                    Math.round(Color.alpha(colorActivated) * disabledAlpha));

            applyTint(layerDrawable.findDrawableByLayerId(android.R.id.background),
                    colorBackground);
            applyTint(layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress),
                    colorSecondary);
            applyTint(layerDrawable.findDrawableByLayerId(android.R.id.progress), colorActivated);
        }
    }

    private static int getNormalColor(Context context) {
        return resolveColor(context, R.attr.colorControlNormal);
    }

    private static int resolveColor(Context context, int attribute) {
        int color;
        ATTR_BUFFER[0] = attribute;
        TypedArray array = context.obtainStyledAttributes(null, ATTR_BUFFER);
        try {
            // An attribute the theme does not define comes back as Color.TRANSPARENT, and recycle
            // in finally returns the array even when reading it throws.
            color = array.getColor(0, Color.TRANSPARENT);
        } finally {
            array.recycle();
        }
        return color;
    }

    private static void applyTint(Drawable drawable, int tint) {
        if (drawable != null) {
            // SRC_IN keeps the layer's shape and alpha but replaces its color with tint; layers
            // missing from the LayerDrawable come in as null and are skipped.
            drawable.setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        }
    }

    public static void setSelectableBackground(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // When the app is in touch mode the view keeps its current background.
        if (!AppSettings.getInstance(view.getContext()).isTouchMode()) {
            view.setBackgroundResource(R.drawable.selectable_list_item_background);
        }
    }
}
