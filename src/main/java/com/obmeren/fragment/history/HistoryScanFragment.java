/*
 * Shows saved scan results in a list and swaps between that list and an empty-state panel. The
 * list is reloaded from ScanResultTable on every resume. The clear button sits in the host
 * activity's layout, so the fragment shows, hides or wires it only while it is visible to the user
 * and its views exist. Tapping a row opens the result screen with that row's fields in a Bundle.
 * Long taps and the clear button first ask for confirmation in a dialog, then delete from both the
 * in-memory list and the table. The empty-state action passes page 0 to the HistoryActionListener.
 */
package com.obmeren.fragment.history;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.business.base.BBaseFragment;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.adapter.HistoryTextAdapter;
import com.obmeren.adapter.ListDividerDecoration;
import com.obmeren.bean.ScanResult;
import com.obmeren.bean.ScanResultBean;
import com.obmeren.db.ScanResultTable;
import com.obmeren.db.callback.DbCallbacks.LoadListener;
import com.obmeren.util.DebugAssert;
import com.obmeren.util.Navigator;
import com.obmeren.widget.DialogBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HistoryScanFragment extends BBaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read by initViews and showEmptyState for view lookups, so both must
     * run after inflation.
     */
    private View rootView;

    private RecyclerView recyclerView;

    /**
     * Looked up in the activity rather than the fragment layout, so the button is shared with
     * whatever else the host shows.
     */
    private ImageView clearButton;

    private RelativeLayout emptyLayout;
    private TextView emptyActionView;

    /**
     * The same instance is handed to the adapter in initViews and is only changed in place (clear,
     * addAll, remove), so the adapter sees each change after notifyDataSetChanged.
     */
    private List<ScanResult> historyList = new CopyOnWriteArrayList<>();

    private HistoryTextAdapter adapter;

    private ScanResultTable scanManager = ScanResultTable.getInstance();

    private HistoryActionListener callback;

    /**
     * Guards setUserVisibleHint, which can arrive before onActivityCreated while clearButton is
     * still null.
     */
    private boolean isViewCreated;

    /**
     * Last value from setUserVisibleHint; showEmptyState changes the shared clear button only
     * while this is true.
     */
    private boolean isUserVisible = false;

    /**
     * The callback is held in a field and is not saved in the arguments; a fragment recreated by
     * the system takes its host activity as the callback.
     */
    public static HistoryScanFragment newInstance(HistoryActionListener callback) {
        HistoryScanFragment fragment = new HistoryScanFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    public void setCallback(HistoryActionListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A callback from newInstance takes priority; otherwise the host activity must implement
        // HistoryActionListener or this cast throws ClassCastException.
        if (callback == null) {
            callback = (HistoryActionListener) getActivity();
        }
        initViews();
        // Set only after initViews, so setUserVisibleHint never reaches a null clearButton.
        isViewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so rows added or removed elsewhere show up; it relies on the
        // adapter and views that onActivityCreated has already built.
        loadHistory();
        Analytics.recordEvent("/APP/HISTORY_SHOW");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isUserVisible = isVisibleToUser;

        // Example: becoming visible with 3 rows shows and wires the clear button; with 0 rows it
        // is hidden and its listener removed.
        if (isVisibleToUser && isViewCreated){
            if (historyList.size() != 0) {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setOnClickListener(this);
            } else {
                clearButton.setVisibility(View.GONE);
                clearButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both the activity's clear button and the empty-state action route here, told apart by
        // view id.
        switch (view.getId()) {
            case R.id.iv_history_clear:
                Analytics.recordEvent("/APP/HISTORY_CLEAN");
                // Nothing is deleted unless the positive button is pressed; the negative button
                // does nothing.
                new DialogBuilder(getActivity())
                        .setTitleAndMessage(R.string.alert_dialog_title, R.string.alert_dialog_message)
                        .setPositiveButton(R.string.alert_dialog_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // clear data
                                historyList.clear();
                                // The list and adapter are emptied before the table rows are
                                // removed, and showEmptyState(true) then hides the list, dividers
                                // and clear button.
                                adapter.notifyDataSetChanged();
                                // clear db data
                                scanManager.deleteAll();
                                // update ui
                                showEmptyState(true);
                                Analytics.recordEvent("/APP/HISTORY_CLEAN_ACK");
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_btn_cancel, DialogBuilder.noOpClickListener)
                        .show();
                break;

            case R.id.tv_empty_action:
                // Page 0 goes to whichever listener was set in newInstance or taken from the
                // activity.
                callback.onAction(0);
                Analytics.recordEvent("/APP/HISTORY_NULL_SCAN");
                break;

            default:
                break;
        }
    }

    private void initViews() {
        // The list and empty views come from the fragment's own layout; only the clear button
        // comes from the activity.
        recyclerView = (RecyclerView)  rootView.findViewById(R.id.rc_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));


        clearButton = (ImageView) getActivity().findViewById(R.id.iv_history_clear);
        // If the fragment is not visible yet, the listener is attached later by setUserVisibleHint
        // or showEmptyState.
        if (getUserVisibleHint()) clearButton.setOnClickListener(this);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_history_empty);
        emptyActionView = (TextView) rootView.findViewById(R.id.tv_empty_action);

        // The adapter reads historyList directly, so the loads and deletes below need only a
        // notifyDataSetChanged.
        adapter = new HistoryTextAdapter(getContext(), historyList);
        recyclerView.setAdapter(adapter);
        setItemListener();
    }

    private void loadHistory() {
        // onLoaded replaces the whole list with the loaded rows instead of merging them, so
        // reloading never duplicates entries.
        scanManager.load(new LoadListener<ScanResultBean>() {
            @Override
            public void onLoaded(List<ScanResultBean> list) {
                historyList.clear();
                historyList.addAll(list);
                adapter.notifyDataSetChanged();
                // Example: 0 loaded rows shows the empty panel and hides the list, dividers and
                // clear button; 5 rows does the reverse.
                showEmptyState(historyList.size() == 0);
            }

            @Override
            public void onLoadFailed() {
                // On failure the list, adapter and panels keep their previous state.
                DebugAssert.failWithMessage("Fail to load data from db");
            }
        });
    }

    /**
     * Toggles the empty panel against the list and both divider views, looking up the dividers by
     * id on each call.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            emptyLayout.setVisibility(View.VISIBLE);
            // The empty-state action is wired only when the panel is shown.
            emptyActionView.setOnClickListener(this);

            recyclerView.setVisibility(View.GONE);
            // The clear button is shared with the host, so it is left alone while this fragment is
            // not the visible page.
            if (isUserVisible)
                clearButton.setVisibility(View.GONE);

            rootView.findViewById(R.id.rc_view_divider_top).setVisibility(View.GONE);
            rootView.findViewById(R.id.rc_view_divider_bottom).setVisibility(View.GONE);
        } else {

            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (isUserVisible) {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setOnClickListener(this);
            }

            rootView.findViewById(R.id.rc_view_divider_top).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rc_view_divider_bottom).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Connects adapter row events to opening a result or deleting a row, using the adapter
     * position as an index into historyList.
     */
    private void setItemListener() {
        adapter.setListener(new HistoryTextAdapter.HistoryTextListener() {
            @Override
            public void onItemClick(int position) {
                // lets jump to result activity with historyList item

                Bundle data = new Bundle();
                // Source flag 1, then the tapped row's type, formatted content and raw content,
                // read by the result screen that Navigator opens.
                data.putInt("scan_result_src", 1);
                data.putString("/RESULT_TYPE", historyList.get(position).getType());
                data.putString("/RESULT_JSON", historyList.get(position).getFormatContent());
                data.putString("/RESULT_RAW", historyList.get(position).getContent());

                Navigator.openResult(getActivity(), data);
                Analytics.recordEvent("/APP/HISTORY_RESULT_CLICK", historyList.get(position).getType());
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // dialog for delete
                new DialogBuilder(getActivity())
                        .setTitleAndMessage(R.string.alert_dialog_delete_title, R.string.alert_dialog_delete_msg)
                        .setPositiveButton(R.string.alert_dialog_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cast holds for rows filled by onLoaded, which supplies
                                // ScanResultBean items; the position is the one captured when the
                                // long press happened.
                                scanManager.delete((ScanResultBean) historyList.get(position));
                                // Removed by index after the table delete, then the empty state is
                                // re-evaluated, so deleting the last row switches to the empty
                                // panel.
                                historyList.remove(position);
                                adapter.notifyDataSetChanged();
                                showEmptyState(historyList.size() == 0);
                                Analytics.recordEvent("/APP/HISTORY_DELETE_ACK");
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_btn_cancel, DialogBuilder.noOpClickListener)
                        .show();
                // Recorded as soon as the dialog opens, whatever the choice; the ACK event inside
                // fires only on confirm.
                Analytics.recordEvent("/APP/HISTORY_DELETE");
            }
        });
    }
}
