/*
 * Shows the user's saved symbol collection as a three-column grid of text thumbnails and lets them
 * delete entries. The page has a browse state (1) and an edit state (2). In browse state
 * refreshItems reloads the collection package from storage into items; in edit state it gives
 * every cell a checkbox. The adapter holds the same CollectionItem objects as items, so check
 * changes made in onClick show up on the next notifyDataSetChanged. Deleting goes through a
 * confirm dialog, saves the remaining names back to the collection package and returns to browse
 * state, which reloads from what was just saved.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

@SuppressLint({ "InflateParams" })
public final class SymCollectionManager extends BasePage implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
        View.OnClickListener, Runnable {
    
    // 编辑或不编辑状态
    private int mState = 1;
    
    // 删除数目
    private int mDeleteCount = 0;
    
    // Joins an item's text and its list index into the string passed on when an item is tapped in
    // browse state.
    public static String SEPARATOR = "----";

    // Data for one grid cell. state 0 shows no checkbox, 1 an empty one and 2 a checked one; id is
    // the item's index in the loaded package list.
    public static class CollectionItem {
        
        public int state;
        
        public String name;
        
        public int id;
        
        /**
         * Rendered lazily by getView from name and reused until it is recycled.
         */
        public Bitmap bitmap;
    }
    
    // Grid adapter that draws each item as a bitmap of its text. setWidth and setHeight must be
    // called before cells are created, because getView copies both values into each new cell's
    // layout params.
    public class CollectionAdapter extends BaseAdapter {
        
        private LayoutInflater inflater;
        
        private View.OnClickListener clickListener;
        
        private ArrayList<CollectionItem> list = new ArrayList<CollectionItem>();
        
        private Drawable uncheckDrawable = null;
        
        private Drawable checkedDrawable = null;
        
        private int itemWidth;

        private int itemHeight;
        
        /**
         * Base text size of 17 density-independent pixels, e.g. 34 px at density 2, before any
         * shrinking.
         */
        private float size;

        public CollectionAdapter(Context context, View.OnClickListener listener,
                LayoutInflater inflater) {
            clickListener = listener;
            this.inflater = inflater;
            size = InputCoreManager.density * 17;
            uncheckDrawable = inflater.getContext().getResources()
                    .getDrawable(R.drawable.circle_checkbox_false);
            // The checked look is built once here from the same circle image as the unchecked one,
            // and both are shared by all cells.
            checkedDrawable = createCheckDrawable(inflater.getContext()
                    .getResources());
        }

        public void setWidth(int width) {
            itemWidth = width;
        }

        public void setHeight(int height) {
            itemHeight = height;
        }

        /**
         * With exclusive false the old list is cleared so the given items replace it; with true
         * they are appended. addAll stores the same item references, so later state changes on
         * them appear here. Null input returns 0 and leaves the list untouched.
         */
        public int setItems(ArrayList<CollectionItem> items, boolean exclusive) {
            if (items == null) {
                return 0;
            }

            if (!exclusive) {
                list.clear();
            }

            list.addAll(items);
            notifyDataSetChanged();
            return list.size();
        }
        
        public final CollectionItem getItemAt(int position) {
            if (position >= 0 && position < list.size()) {
                return list.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RelativeLayout layout = null;
            ViewHolder holder = null;

            // A new cell is inflated and sized to the current item width and height; a recycled
            // one reuses the holder kept in its tag.
            if (convertView == null) {
                layout = (RelativeLayout) inflater.inflate(
                        R.layout.sym_collection_item, parent, false);

                ViewGroup.LayoutParams param = layout.getLayoutParams();
                param.height = itemHeight;
                param.width = itemWidth;
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.thumb = (ImageView) layout.findViewById(R.id.thumb);
                viewHolder.check = (ImageView) layout.findViewById(R.id.check);

                layout.setTag(viewHolder);
                holder = viewHolder;
                convertView = layout;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Clicks are handled on the thumb and check children, whose layout ids drive onClick,
            // so this position id does not affect click routing.
            convertView.setId(position);
            
            // The first two columns of the three-column grid get a one-pixel right and bottom gap
            // and the last column only a bottom gap, so dividers appear between cells and not at
            // the right edge.
            if (position % 3 == 0) {
                convertView.setPadding(0, 0, DIVIDER_SIZE, DIVIDER_SIZE);
            } else if (position % 3 == 1) {
                convertView.setPadding(0, 0, DIVIDER_SIZE, DIVIDER_SIZE);
            } else if (position % 3 == 2) {
                convertView.setPadding(0, 0, 0, DIVIDER_SIZE);
            }

            CollectionItem item = getItemAt(position);
            if (item.bitmap == null || item.bitmap.isRecycled()) {
                item.bitmap = createTextBitmap(item.name, itemWidth, itemHeight);
            }
            // A bitmap that fits the cell is shown at its natural size, centered; a larger one is
            // scaled down to fit.
            if (item.bitmap.getHeight() <= itemHeight
                    && item.bitmap.getWidth() <= itemWidth) {
                holder.thumb.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                holder.thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);

            }
            holder.thumb.setImageBitmap(item.bitmap);
            // Both children share the page's listener and carry the item as their tag, so onClick
            // can toggle the item's state directly.
            holder.check.setOnClickListener(clickListener);
            holder.thumb.setOnClickListener(clickListener);
            if (item.state == 1) {
                holder.check.setBackgroundDrawable(uncheckDrawable);
            } else if (item.state == 2) {
                holder.check.setBackgroundDrawable(checkedDrawable);
            } else if (item.state == 0) {
                holder.check.setBackgroundDrawable(null);
            }
            holder.check.setTag(item);
            holder.thumb.setTag(item);

            return convertView;
        }
        
        private final static int DIVIDER_SIZE = 1;

        public class ViewHolder {
            
            public ImageView thumb;
            
            public ImageView check;
        }
        
        // Renders the text lines into a bitmap, shrinking the text to fit the width
        public final Bitmap createTextBitmap(String textString,
                int width, int height) {
            if (textString == null) {
                return null;
            }

            // Each newline-separated part becomes its own drawn line; with limit 0, trailing empty
            // parts are dropped.
            String[] tmp = textString.split("\n", 0);

            String longestLine = "";
            float textMaxWidth = 0;
            Paint paint = new SystemFontTextPaint();
            paint.setTextSize(size);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT);
            
            // The widest line sets both the shrink factor and the bitmap width.
            for (String line : tmp) {
                float lineWidth = paint.measureText(line);
                if (lineWidth > textMaxWidth) {
                    longestLine = line;
                    textMaxWidth = lineWidth;
                }
            }

            shrinkTextSize(width, textMaxWidth, paint);
            
            int maxWidth = (int) paint.measureText(longestLine);
            // The height allows 16/15 of the text size per line, e.g. two lines at 15 px give 32
            // px, and one more pixel is added below.
            int maxHeight = (int) (tmp.length * paint.getTextSize() * 16 / 15);
            
            // When shrinking cut the widest line to less than half its first width, e.g. from 300
            // to 140 px, the text is drawn bold.
            if (textMaxWidth > maxWidth << 1) {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            
            Rect bound = new Rect(0, 0, maxWidth + 1, maxHeight + 1);

            // Returns null instead of creating a bitmap when either side is not positive.
            if (bound.width() > 0 && bound.height() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(bound.width(),
                        bound.height(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);

                // The first baseline sits at nine tenths of the text size so the glyphs stay
                // inside the bitmap. Each later line moves down by the same 16/15 step used for
                // the height.
                int top = (int) (paint.getTextSize() * 9f / 10f);
                int left = (int) ((bound.width() - maxWidth * size / size) / 2);

                for (String line : tmp) {
                    canvas.drawText(line, left, top, paint);
                    top = (int) (top + paint.getTextSize() * 16 / 15);
                }

                canvas.save();
                canvas.restore();
                return bitmap;
            }
            return null;
        }
        
        /**
         * Scales the text size by width over textWidth, takes one more off and truncates to a
         * whole number. For example, size 34, width 120 and text width 240 give 34*120/240 - 1 =
         * 16. Text that already fits keeps its size.
         */
        public final void shrinkTextSize(int width, float textWidth,
                Paint paint) {
            if (textWidth > width) {
                paint.setTextSize((int) (paint.getTextSize() * (width)
                        / (textWidth) - 1));
            }
        }

    }

    private View rootView;
    
    private CollectionAdapter adapter;
    
    private TextView titleButton;

    private TextView bottomButton;

    private GridView gridView;

    private ArrayList<CollectionItem> items;
    
    private AlertDialog confirmDialog;
    
    private ProgressDialog progressDialog;
    
    private SymPkgInfo symPkgInfo;
    
    private int itemHeight = 0;
    
    private int itemWidth = 0;
    
    private boolean showTip;

    // Runs the shared initialisers before anything reads resources or storage, then builds default
    // package info, the layout and the grid. The adapter must exist before initGridLayout, which
    // hands it the cell width. items stays empty until setState triggers refreshItems.
    public SymCollectionManager(ImeLayoutActivity activity, boolean showTip) {
        super(activity);
        
        CloudStrings.initResources(activity, true);
        EmojiInitializer.initStorageDirs(activity);
        Resources r = activity.getResources();
        EmojiInitializer.updateKeyboardConfig(r);
        EmojiInitializer.initAppInfo(activity);

        this.showTip = showTip;
        
        intiCollectionInfo();
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.sym_collection_manage, null);

        gridView = (GridView) rootView.findViewById(R.id.list);
        bottomButton = (ImeTextView) rootView.findViewById(R.id.bt_bottom);

        initTitleBar();

        bottomButton.setOnClickListener(this);
        items = new ArrayList<CollectionItem>();

        adapter = new CollectionAdapter(activity, this, getActivity()
                .getLayoutInflater());
        initGridLayout(activity);
        gridView.setAdapter(adapter);
    }
    
    private void initTitleBar() {
        rootView.findViewById(R.id.banner_imageview).setVisibility(View.INVISIBLE);
        ActivityTitle title = (ActivityTitle) rootView.findViewById(R.id.action_bar);
        title.setListener(this);
        title.setHeading(getActivity().getString(R.string.add_sym_title));

        titleButton = (ImeTextView) rootView.findViewById(R.id.bt_title);
        titleButton.setOnClickListener(this);
        titleButton.setVisibility(View.VISIBLE);
    }
    
    // Replaces the package info with what SymbolManager loads for "collection"; refreshItems turns
    // its mList into grid items.
    public void loadCollectionInfo() {
        symPkgInfo = null;
        symPkgInfo = SymbolManager.loadPkg(getActivity(),
                "collection", false);
    }
    
    // Writes the item names in their current order to the private "collection" file, with
    // symPkgInfo as metadata, then redraws the grid.
    public void saveCollection() {
        ArrayList<String> content = new ArrayList<String>();
        if (items != null) {
            for (CollectionItem item : items) {
                content.add(item.name);
            }
        }
        SymbolManager.saveSymPkg(PathManager.getInstance().getPrivateFilesPath(
                "collection"), content, 0, symPkgInfo);
        adapter.notifyDataSetChanged();
    }

    // Fills default metadata for the collection package, using "collection" as both name and
    // category and taking the UID from the collection entry of DefaultEmoji.
    public void intiCollectionInfo() {
        symPkgInfo = new SymPkgInfo();
        symPkgInfo = new SymPkgInfo();
        symPkgInfo.mName = "collection";
        symPkgInfo.mCate = symPkgInfo.mName;
        symPkgInfo.mImeCode = "0";
        symPkgInfo.mVesion = "0";
        symPkgInfo.mUID = "" + EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION.getId();
    }

    // Three equal columns share the screen width, or the screen height outside portrait, less two
    // pixels for the two dividers. For example, 1080 gives (1080 - 2) / 3 = 359 px per cell.
    private void initGridLayout(Activity activity) {
        gridView.setNumColumns(3);
        int width = InputCoreManager.screenWidth;
        if (!InputCoreManager.isPortrait)
            width = InputCoreManager.screenHeight;

        width -= 2;
        itemWidth = width / 3;
        adapter.setWidth(itemWidth);
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public void setState(int state) {
        mState = state;
        refreshItems();
    }
    
    // Page state 1 reloads from storage and 2 enters edit mode. Any other value, such as the 0
    // that switchState gives when leaving browse without editing, finishes the activity.
    private void refreshItems() {
        switch (mState) {
        case 1:
            items.clear();
            loadCollectionInfo();
            if (symPkgInfo != null && symPkgInfo.mList != null) {
                for (int j = 0; j < symPkgInfo.mList.size(); j++) {
                    CollectionItem item = new CollectionItem();
                    item.name = symPkgInfo.mList.get(j).text;
                    item.id = j;
                    item.state = 0;
                    items.add(item);
                }
            }
            // Cells are square: their height follows the width set in initGridLayout.
            itemHeight = itemWidth;
            adapter.setHeight(itemHeight);
            // An empty collection hides the grid and shows the error hint instead.
            if (items.size() == 0) {   
                rootView.findViewById(R.id.err_hint).setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.err_hint).setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
            adapter.setItems(items, false);
            adapter.notifyDataSetChanged();
            titleButton.setText(R.string.edit);
            bottomButton.setVisibility(View.GONE);
            // The tip is shown at most once per page, on the first browse refresh.
            if (showTip) {
                showTip = false;
                ToastUtil.show(getActivity(), R.string.sym_collection_tip, Toast.LENGTH_SHORT);
            }
            break;
            
        case 2:
            // Every item gets an unchecked box and the delete count restarts at zero, so entering
            // edit mode, or calling refresh while in it, clears earlier selections. The delete
            // button stays hidden until something is checked.
            for (CollectionItem item : items) {
                item.state = 1;
            }
            adapter.notifyDataSetChanged();
            mDeleteCount = 0;
            titleButton.setText(R.string.bt_cancel);
            bottomButton
                    .setText(getActivity().getString(R.string.delete));
            bottomButton.setVisibility(View.GONE);
            break;
            
        default:
            getActivity().finish();
            break;
        }
    }

    @Override
    public int getState() {
        return mState;
    }
    
    @Override
    public void switchState(boolean toEdit) {
        int lastState = getState();
        if (lastState == 1) {
            if (toEdit) {
                lastState = 2;
            } else {
                lastState = 0;
            }
        } else {
            lastState = 1;
        }
        setState(lastState);
    }

    @Override
    public void refresh() {
        setState(getState());
    }
    
    // Closes both the progress dialog and the confirm dialog when the page is hidden.
    @Override
    public void onHide() {
        dismissProgress();
        dismissDialog();
    }
    
    private void dismissDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.banner_back:
            getActivity().finish();
            break;
        case R.id.check:
        case R.id.thumb:
            CollectionItem item = (CollectionItem) view.getTag();
            // In browse state a tap passes the item's text and index, joined by SEPARATOR, to
            // ActivityLauncher with code 75.
            if (mState == 1) {
                String content = item.name + SEPARATOR + item.id;
                ActivityLauncher.launchByCode(getActivity(), (byte) 75, content);
                break;
            } else {
                // In edit state a tap toggles the check and keeps mDeleteCount equal to the number
                // of checked items.
                if (item.state == 2) {
                    item.state = 1;
                    mDeleteCount--;
                } else {
                    item.state = 2;
                    mDeleteCount++;
                }

                adapter.notifyDataSetChanged();

                // For example, three checked items give the delete label followed by "(3)".
                // Visibility 0 is View.VISIBLE, so the button shows only while something is
                // checked.
                bottomButton.setText(getActivity().getString(R.string.delete) + 
                        (mDeleteCount > 0 ? "(" + mDeleteCount + ")" : ""));
                bottomButton.setVisibility(mDeleteCount > 0 ? 0 : View.GONE);
            }
            break;
        case R.id.bt_title:
            // Toggles between browse and edit; the click is recorded only when entering edit.
            switchState(true);
            if (mState == 2) {
                StatisticsManager.getInstance().recordClick(214);
            }
            break;
        case R.id.bt_bottom:
            showConfirmDialog(getActivity().getString(R.string.sym_delete_confirm), this);
            break;
        default:
            break;
        }

    }
    
    // Keeps only the unchecked items, in their order, saves them, then calls setState(1) to reload
    // the grid from the saved package. Saving must come first, because that reload clears items
    // and rebuilds them from storage.
    public void delete() {
        ArrayList<CollectionItem> list = new ArrayList<CollectionItem>();
        list.addAll(items);
        for (CollectionItem i : items) {
            if (i.state == 2) {
                list.remove(i);
            }
        }
        items.clear();
        mDeleteCount = 0;
        items.addAll(list);
        saveCollection();
        setState(1);
    }
    
    // Closes any progress dialog and returns to browse with a fresh load.
    @Override
    public void run() {
        dismissProgress();
        setState(1);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the reference once the progress dialog is gone; dismissProgress itself leaves the
        // reference set.
        progressDialog = null;
    }
    
    private final void showConfirmDialog(String message,
            DialogInterface.OnClickListener listener) {
        // Both buttons use the same listener. The dialog is kept in confirmDialog so onHide can
        // close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(InputCoreManager.wrapContext(getActivity()));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.bt_yes, listener);
        builder.setNegativeButton(R.string.bt_no, listener);
        confirmDialog = builder.create();
        FontUtils.showDialog(confirmDialog);
    }
    
    private final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button deletes; the negative one just lets the dialog close.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            delete();
        }
    }
    
    // Builds the checked look from the unchecked circle image. SRC_IN paints the image's visible
    // pixels in one opaque color, so both states keep the same shape.
    public static Drawable createCheckDrawable(Resources res) {
        Bitmap bm = BitmapFactory.decodeResource(res,
                R.drawable.circle_checkbox_false);
        BitmapDrawable drawable = new BitmapDrawable(res, bm);
        drawable.setColorFilter(0xFF2181D9, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
