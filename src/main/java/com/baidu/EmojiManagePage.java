/*
 * Shows the user's stored custom emoji as a list and lets them mark some and delete them. setState
 * drives everything: refreshItems either rebuilds the items from AppContext.emojiPkgManager
 * (browsing) or flags every item as selectable (selection), and the title button moves between the
 * two through toggleEdit. Item clicks keep mDeleteCount in step with the flags. Confirming the
 * dialog shows a progress dialog and starts DeleteTask, which removes the files off the UI thread
 * and posts this page back as a Runnable to reload the list.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;

public final class EmojiManagePage extends BasePage implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, View.OnClickListener, Runnable
{
  /**
   * Kept so onHide can close the confirmation dialog, and set to null once it has been dismissed.
   */
  private AlertDialog confirmDialog;
  private View contentView;
  private ListView listView;
  private TextView titleButton;
  private TextView bottomButton;
  /**
   * Set by showProgress and cleared by onDismiss, so a non-null value means a progress dialog may
   * still be up.
   */
  private ProgressDialog progressDialog;
  /**
   * Shared with the adapter and with DeleteTask. Each item's id holds its mode (0 while browsing),
   * path holds the displayed file and originalPath the file paired with it.
   */
  private ArrayList<EmojiCollectionItem> items;
  private EmojiListAdapter<EmojiCollectionItem> adapter;
  // 1 = browsing, 2 = selecting items to delete
  private int mState = 1;

  /**
   * Counts items whose id is 2; it feeds the bottom button's label and is reset to 0 each time
   * selection starts.
   */
  private int mDeleteCount = 0;

  public EmojiManagePage(ImeLayoutActivity paramImeLayoutActivity)
  {
    super(paramImeLayoutActivity);

    // Resources, storage directories, keyboard config and app info are all set up before the
    // layout is inflated or any list is loaded.
    CloudStrings.initResources(paramImeLayoutActivity, true);
    EmojiInitializer.initStorageDirs(paramImeLayoutActivity);
    EmojiInitializer.updateKeyboardConfig(paramImeLayoutActivity.getResources());
    EmojiInitializer.initAppInfo(paramImeLayoutActivity);

    this.contentView = LayoutInflater.from(getActivity()).inflate(R.layout.emoji_manage, null);
    this.listView = ((ListView)this.contentView.findViewById(R.id.list));
    this.bottomButton = ((ImeTextView)this.contentView.findViewById(R.id.bt_bottom));
    this.bottomButton.setOnClickListener(this);
    this.items = new ArrayList();
    this.adapter = new EmojiListAdapter(getActivity(), new EmojiManageAdapter(getActivity(), this), this.items);
    this.adapter.setSpan(1, 3);
    Configuration localConfiguration = getActivity().getResources().getConfiguration();
    DisplayMetrics localDisplayMetrics = getActivity().getResources().getDisplayMetrics();
    // Configuration orientation 1 is portrait. In any other orientation the display height is
    // passed instead of the width, so landscape items are sized from the edge that is horizontal
    // in portrait.
    this.adapter.setItemWidth(localConfiguration.orientation == 1 ? localDisplayMetrics.widthPixels : localDisplayMetrics.heightPixels);
    this.listView.setAdapter(this.adapter);
    // The list stays empty until setState is called; the constructor loads nothing itself.
    initViews();
  }

  private void initViews()
  {
    this.contentView.findViewById(R.id.banner_imageview).setVisibility(View.INVISIBLE);
    ActivityTitle actionbar = (ActivityTitle)this.contentView.findViewById(R.id.action_bar);
    actionbar.setListener(this);
    actionbar.setHeading(getActivity().getString(R.string.diy_emoji));
    this.titleButton = ((ImeTextView)this.contentView.findViewById(R.id.bt_title));
    this.titleButton.setOnClickListener(this);
    this.titleButton.setVisibility(View.VISIBLE);
  }

  @Override
  public View getContentView()
  {
    return this.contentView;
  }

  /**
   * Every state change rebuilds the items and buttons through refreshItems.
   */
  @Override
  public void setState(int paramInt)
  {
    this.mState = paramInt;
    refreshItems();
  }

  private void refreshItems()
  {
    // Any state other than 1 or 2 closes the activity; toggleEdit(false) reaches this while
    // browsing by passing 0.
    switch (this.mState)
    {
    default:
      getActivity().finish();
      break;
    case 1:
      this.items.clear();
      // In each pair, first is the original file and second is the displayed file.
      ArrayList<Pair<File, File>> localArrayList = AppContext.emojiPkgManager.getEmojiFilePairs();
      // A null list is treated as empty, so the adapter, the hint and the buttons are still
      // updated.
      if (localArrayList == null)
        localArrayList = new ArrayList<Pair<File, File>>();
      int pos = 0;
      for (Pair pair : localArrayList)
      {
        EmojiCollectionItem item1 = new EmojiCollectionItem();
        item1.path = ((File)pair.second).getAbsolutePath();
        item1.originalPath = ((File)pair.first).getAbsolutePath();
        item1.id = 0;
        // size stores the item's position, so the third pair gets size 2.
        item1.size = pos;
        this.items.add(item1);
        pos++;
      }
      if (this.items.size() == 0)
      {
        this.contentView.findViewById(R.id.err_hint).setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
      }
      else
      {
        this.contentView.findViewById(R.id.err_hint).setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
      }
      this.adapter.notifyDataSetChanged();
      this.titleButton.setText(R.string.edit);
      this.bottomButton.setVisibility(View.GONE);
      break;
    case 2:
      // id 1 = selectable, id 2 = marked for deletion
      for (EmojiCollectionItem item2 : this.items)
      {
        item2.id = 1;
      }
      this.adapter.notifyDataSetChanged();
      // Entering selection clears all marks, so the counter restarts at 0 and the bottom button
      // stays hidden until something is picked.
      this.mDeleteCount = 0;
      this.titleButton.setText(R.string.bt_cancel);
      this.bottomButton.setText(getActivity().getString(R.string.delete));
      this.bottomButton.setVisibility(View.GONE);
    }
  }

  @Override
  public int getState()
  {
    return this.mState;
  }

  /**
   * While browsing, true starts selection and false ends the page through state 0. During
   * selection either value returns to browsing, which is how the title button also serves as
   * cancel.
   */
  @Override
  public void toggleEdit(boolean paramBoolean)
  {
    int state;
    if (this.mState == 1)
      state = paramBoolean ? 2 : 0;
    else
      state = 1;

    setState(state);
  }

  /**
   * Both dialogs are closed when the page is hidden so neither outlives it.
   */
  @Override
  public void onHide()
  {
    dismissProgress();
    dismissConfirm();
  }

  private void dismissConfirm()
  {
    if (this.confirmDialog != null)
    {
      this.confirmDialog.dismiss();
      this.confirmDialog = null;
    }
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default:
      break;
    case R.id.check:
    case R.id.thumb:
      // Taps on thumbnails and check marks do nothing while browsing.
      if (this.mState != 2)
        break;
      // The tag holds the EmojiCollectionItem that the adapter bound to this view.
      EmojiCollectionItem item = (EmojiCollectionItem)view.getTag();
      if (item.id == 2)
      {
        item.id = 1;
        this.mDeleteCount --;
      }
      else
      {
        item.id = 2;
        this.mDeleteCount ++;
      }

      this.adapter.notifyDataSetChanged();
      // With three items marked, the label is the delete string followed by "(3)". At zero only
      // the plain string remains and the button is hidden.
      this.bottomButton.setText(getActivity().getString(R.string.delete) + (this.mDeleteCount > 0 ? "(" + this.mDeleteCount + ")" : ""));
      this.bottomButton.setVisibility(this.mDeleteCount > 0 ? View.VISIBLE : View.GONE);
      break;
    case R.id.banner_back:
      getActivity().finish();
      break;
    case R.id.bt_title:
      toggleEdit(true);
      break;
    case R.id.bt_bottom:
      String text = getActivity().getString(R.string.emoji_delete_confirm);
      // The page itself handles the dialog's buttons in onClick(DialogInterface, int).
      showConfirmDialog(text, this);
    }
  }

  /**
   * Runs on the UI thread after DeleteTask posts it. Returning to state 1 reloads the pairs from
   * disk, so deleted items drop out of the list.
   */
  @Override
  public void run()
  {
    dismissProgress();
    setState(1);
  }

  @Override
  public void onRecycle()
  {
  }

  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    // Clearing the field makes showProgress build a fresh dialog next time.
    this.progressDialog = null;
  }

  private final void showConfirmDialog(String paramString, DialogInterface.OnClickListener paramOnClickListener)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(AppContext.wrapContext(getActivity()));
    localBuilder.setMessage(paramString);
    localBuilder.setPositiveButton(R.string.bt_yes, paramOnClickListener);
    localBuilder.setNegativeButton(R.string.bt_no, paramOnClickListener);
    this.confirmDialog = localBuilder.create();
    DialogHelper.showDialog(this.confirmDialog);
  }

  private final void showProgress(String paramString)
  {
    // A second call while a dialog is already showing keeps the existing one.
    if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
      return;

    this.progressDialog = new ProgressDialog(getActivity());
    this.progressDialog.setTitle(CloudStrings.infos[42]);
    this.progressDialog.setMessage(paramString);
    // Not cancelable, so the user cannot close it while files are being deleted.
    this.progressDialog.setCancelable(false);
    this.progressDialog.setOnDismissListener(this);
    DialogHelper.showDialog(this.progressDialog);
  }

  private final void dismissProgress()
  {
    // The field is not nulled here; onDismiss does that.
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // -1 is DialogInterface.BUTTON_POSITIVE; the negative button only closes the dialog.
    if (which != -1)
    {
      return;
    }

    showProgress("");
    new DeleteTask().start();
  }

  /**
   * Runs on its own thread over the shared items list and deletes the files of each item whose id
   * is 2.
   */
  class DeleteTask extends Thread
  {
    private DeleteTask()
    {
    }

    @Override
    public void run()
    {
      for (EmojiCollectionItem item : EmojiManagePage.this.items)
      {
        if (item.id != 2)
          continue;

        File dynamicFile = new File(item.path);
        File originalFile = new File(item.originalPath);
        // The parent is read before the deletes so that its emptiness can be checked afterwards.
        File parentFile = dynamicFile.getParentFile();
        dynamicFile.delete();
        originalFile.delete();
        // remove the folder once it is empty
        if ((parentFile == null) || (!parentFile.isDirectory()) || (parentFile.list().length > 0))
          continue;
        parentFile.delete();
      }

      // When the view is no longer on screen the reload is skipped.
      if ((EmojiManagePage.this.contentView == null) || (!EmojiManagePage.this.contentView.isShown()))
        return;

      // post runs EmojiManagePage.run on the view's UI thread.
      EmojiManagePage.this.contentView.post(EmojiManagePage.this);
    }
  }
}
