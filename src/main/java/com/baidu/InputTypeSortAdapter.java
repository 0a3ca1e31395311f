package com.baidu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the input-type sorting list: the name of each input type and a delete mark. Deleted
 * types leave the list but are remembered until they are restored or the edit is saved.
 */
public class InputTypeSortAdapter extends BaseAdapter {
    public interface InputTypeDeleteListener {
        void onDelete(InputType inputType);
    }

    public interface InputTypeDragListener {
        void onDragStart();

        void onDragEnd();
    }

    private ArrayList<InputType> inputTypes;
    private final List<InputType> deleted = new ArrayList<>();
    private InputTypeDeleteListener deleteListener;
    private InputTypeDragListener dragListener;

    public InputTypeSortAdapter(ArrayList<InputType> inputTypes) {
        this.inputTypes = inputTypes != null ? inputTypes : new ArrayList<InputType>();
    }

    public void setDeleteListener(InputTypeDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setDragListener(InputTypeDragListener listener) {
        this.dragListener = listener;
    }

    public void setInputTypes(ArrayList<InputType> list) {
        this.inputTypes = list != null ? list : new ArrayList<InputType>();
    }

    public void removeInputType(InputType inputType) {
        if (inputTypes.remove(inputType) && !deleted.contains(inputType)) {
            deleted.add(inputType);
        }
    }

    public void restoreInputType(InputType inputType) {
        if (inputType != null && deleted.remove(inputType) && !inputTypes.contains(inputType)) {
            inputTypes.add(inputType);
            notifyDataSetChanged();
        }
    }

    public List<InputType> getDeletedInputTypes() {
        return new ArrayList<>(deleted);
    }

    public ArrayList<InputType> getEditedInputTypeList() {
        return inputTypes;
    }

    public boolean canMove(int from, int to) {
        return from != to && from >= 0 && to >= 0 && from < inputTypes.size() && to < inputTypes.size();
    }

    public void moveItem(int from, int to) {
        if (!canMove(from, to)) {
            return;
        }
        if (dragListener != null) {
            dragListener.onDragStart();
        }
        InputType item = inputTypes.remove(from);
        inputTypes.add(to, item);
        notifyDataSetChanged();
        if (dragListener != null) {
            dragListener.onDragEnd();
        }
    }

    @Override
    public int getCount() {
        return inputTypes.size();
    }

    @Override
    public InputType getItem(int position) {
        return inputTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView name;
        TextView delete;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            name = (TextView) row.getChildAt(0);
            delete = (TextView) row.getChildAt(1);
        } else {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            name = new TextView(parent.getContext());
            name.setTextSize(16);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            delete = new TextView(parent.getContext());
            delete.setText("\u2715");
            delete.setTextSize(16);
            delete.setPadding(pad, 0, 0, 0);
            row.addView(delete);
        }
        final InputType inputType = inputTypes.get(position);
        name.setText(inputType.getName());
        delete.setVisibility(inputTypes.size() > 1 ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(inputType);
                }
            }
        });
        return row;
    }
}
