// Stand-in for Android-Next recycler EndlessRecyclerView (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical RecyclerView that asks its OnLoadMoreListener for more when the user scrolls to
 * within the threshold of the last row, and shows a footer row below the adapter's rows: a
 * progress bar while loading, a text after showText(), nothing after showEmpty()/onComplete().
 */
public class EndlessRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore(EndlessRecyclerView view);
    }

    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_PROGRESS = 1;
    private static final int FOOTER_TEXT = 2;

    private final FooterAdapter mFooterAdapter = new FooterAdapter();
    private OnLoadMoreListener mListener;
    private boolean mEnabled;
    private boolean mLoading;
    private int mThreshold = 2;
    private int mFooterState = FOOTER_NONE;
    private CharSequence mFooterText;

    public EndlessRecyclerView(Context context) {
        this(context, null);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Turns loading more on or off; off also clears a loading footer.
     */
    public EndlessRecyclerView enable(boolean enable) {
        mEnabled = enable;
        if (!enable && mFooterState == FOOTER_PROGRESS) {
            setFooter(FOOTER_NONE, null);
        }
        return this;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    /**
     * How many rows before the last one reaching the view starts loading more.
     */
    public void setLoadMoreThreshold(int threshold) {
        mThreshold = threshold;
    }

    /**
     * Ends a load-more round; the next scroll to the end may start another.
     */
    public void onComplete() {
        mLoading = false;
        setFooter(FOOTER_NONE, null);
    }

    public void showText(String text) {
        setFooter(FOOTER_TEXT, text);
    }

    public void showEmpty() {
        setFooter(FOOTER_NONE, null);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mFooterAdapter.setInner(adapter);
        super.setAdapter(adapter == null ? null : mFooterAdapter);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (!mEnabled || mLoading || mListener == null || dy <= 0
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        final int count = lm.getItemCount();
        if (count > 0 && lm.findLastVisibleItemPosition() >= count - 1 - mThreshold) {
            mLoading = true;
            // the footer changes after this scroll step, outside RecyclerView's own pass
            post(new Runnable() {
                @Override
                public void run() {
                    if (mLoading && mEnabled) {
                        setFooter(FOOTER_PROGRESS, null);
                    }
                }
            });
            mListener.onLoadMore(this);
        }
    }

    private void setFooter(int state, CharSequence text) {
        final boolean had = mFooterState != FOOTER_NONE;
        final boolean has = state != FOOTER_NONE;
        mFooterState = state;
        mFooterText = text;
        if (mFooterAdapter.mInner == null) {
            return;
        }
        final int position = mFooterAdapter.mInner.getItemCount();
        if (had && has) {
            mFooterAdapter.notifyItemChanged(position);
        } else if (had) {
            mFooterAdapter.notifyItemRemoved(position);
        } else if (has) {
            mFooterAdapter.notifyItemInserted(position);
        }
    }

    private View createFooterView() {
        final Context context = getContext();
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        final LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final ProgressBar progress = new ProgressBar(context, null,
                android.R.attr.progressBarStyleSmall);
        layout.addView(progress);
        final TextView text = new TextView(context);
        layout.addView(text);
        return layout;
    }

    private static final class FooterHolder extends ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the app's adapter row for row, plus the footer row when there is one.
     */
    @SuppressWarnings("unchecked")
    private final class FooterAdapter extends Adapter<ViewHolder> {
        private static final int TYPE_FOOTER = Integer.MAX_VALUE;
        private Adapter mInner;

        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        };

        void setInner(Adapter inner) {
            if (mInner != null) {
                mInner.unregisterAdapterDataObserver(mObserver);
            }
            mInner = inner;
            if (inner != null) {
                inner.registerAdapterDataObserver(mObserver);
            }
        }

        private boolean isFooter(int position) {
            return mFooterState != FOOTER_NONE && position == mInner.getItemCount();
        }

        @Override
        public int getItemCount() {
            final int count = mInner == null ? 0 : mInner.getItemCount();
            return count + (mFooterState != FOOTER_NONE ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : mInner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? NO_ID : mInner.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FooterHolder(createFooterView());
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isFooter(position)) {
                mInner.onBindViewHolder(holder, position);
                return;
            }
            final ViewGroup layout = (ViewGroup) holder.itemView;
            final boolean text = mFooterState == FOOTER_TEXT;
            layout.getChildAt(0).setVisibility(text ? View.GONE : View.VISIBLE);
            layout.getChildAt(1).setVisibility(text ? View.VISIBLE : View.GONE);
            ((TextView) layout.getChildAt(1)).setText(mFooterText);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) {
                mInner.onViewRecycled(holder);
            }
        }
    }
}
