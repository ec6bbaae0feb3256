/*
 * An abstract activity that exposes the ParentalControlGlobalToggleManager its subclass provides,
 * so code holding this activity as its context can reach the manager.
 */
package ru.bellevio.android.iptv.common.parent;

import ru.bellevio.android.iptv.common.BaseActivity;

/**
 * The launcher as the global parental-control toggle sees it: the toggle's PIN dialog reaches the
 * manager through it, so its context must be this activity.
 */
public abstract class PlaylistLoaderBase extends BaseActivity {

    public abstract ParentalControlGlobalToggleManager getToggleManager();
}
