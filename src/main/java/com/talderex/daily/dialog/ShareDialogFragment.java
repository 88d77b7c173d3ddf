/*
 * Builds a dialog around a post's share text. newInstance stores the post in the arguments, and
 * onCreateDialog computes the share extras once. The same Bundle feeds the dialog's message and
 * the ACTION_SEND intent, so the text shown is the text sent.
 */
package com.talderex.daily.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.util.ShareUtils;

/**
 * Offers to share a post: the dialog shows the share text, and OK hands it to the system share
 * sheet.
 */
public class ShareDialogFragment extends DialogFragment {

    public static ShareDialogFragment newInstance(Post post) {
        final Bundle args = new Bundle();
        // The post travels in the arguments rather than a field, so it is still there if the
        // fragment is recreated; onCreateDialog reads it back under the same key.
        args.putParcelable(AppIntents.EXTRA_DATA, post);
        final ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Post post = getArguments().getParcelable(AppIntents.EXTRA_DATA);
        final Bundle extras = ShareUtils.getSharePostExtras(getActivity(), post);
        // The subject extra doubles as the chooser's title when OK is pressed.
        final String title = extras.getString(Intent.EXTRA_SUBJECT);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.menu_share);
        builder.setMessage(extras.getString(Intent.EXTRA_TEXT));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // These are the same extras the message was taken from, so subject and text match
                // what the dialog displayed.
                intent.putExtras(extras);
                startActivity(Intent.createChooser(intent, title));
            }
        });
        return builder.create();
    }
}
