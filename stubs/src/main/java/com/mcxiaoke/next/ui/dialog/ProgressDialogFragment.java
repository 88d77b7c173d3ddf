// Stand-in for Android-Next ui ProgressDialogFragment (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Framework DialogFragment showing an indeterminate ProgressDialog with a title and message.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment create(CharSequence title, CharSequence message) {
        return create(title, message, true);
    }

    public static ProgressDialogFragment create(CharSequence title, CharSequence message,
                                                boolean cancelable) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(arguments(title, message));
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void show(FragmentManager manager) {
        show(manager, "progress_dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(getActivity(), getArguments());
    }

    /** Shared with the v4 flavour. */
    public static Bundle arguments(CharSequence title, CharSequence message) {
        final Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        return args;
    }

    /** Shared with the v4 flavour. */
    public static Dialog createDialog(Context context, Bundle args) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setTitle(args.getCharSequence("title"));
        dialog.setMessage(args.getCharSequence("message"));
        return dialog;
    }
}
