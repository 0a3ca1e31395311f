/*
 * Builds the place picker: a static map image with a pointer overlay above a selectable list of
 * places. Selection state lives in selectedIndex plus each PoiInfo's selected flag. Tapping a row
 * moves both and reloads the map for that place through LbsRequester.buildStaticMapUrl. The OK and
 * Cancel buttons report to the PoiSelectListener, and OK passes the item at selectedIndex.
 * addCurrentLocation seeds the list with the device's own location first and already selected,
 * which matches the initial selectedIndex of 0.
 */
package com.baidu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.common.imageloader.transform.RoundedCornersTransformation;
import com.baidu.input.ime.smartreply.lbs.SearchResultList;
import com.baidu.input_heisha.R;

import java.util.List;

public class LbsDetailView implements View.OnClickListener {

    private View rootView;
    private ImageView mapImage;
    private ImageView pointerImage;
    private SearchResultList searchResultList;

    /**
     * Adapter position of the highlighted row; it starts at 0, the row that addCurrentLocation
     * inserts.
     */
    private int selectedIndex = 0;

    private Context context;
    private LbsRequester lbsRequester;
    private PoiSelectListener listener;

    public LbsDetailView(Context context, LbsRequester requester, PoiSelectListener listener) {
        this.lbsRequester = requester;
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.smart_reply_lbs_detail_layout, null);
        mapImage = rootView.findViewById(R.id.map_image);
        pointerImage = rootView.findViewById(R.id.pointer_image);
        searchResultList = rootView.findViewById(R.id.search_result_list);
        TextView okBtn = rootView.findViewById(R.id.ok_btn);
        TextView cancelBtn = rootView.findViewById(R.id.cancel_btn);

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        searchResultList.setOnItemClickListener(new SearchResultList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PoiInfo item = searchResultList.getSearchResultAdapter().getItemAt(position);
                // Tapping the row that is already selected does nothing, so the map is not
                // reloaded.
                if (position == selectedIndex) {
                    return;
                }
                // The pointer stays hidden while the new map loads; only loadMap's success
                // callback shows it again.
                pointerImage.setVisibility(View.GONE);
                item.setSelected(true);
                // The old row loses its flag before the refresh, so the old and new rows swap
                // their highlight in one redraw.
                searchResultList.getSearchResultAdapter().getItemAt(selectedIndex).setSelected(false);
                searchResultList.getSearchResultAdapter().notifyDataSetChanged();
                selectedIndex = position;

                String mapUrl = lbsRequester.buildStaticMapUrl(item);
                loadMap(mapUrl);
            }
        });
        // Hidden until a map image has loaded.
        pointerImage.setVisibility(View.GONE);
    }

    public void setResults(List<PoiInfo> result) {
        searchResultList.getSearchResultAdapter().setData(result);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            listener.onCancel();
        } else if (id == R.id.ok_btn) {
            PoiInfo item = searchResultList.getSearchResultAdapter().getItemAt(selectedIndex);
            listener.onPoiSelected(item);
        }
    }

    /**
     * Loads the map into mapImage with rounded corners. The pointer is shown on success and hidden
     * on failure, so it only appears over a real map.
     */
    public void loadMap(String mapUrl) {
        ImageOptions imageOption = new ImageOptions.ImageOptionsBuilder()
                .setScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingResId(R.drawable.loading_bg_big)
                .setErrorResId(R.drawable.loading_bg_big)
                .build();
        ImageLoader.with(context)
                .options(imageOption)
                .load(mapUrl)
                .transform(new RoundedCornersTransformation(8, 1))
                .listener(new DrawableLoadCallback() {
                    @Override
                    public void onLoadSuccess(Drawable drawable) {
                        pointerImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailure(Drawable errorDrawable) {
                        pointerImage.setVisibility(View.GONE);
                    }

                })
                .into(mapImage);
    }

    /**
     * 定位加载成功后添加用于定位的 poi 点
     */
    public void addCurrentLocation(String address, List<PoiInfo> pois) {
        // Builds a selected entry from the requester's current coordinates and the address label
        // sent by the server. Example: with pois [A, B] the list becomes [current, A, B], and the
        // map is centred on the current location.
        PoiInfo poiInfo = new PoiInfo(address, lbsRequester.latitude, lbsRequester.longitude, true);
        // Inserts into the caller's list itself, so the adapter receives that same list with the
        // new head.
        pois.add(0, poiInfo);
        String mapUrl = lbsRequester.buildStaticMapUrl(poiInfo);
        loadMap(mapUrl);
        setResults(pois);
    }

    public View getView() {
        return rootView;
    }

    public interface PoiSelectListener {

        void onPoiSelected(PoiInfo poiInfo);

        void onCancel();
    }

}
