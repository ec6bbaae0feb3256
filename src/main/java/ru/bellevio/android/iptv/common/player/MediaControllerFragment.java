package ru.bellevio.android.iptv.common.player;

import androidx.fragment.app.Fragment;

// PLACEHOLDER: the player-screen work replaces the bodies.
public class MediaControllerFragment extends Fragment {
}
