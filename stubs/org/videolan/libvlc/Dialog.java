/*
 * Stand-in for tests: replaces libVLC's Dialog on the test class path. setCallbacks stores the
 * app's callbacks; the stand-in raises no dialogs, so none is called and no Dialog exists. The
 * dialog types keep the shape the app's handlers use (abstract: nothing answers them).
 */
package org.videolan.libvlc;

import org.videolan.libvlc.interfaces.ILibVLC;

public abstract class Dialog {

    public interface Callbacks {
        void onDisplay(ErrorMessage dialog);

        void onDisplay(LoginDialog dialog);

        void onDisplay(QuestionDialog dialog);

        void onDisplay(ProgressDialog dialog);

        void onCanceled(Dialog dialog);

        void onProgressUpdate(ProgressDialog dialog);
    }

    public abstract static class ErrorMessage extends Dialog {
        private ErrorMessage() {
        }
    }

    public abstract static class LoginDialog extends Dialog {
        private LoginDialog() {
        }
    }

    public abstract static class ProgressDialog extends Dialog {
        private ProgressDialog() {
        }
    }

    public abstract static class QuestionDialog extends Dialog {
        private QuestionDialog() {
        }

        public abstract String getCancelText();

        public abstract String getAction1Text();

        public abstract String getAction2Text();

        public abstract void postAction(int action);
    }

    private static volatile Callbacks callbacks;

    private Dialog() {
    }

    /**
     * The libVLC argument is ignored here, while libVLC's version passes it to the native library
     * to turn dialog handling on or off.
     */
    public static void setCallbacks(ILibVLC libVLC, Callbacks callbacks) {
        Dialog.callbacks = callbacks;
    }

    public abstract String getTitle();

    public abstract String getText();

    public abstract void setContext(Object context);

    public abstract Object getContext();

    public abstract void dismiss();
}
