package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.baidu.input.pub.CellInfo;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

/**
 * The installed cells (from the engine): a tap switches a cell on or off, a long press offers to
 * uninstall it.
 */
public class InstalledCellListView extends ListView {
    private final ArrayList<CellInfo> cells = new ArrayList<CellInfo>();
    private final ArrayAdapter<CellInfo> adapter;

    public InstalledCellListView(Context context) {
        super(context);
        adapter = new ArrayAdapter<CellInfo>(context, android.R.layout.simple_list_item_multiple_choice, cells) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                CellInfo info = getItem(position);
                view.setText(info.name + " (" + info.ci_count + ")");
                view.setChecked(info.getEnabled());
                return view;
            }
        };
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppContext.inputCore != null) {
                    CellUtils.toggleCellEnabled(cells.get(position));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final CellInfo info = cells.get(position);
                new AlertDialog.Builder(getContext()).setTitle(info.name)
                        .setPositiveButton(R.string.bt_unins, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (AppContext.inputCore != null) {
                                    CellUtils.uninstallCell(info);
                                    update();
                                }
                            }
                        }).setNegativeButton(R.string.bt_back, null).show();
                return true;
            }
        });
    }

    /** Reads the installed cells again. */
    public void update() {
        cells.clear();
        if (AppContext.inputCore != null) {
            synchronized (AppContext.inputCore) {
                int n = AppContext.inputCore.PlCellCount();
                if (n > 0) {
                    CellInfo[] infos = new CellInfo[n];
                    n = AppContext.inputCore.PlCellGetinfo(infos);
                    for (int i = 0; i < n; i++) {
                        if (infos[i] != null) {
                            cells.add(infos[i]);
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void clean() {
        cells.clear();
        adapter.notifyDataSetChanged();
    }
}
