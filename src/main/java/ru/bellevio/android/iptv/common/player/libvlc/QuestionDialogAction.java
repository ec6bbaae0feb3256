/*
 * Shows an engine QuestionDialog as a DialogFragment on the VideoActivity host, under the tag
 * "vlc_question", mapping up to three buttons back to the question. The question reaches the
 * fragment through a plain field rather than its arguments. A fragment the system rebuilds
 * therefore has a null question and closes at once.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.FragmentUtils;
import ru.bellevio.android.iptv.common.player.PlayerUi;
import ru.bellevio.android.iptv.common.player.VideoActivity;

/**
 * Asks the engine's question (e.g. whether to trust a site) on the player screen and answers it.
 * The dialog becomes the question's context, so the engine's cancel dismisses it.
 */
final class QuestionDialogAction implements Consumer<PlayerUi> {

    private final org.videolan.libvlc.Dialog.QuestionDialog question;

    QuestionDialogAction(org.videolan.libvlc.Dialog.Callbacks callbacks, org.videolan.libvlc.Dialog.QuestionDialog question) {
        this.question = question;
    }

    @Override
    public void accept(PlayerUi ui) {
        VideoActivity activity = (VideoActivity) ui.getHost();
        QuestionFragment fragment = new QuestionFragment();
        fragment.question = question;
        // Makes the fragment the question's context before it is shown.
        question.setContext(fragment);
        FragmentUtils.showDialog(activity.getSupportFragmentManager(), fragment, true, "vlc_question");
    }

    public static class QuestionFragment extends DialogFragment {
        org.videolan.libvlc.Dialog.QuestionDialog question;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (question == null) {
                // recreated without its question: nothing to ask any more
                setShowsDialog(false);
                dismissAllowingStateLoss();
                // onCreateDialog must return a non-null Dialog, so an empty one is returned while
                // the fragment dismisses itself.
                return new Dialog(requireContext());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(question.getTitle())
                    .setMessage(question.getText());
            if (question.getAction1Text() != null) {
                // Each button is added only when its text is non-null. Positive sends choice 1 and
                // neutral sends choice 2 back to the engine through postAction.
                builder.setPositiveButton(question.getAction1Text(), (d, w) -> question.postAction(1));
            }
            if (question.getAction2Text() != null) {
                builder.setNeutralButton(question.getAction2Text(), (d, w) -> question.postAction(2));
            }
            if (question.getCancelText() != null) {
                // Cancel dismisses the question through the engine instead of posting a choice.
                builder.setNegativeButton(question.getCancelText(), (d, w) -> question.dismiss());
            }
            return builder.create();
        }
    }
}
