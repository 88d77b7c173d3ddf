/*
 * Grid adapter that shows each column's icon, name and description, plus a badge counting new
 * items since a saved state. Callers pass a map from column id to an earlier total through
 * addStates; getView compares that total with the column's current total and shows the badge only
 * when the difference is positive.
 */
package com.talderex.daily.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Column;
import com.talderex.daily.util.ImageUtils;

import java.util.List;
import java.util.Map;

public class ColumnsAdapter extends BaseArrayAdapter<Column> {
    private static final String TAG = ColumnsAdapter.class.getSimpleName();
    private static final boolean DEBUG = false;

    public ColumnsAdapter(Context context) {
        super(context);
        init(context);
    }

    public ColumnsAdapter(Context context, Column[] objects) {
        super(context, objects);
        init(context);
    }

    public ColumnsAdapter(Context context, List<Column> objects) {
        super(context, objects);
        init(context);
    }

    private void init(Context context) {
    }

    private Map<Integer, Integer> mStates;

    /**
     * 设置更新信息用
     */
    public void addStates(Map<Integer, Integer> stateMap) {
        mStates = stateMap;
    }

    private static final int INVALID_DELTA = -1;

    /**
     * Returns the current total minus the stored total for the column's id, or -1 when no map is
     * set or the id is absent; e.g. stored 10 and total 13 give 3, while a lower total gives a
     * negative value and no badge.
     */
    private int getTotalDelta(Column column) {
        int delta = INVALID_DELTA;
        if (mStates != null) {
            Integer oldTotal = mStates.get(column.id);
            if (oldTotal != null) {
                delta = column.total - oldTotal;
            }
        }
        return delta;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColumnViewHolder holder;
        // Recycled views already carry their holder as the tag; new ones are inflated without a
        // parent and tagged here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item_column, null);
            holder = new ColumnViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ColumnViewHolder) convertView.getTag();
        }

        Column column = getItem(position);
        if (column != null) {
            int delta = getTotalDelta(column);
            holder.name.setText(column.name);
            holder.desc.setText(column.description);
            ImageUtils.displayImage(column.icon, holder.icon,
                    ImageUtils.getColumnOptions());
            if (delta > 0) {
                holder.badge.setText(String.valueOf(delta));
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

}
