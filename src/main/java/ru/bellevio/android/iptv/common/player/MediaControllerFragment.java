/*
 * The base playback overlay. It inflates getLayout, which subclasses may replace, and wires the
 * play/pause button and a ProgressController. Between onStart and onStop it is attached to the
 * playback service, the controller registry and the current-programme LiveData, and every playback
 * or programme change ends in updateControls, which redraws from the service. One main-thread
 * Handler carries the delayed hide and the posted menu invalidation, and onStop clears it. The
 * audio and subtitle commands chain promises on the player's tracks and toast the track that was
 * chosen.
 */
package ru.bellevio.android.iptv.common.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import ru.bellevio.android.iptv.common.AppContainer;
import ru.bellevio.android.iptv.common.player.callbacks.MediaPlayerWrapper;
import ru.bellevio.android.iptv.common.player.progress.ProgressController;
import ru.bellevio.android.iptv.common.player.tvg.ChannelCurrentProgram;
import ru.bellevio.android.iptv.common.tvg.source.TvgSource;
import ru.bellevio.android.iptv.common.util.AppUtils;
import ru.net.tritel.tv.R;
import tvguide.epg.data.model.Program;

/**
 * The playback controls over the video: play/pause, the channel and programme titles and the
 * progress bar. They show on a tap and hide after a while; they follow the service while started.
 */
public class MediaControllerFragment extends Fragment implements PlaybackCallbacks {

    /**
     * How long the controls stay up after the last showControls: 5000 ms.
     */
    private static final long HIDE_DELAY_MS = 5000;

    protected MediaControllerView mediaController;
    protected ProgressController progressController;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * mediaController is null before onViewCreated, and the hide is skipped then.
     */
    private final Runnable hideControls = () -> {
        if (mediaController != null) {
            mediaController.getControls().hide();
        }
    };
    private TextView titleView;
    private TextView programView;
    private ImageButton playPauseButton;

    /**
     * Each new current programme goes to the progress controller first, then the titles are
     * redrawn.
     */
    private final Observer programObserver = value -> {
        ChannelCurrentProgram program = (ChannelCurrentProgram) value;
        if (progressController != null) {
            progressController.setTvgPlayer(program);
        }
        updateControls();
    };

    protected int getLayout() {
        return R.layout.fragment_media_controller;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mediaController = view.findViewById(R.id.media_controller);
        mediaController.setControlsRoot(view.findViewById(R.id.controls));
        titleView = view.findViewById(R.id.channel_title);
        programView = view.findViewById(R.id.program_title);
        playPauseButton = view.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(new ControllerClickListener(this));
        progressController = new ProgressController(TvgSource.get(requireContext()), mediaController, handler);
        mediaController.setProgressController(progressController);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the ControllerDetachConsumer in onStop, which removes this fragment from the
        // service's listeners.
        PlaybackServiceBinder.whenServiceAvailable(requireActivity(), new ControllerAttachConsumer(this));
        PlaybackServiceBinder.whenServiceAvailable(requireActivity(), service -> {
            progressController.attach(requireActivity(), service);
            updateControls();
        });
        new ControllerRegisterRunnable(this).run();
        AppContainer.getInstance().getCurrentProgram().observe(programObserver);
        // The controls appear on every start and schedule their own hide.
        showControls();
    }

    @Override
    public void onStop() {
        PlaybackServiceBinder.whenServiceAvailable(requireActivity(), new ControllerDetachConsumer(this));
        AppContainer.getInstance().getControllerRegistry().unregister(this);
        AppContainer.getInstance().getCurrentProgram().removeObserver(programObserver);
        // Passing null removes every pending callback and message on this handler, including the
        // delayed hide and any posted menu invalidation.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    public MediaPlayerWrapper.Controller getPlayerControl() {
        // The hosting activity must be a VideoActivity, or the cast throws.
        return ((VideoActivity) requireActivity()).player;
    }

    /**
     * Shows the controls, which hide again after a while.
     */
    public void showControls() {
        mediaController.getControls().show();
        // Removing the pending hide restarts the countdown: taps at 0 s and at 3 s hide the
        // controls at 8 s.
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, HIDE_DELAY_MS);
    }

    /**
     * Brings the buttons and titles in line with the service.
     */
    public void updateControls() {
        // Service and LiveData callbacks can arrive when there is no view; the views below cannot
        // be used then.
        if (getView() == null) {
            return;
        }
        PlaybackService service = PlaybackServiceBinder.getService();
        // Without a bound service the button shows play and the title is empty.
        boolean playing = service != null && service.getPlaybackState().isPlaying();
        playPauseButton.setImageResource(playing ? R.drawable.cast_ic_notification_pause : R.drawable.cast_ic_notification_play);
        playPauseButton.setContentDescription(getString(playing ? R.string.cast_pause : R.string.cast_play));
        titleView.setText(service == null || service.getChannel() == null ? ""
                : AppUtils.getChannelTitle(requireContext(), service.getChannel()));
        ChannelCurrentProgram current = (ChannelCurrentProgram) AppContainer.getInstance().getCurrentProgram().getValue();
        // The programme is the one running at the current time in the observed channel programme;
        // when there is none, the title is empty.
        Program program = current == null ? null : current.seekCurrentProgram(System.currentTimeMillis()).getProgram();
        programView.setText(program == null ? "" : program.getTitle());
        // Posted, so the menu is invalidated on a later main-thread turn; onStop drops it if it is
        // still pending.
        handler.post(new MenuInvalidateRunnable(this));
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        progressController.onPlaybackStateChanged(state);
        updateControls();
    }

    /**
     * Switches to the next audio track, keeping the choice for the channel.
     */
    public void cycleAudioTrack() {
        PlaybackService service = PlaybackServiceBinder.getService();
        // The playback item is passed to AudioTrackSelectFunction, so nothing is done without one.
        if (service == null || service.getPlaybackItem() == null) {
            return;
        }
        PlayerController player = service.player;
        // The stages run in order, each on the previous stage's result, and end with a
        // TrackSelection that showTrack displays.
        player.getAudioTracks()
                .filter(HasMultipleTracksPredicate.INSTANCE)
                .map(CycleTrackFunction.INSTANCE)
                .flatMap(new TrackSelectFunction(player))
                .map(new AudioTrackSelectFunction(player, service.getPlaybackItem()))
                .thenAcceptOnMain(selection -> showTrack((PlayerController.TrackSelection) selection));
    }

    /**
     * Switches to the next subtitle track, the first being none.
     */
    public void cycleSubtitles() {
        PlaybackService service = PlaybackServiceBinder.getService();
        if (service == null) {
            return;
        }
        PlayerController player = service.player;
        // The same chain as for audio, but with CycleTrackIndexFunction and TrackDisableFunction
        // and without the playback item.
        player.getSubtitleTracks()
                .filter(HasMultipleTracksPredicate.INSTANCE)
                .map(CycleTrackIndexFunction.INSTANCE)
                .flatMap(new TrackDisableFunction(player))
                .thenAcceptOnMain(selection -> showTrack((PlayerController.TrackSelection) selection));
    }

    private void showTrack(PlayerController.TrackSelection selection) {
        // The promise may finish after the fragment is removed, and then no toast is shown.
        if (isAdded()) {
            // The toast text is the entry at the selected index of the selection's source tracks.
            Toast.makeText(requireContext(), selection.source.tracks.get(selection.index), Toast.LENGTH_SHORT).show();
        }
    }
}
