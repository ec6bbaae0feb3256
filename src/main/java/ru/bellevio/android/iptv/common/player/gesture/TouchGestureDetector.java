/*
 * Feeds every touch to the SwipeHandler first, then follows the gesture from DOWN. It keeps the
 * raw start point, marks the touch moved once it goes past the system touch slop on either axis,
 * and marks it swiped once the handler claims any MOVE. On UP, only a touch that is neither calls
 * the tap listener. onTouch always returns true, so the view keeps getting the gesture's later
 * events. The constructor also restores the brightness kept in AppSettings.
 */
package ru.bellevio.android.iptv.common.player.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import ru.bellevio.android.iptv.common.util.AppSettings;

/**
 * Tells swipes from taps on the video: every touch goes to the swipe handler, and a touch that
 * neither moved past the touch slop nor was taken as a swipe is a tap.
 */
public class TouchGestureDetector implements View.OnTouchListener {

    /**
     * What the gestures change on the screen.
     */
    public interface GestureCallbacks {
        float getBrightness();

        void setBrightness(float brightness);

        boolean isCasting();
    }

    /**
     * Takes a touch event; true when it is part of a swipe.
     */
    public interface SwipeHandler {
        boolean onSwipe(MotionEvent event);
    }

    private final SwipeHandler swipes;
    private final View.OnClickListener tap;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;
    private boolean swiped;

    /**
     * The brightness a gesture stored last is applied again.
     */
    public TouchGestureDetector(Context context, GestureCallbacks callbacks, SwipeHandler swipes, View.OnClickListener tap) {
        this.swipes = swipes;
        this.tap = tap;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float brightness = AppSettings.getInstance(context).getBrightness();
        // A negative stored value skips the call, leaving the screen's brightness as it is.
        if (brightness >= 0) {
            callbacks.setBrightness(brightness);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean swipe = swipes.onSwipe(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Both flags reset on each DOWN, so one gesture's state never carries into the
                // next.
                moved = false;
                swiped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only claims during MOVE count; what the handler returns for DOWN or UP does not
                // stop a tap.
                swiped |= swipe;
                // Slop is strict and per axis. With a slop of 16 and a down at x=100, moving to
                // x=117 is a move (17 > 16), while x=116 is not.
                moved |= Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && !swiped) {
                    tap.onClick(view);
                }
                break;
            default:
                break;
        }
        // Returning true on DOWN is what makes Android deliver the MOVE and UP that follow.
        return true;
    }
}
