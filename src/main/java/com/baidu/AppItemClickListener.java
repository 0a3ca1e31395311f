/*
 * Handles taps in the app-picker list so that exactly one radio button appears checked and the
 * host activity's selected package matches the tap. Header rows stand for the package named by
 * AppSwitchUtil.APPSWITCH_PACKAGE, and the rows below them come from the wrapped AppListAdapter.
 * All widgets and state are read and written through AppSwitchActivity's static accessors.
 */
package com.baidu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;
import com.baidu.browser.sailor.feature.appswitch.BdDownloadHelper;

public class AppItemClickListener implements AdapterView.OnItemClickListener {

    final AppSwitchActivity activity;

    public AppItemClickListener(final AppSwitchActivity host) {
        activity = host;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      // Only rows currently on screen are children, so this unchecks the visible radios, and
      // off-screen rows get their checked state again from the adapter's selected position when
      // they are bound.
      for (int i = 0; i < AppSwitchActivity.getAppListView(activity).getChildCount(); ++i) {
          final View itemView = AppSwitchActivity.getAppListView(activity).getChildAt(i);
          if (itemView != null) {
              final Object tag = itemView.getTag();
              if (tag != null && tag instanceof AppListAdapter.ViewHolder) {
                  final AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder)tag;
                  holder.radio.setChecked(false);
              }
          }
      }
      final Object tag = view.getTag();
      if (tag != null && tag instanceof AppListAdapter.ViewHolder) {
          final AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder)tag;
          holder.radio.setChecked(true);
      }
      // Positions below the header count are header rows, which select that package instead of an
      // adapter item.
      if (position < AppSwitchActivity.getAppListView(activity).getHeaderViewsCount()) {
          AppSwitchActivity.getAlwaysCheckBox(activity).setChecked(true);
          // The confirm button is enabled when that package is installed; otherwise it is disabled
          // only if the download helper reports a finished download.
          if (AppSwitchActivity.isPackageInstalled(activity, AppSwitchUtil.APPSWITCH_PACKAGE)) {
              AppSwitchActivity.getConfirmButton(activity).setEnabled(true);
          } else {
              if (BdDownloadHelper.getInstance(AppSwitchActivity.getHostContext(activity)).isDownloadSuccess()) {
                  AppSwitchActivity.getConfirmButton(activity).setEnabled(false);
              }
          }
          AppSwitchActivity.getAppListView(activity).clearSelection();
          ((AppListAdapter)((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter()).setSelectedPosition(AppSwitchUtil.INVALID_POSITION);
          if (AppSwitchActivity.getHeaderRadio(activity) != null) {
              AppSwitchActivity.getHeaderRadio(activity).setChecked(true);
          }
          AppSwitchActivity.setSelectedPackage(activity, AppSwitchUtil.APPSWITCH_PACKAGE);
      } else {
          if (AppSwitchActivity.getHeaderRadio(activity) != null) {
              AppSwitchActivity.getHeaderRadio(activity).setChecked(false);
          }
          AppSwitchActivity.getAlwaysCheckBox(activity).setChecked(false);
          AppSwitchActivity.getConfirmButton(activity).setEnabled(true);
          final HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)parent.getAdapter();
          final AppListAdapter appListAdapter = (AppListAdapter)headerViewListAdapter.getWrappedAdapter();
          // ListView positions count header rows, so they are subtracted to get the adapter index:
          // with one header, position 3 becomes item 2.
          final int selectedPosition = position - AppSwitchActivity.getAppListView(activity).getHeaderViewsCount();
          appListAdapter.setSelectedPosition(selectedPosition);
          // An index outside the item list yields an empty package name rather than an exception.
          final String packageName = appListAdapter.getPackageName(selectedPosition);
          AppSwitchActivity.setSelectedPackage(activity, packageName);
      }
    }
}
