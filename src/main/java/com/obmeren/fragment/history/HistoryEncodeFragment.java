/*
 * History tab for codes the user created. It loads saved entries from EncodeResultTable into a
 * RecyclerView on each resume and switches between the list and an empty placeholder. The clear
 * button comes from the host activity's layout, not this fragment's, so it is shown and wired only
 * while this tab is visible and has items. Clearing all entries and long-click deletion both pass
 * through a confirmation dialog and update the table and the adapter. Item clicks open the encode
 * screen, and the placeholder's action sends action 1 to the listener.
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
import com.obmeren.adapter.HistoryRecordAdapter;
import com.obmeren.adapter.ListDividerDecoration;
import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.db.EncodeResultTable;
import com.obmeren.db.callback.DbCallbacks.LoadListener;
import com.obmeren.util.DebugAssert;
import com.obmeren.util.Logger;
import com.obmeren.util.Navigator;
import com.obmeren.widget.DialogBuilder;

import java.util.List;

public class HistoryEncodeFragment extends BBaseFragment implements View.OnClickListener {

    private HistoryRecordAdapter historyAdapter;
    private View rootView;
    private RelativeLayout emptyLayout;
    private RecyclerView recyclerView;
    /**
     * Shared instance through which loads, single deletes and clear-all go.
     */
    private EncodeResultTable historyRepo = EncodeResultTable.getInstance();
    private ImageView clearButton;
    private TextView emptyHintView;
    private TextView emptyActionView;
    private HistoryActionListener navigationListener;
    /**
     * Set once the views exist, so setUserVisibleHint leaves the adapter and clear button alone
     * before onActivityCreated.
     */
    private boolean viewCreated;

    public static HistoryEncodeFragment newInstance(HistoryActionListener listener) {
        HistoryEncodeFragment fragment = new HistoryEncodeFragment();
        fragment.setNavigationListener(listener);
        return fragment;
    }

    private void setNavigationListener(HistoryActionListener listener) {
        this.navigationListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        // Views are bound later in onActivityCreated, where the activity's own views, including
        // the clear button, can also be looked up.
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment recreated by the system takes its host activity as the listener.
        if (navigationListener == null) {
            // The cast throws ClassCastException if the host activity does not implement
            // HistoryActionListener.
            navigationListener = (HistoryActionListener) getActivity();
        }
        initViews();
        viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, replacing the adapter contents through setItems.
        loadHistory();
        Analytics.recordEvent("/APP/HISTORY_SHOW");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this tab becomes visible it takes back the shared clear button: visible and wired
        // to this fragment if the last load left items, hidden otherwise.
        if (isVisibleToUser && viewCreated) {
            if (historyAdapter.getItemCount() != 0) {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setOnClickListener(this);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_history_clear:
                Analytics.recordEvent("/APP/HISTORY_CLEAN_CREATE");
                DialogBuilder dialogHistory = new DialogBuilder(getActivity());
                dialogHistory.setTitleAndMessage(R.string.alert_dialog_title, R.string.alert_dialog_message_create)
                        .setPositiveButton(R.string.alert_dialog_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Empties the adapter, then the table, then shows the placeholder.
                                historyAdapter.clearItems();
                                historyRepo.deleteAll();
                                updateEmptyState(true);
                                Analytics.recordEvent("/APP/HISTORY_CLEAN_ACK_CREATE");
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_btn_cancel, DialogBuilder.noOpClickListener)
                        .show();
                break;

            case R.id.tv_empty_action:
                // The listener may be the host activity if this fragment was recreated.
                navigationListener.onAction(1);
                Analytics.recordEvent("/APP/HISTORY_NULL_CREATE");
                break;
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rc_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // Looked up in the activity, not rootView, because the button sits in the activity's
        // toolbar.
        clearButton = (ImageView) getActivity().findViewById(R.id.iv_history_clear);
        // Wired here only if this tab is visible at bind time; otherwise setUserVisibleHint or
        // updateEmptyState wires it later.
        if (getUserVisibleHint()) clearButton.setOnClickListener(this);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_history_empty);
        emptyActionView = (TextView) rootView.findViewById(R.id.tv_empty_action);
        emptyHintView = (TextView) rootView.findViewById(R.id.tv_history_empty_hint);

        historyAdapter = new HistoryRecordAdapter();
        recyclerView.setAdapter(historyAdapter);
        bindItemListeners();
    }

    private void loadHistory() {
        historyRepo.load(new LoadListener<UserInputQRCodeBean>() {
            @Override
            public void onLoaded(List<UserInputQRCodeBean> items) {
                historyAdapter.setItems(items);
                // The empty state follows the adapter count after setItems, so an empty table
                // shows the placeholder.
                updateEmptyState(historyAdapter.getItemCount() == 0);
                Logger.logMessage("vz-HistoryFragment", "loadData " + items);
            }

            @Override
            public void onLoadFailed() {
                // A failed load leaves the previous list in place and only reports through
                // DebugAssert.
                DebugAssert.failWithMessage("Fail to load data from db");
            }
        });
    }

    /**
     * Switches between the list and the empty placeholder, also hiding the dividers when empty and
     * the toolbar clear button, while this tab is the one on screen.
     */
    private void updateEmptyState(boolean emptyState) {
        if (emptyState) {
            emptyLayout.setVisibility(View.VISIBLE);
            // The action listener is set again each time the empty state appears.
            emptyActionView.setOnClickListener(this);
            emptyActionView.setText(R.string.create_now);
            emptyHintView.setText(R.string.history_empty_hint_create);
            recyclerView.setVisibility(View.GONE);
            // update clean view
            if (getUserVisibleHint())
                clearButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.rc_view_divider_top).setVisibility(View.GONE);
            rootView.findViewById(R.id.rc_view_divider_bottom).setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // update clean view
            if (getUserVisibleHint()) {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setOnClickListener(this);
            }
            rootView.findViewById(R.id.rc_view_divider_top).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rc_view_divider_bottom).setVisibility(View.VISIBLE);
        }
    }

    private void bindItemListeners() {
        historyAdapter.setListener(new HistoryRecordAdapter.HistoryRecordListener() {
            @Override
            public void onItemClick(View view, final UserInputQRCodeBean bean, int pos) {
                String qrType = bean.getStrType();

                Navigator.openEncode(getActivity(), bean, 3);
                Analytics.recordEvent("/APP/HISTORY_RESULT_CLICK_CREATE", qrType);
                Logger.logMessage("vz-HistoryFragment", "click start " + bean);
            }

            @Override
            public boolean onItemLongClick(View view, final UserInputQRCodeBean bean, final int pos) {
                Analytics.recordEvent("/APP/HISTORY_DELETE_CREATE");
                DialogBuilder dialog = new DialogBuilder(getActivity());
                dialog.setTitleAndMessage(R.string.alert_dialog_delete_title, R.string.alert_dialog_delete_msg).setPositiveButton(R.string.alert_dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // pos is the position captured at long-click time and must still point at
                        // the same item when OK is pressed.
                        historyRepo.delete(bean);
                        historyAdapter.removeItem(pos);
                        // For example, deleting the only item leaves a count of 0, which shows the
                        // placeholder and hides the clear button if the tab is visible.
                        updateEmptyState(historyAdapter.getItemCount() == 0);
                        Analytics.recordEvent("/APP/HISTORY_DELETE_ACK_CREATE", bean.getStrType());
                    }
                }).setNegativeButton(R.string.alert_dialog_btn_cancel, DialogBuilder.noOpClickListener).show();
                return true;
            }
        });
    }
}
