/*
 * Shared PIN or password dialog. show packs the flags into a bit mask and stores it, with the
 * Parcelable listener, in the fragment arguments; onCreateDialog unpacks them, builds the
 * AlertDialog and picks the title and message. The positive button is rewired in onResume or
 * showDialog, so onConfirmClick can keep the dialog open on bad input. In INIT_PIN_CODE mode the
 * first entry is held in confirmPinCode, and a second matching entry is written to the store from
 * getSettingsStore. Otherwise the entry is checked against the stored value. The listener then
 * receives onPinConfirmed or onPinCancelled.
 */
package ru.bellevio.android.iptv.common.parent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import ru.bellevio.android.iptv.common.util.TimedPreference;
import ru.net.tritel.tv.R;

public abstract class BasePinCodeDialog extends DialogFragment {
    private static final String PARAM_FLAGS = "flags";
    private static final String PARAM_LISTENER = "listener";

    public enum DialogFlag {INIT_PIN_CODE, TEXT_PASSWORD}

    /**
     * Start value for the flag bit mask; with no flags, zero is what gets stored.
     */
    public static final int NONE = 0;

    private PinCodeHelper.PinCodeDialogListener listener;
    private EnumSet<DialogFlag> flags;
    private TextInputLayout inputLayout;
    private TextView messageView;
    private TextInputEditText pinInput;
    /**
     * First entry in set-PIN mode. It is null until that entry passes validation, and once it is
     * set the dialog is in its confirm step. onSaveInstanceState keeps it across recreation.
     */
    private String confirmPinCode;
    /**
     * Context passed to show. When set, getContext returns it instead of the fragment's own
     * context, which lets showDialog work without the fragment being attached.
     */
    private Context hostContext;
    /**
     * Set only by showDialog; getDialog returns it in preference to the fragment's dialog.
     */
    private AlertDialog alertDialog;

    protected static BasePinCodeDialog show(@NonNull PinCodeHelper.PinCodeDialogListener listener, Context context, @NonNull BasePinCodeDialog dialog, EnumSet<DialogFlag> flags) {
        Bundle args = new Bundle();

        int flagBits = NONE;

        for (DialogFlag flag : flags) {
            // Each flag sets the bit of its ordinal. INIT_PIN_CODE is bit 0 (value 1) and
            // TEXT_PASSWORD is bit 1 (value 2), so both together store 3.
            flagBits |= 1 << flag.ordinal();
        }

        args.putInt(PARAM_FLAGS, flagBits);
        args.putParcelable(PARAM_LISTENER, listener);
        dialog.setArguments(args);
        // Kept in a field rather than in the arguments, so a fragment rebuilt by the framework has
        // it null and getContext falls back to the fragment context.
        dialog.hostContext = context;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the first entry, so a recreated dialog opens at the confirm step.
            confirmPinCode = savedInstanceState.getString("confirmPinCode");
        }

        Bundle arguments = getArguments();

        int flagBits = arguments.getInt(PARAM_FLAGS);

        List<DialogFlag> flags = new ArrayList<>();
        for (DialogFlag flag : DialogFlag.values()) {
            int bit = 1 << flag.ordinal();
            if ((flagBits & bit) != 0) {
                flags.add(flag);
            }
        }

        // EnumSet.copyOf throws on an empty plain collection, which is why the empty case uses
        // noneOf.
        this.flags = flags.isEmpty() ? EnumSet.noneOf(DialogFlag.class) : EnumSet.copyOf(
                flags);

        this.listener = arguments.getParcelable(PARAM_LISTENER);

