/*
 * Filters authors for suggestion lists by testing whether each entry's index string contains the
 * lowercased typed text. The first filtering pass snapshots the adapter's items into
 * mOriginalValues, and every later pass searches that snapshot, so narrowing never compounds. An
 * empty query yields the first default-count entries; any other query yields up to default-count
 * matches in list order. publishResults then swaps mObjects for the result, and
 * convertResultToString hands the chosen author's uid to the text view.
 */
package com.talderex.daily.common.autocomplete;

import android.content.Context;
import android.widget.Filter;

import com.talderex.api.model.Author;
import com.talderex.daily.api.model.AuthorExtend;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapterSimple extends AutoCompleteAdapterBase {

    private static final String TAG = AutoCompleteAdapterSimple.class.getSimpleName();
    private static final boolean DEBUG = false;

    public AutoCompleteAdapterSimple(Context context, List<AuthorExtend> objects) {
        super(context, objects);
    }

    @Override
    protected Filter createFilter() {
        return new AutoCompleteFilter();
    }

    private class AutoCompleteFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object result) {
            Author user = (Author) result;
            return user.uid;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return filterResults(constraint);
        }

        /**
         * Android runs performFiltering off the UI thread, hence the copies taken under mLock
         * rather than iterating the shared lists directly.
         */
        private FilterResults filterResults(CharSequence constraint) {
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
                    // Up to max matches pass this check, e.g. 20 with the default 20.
                    if (count < max && user.index.contains(filterString)) {
                        newValues.add(user);
                        count++;
                    } else if (count >= max) {
                        // Ends the scan once max is reached: with max 20, the entry after the 20th
                        // match stops the loop without testing the rest.
                        break;
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            } else {
                int max = getDefaultFilteredCount();
                ArrayList<AuthorExtend> item;
                // Only lists longer than max are cut, and then to max entries: with 30 entries
                // and max 20, 20 are shown.
                if (mOriginalValues.size() > max) {
                    synchronized (mLock) {
                        // Copying the subList detaches the result from mOriginalValues, so later
                        // changes to either list do not reach the other.
                        item = new ArrayList<AuthorExtend>(mOriginalValues.subList(0, max));
                    }
                } else {
                    synchronized (mLock) {
                        item = new ArrayList<AuthorExtend>(mOriginalValues);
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
            // A zero count invalidates instead of notifying a change, telling the list view its
            // data is no longer valid.
            mObjects = (List<AuthorExtend>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
