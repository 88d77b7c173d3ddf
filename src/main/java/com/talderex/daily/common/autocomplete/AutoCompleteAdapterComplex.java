package com.talderex.daily.common.autocomplete;

import android.content.Context;
import android.widget.Filter;

import com.talderex.api.model.Author;
import com.talderex.daily.api.model.AuthorExtend;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Typed text is matched against the adapter's items, but an empty constraint shows the separate
 * extra list instead.
 */
public class AutoCompleteAdapterComplex extends AutoCompleteAdapterBase {

    private static final String TAG = AutoCompleteAdapterComplex.class.getSimpleName();
    private static final boolean DEBUG = false;

    private List<AuthorExtend> mExtraData;

    public AutoCompleteAdapterComplex(Context context, List<AuthorExtend> objects) {
        super(context, objects);
        mExtraData = new ArrayList<AuthorExtend>();
    }

    /**
     * Replaces the extra list's contents with the elements of data; a null collection makes addAll
     * throw.
     */
    public void setExtraData(Collection<AuthorExtend> data) {
        mExtraData.clear();
        mExtraData.addAll(data);
        notifyDataSetChanged();
    }

    // ====================================================================
    // mExtraData public methods
    // ====================================================================

    public List<AuthorExtend> getExtraData() {
        // Returns the live list, not a copy; changes made through it do not notify the view.
        return mExtraData;
    }

    /**
     * The argument is not read; every extra entry is removed.
     */
    public void clearExtraData(Collection<AuthorExtend> data) {
        mExtraData.clear();
        notifyDataSetChanged();
    }

    public void addExtraData(Collection<AuthorExtend> users) {
        mExtraData.addAll(users);
        notifyDataSetChanged();
    }

    public void addExtraData(int location, Collection<AuthorExtend> users) {
        // location must lie in 0..size, otherwise addAll throws IndexOutOfBoundsException.
        mExtraData.addAll(location, users);
        notifyDataSetChanged();
    }

    public void addExtraData(AuthorExtend user) {
        mExtraData.add(user);
        notifyDataSetChanged();
    }

    public void addExtraData(int location, AuthorExtend user) {
        mExtraData.add(location, user);
        notifyDataSetChanged();
    }

    public boolean containsExtra(AuthorExtend user) {
        return mExtraData.contains(user);
    }

    public void removeExtra(AuthorExtend user) {
        // Removes only the first entry equal to user.
        mExtraData.remove(user);
        notifyDataSetChanged();
    }

    // ===================================================================
    // mExtraData internal methods
    // ===================================================================
    private int getExtraDataSize() {
        return mExtraData.size();
    }

    private boolean hasExtraData() {
        return getExtraDataSize() > 0;
    }

    // ===================================================================
    // Filter methods
    // ===================================================================
    @Override
    protected Filter createFilter() {
        return new AutoCompleteFilter();
    }

    private class AutoCompleteFilter extends Filter {

        /**
         * The text view inserts the uid; AutoCompleteViewExtend.replaceText later swaps it for the
         * display name.
         */
        @Override
        public CharSequence convertResultToString(Object result) {
            Author user = (Author) result;
            return user.uid;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return filterResults(constraint);
        }

        private FilterResults filterResults(CharSequence constraint) {
            // The full list is copied once, on the first filter pass. publishResults overwrites
            // mObjects with each result, so later searches must start from this copy.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<AuthorExtend>(mObjects);
                }
            }
            FilterResults results = new FilterResults();
            if (!StringUtils.isEmpty(constraint)) {
                int max = getDefaultFilteredCount();
                ArrayList<AuthorExtend> values;
                synchronized (mLock) {
                    values = new ArrayList<AuthorExtend>(mOriginalValues);
                }
                ArrayList<AuthorExtend> newValues = new ArrayList<AuthorExtend>();
                String filterString = StringUtils.toLowerCase(constraint.toString());
                int count = 0;
                for (AuthorExtend user : values) {
                    // The loop stops once count reaches max, so up to max matches are kept, e.g.
                    // 20 with the default 20.
                    if (count < max && user.index.contains(filterString)) {
                        newValues.add(user);
                        count++;
                    } else if (count >= max) {
                        break;
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            } else {
                // An empty constraint shows the extra list, capped by the default count.
                int max = getDefaultFilteredCount();
                int extraSize = getExtraDataSize();
                ArrayList<AuthorExtend> item;
                if (extraSize > max) {
                    synchronized (mLock) {
                        // subList(0, max) keeps max entries: with 25 extras and max 20, 20 are
                        // shown.
                        item = new ArrayList<AuthorExtend>(mExtraData.subList(0, max));
                    }
                } else {
                    synchronized (mLock) {
                        item = new ArrayList<AuthorExtend>(mExtraData);
                    }
                }
                results.values = item;
                results.count = item.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread; mObjects is replaced by the result list, not
            // merged into it.
            mObjects = (List<AuthorExtend>) results.values;
            // An empty result is reported as invalidated rather than changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

}