        Context context = requireContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_pin_code, null);
        inputLayout = dialogView.findViewById(R.id.pin_code_layout);

        messageView = dialogView.findViewById(R.id.message);
        pinInput = dialogView.findViewById(R.id.pin_code);

        boolean isTextPassword = isPasswordMode();
        if (isTextPassword) {
            pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        String title;
        String message = null;

        // Set mode shows a message for either the set step or the confirm step, depending on
        // whether a first entry is held. Enter mode shows only a title, so message stays null and
        // the message view is hidden.
        if (flags.contains(DialogFlag.INIT_PIN_CODE)) {
            if (confirmPinCode == null) {
                title = context.getString(
                        isTextPassword ? R.string.set_password_title : R.string.set_pin_code_title);
                message = context.getString(
                        isTextPassword ? R.string.set_password_message : R.string.set_pin_code_message);
            } else {
                title = context.getString(
                        isTextPassword ? R.string.confirm_password_title : R.string.confirm_pin_code_title);
                message = context.getString(
                        isTextPassword ? R.string.confirm_password_message : R.string.confirm_pin_code_message);
            }
        } else {
            title = context.getString(
                    isTextPassword ? R.string.enter_your_password_title : R.string.enter_your_pin_title);
        }

        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(R.string.button_ok, DismissClickListener.INSTANCE)
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> notifyCancelled())
                .setOnCancelListener(dialog -> notifyCancelled())
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Buttons can be fetched only after the dialog is shown, and DialogFragment shows it
        // before onResume.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(this::onConfirmClick);
        }
    }

    /**
     * Positive-button handler. The dialog stays open unless the input is accepted.
     */
    public void onConfirmClick(View v) {
        if (flags.contains(DialogFlag.INIT_PIN_CODE)) {
            String pinCode = pinInput.getText().toString();

            Context context = getContext();
            if (context == null) {
                return;
            }

            // Confirm step: only an exact match with the first entry is stored. A mismatch shows
            // an error and keeps the first entry, so the user retries only the second one.
            if (confirmPinCode != null) {
                if (confirmPinCode.equals(pinCode)) {
                    getSettingsStore().setValue(context, confirmPinCode);

                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Context ctx = getContext();
                    if (ctx != null) {
                        // The context is passed both as the origin object and as the context.
                        // Listeners cast the first argument to their own host type, such as
                        // PlaybackController or PreferenceActivity.
                        listener.onPinConfirmed(ctx, ctx);
                    }
                } else {
                    showError(isPasswordMode() ? R.string.dialog_error_password_dont_match : R.string.dialog_error_pin_dont_match);
                }
            } else {
                // First step: once the length check passes, the dialog switches in place to the
                // confirm texts and clears the field for the second entry.
                if (validateInput()) {
                    getDialog().setTitle(context.getString(
                            isPasswordMode() ? R.string.confirm_password_title : R.string.confirm_pin_code_title));
                    String message = context.getString(
                            isPasswordMode() ? R.string.confirm_password_message : R.string.confirm_pin_code_message);
                    messageView.setText(message);
                    messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
                    confirmPinCode = pinCode;
                    pinInput.getText().clear();
                    focusInput();
                }
            }
        } else {
            // Enter mode: the entry must match the stored value. On success the dialog is closed
            // before the listener is told.
            if (validateInput()) {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                Context context = getContext();
                if (context != null) {
                    listener.onPinConfirmed(context, context);
                }
            }
        }
    }

    /**
     * Shows the dialog without a FragmentManager by calling onCreateDialog directly. It must
     * follow show, which sets the arguments and hostContext read here. The positive button is
     * rewired right after show, for the same reason as in onResume.
     */
    public void showDialog() {
        AlertDialog alertDialog = (AlertDialog) onCreateDialog(null);

        alertDialog.show();

        this.alertDialog = alertDialog;

        Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(this::onConfirmClick);
    }

    private boolean isPasswordMode() {
        return flags.contains(DialogFlag.TEXT_PASSWORD);
    }

    private void notifyCancelled() {
        Context context = getContext();
        if (context != null) {
            listener.onPinCancelled(context);
        }
    }

    private void focusInput() {
        Context context = getContext();

        if (context != null) {
            pinInput.requestFocus();
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(pinInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Puts the error on the input layout and selects the text, so the next keystrokes replace it.
     */
    private void showError(@StringRes int message) {
        Context context = getContext();

        if (context != null) {
            inputLayout.setError(context.getString(message));
            pinInput.selectAll();
            focusInput();
        }
    }

    /**
     * Enter mode compares the text with the stored value. Set mode only requires at least four
     * characters, so "123" fails and "1234" passes. On success any earlier error is cleared.
     */
    private boolean validateInput() {
        String pinCode = pinInput.getText().toString();

        if (!flags.contains(DialogFlag.INIT_PIN_CODE) && !getSettingsStore().matchesValue(pinCode)) {
            showError(isPasswordMode() ? R.string.dialog_error_incorrect_password : R.string.dialog_error_incorrect_pin);
            return false;
        }

        if (flags.contains(DialogFlag.INIT_PIN_CODE) && pinCode.length() < 4) {
            showError(isPasswordMode() ? R.string.dialog_error_password_min : R.string.dialog_error_pin_code_min);
            return false;
        }

        inputLayout.setError("");
        return true;
    }

    @Nullable
    @Override
    public Context getContext() {
        Context hostContext = this.hostContext;
        return hostContext == null ? super.getContext() : hostContext;
    }

    @Override
    public Dialog getDialog() {
        Dialog dialog = this.alertDialog;
        return dialog == null ? super.getDialog() : dialog;
    }

    protected abstract TimedPreference getSettingsStore();

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancelled();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved only while the confirm step is in progress.
        String confirmPinCode = this.confirmPinCode;
        if (confirmPinCode != null) {
            outState.putString("confirmPinCode", confirmPinCode);
        }
        super.onSaveInstanceState(outState);
    }
}
