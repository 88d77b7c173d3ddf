/*
 * Adapts a list of AuthorExtend entries into suggestion rows showing the name, a " (@uid)" suffix
 * and the avatar. Narrowing is done by whatever Filter a subclass returns from createFilter, which
 * the constructor installs once. The default and maximum counts start at the Config values, can be
 * changed through the setters, and are there for that filter to read. Rows are recycled, with a
 * ViewHolder kept in each view's tag so child views are looked up only when a row is inflated.
 */
package com.talderex.daily.common.autocomplete;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.api.model.Author;
import com.talderex.daily.R;
import com.talderex.daily.adapter.BaseArrayAdapter;
import com.talderex.daily.api.model.AuthorExtend;
import com.talderex.daily.util.ImageUtils;

import java.util.List;

public abstract class AutoCompleteAdapterBase extends BaseArrayAdapter<AuthorExtend>
        implements Filterable {

    public static final String TAG = AutoCompleteAdapterBase.class.getSimpleName();

    private int mDefaultFilteredCount;
    private int mMaxFilteredCount;

    public AutoCompleteAdapterBase(Context context, List<AuthorExtend> objects) {
        super(context, objects);
        // createFilter runs before the counts below are assigned, so an implementation must read
        // them at filtering time, not while it is being built.
        setFilter(createFilter());

        mDefaultFilteredCount = Config.AUTO_COMPLETE_SIZE_DEFAULT;
        mMaxFilteredCount = Config.AUTO_COMPLETE_SIZE_MAX;

    }

    protected abstract Filter createFilter();

    public void setDefaultFilteredCount(int count) {
        mDefaultFilteredCount = count;
    }

    public void setMaxFilteredCount(int count) {
        mMaxFilteredCount = count;
    }

    public int getDefaultFilteredCount() {
        return mDefaultFilteredCount;
    }

    public int getMaxFilteredCount() {
        return mMaxFilteredCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_item_auto_complete, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        Author user = getItem(position);
        if (user != null) {
            holder.title.setText(user.name);
            // A uid of "abc" shows as " (@abc)" after the name; a null item leaves the recycled
            // row's old contents in place.
            holder.text.setText(" (@" + user.uid + ")");
            ImageUtils.displayImage(user.avatar, holder.image);
        }
        return view;
    }

    static class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView text;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.item_image);
            title = (TextView) view.findViewById(R.id.item_title);
            text = (TextView) view.findViewById(R.id.item_text);
        }

    }
}
