/*
 * Shows a Weibo account icon inside a settings preference and sends taps on it to a bind or unbind
 * callback. Callbacks are stored by integer key in a SparseArray. The click handler looks up
 * KEY_WEIBO_ACCOUNT and calls doUnbind when WeiboAuthManager reports a successful bind, and doBind
 * otherwise. Each time the view is bound, the icon switches between selected and normal artwork to
 * match that same bind state.
 */
package com.talderex.daily.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talderex.daily.R;
import com.talderex.daily.weibo.WeiboAuthManager;

public class ShareAccountPreference extends Preference {

    public static final int KEY_WEIBO_ACCOUNT = 1;

    private ImageView mWeiboAccount;
    private SparseArray<AccountBindCallback> mAccountBindCallbacks = new SparseArray<AccountBindCallback>();

    public ShareAccountPreference(Context context) {
        super(context);
    }

    public ShareAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareAccountPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        final View view = super.onCreateView(parent);

        // The preference's layout must contain an account_weibo ImageView; otherwise findViewById
        // returns null and the next call throws.
        mWeiboAccount = (ImageView) view.findViewById(R.id.account_weibo);
        mWeiboAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is looked up at click time, so one added after the view was created
                // still takes effect; with none registered, the tap does nothing.
                final AccountBindCallback callback = getAccountCallback(KEY_WEIBO_ACCOUNT);
                if (callback == null) {
                    return;
                }
                if (WeiboAuthManager.getInstance().hasBindSuccessfully()) {
                    callback.doUnbind();
                } else {
                    callback.doBind();
                }
            }
        });

        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Android calls onCreateView before onBindView, so mWeiboAccount is already set when the
        // icon is refreshed here.
        refreshWeiboBindState();
    }

    public void addAccountBindCallback(int key, AccountBindCallback callback) {
        // A null callback is ignored and keeps any earlier one for that key; a later non-null
        // callback replaces the earlier one.
        if (callback != null)
            mAccountBindCallbacks.put(key, callback);
    }

    public AccountBindCallback getAccountCallback(int key) {
        return mAccountBindCallbacks.get(key);
    }

    /**
     * Needs the view to exist first, since mWeiboAccount is only assigned in onCreateView.
     */
    public void refreshWeiboBindState() {
        if (WeiboAuthManager.getInstance().hasBindSuccessfully()) {
            mWeiboAccount.setImageResource(R.drawable.ic_publish_weibo_selected);
        } else {
            mWeiboAccount.setImageResource(R.drawable.ic_publish_weibo_normal);
        }
    }

    public interface AccountBindCallback {
        void doBind();

        void doUnbind();
    }
}
