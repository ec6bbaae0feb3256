/*
 * Coordinates a channel panel and a category panel that both slide the same container, so the
 * container's offset is the sum of both slides. Panels open channel first, then category, and
 * close in the reverse order. Each panel's open flag is saved into, and restored from, a nested
 * Bundle, and the constructor positions the container to match.
 */
package ru.bellevio.android.iptv.common.player.slide;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Хранит две сдвигаемые панели и управляет их открытием и закрытием.
 */
public class SlidePairPanel
{

    private static final String STATE_CHANNEL_KEY = SlidePairPanel.class.getSimpleName() + "_open1";
    private static final String STATE_CATEGORY_KEY = SlidePairPanel.class.getSimpleName() + "_open2";

    private final SlidePanel channelPanel;
    private final SlidePanel categoryPanel;

    /**
     * Создаёт пару панелей.
     *
     * @param container            ViewGroup которые содержит обе панели и они сдвигаются
     * @param slidedWidth          граница открытых и закрытых окон
     * @param containerWidth       ширина всего контейнера
     * @param channelSlideDistance дистанция сдвижки одной панели
     * @param duration             время сдвижки в миллисекундах
     * @param state                инициализовать начальными параметрами
     */
    public SlidePairPanel(View container, int slidedWidth,
                          int containerWidth,
                          int channelSlideDistance,
                          int categorySlideDistance,
                          int duration,
                          @Nullable Bundle state,
                          boolean initialFocus)
    {
        this.channelPanel = SlidePanel.create(container, channelSlideDistance, duration,
                state != null ? state.getBundle(STATE_CHANNEL_KEY) : null, "channel");
        this.categoryPanel = SlidePanel.create(container, categorySlideDistance, duration,
                state != null ? state.getBundle(STATE_CATEGORY_KEY) : null, "category");

        int slide;
        if (state != null)
        {
            // Each panel not saved as fully opened adds its distance. Example: channel 300,
            // category 200, only channel saved open gives slide 200; with no saved state, slide is
            // 500.
            slide = (categoryPanel.isOpened() ? 0 : categorySlideDistance) +
                    (channelPanel.isOpened() ? 0 : channelSlideDistance);
        }
        else
        {
            slide = channelSlideDistance + categorySlideDistance;
        }

        // Left-to-right moves the container left by slide, e.g. -500; right-to-left starts from
        // slidedWidth - containerWidth and moves right, mirroring SlidePanel's direction.
        float position = CompatUtils.isRtl() ?
                slidedWidth - containerWidth + slide :
                -slide;

        if (initialFocus)
        {
            position = 0;
        }

        container.setTranslationX(position);
    }

    /**
     * Closes the category panel if it is open or opening, else the channel panel; returns false
     * when neither is open or when SlidePanel refuses because the panel is still animating.
     */
    public boolean closePanel()
    {
        if (categoryPanel.isOpen())
        {
            return categoryPanel.close();
        }
        else if (channelPanel.isOpen())
        {
            return channelPanel.close();
        }
        return false;
    }

    public void closePanelWithAction()
    {
        if (categoryPanel.isOpen())
        {
            PendingAction action = new PendingAction();
            // The PendingAction becomes the category close action and keeps the one it displaced,
            // so once the category slide ends the channel panel closes too.
            action.setAction(categoryPanel.setCloseAction(action));
            categoryPanel.close();
        }
        else if (channelPanel.isOpen())
        {
            channelPanel.close();
        }
    }

    /**
     * После закрытия панели категорий закрывает панель каналов, выполняет прежнее действие закрытия и возвращает его на место.
     */
    private class PendingAction implements Runnable
    {
        private Runnable action = SlidePanel.EMPTY_ACTION;

        public void setAction(Runnable action)
        {
            this.action = action;
        }

        /**
         * Runs at the end of the category close animation; putting the displaced action back means
         * later category closes no longer chain to the channel panel.
         */
        public void run()
        {
            if (channelPanel.isOpen())
            {
                channelPanel.close();
            }
            action.run();
            categoryPanel.setCloseAction(action);
        }
    }

    /**
     * Opens the channel panel first, then the category panel once the channel panel is open or
     * opening; returns false if the category panel is already open or the chosen panel is still
     * closing.
     */
    public boolean openPanel()
    {
        if (categoryPanel.isOpen())
        {
            return false;
        }
        if (channelPanel.isOpen())
        {
            return categoryPanel.open();
        }
        else
        {
            return channelPanel.open();
        }
    }

    public SlidePanel getChannelPanel()
    {
        return channelPanel;
    }

    public SlidePanel getCategoryPanel()
    {
        return categoryPanel;
    }

    /**
     * Only a fully opened panel is saved as open, so a panel caught mid-animation is restored as
     * closed.
     */
    public void saveState(Bundle outState)
    {
        Bundle channelState = new Bundle();
        this.channelPanel.saveState(channelState);
        outState.putBundle(STATE_CHANNEL_KEY, channelState);
        Bundle categoryState = new Bundle();
        this.categoryPanel.saveState(categoryState);
        outState.putBundle(STATE_CATEGORY_KEY, categoryState);
    }

}
