package com.talderex.daily.support;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Comment;
import com.talderex.daily.view.SoftKeyboardLinearLayout;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.StringUtils;

/**
 * Drives the comment input bar inside the given root: the EditText @android:id/edit and the send
 * button @id/button. A quoted comment (setRef) turns the next send into a reply to it.
 */
public class EditHelper {

    public static final int TYPE_COMMENT = 0;
    public static final int TYPE_REPLY = 1;

    public interface EditCallback {
        /**
         * @param content the trimmed, non-empty text
         * @param type    TYPE_COMMENT or TYPE_REPLY
         * @param refId   the quoted comment's id, or 0
         */
        void onButtonClick(String content, int type, int refId);
    }

    private final Context mContext;
    private final EditText mEditText;
    private final View mButton;
    private final CharSequence mDefaultHint;
    private EditCallback mCallback;
    private Comment mRef;

    public EditHelper(Context context, SoftKeyboardLinearLayout root) {
        mContext = context;
        mEditText = (EditText) root.findViewById(android.R.id.edit);
        mButton = root.findViewById(R.id.button);
        mDefaultHint = mEditText.getHint();
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        final String content = mEditText.getText().toString().trim();
        if (mCallback != null && StringUtils.isNotEmpty(content)) {
            mCallback.onButtonClick(content, mRef == null ? TYPE_COMMENT : TYPE_REPLY,
                    mRef == null ? 0 : mRef.id);
        }
    }

    public void setCallback(EditCallback callback) {
        mCallback = callback;
    }

    /**
     * Null clears the quote; the hint then shows the default text again.
     */
    public void setRef(Comment ref) {
        mRef = ref;
        if (ref != null && ref.author != null) {
            mEditText.setHint("@" + ref.author.name);
        } else {
            mEditText.setHint(mDefaultHint);
        }
    }

    /**
     * Enables the input again, clearing the sent text when clear is true.
     */
    public void enableEditText(boolean clear) {
        if (clear) {
            mEditText.setText(null);
        }
        mEditText.setEnabled(true);
        mButton.setEnabled(true);
    }

    public void disableEditText() {
        mEditText.setEnabled(false);
        mButton.setEnabled(false);
        hideSoftKeyboard();
    }

    public void showSoftKeyboard() {
        mEditText.requestFocus();
        AndroidUtils.showSoftKeyboard(mContext, mEditText);
    }

    public void hideSoftKeyboard() {
        AndroidUtils.hideSoftKeyboard(mContext, mEditText);
    }
}
