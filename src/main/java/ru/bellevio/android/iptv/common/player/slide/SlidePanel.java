package ru.bellevio.android.iptv.common.player.slide;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Анимирует показ и спрятывание боковой панели. При RTL-раскладке она появляется и исчезает справа, в другом случае слева.
 */
public class SlidePanel
{

    /**
     * Bundle key shared by the constructor and saveState, so both must use this same key.
     */
    private static final String STATE_OPENED_KEY = SlidePanel.class.getSimpleName() + "_opened";

    private final View view;
    private final int slideDistance;
    private final int duration;

    private enum State
    {CLOSED, OPENING, OPENED, CLOSING}

    /**
     * OPENING and CLOSING last from slide() until the animator listener sets the final state.
     */
    private State state;
    private Runnable openAction = EMPTY_ACTION;
    private Runnable closeAction = EMPTY_ACTION;

    static final Runnable EMPTY_ACTION = new Runnable()
    {
        @Override
        public void run()
        {
        }
    }; // plug 'null'

    /**
     * @param view          панель которую анимируем
     * @param slideDistance расстояние на которое движется панель
     * @param duration      время за которое панель убирается/выезжает
     * @param state         начальное состояние панели
     */
    private SlidePanel(View view, int slideDistance, int duration, @Nullable Bundle state, String name)
    {
        this.view = view;
        this.slideDistance = slideDistance;
        this.duration = duration;
        // Only a saved true restores OPENED; a null bundle or a missing key gives CLOSED.
        this.state = state != null && state.getBoolean(STATE_OPENED_KEY, false) ? State.OPENED : State.CLOSED;
    }

    public static SlidePanel create(View view, int slideDistance, int duration, @Nullable Bundle state, String name)
    {
        return new SlidePanel(view, slideDistance, duration, state, name);
    }


    /**
     * Анимация открытия панели. Открыть панель при её переходном состоянии между состояниями OPENED и CLOSED невозможно.
     *
     * @return true если операция было произведена true, false если невозможно
     */
    public boolean open()
    {
        return slide(true);
    }

    /**
     * Анимация закрытия панели. Закрыть панель при её переходном  состоянии между состояниями OPENED и CLOSED невозможно.
     *
     * @return true если операция было произведена true, false если невозможно
     */
    public boolean close()
    {
        return slide(false);
    }

    /**
     * @return true если панель открыта или открывается
     */
    public boolean isOpen()
    {
        return state == State.OPENED || state == State.OPENING;
    }

    /**
     * @return true если панель полность открылась
     */
    public boolean isOpened()
    {
        return state == State.OPENED;
    }

    /**
     * @return true если панель закрылась или в процесс закрытии
     */
    public boolean isClosed()
    {
        return state == State.CLOSED || state == State.CLOSING;
    }

    /**
     * Дополнительное действие которое правиться при открытии панели.
     */
    public SlidePanel setOpenAction(Runnable listener)
    {
        this.openAction = listener;
        return this;
    }

    /**
     * Дополнительное действие которое правиться при закрытии панели.
     *
     * @return предыдущее действие
     */
    public Runnable setCloseAction(Runnable listener)
    {
        // Returns the old action so a caller can put it back later, as
        // SlidePairPanel.PendingAction does.
        Runnable previous = closeAction;
        this.closeAction = listener;
        return previous;
    }

    /**
     * Сохранить состояние панели
     *
     * @param outState буфер в который сохраняем состояние
     */
    public void saveState(Bundle outState)
    {
        // Only a fully opened panel saves true, so a panel still opening restores as CLOSED.
        outState.putBoolean(STATE_OPENED_KEY, state == State.OPENED);
    }

    private boolean slide(final boolean open)
    {
        State actual = open ? State.OPENING : State.CLOSING;

        // A running animation is never interrupted; open or close during a slide returns false.
        if (state == State.OPENING || state == State.CLOSING)
        {
            return false;
        }
        else if (open ? state == State.OPENED : state == State.CLOSED)
        {
            return false;
        }
        else if (isOpened() == open)
        {
            (open ? openAction : closeAction).run();
            return false;
        }

        // Set before the animation starts so repeated calls are rejected until it finishes.
        state = actual;

        // The view is made visible in both directions; closing never hides it again.
        view.setVisibility(View.VISIBLE);
        // Opening moves right in LTR and left in RTL, closing the reverse. E.g. LTR with
        // slideDistance 300: open +300, close -300. The move is relative to the current
        // translation.
        int distance = CompatUtils.isRtl() ^ open ? slideDistance : -slideDistance;
        view.animate().translationXBy(distance)
                .setDuration(duration)
                .setListener(
                        new Animator.AnimatorListener()
                        {

                            public void onAnimationStart(Animator animation)
                            {
                                // The open action runs as the slide begins, while the close action
                                // runs only after closing ends.
                                if (open)
                                {
                                    openAction.run();
                                }
                            }

                            public void onAnimationRepeat(Animator animation)
                            {
                            }

                            public void onAnimationEnd(Animator animation)
                            {
                                state = open ? State.OPENED : State.CLOSED;
                                if (!open)
                                {
                                    closeAction.run();
                                }
                            }

                            public void onAnimationCancel(Animator animator)
                            {
                                state = open ? State.CLOSED : State.OPENED;
                            }
                        }
                );

        return true;
    }

    /**
     * Stops any running slide first. The view moves back only when the panel is fully OPENED; a
     * panel caught mid-slide keeps its position and state.
     */
    public void closeImmediately()
    {
        view.animate().cancel();

        if (isOpened())
        {
            view.setX(view.getX() + (CompatUtils.isRtl() ? slideDistance : -slideDistance));
            state = State.CLOSED;
        }
    }

    /**
     * Moves a full slideDistance from CLOSED or from a transitional state; when already OPENED, it
     * only cancels the animation.
     */
    public void openImmediately()
    {
        view.animate().cancel();

        if (!isOpened())
        {
            view.setX(view.getX() + (CompatUtils.isRtl() ? -slideDistance : slideDistance));
            state = State.OPENED;
        }
    }
}
