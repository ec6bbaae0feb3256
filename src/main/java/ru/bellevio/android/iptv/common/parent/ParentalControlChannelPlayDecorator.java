/*
 * Wraps a PlaybackController and puts a PIN check in front of playback. playChannel asks for the
 * PIN only for locked channels, and playTvgChannel only when its show flag is set; in both cases
 * it asks only while the parental-control settings report expired. The pending request is held in
 * a Parcelable listener. When the PIN dialog confirms, the listener calls postponeExpiry and
 * repeats the call on the object it receives, cast to PlaybackController. Every other method
 * passes straight through to the delegate.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import ru.bellevio.android.iptv.common.dialog.DelayedDialogManager;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.PlaybackController;
import ru.bellevio.android.iptv.common.widget.recycler.RecyclerList;

public class ParentalControlChannelPlayDecorator implements PlaybackController {

    /**
     * Holds a TVG playback request as Parcelable fields, so it can travel in the dialog arguments.
     */
    private static class ChannelTvgListener implements PinCodeHelper.PinCodeDialogListener {

        /**
         * The Parcel constructor reads the fields in the same order writeToParcel writes them: id,
         * index, then tvgId.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new ChannelTvgListener(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new ChannelTvgListener[size];
            }
        };

        private final long channelId;
        private final int channelIndex;
        private final String tvgId;

        ChannelTvgListener(long channelId,
                           int channelIndex,
                           String tvgId) {
            this.channelId = channelId;
            this.channelIndex = channelIndex;
            this.tvgId = tvgId;
        }

        @Override
        public void onPinConfirmed(Object object, Context context) {
            PlaybackController controller = (PlaybackController) object;
            ParentalControlSettings settings = new ParentalControlSettings(context);
            // Postpones the stored expiry, which isExpired checks on the next locked request,
            // before the call is repeated.
            settings.postponeExpiry();
            // Repeated with show false, so a decorator receiving it plays at once without asking
            // again.
            controller.playTvgChannel(channelId, channelIndex, tvgId, false);
        }

        @Override
        public void onPinCancelled(Object object) {
            PlaybackController controller = (PlaybackController) object;
            onCancelled();
        }

        public void onCancelled() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(channelId);
            dest.writeInt(channelIndex);
            dest.writeString(tvgId);
        }

        ChannelTvgListener(Parcel in) {
            channelId = in.readLong();
            channelIndex = in.readInt();
            tvgId = in.readString();
        }
    }

    /**
     * Holds a channel-view request. The ChannelItem is written into an Intent so that it can be
     * parcelled as the intent's extras and data URI.
     */
    private static class ChannelViewListener implements PinCodeHelper.PinCodeDialogListener {
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new ChannelViewListener(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new ChannelViewListener[size];
            }
        };

        private final Intent intent;

        ChannelViewListener(ChannelItem channelItem) {
            intent = new Intent();
            channelItem.writeToIntent(intent);
        }

        @Override
        public void onPinConfirmed(Object object, Context context) {
            PlaybackController controller = (PlaybackController) object;
            ParentalControlSettings settings = new ParentalControlSettings(context);
            settings.postponeExpiry();

            // Rebuilds the item from the stored intent; if that yields null, nothing plays.
            ChannelItem channelItem = ChannelItem.fromIntent(intent, context);
            if (channelItem != null) {
                controller.playChannel(channelItem);
            }
        }

        @Override
        public void onPinCancelled(Object origin) {
            PlaybackController controller = (PlaybackController) origin;
            onCancelled();
        }

        public void onCancelled() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match the Parcel constructor: first the extras bundle, then the data
            // URI as a string.
            dest.writeBundle(intent.getExtras());
            dest.writeString(intent.getData().toString());
        }

        ChannelViewListener(Parcel in) {
            Intent i = new Intent();
            i.putExtras(in.readBundle());
            i.setData(Uri.parse(in.readString()));

            intent = i;
        }
    }

    private final PlaybackController delegate;

    public ParentalControlChannelPlayDecorator(PlaybackController delegate) {
        this.delegate = delegate;
    }

    @Override
    public DelayedDialogManager getDialogs() {
        return delegate.getDialogs();
    }

    @Override
    public void playChannel(ChannelItem channelItem) {
        // Unlocked channels go straight to the delegate, and so do locked ones while the settings
        // are not expired.
        if (channelItem.getChannel().isLocked()) {

            // The delegate must also be a Context, since it is cast to one here.
            ParentalControlSettings settings = new ParentalControlSettings((Context) delegate);
            if (settings.isExpired()) {
                // initPinCode false: the dialog checks the entry against the stored PIN instead of
                // setting a new one.
                getDialogs().show(PinCodeDialog.create(new ChannelViewListener(channelItem), (Context) delegate, false));
                return;
            }
        }
        delegate.playChannel(channelItem);
    }

    @Override
    public void playTvgChannel(long channelId, int channelIndex, String tvgId, boolean show) {
        // show false skips the check entirely; a confirmed ChannelTvgListener relies on this when
        // it repeats the call.
        if (show) {
            ParentalControlSettings settings = new ParentalControlSettings((Context) delegate);
            if (settings.isExpired()) {
                getDialogs().show(PinCodeDialog.create(new ChannelTvgListener(channelId, channelIndex, tvgId), (Context) delegate, false));
                return;
            }
        }
        // The delegate always receives show false.
        delegate.playTvgChannel(channelId, channelIndex, tvgId, false);
    }

    @Override
    public long getChannelId() {
        return delegate.getChannelId();
    }

    @Override
    public void updateChannel(long channelId, String channelName) {
        delegate.updateChannel(channelId, channelName);
    }

    @Nullable
    @Override
    public RecyclerList.Item getCurrentItem() {
        return delegate.getCurrentItem();
    }

    @Override
    public boolean isPlaying() {
        return delegate.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return delegate.isPaused();
    }
}
