/*
 * Loads the list of columns through the app's task controller and shows it in a grid behind an
 * error view that switches between progress, content and a retry button. Each result arrives as a
 * ColumnHolder pairing the column list with a map keyed by column id, and both go to the adapter.
 * Tapping a column writes its current total into that map and opens its post stream; onResume then
 * notifies the adapter so the grid is redrawn on return.
 */
package com.talderex.daily.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.adapter.ColumnsAdapter;
import com.talderex.daily.api.model.Column;
import com.talderex.daily.api.model.ColumnList;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.ErrorView;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Map;

public class ColumnsFragment extends BaseThemedFragment {

    private static final String TAG = ColumnsFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    @Bind(R.id.empty)
    ErrorView mErrorView;
    @Bind(R.id.gridview)
    GridView mGridView;

    private ColumnsAdapter mAdapter;
    /**
     * Last holder with a usable column list; null until the first successful load, and while null,
     * taps record nothing.
     */
    private ColumnHolder mColumnHolder;

    public static ColumnsFragment newInstance() {
        return new ColumnsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_columns, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mErrorView.setContentView(mGridView);

        mAdapter = new ColumnsAdapter(getActivity(), new ArrayList<Column>());
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Column column = (Column) parent.getItemAtPosition(position);
                if (column != null) {
                    // The state is recorded before navigating, so it is already in the map when
                    // onResume redraws the grid.
                    updateColumnState(column);
                    UIUtils.showColumnStream(getActivity(), column.id);
                }
            }
        });
    }

    private void updateColumnState(Column column) {
        if (mColumnHolder != null && mColumnHolder.states != null) {
            // Stores the column's total under its id, replacing any earlier value.
            mColumnHolder.states.put(column.id, column.total);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doGetColumns();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is only created in onViewCreated, hence the null check.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tasks started with this fragment as owner, which doGetColumns passes.
        getApp().getTaskController().cancelAll(this);
    }

    private void showProgress() {
        mErrorView.showProgress();
    }

    private void showContent() {
        mErrorView.showContent(true);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    private void onDataOk(ColumnHolder data) {
        // A result without a column list leaves the previous columns in place, but the progress
        // view is still replaced by the content.
        if (data != null && data.data != null && data.data.columns != null) {
            mColumnHolder = data;
            mAdapter.clear();
            mAdapter.addStates(data.states);
            mAdapter.addAll(data.data.columns);
        }
        showContent();
    }

    private void showButton(int buttonTextResId, int messageResId, View.OnClickListener listener) {
        // The error callback may arrive after the fragment is detached, when getString would
        // throw, so nothing is shown then.
        if (!isAdded()) {
            return;
        }
        mErrorView.showButton(getString(buttonTextResId), getString(messageResId), listener);
    }

    private void onDataError(Throwable ex) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.v(TAG, "onDataError.onClick()");
                // Retry reloads only while a connection exists; otherwise the button stays on
                // screen.
                if (!NetworkUtils.isNotConnected(getApp())) {
                    doGetColumns();
                }
            }
        };

        int messageId = ErrorHandler.getErrorMessageId(getApp(), ex);
        // Falls back to error_data_error when ErrorHandler returns zero or a negative id.
        if (messageId <= 0) {
            messageId = R.string.error_data_error;
        }
        showButton(R.string.retry, messageId, listener);
    }

    private void doGetColumns() {
        final TaskCallback<ColumnHolder> callback = new SimpleTaskCallback<ColumnHolder>() {
            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                super.onTaskFailure(ex, extras);
                // The retry button is set up before ErrorHandler.handleException processes the
                // same exception.
                onDataError(ex);
                ErrorHandler.handleException(getApp(), ex);
            }

            @Override
            public void onTaskSuccess(ColumnHolder columnData, Bundle extras) {
                super.onTaskSuccess(columnData, extras);
                onDataOk(columnData);
            }
        };
        getApp().getTaskController().doGetColumns(callback, this);
        // Progress is shown right after the request starts; the later callback replaces it with
        // the content or the retry button.
        showProgress();
    }

    /**
     * Result of a columns request: data holds the column list, and states is keyed by column id,
     * with updateColumnState writing a column's total into it when that column is opened; both
     * fields are public and mutable.
     */
    public static final class ColumnHolder {
        public Map<Integer, Integer> states;
        public ColumnList data;

        public ColumnHolder(Map<Integer, Integer> states, ColumnList data) {
            this.states = states;
            this.data = data;
        }
    }
}
