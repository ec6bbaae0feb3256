/*
 * Shows playback progress that a ProgressController pushes through setProgressState and
 * setSeekTime, and reports the user's drags back to it. At the start of a drag it marks the
 * controller as seeking. On release it seeks to the bar's final position. While a drag is on,
 * incoming progress leaves the thumb where the finger put it. A runnable that reposts itself,
 * started on attach and removed on detach, asks the controller to sync once a second, and only
 * when the view is shown and the controller says an update is due. A seek happens only if the
 * controller has been set before the drag ends.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.bellevio.android.iptv.common.player.progress.ProgressController;
import ru.bellevio.android.iptv.common.player.progress.ProgressState;
import ru.bellevio.android.iptv.common.player.progress.ProgressView;
import ru.net.tritel.tv.R;
import tvguide.epg.data.model.Program;

/**
 * The seek bar with its start and end texts and the seek time. A seek disables the bar for a
 * second, so one drag seeks once; while the view is attached the progress is refreshed every
 * second.
 */
public class MediaControllerView extends LinearLayout implements ProgressView {

    /**
     * The controls as a whole, which the channel panel hides on narrow screens.
     */
    public static class ControllerView {
        public final MediaControllerView mediaView;
        private final View root;

        ControllerView(MediaControllerView mediaView, View root) {
            this.mediaView = mediaView;
            this.root = root;
        }

        public void hide() {
            // GONE rather than INVISIBLE, so the hidden controls take no layout space.
            root.setVisibility(View.GONE);
        }

        /** Shown again, the controls catch up on the syncs skipped while hidden. */
        public void show() {
            root.setVisibility(View.VISIBLE);
            mediaView.syncIfDue();
        }
    }

    /**
     * Same object as seekBar; it is the control that setSeekTime disables.
     */
    final View controlView;
    private final SeekBar seekBar;
    private final TextView startText;
    private final TextView endText;
    private final TextView seekTimeText;
    /**
     * Starts as a wrapper around this view itself and is replaced by setControlsRoot; setSeekTime
     * passes whichever wrapper is current at that moment.
     */
    private ControllerView controls;
    private ProgressController progressController;
    /**
     * True from the start of a touch drag until its end; setProgressState reads it so a sync
     * cannot move the thumb under the finger.
     */
    private boolean dragging;

    /**
     * Kept as one instance so removeCallbacks in setSeekTime can find and cancel a hide that is
     * still pending.
     */
    private final Runnable hideSeekTime = this::hideSeekTimeText;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Hidden controls are brought up to date when they are shown again.
            if (isShown()) {
                syncIfDue();
            }
            // Reposts whether or not the view is shown, so the loop runs from attach until
            // onDetachedFromWindow removes it.
            postDelayed(this, 1000);
        }
    };

    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates with attachToRoot true, so the findViewById calls below search the children
        // just added to this layout.
        LayoutInflater.from(context).inflate(R.layout.view_media_controller, this, true);
        seekBar = findViewById(R.id.seek_bar);
        controlView = seekBar;
        startText = findViewById(R.id.progress_start);
        endText = findViewById(R.id.progress_end);
        seekTimeText = findViewById(R.id.seek_time);
        controls = new ControllerView(this, this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                if (progressController != null) {
                    progressController.setSeeking(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (progressController != null) {
                    progressController.setSeeking(false);
                    // Seeks once, with the thumb's final position, so positions passed through
                    // during the drag never seek.
                    seekTo(bar.getProgress());
                }
            }
        });
    }

    /**
     * Seeks to the bar position; along a guide programme the guide time there is sent too.
     */
    public void seekTo(int progress) {
        @SuppressWarnings("deprecation")
        Program program = progressController.getCurrentProgram();
        // The guide time is the programme start plus the bar progress: a start of 1,000,000 and a
        // progress of 30,000 give 1,030,000; with no programme, 0 is passed instead.
        progressController.seekToPosition(progress, program == null ? 0L : program.getStartTime() + progress);
    }

    private void syncIfDue() {
        ProgressController controller = progressController;
        // Reads the field once into a local, so the null check and both calls use the same
        // controller.
        if (controller != null && controller.isUpdateDue()) {
            controller.syncState();
        }
    }

    void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * The controls the view sits in; by default the view itself.
     */
    void setControlsRoot(View root) {
        controls = new ControllerView(this, root);
    }

    public ControllerView getControls() {
        return controls;
    }

    @Override
    public void setProgressState(ProgressState state) {
        // INVISIBLE keeps the bar's space in the layout, so the texts do not shift when it
        // disappears.
        seekBar.setVisibility(state.visible ? VISIBLE : INVISIBLE);
        seekBar.setMax(state.max);
        if (!dragging) {
            // Max is still updated during a drag; only the thumb position is left alone.
            seekBar.setProgress(state.progress);
        }
        startText.setText(state.startText);
        endText.setText(state.endText);
    }

    @Override
    public void setSeekTime(String time) {
        seekTimeText.setText(time);
        seekTimeText.setVisibility(VISIBLE);
        controlView.setEnabled(false);
        postDelayed(new ControllerEnabler(controls), 1000);
        // Cancels the earlier pending hide, so after repeated seeks the time stays visible for
        // 2000 ms after the latest one.
        removeCallbacks(hideSeekTime);
        postDelayed(hideSeekTime, 2000);
    }

    private void hideSeekTimeText() {
        seekTimeText.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted rather than run at once, so the first sync happens on the next pass of the
        // message loop after attach.
        post(refresh);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop before detaching, so no sync runs on a detached view.
        removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }
}
