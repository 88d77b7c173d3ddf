// Stand-in for Android-Next ui dialog.v4.ProgressDialogFragment (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.ui.dialog.v4;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Support-library DialogFragment showing an indeterminate ProgressDialog with a title and message.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment create(CharSequence title, CharSequence message) {
        return create(title, message, true);
    }

    public static ProgressDialogFragment create(CharSequence title, CharSequence message,
                                                boolean cancelable) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(
                com.mcxiaoke.next.ui.dialog.ProgressDialogFragment.arguments(title, message));
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void show(FragmentManager manager) {
        show(manager, "progress_dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return com.mcxiaoke.next.ui.dialog.ProgressDialogFragment.createDialog(getActivity(),
                getArguments());
    }
}
