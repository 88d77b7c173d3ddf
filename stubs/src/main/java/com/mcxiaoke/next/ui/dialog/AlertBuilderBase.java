// Stand-in for Android-Next ui dialogs (not served by any registry): the Builder setters shared by
// AlertDialogFragment and v4.AlertDialogFragment, only those this app calls.
package com.mcxiaoke.next.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * Collects what the dialog shows; B is the concrete Builder so chained setters keep its type.
 */
public abstract class AlertBuilderBase<B extends AlertBuilderBase<B>> {
    protected final Context mContext;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;
    private CharSequence mNegativeText;
    private DialogInterface.OnClickListener mNegativeListener;
    private int mItemsId;
    private int mCheckedItem = -1;
    private boolean mSingleChoice;
    private DialogInterface.OnClickListener mItemsListener;
    private View mView;
    private boolean mWindowNoTitle;
    private Boolean mCanceledOnTouchOutside;
    private boolean mCancelable = true;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnCancelListener mOnCancelListener;

    protected AlertBuilderBase(Context context) {
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setTitle(int titleId) {
        return setTitle(mContext.getText(titleId));
    }

    public B setTitle(CharSequence title) {
        mTitle = title;
        return self();
    }

    public B setMessage(int messageId) {
        return setMessage(mContext.getText(messageId));
    }

    public B setMessage(CharSequence message) {
        mMessage = message;
        return self();
    }

    public B setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mPositiveText = mContext.getText(textId);
        mPositiveListener = listener;
        return self();
    }

    public B setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }

    public B setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return self();
    }

    public B setItems(int itemsId, DialogInterface.OnClickListener listener) {
        mItemsId = itemsId;
        mSingleChoice = false;
        mItemsListener = listener;
        return self();
    }

    public B setSingleChoiceItems(int itemsId, int checkedItem,
                                  DialogInterface.OnClickListener listener) {
        mItemsId = itemsId;
        mSingleChoice = true;
        mCheckedItem = checkedItem;
        mItemsListener = listener;
        return self();
    }

    public B setView(View view) {
        mView = view;
        return self();
    }

    public B setWindowNoTitle(boolean noTitle) {
        mWindowNoTitle = noTitle;
        return self();
    }

    public B setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public B setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return self();
    }

    public B setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return self();
    }

    public B setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return self();
    }

    /**
     * Builds the dialog the fragment shows; context is the fragment's activity.
     */
    public Dialog createDialog(Context context) {
        final AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(mTitle).setMessage(mMessage).setView(mView);
        if (mPositiveText != null) {
            b.setPositiveButton(mPositiveText, mPositiveListener);
        }
        if (mNegativeText != null) {
            b.setNegativeButton(mNegativeText, mNegativeListener);
        }
        if (mItemsId != 0 && mSingleChoice) {
            b.setSingleChoiceItems(mItemsId, mCheckedItem, mItemsListener);
        } else if (mItemsId != 0) {
            b.setItems(mItemsId, mItemsListener);
        }
        final AlertDialog dialog = b.create();
        if (mWindowNoTitle) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (mCanceledOnTouchOutside != null) {
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        }
        return dialog;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    /** Called by the fragment when its dialog is dismissed. */
    public void onDismiss(DialogInterface dialog) {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    /** Called by the fragment when its dialog is cancelled. */
    public void onCancel(DialogInterface dialog) {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }
}
