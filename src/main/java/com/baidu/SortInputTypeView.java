/*
 * Hosts a drag-to-reorder list of input types, backed by an InputTypeSortAdapter, with a full-size
 * clickable overlay on top of it. Moves are checked by the adapter, applied, and the edited list
 * is reported through SortListener. Delete requests from the adapter open a confirmation dialog.
 * When the user confirms, the presenter removes the dictionary. Its callback sends a message to
 * the Handler, which updates the adapter and closes the progress dialog on the thread that created
 * this view.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.input.layout.widget.dslv.DragSortListView;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

public class SortInputTypeView extends RelativeLayout implements DragSortBuilder.DragListener {

    /**
     * Must hold an ArrayList. The constructor casts the given List, and the cast fails for any
     * other implementation.
     */
    private ArrayList<InputType> inputTypeList;
    private InputTypeSortAdapter sortAdapter;
    private DragSortBuilder dragController;
    private DragSortListView sortListView;

    private Context mContext;
    private SortListener sortListener;
    private View touchBlocker;

    private DictionaryPresenter inputTypeManager;
    private ProgressDialog progressDialog;

    private ArrayList<InputType> installedInputTypes;

    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the view.
     * Message 1 is sent after a successful delete and carries the removed type. Message 2 is sent
     * after a failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    InputType inputType = (InputType) msg.obj;
                    // The row is removed only after the presenter reports success. Then both the
                    // progress dialog and the confirmation dialog are closed.
                    sortAdapter.removeInputType(inputType);
                    sortAdapter.notifyDataSetChanged();
                    dismissProgressDialog();
                    if (AppContext.dialog != null && AppContext.dialog.isShowing()) {
                        AppContext.dialog.dismiss();
                    }
                    ToastUtil.show(
                            AppContext.getApplication(),
                            AppContext.getApplication().getResources().getString(R.string.delete_suc),
                            Toast.LENGTH_SHORT);
                    break;
                case 2:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    public interface SortListener {
        void onSortFinished();

        void onListChanged(List<InputType> inputTypes);
    }

    public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }

    public SortInputTypeView(final Context context, DictionaryPresenter inputTypeManager, List<InputType> inputTypeList,
                             ArrayList<InputType> installedInputTypes) {
        super(context);
        mContext = context;
        this.inputTypeList = (ArrayList<InputType>) inputTypeList;
        this.inputTypeManager = inputTypeManager;
        this.installedInputTypes = installedInputTypes;
        initData();
        initViews();
        // While a drag runs, the overlay is hidden so it does not block the drag. Afterwards it is
        // shown again only if this listener was the one that hid it.
        sortAdapter.setDragListener(new InputTypeSortAdapter.InputTypeDragListener() {
            private boolean hiddenByDrag;

            @Override
            public void onDragStart() {
                if (touchBlocker != null && touchBlocker.getVisibility() == VISIBLE) {
                    touchBlocker.setVisibility(GONE);
                    hiddenByDrag = true;
                }
            }

            @Override
            public void onDragEnd() {
                if (hiddenByDrag && touchBlocker != null && touchBlocker.getVisibility() == GONE) {
                    touchBlocker.setVisibility(VISIBLE);
                }
                hiddenByDrag = false;
            }
        });
    }

    private void initData() {
        sortAdapter = new InputTypeSortAdapter(inputTypeList);
        sortAdapter.setDeleteListener(new InputTypeSortAdapter.InputTypeDeleteListener() {
            @Override
            public void onDelete(final InputType inputType) {
                SortInputTypeView.this.confirmDelete(inputType);
            }
        });
    }

    void initViews() {
        sortListView = (DragSortListView) LayoutInflater.from(
                AppContext.getApplication()).inflate(R.layout.inputtype_sort_dslv, this, false);
        sortListView.setFocusable(false);
        sortListView.setVerticalScrollBarEnabled(false);
        sortListView.setAnimationCacheEnabled(false);
        sortListView.setBackgroundColor(Color.WHITE);
        sortListView.setCacheColorHint(Color.WHITE);
        sortListView.setDividerHeight(0);
        dragController = new DragSortBuilder(sortListView);
        dragController.setAdapter(sortAdapter).setDragHandleId(R.id.sort_button).build();
        dragController.setListener(this);
        // A list of exactly one item cannot be dragged. An empty or null list still allows
        // dragging.
        if (inputTypeList != null && inputTypeList.size() == 1) {
            sortListView.setDragEnabled(false);
        } else {
            sortListView.setDragEnabled(true);
        }
        addView(sortListView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Added after the list, so it is drawn above it. When visible and clickable, it takes all
        // touches meant for the list.
        touchBlocker = new View(AppContext.getApplication());
        touchBlocker.setClickable(true);
        touchBlocker.setVisibility(View.GONE);
        addView(touchBlocker,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        setGravity(Gravity.TOP);
    }

    /**
     * Refreshes the rows and signals onSortFinished as soon as a drag begins, not when it ends.
     */
    @Override
    public void onDragStarted(int position) {
        sortAdapter.notifyDataSetChanged();
        if (sortListener != null) {
            sortListener.onSortFinished();
        }
    }

    @Override
    public void onItemMoved(int srcPosition, int destPosition) {
        // 不可以移动的位置
        if (!sortAdapter.canMove(srcPosition, destPosition)) {
            ToastUtil.show(
                    AppContext.getApplication(),
                    getResources().getString(R.string.input_type_sort_text),
                    Toast.LENGTH_SHORT);
            sortListView.cancelDrag();
            return;
        }
        // Dropping a row where it started triggers neither a move nor a listener call.
        if (srcPosition != destPosition) {
            sortAdapter.moveItem(srcPosition, destPosition);
            inputTypeList = sortAdapter.getEditedInputTypeList();
            if (sortListener != null) {
                sortListener.onListChanged(inputTypeList);
            }
        }
    }

    public ArrayList<InputType> getEditedInputTypeList() {
        return sortAdapter.getEditedInputTypeList();
    }

    private final void confirmDelete(final InputType inputType) {
        // AppContext.dialog is static and shared, so any dialog it already shows blocks a new
        // confirmation.
        if (AppContext.dialog != null && AppContext.dialog.isShowing()) {
            return;
        }

        EmojiInitializer.initStorageDirs(getContext());
        // Storage directories are set up first. Deletion is offered only when storage is available
        // and storage permission is granted; otherwise only a failure toast is shown.
        if (AppContext.storageAvailable && PermissionUtil.hasStoragePermission()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(AppContext.getApplication().getString(R.string.uninstall_title));
            builder.setMessage(AppContext.getApplication().getString(R.string.zy_cj_ask_delete) + "\""
                    + inputType.getName() + "\"?");

            builder.setPositiveButton(R.string.bt_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog();
                            // The type is cast to DictionarySubtype, so deleting any other kind of
                            // InputType throws before the presenter is called.
                            inputTypeManager.removeDictionary((DictionarySubtype) inputType, new Callback() {

                                @Override
                                public void onSuccess(Object result) {
                                    handleSuccess((Boolean) result);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorDesc) {
                                    mHandler.sendMessage(mHandler.obtainMessage(2, 0, 0, inputType));
                                    ToastUtil.show(
                                            AppContext.getApplication(),
                                            getResources().getString(R.string.delete_fail),
                                            Toast.LENGTH_SHORT);
                                }

                                public void handleSuccess(Boolean result) {
                                    // The installed list is shrunk before the message is sent, so
                                    // the shared list no longer contains the type by the time the
                                    // row disappears.
                                    if (installedInputTypes != null && installedInputTypes.contains(inputType)) {
                                        installedInputTypes.remove(inputType);
                                    }
                                    mHandler.sendMessage(mHandler.obtainMessage(1, 0, 0, inputType));
                                }
                            });
                        }
                    });
            builder.setNegativeButton(R.string.bt_cancel, null);
            AppContext.dialog = builder.create();
            // Any way of closing the dialog, whether by confirm, cancel or back, also hides the
            // overlay if it is showing.
            AppContext.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (touchBlocker != null && touchBlocker.getVisibility() == VISIBLE) {
                        touchBlocker.setVisibility(GONE);
                    }
                }
            });
            AppContext.dialog.show();
        } else {
            ToastUtil.show(getContext(), getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Replaces the data and updates drag availability with the same one-item rule as initViews.
     */
    public void setDate(ArrayList<InputType> inputTypeList) {
        this.inputTypeList = inputTypeList;
        if (inputTypeList != null && inputTypeList.size() == 1) {
            sortListView.setDragEnabled(false);
        } else {
            sortListView.setDragEnabled(true);
        }
        sortAdapter.setInputTypes(inputTypeList);
        sortAdapter.notifyDataSetChanged();
    }

    public void restoreInputType(InputType toRestore) {
        sortAdapter.restoreInputType(toRestore);
    }

    /**
     * 获取经过删除选择后的输入类型列表。
     */
    public List<InputType> getDeletedInputTypes() {
        return sortAdapter.getDeletedInputTypes();
    }

    /**
     * Closes any earlier progress dialog first so that only one is ever shown. It cannot be
     * cancelled, so it stays until the Handler dismisses it after the presenter's answer.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getContext().getString(R.string.str_sym_del_tips));
        progressDialog.setCancelable(false);
        DialogHelper.showDialog(progressDialog);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
