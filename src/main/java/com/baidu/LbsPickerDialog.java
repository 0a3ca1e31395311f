/*
 * Shows a slide-up panel for choosing a nearby place. Building the content starts a location
 * request, sizes the map image and reuses one LbsRequester and one LbsDetailView across openings.
 * The first location fix after each opening triggers a single POI request, and its results fill
 * the detail view. Selecting a place or cancelling is passed to the external listener, and then
 * the panel dismisses.
 */
package com.baidu;

import android.location.Location;
import android.view.View;
import android.widget.Toast;

import com.baidu.util.PixelUtil;

import java.util.List;

public class LbsPickerDialog extends SlideUpPanel implements LbsCallback,
        LbsDetailView.PoiSelectListener, LocationHelper.LocationListener {

    private LbsDetailView detailView;
    private LbsRequester lbsRequester;

    private LbsDetailView.PoiSelectListener listener;
    /**
     * True until the current opening has sent its POI request. getContent and onRelease reset it,
     * so later fixes only update the coordinates.
     */
    private boolean firstStart = true;

    @Override
    protected View getContent() {
        LocationHelper.getInstance().requestLocation(AppContext.imeService, this);
        firstStart = true;

        // Half of the screen width after a 30dp margin, e.g. (1080 - 90) / 2 = 495 px on a 1080
        // px, 3x-density screen.
        float width =
                (float) (DisplayUtil.getScreenWidth(imeService) - PixelUtil.toPixelFromDIP(30)) / 2;
        // The height equals 75dp at full width: 450 / 2 / 495 ≈ 0.4545, giving 495 x 225. When the
        // width is capped at 1024, the height shrinks by the same ratio.
        float ratio = (float) PixelUtil.toPixelFromDIP(150) / 2 / width;
        int mapWidth = width > 1024 ? 1024 : (int) width;
        int mapHeight = (int) (ratio * mapWidth);
        if (null == lbsRequester) {
            lbsRequester = new LbsRequester(this);
        }
        lbsRequester.setSize(mapWidth, mapHeight);
        if (null == detailView) {
            detailView = new LbsDetailView(imeService, lbsRequester, this);
        }
        View rootView = detailView.getView();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks on the panel itself
            }
        });
        return rootView;
    }

    @Override
    public void onPoisLoaded(String mapUrl, String address, List<PoiInfo> pois) {
        detailView.addCurrentLocation(address, pois);
    }

    @Override
    public void onError(String msg) {
        // The toast text is fixed, and msg is not shown.
        ToastUtils.show(AppContext.imeService, "获取地理位置失败", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onRelease() {
        firstStart = true;
    }

    @Override
    public void onPoiSelected(PoiInfo poiInfo) {
        // A null selection is ignored and the panel stays open.
        if (null == poiInfo) {
            return;
        }
        if (null != listener) {
            listener.onPoiSelected(poiInfo);
        }
        dismiss();
    }

    @Override
    public void onCancel() {
        if (null != listener) {
            listener.onCancel();
        }
        dismiss();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (null == location) {
            onError("get Location Fail!");
        } else {
            // Coordinates are refreshed on every fix, but only the first fix per opening sends a
            // request.
            lbsRequester.setLocation(location.getLatitude(), location.getLongitude());
            if (firstStart) {
                lbsRequester.requestPois();
                firstStart = false;
            }
        }
    }

    public void setListener(LbsDetailView.PoiSelectListener listener) {
        this.listener = listener;
    }
}
