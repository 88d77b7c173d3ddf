// Stand-in for Android-Next ui AlertDialogFragment (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Framework DialogFragment showing an AlertDialog set up through its Builder.
 */
public class AlertDialogFragment extends DialogFragment {
    private Builder mBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the builder's listeners do not survive re-creation, so a restored copy shows nothing
        setShowsDialog(mBuilder != null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mBuilder.createDialog(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mBuilder.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mBuilder.onDismiss(dialog);
    }

    public static class Builder extends AlertBuilderBase<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public AlertDialogFragment create() {
            final AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.mBuilder = this;
            fragment.setCancelable(isCancelable());
            return fragment;
        }
    }
}
