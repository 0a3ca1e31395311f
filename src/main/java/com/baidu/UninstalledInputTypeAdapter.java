/*
 * RecyclerView adapter listing input types that are not installed; each row shows the type's name
 * and, when the alias map has one, its alias. Tapping a row refreshes the network info and shows a
 * no-network toast when offline. Otherwise it marks the placeholder or real download button busy
 * and passes the type and that button to the download listener. The list is held by reference, so
 * setInputTypes and removeInputType change what the rows show and redraw the whole list.
 */
package com.baidu;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.ime.international.view.AbsInputTypeDownloadCompactButton;
import com.baidu.input.ime.international.view.FakeInputTypeDownloadButton;
import com.baidu.input.ime.international.view.RealInputTypeDownloadButton;
import com.baidu.input_heisha.R;

import java.util.List;
import java.util.Map;

public class UninstalledInputTypeAdapter extends RecyclerView.Adapter {

    /**
     * This listener is optional; without it, taps that pass the network check do nothing.
     */
    private OnDownloadClickListener downloadClickListener;

    /**
     * Alias text for each type; when the map is null, every alias is hidden.
     */
    private Map<InputType, String> aliasMap;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.onCreateInputTypeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((InputTypeViewHolder) holder, position);
    }

    public void setDownloadClickListener(OnDownloadClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(InputType inputType, AbsInputTypeDownloadCompactButton downloadButton);
    }

    private List<InputType> inputTypes;

    /**
     * Both arguments are stored as given, not copied, and a null list gives zero rows.
     */
    public UninstalledInputTypeAdapter(List<InputType> inputTypes, Map<InputType, String> map) {
        this.inputTypes = inputTypes;
        aliasMap = map;
    }

    public InputTypeViewHolder onCreateInputTypeHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context, and the item is not attached to the parent here.
        View view = LayoutInflater.from(InputCoreManager.getAppContext())
                .inflate(R.layout.uninstalled_inputtype_item, parent, false);
        return new InputTypeViewHolder(view);
    }

    public void bindViewHolder(InputTypeViewHolder holder, int position) {
        InputType inputType = this.getInputType(position);
        // A row whose list entry is null keeps whatever it showed before.
        if (inputType == null) {
            return;
        }
        holder.bind(inputType, position);
    }

    @Override
    public int getItemCount() {
        return inputTypes == null ? 0 : inputTypes.size();
    }

    public InputType getInputType(int position) {
        // With a non-null list, List.get throws for a position outside the list.
        return inputTypes != null ? inputTypes.get(position) : null;
    }

    public void setInputTypes(List<InputType> inputTypes) {
        this.inputTypes = inputTypes;
        notifyDataSetChanged();
    }

    public void removeInputType(InputType inputType) {
        if (inputTypes != null) {
            // Removes from the caller's list object, and the full redraw happens even when the
            // list is null.
            inputTypes.remove(inputType);
        }
        notifyDataSetChanged();
    }

    class InputTypeViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        RealInputTypeDownloadButton realDownloadButton;
        FakeInputTypeDownloadButton fakeDownloadButton;
        TextView aliasView;
        LinearLayout itemLayout;

        /**
         * Both fields are set by bind. The click handler reads inputType from the holder, so the
         * single listener serves every item the holder is recycled for.
         */
        int position = RecyclerView.NO_POSITION;
        InputType inputType;

        public InputTypeViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.input_type_item);
            nameView = (TextView) itemView.findViewById(R.id.uninstalled_input_type_name);
            realDownloadButton = (RealInputTypeDownloadButton) itemView.findViewById(R.id.real_input_type_down_load_btn);
            fakeDownloadButton = (FakeInputTypeDownloadButton) itemView.findViewById(R.id.fake_input_type_down_load_btn);
            aliasView = (TextView) itemView.findViewById(R.id.input_type_alias);
            setupClickListener();
        }

        public void bind(InputType inputType, int position) {
            String alias;
            this.inputType = inputType;
            this.position = position;
            // Each bind returns both buttons to state 0, the state the click handler requires
            // before it starts a download.
            realDownloadButton.setState(0);
            fakeDownloadButton.setState(0);
            nameView.setText(inputType.getName());
            // A missing map and a missing key both hide the alias, since TextUtils.isEmpty treats
            // null as empty.
            alias = aliasMap == null ? "" : aliasMap.get(inputType);
            if (TextUtils.isEmpty(alias)) {
                aliasView.setVisibility(View.GONE);
            } else {
                aliasView.setText(alias);
                aliasView.setVisibility(View.VISIBLE);
            }
        }

        private void setupClickListener() {
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputType == null) {
                        return;
                    }
                    NetworkHelper.refreshNetworkInfo(InputCoreManager.getAppContext());
                    NetworkHelper.refreshNetworkType(InputCoreManager.getAppContext());
                    // A network state of 0 or less counts as offline, so only the toast is shown.
                    if (InputCoreManager.networkState <= 0) {
                        ToastUtil.show(InputCoreManager.getAppContext(), InputCoreManager.getAppContext().getResources()
                                .getString(R.string.network_nonetwork), Toast.LENGTH_SHORT);
                        return;
                    }
                    // Handwriting types use the placeholder button, all others the real download button
                    if (DictionaryUtils.isHandwriting(inputType)) {
                        // A tap starts a download only when the listener is set and the button is
                        // at state 0. The button is then shown and set to state 2 before the
                        // listener runs, so repeat taps are ignored until the next bind.
                        if (downloadClickListener != null
                                && fakeDownloadButton.getState() == 0) {
                            fakeDownloadButton.setVisibility(View.VISIBLE);
                            fakeDownloadButton.setState(2);
                            downloadClickListener.onDownloadClick(inputType, fakeDownloadButton);
                        }
                    } else {
                        if (downloadClickListener != null
                                && realDownloadButton.getState() == 0) {
                            realDownloadButton.setVisibility(View.VISIBLE);
                            realDownloadButton.setState(2);
                            downloadClickListener.onDownloadClick(inputType, realDownloadButton);
                        }
                    }
                }
            });
        }
    }
}
