/*
 * Shows a horizontal list of contact cards, and a tap on a card either dials a number or types
 * text into the editor through the input method's current input connection. mType picks the
 * action: 0 starts the phone dialer, and any other value commits text. A card with more than one
 * number opens a full-keyboard popup instead. In dial mode the popup lists the numbers to dial,
 * and otherwise it lets the user pick which numbers to commit. The popup handlers share
 * selectedContact, selectedIndexes and popupWindow, so showContactPicker must set these up before
 * any of its buttons run.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.widget.CircleImageView;
import com.baidu.input_heisha.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class VoiceCardAdapter extends RecyclerView.Adapter{
    private Context mContext;
    /**
     * Dismissed first on every card tap, before the dialer, the commit or the picker runs.
     */
    private BaseCardView listener;
    /**
     * The code only compares this against 0: 0 means dial, and anything else means commit text.
     */
    private int mType = 0;
    /**
     * Held by reference, so getItemCount and binding always see the caller's current list.
     */
    private CopyOnWriteArrayList<ContactInfo> contacts;
    /**
     * Set on a card tap just before showContactPicker, which reads it for the height cap and on
     * confirm.
     */
    private ContactInfo selectedContact;
    /**
     * Holds the positions the user has turned off in the multi-select popup, not the ones turned
     * on. An empty list means every number is included.
     */
    private CopyOnWriteArrayList<Integer> selectedIndexes = new CopyOnWriteArrayList<Integer>();
    /**
     * Holds only the latest picker, and showContactPicker replaces it each time.
     */
    private AnchorPopupWindow popupWindow;

    public VoiceCardAdapter(Context context, CopyOnWriteArrayList<ContactInfo> data, int type, BaseCardView listener){
        mContext = context;
        mType = type;
        contacts = data;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(mContext).inflate(R.layout.contact_nlu_item, parent, false));
    }

    public void release(){
        // Dismisses the picker but keeps the reference, so later null checks still find it.
        if(popupWindow != null ){
            popupWindow.dismiss();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Margins scale with font size. For example, a font size of 2 gives a margin of 10. The
        // first card then gets 20 on the left and 10 on the right, and the last card gets 10 on
        // the left and 20 on the right.
        final ContactInfo info = contacts.get(position);
        int margin = (int)(5 * InputCoreManager.getFontSize());
        ContactViewHolder viewHolder = (ContactViewHolder) holder;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.container.getLayoutParams();
        // The last-item check runs before the first-item check. When there is only one card, both
        // fail because size > 1 is false, so it gets equal margins of 10 on each side.
        if(position == contacts.size() - 1 && contacts.size() > 1) {
            params.setMargins(margin, 0, margin * 2, 0);
        }else if(position == 0 && contacts.size() > 1) {
            params.setMargins(margin * 2, 0, margin, 0);
        } else {
            params.setMargins(margin, 0, margin, 0);
        }

        // A null name marks a card that holds only a number. Both branches read numbers.get(0), so
        // every ContactInfo needs at least one number.
        if (info.name != null) {
            viewHolder.nameView.setText(info.name);
            if (mType == 0) {
                viewHolder.numberView.setText(mContext.getString(R.string.dial) + " " + info.numbers.get(0));
            } else {
                viewHolder.numberView.setText(info.numbers.get(0));
            }
            if(info.avatar != null) {
                viewHolder.iconView.setImageBitmap(info.avatar);
            } else {
                // Without an avatar, the fallback icon is chosen in this order: the black-skin
                // resource, then the alternate-style device resource, then the default drawable.
                if(ThemeColors.isBlackSkinAvailable()){
                    viewHolder.iconView.setImageResource(ThemeColors.getLayoutResource(23));
                } else if(DeviceUtil.isAltStyleDevice()) {
                    viewHolder.iconView.setImageResource(ImeLayoutHelper.getUnsetValue(16));
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.icon_contacts_card_normal);
                }
            }
            // INVISIBLE keeps the arrow's space, so single-number cards stay the same width as
            // multi-number ones.
            if (info.numbers.size() > 1) {
                viewHolder.moreImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.moreImage.setVisibility(View.INVISIBLE);
            }
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.dismiss();
                    if (info.numbers.size() > 1) {
                        selectedContact = info;
                        showContactPicker(info);
                    } else {
                        if (mType == 0) {
                            dialNumber(info.numbers.get(0));
                        } else {
                            // Commits text such as "Ann:mobile 123", joining the first label and
                            // first number with the name.
                            commitComposingText(info.name + ":" + info.labels.get(0) + " " + info.numbers.get(0));
                        }
                    }
                }
            });
        } else {
            // A card that holds only a number shows it in the name slot and the dial label below
            // it. A tap on it never opens the picker.
            viewHolder.iconView.setImageResource(R.drawable.icon_phone_card_normal);
            viewHolder.nameView.setText(info.numbers.get(0));
            viewHolder.numberView.setText(R.string.dial);
            viewHolder.moreImage.setVisibility(View.INVISIBLE);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.dismiss();
                    if (mType == 0) {
                        dialNumber(info.numbers.get(0));
                    } else {
                        commitComposingText(info.numbers.get(0));
                    }
                }
            });
        }
    }

    /**
     * Dismissing first closes any open picker before the text is inserted.
     */
    private void commitComposingText(String text) {
        if(popupWindow != null) {
            popupWindow.dismiss();
        }
        // Setting composing text and then finishing it commits the text. A cursor position of 1
        // places the cursor after the inserted text.
        InputCoreManager.imeService.getCurrentInputConnection().setComposingText(text, 1);
        InputCoreManager.imeService.getCurrentInputConnection().finishComposingText();
    }

    private void dialNumber(String number) {
        if(popupWindow != null) {
            popupWindow.dismiss();
        }
        // Commits an empty composition to clear any pending composing text before the dialer
        // opens.
        InputCoreManager.imeService.getCurrentInputConnection().setComposingText("", 1);
        InputCoreManager.imeService.getCurrentInputConnection().finishComposingText();
        Intent intent = new Intent("android.intent.action.DIAL",
                Uri.parse("tel:" + number));
        // The activity is started from the input method service rather than an activity, so it
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        InputCoreManager.imeService.startActivity(intent);
    }

    private void showContactPicker(ContactInfo contactInfo) {
        if (contactInfo == null) {
            return;
        }
        // Closes the previous picker so only one popup is ever showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.checkbox_textview, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Clearing this makes every number start selected in the new picker, because the list
        // records only deselections.
        selectedIndexes.clear();
        TextView title = (TextView) rootView.findViewById(R.id.voice_card_dialog_title);
        if (mType == 0) {
            title.setText(contactInfo.name);
        } else {
            title.setText(mContext.getString(R.string.voice_card_please_select_contact));
        }
        RecyclerView v = (RecyclerView) rootView.findViewById(R.id.voice_card_dialog_recyclerview);
        v.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        if (selectedContact.numbers.size() > 3) { //超过3个号码限制高度 3*50
            // For example, a density of 3 gives 450 px, which is room for three 50dp rows before
            // the list scrolls.
            v.getLayoutParams().height = (int)(150 * InputCoreManager.density);
        }

        // Dial mode shows a tap-to-dial list with a close button. Any other mode shows a
        // multi-select list with cancel and confirm buttons, themed by skin.
        if (mType == 0) {
            TelephoneAdapter telephoneAdapter = new TelephoneAdapter(contactInfo);
            v.setAdapter(telephoneAdapter);
            rootView.findViewById(R.id.voice_card_dialog_close).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.voice_card_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
        } else {
            if (ThemeColors.isBlackSkinAvailable()) {
                rootView.findViewById(R.id.voice_card_dialog_cancel).setBackgroundResource(ThemeColors.getLayoutResource(16));
                rootView.findViewById(R.id.voice_card_dialog_confirm).setBackgroundResource(ThemeColors.getLayoutResource(17));
                rootView.findViewById(R.id.spltLine).setBackgroundColor(ThemeColors.themeColor);
            } else if (DeviceUtil.isAltStyleDevice()) {
                rootView.findViewById(R.id.voice_card_dialog_cancel).setBackgroundResource(ImeLayoutHelper.getUnsetValue(7));
                rootView.findViewById(R.id.voice_card_dialog_confirm).setBackgroundResource(ImeLayoutHelper.getUnsetValue(8));
                rootView.findViewById(R.id.spltLine).setBackgroundColor(0xFF008FA0);
            }

            MultiSelectAdapter multiSelectAdapter = new MultiSelectAdapter(contactInfo);
            v.setAdapter(multiSelectAdapter);
            rootView.findViewById(R.id.voice_card_dialog_button_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.voice_card_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            rootView.findViewById(R.id.voice_card_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(selectedContact.name + ":");
                    // When the count of deselected positions equals the count of numbers, nothing
                    // is left to commit. In that case a toast is shown and the popup stays open.
                    // Positions are unique because the rows only toggle them on and off.
                    if (selectedContact.numbers.size() == selectedIndexes.size()) {
                        ToastUtil.show(mContext, R.string.voice_card_please_select_one, Toast.LENGTH_SHORT);
                    } else {
                        // For example, with three numbers and positions 0 and 2 deselected, this
                        // builds "Ann:" followed by label 1, a colon and number 1.
                        for (int i = 0; i < selectedContact.numbers.size(); i ++) {
                            if (!selectedIndexes.contains(i)) {
                                sb.append(selectedContact.labels.get(i) + ":" + selectedContact.numbers.get(i));
                            }
                        }
                        commitComposingText(sb.toString());
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });
        }
        // The popup is sized to the cached keyboard width and height, with clipping disabled so it
        // can extend past the window.
        popupWindow = new AnchorPopupWindow(rootView);
        popupWindow.setAdjustEnabled(false);
        popupWindow.setWidth(InputCoreManager.getCachedWidth());
        popupWindow.setHeight(InputCoreManager.getCachedHeight());
        popupWindow.setClippingEnabled(false);
        popupWindow.addLayoutListener();
        // On each layout pass, the popup is moved by the negative keyboard location, which keeps
        // it pinned as the keyboard moves.
        popupWindow.registerLayoutCallback(new AnchorPopupWindow.LayoutCallback() {
            @Override
            public void onLayout() {
                if(popupWindow != null){
                    int[] outInfo = new int[2];
                    InputCoreManager.getKeyboardLocation(outInfo);
                    popupWindow.update(-outInfo[0], -outInfo[1], InputCoreManager.getCachedWidth(), InputCoreManager.getCachedHeight());
                }
            }
        });

        // When the layout flag is on, the popup is shown over the soft keyboard view, shifted up
        // by the screen height. Otherwise it uses the candidate view's window token and is offset
        // by the negative keyboard location.
        if (InputCoreManager.isLayoutFlagOn()) {
            popupWindow.showAtLocation(InputCoreManager.imeService.softKeyboardView.getView(),
                    Gravity.NO_GRAVITY, 0, -InputCoreManager.screenHeight);
       } else {
            int[] pts = new int[2];
            InputCoreManager.getKeyboardLocation(pts);
            int ox = pts[0];
            int oy = pts[1];
            popupWindow.showAtLocation(InputCoreManager.imeService.candidateView.getWindowToken(), Gravity.NO_GRAVITY, -ox, -oy);
       }

    }


    class ContactViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iconView;
        TextView nameView;
        TextView numberView;
        ImageView moreImage;
        LinearLayout container;

        /**
         * Every size scales with the font size. For example, a font size of 2 gives an icon 72 px
         * wide with margins of 18, a number column 230 px wide, name text of 28 px and number text
         * of 24 px.
         */
        public ContactViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout)itemView.findViewById(R.id.contacts_card_container);
            iconView = (CircleImageView)itemView.findViewById(R.id.voice_card_icon_image);
            int margin = (int)(9 * InputCoreManager.getFontSize());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
            params.width = (int)(36 * InputCoreManager.getFontSize());
            LinearLayout.LayoutParams numberParams = (LinearLayout.LayoutParams) itemView.findViewById(R.id.voice_card_number_layout).getLayoutParams();
            numberParams.width = (int)(115 * InputCoreManager.getFontSize());
            nameView = (TextView)itemView.findViewById(R.id.voice_card_name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, InputCoreManager.getFontSize() * 14);
            nameView.setPadding(0, 0, 0, (int)(3 * InputCoreManager.getFontSize()));
            numberView = (TextView)itemView.findViewById(R.id.voice_card_number);
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, InputCoreManager.getFontSize() * 12);
            moreImage = (ImageView)itemView.findViewById(R.id.voice_card_more_image);
            LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) moreImage.getLayoutParams();
            ivParams.width = (int)(11 * InputCoreManager.getFontSize());
        }
    }

    class NumberViewHolder extends RecyclerView.ViewHolder {
        public ImeTextView numberText;

        public NumberViewHolder(View itemView) {
            super(itemView);
            numberText = (ImeTextView) itemView.findViewById(R.id.voice_card_dialog_number);
        }
    }

    /**
     * Lists one row per number in dial mode, showing "label number". A tap on a row dials that
     * number and closes the picker.
     */
    class TelephoneAdapter extends RecyclerView.Adapter{
        private ContactInfo contact;

        public TelephoneAdapter(ContactInfo contact){
            this.contact = contact;
        }

        @Override
        public int getItemCount() {
            // labels is read at the same positions, so it must be at least as long as numbers.
            return contact.numbers.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NumberViewHolder(LayoutInflater.from(mContext).inflate(R.layout.voice_card_dialog_telephone_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof NumberViewHolder) {
                NumberViewHolder viewHolder = (NumberViewHolder) holder;
                viewHolder.numberText.setText(contact.labels.get(position) + " " +contact.numbers.get(position));
                final String number = contact.numbers.get(position);
                viewHolder.numberText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialNumber(number);
                    }
                });
            }

        }
    }

    /**
     * Lists one toggle row per number for the commit mode. Each row's selected state is mirrored
     * into selectedIndexes.
     */
    class MultiSelectAdapter extends RecyclerView.Adapter {

        private ContactInfo contact;

        public MultiSelectAdapter(ContactInfo contact){
            this.contact = contact;
        }

        @Override
        public int getItemCount() {
            return contact.numbers.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            NumberViewHolder holder = new NumberViewHolder(LayoutInflater.from(mContext).inflate(R.layout.voice_card_dialog_contact_item, parent, false));
            // Sets the row's left check drawable by skin, in the same order as the card icons. The
            // default layout's drawable is kept otherwise.
            if (ThemeColors.isBlackSkinAvailable()) {
                Drawable drawable = holder.numberText.getResources().getDrawable(ThemeColors.getLayoutResource(24));
                holder.numberText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (DeviceUtil.isAltStyleDevice()) {
                Drawable drawable = holder.numberText.getResources().getDrawable(ImeLayoutHelper.getUnsetValue(17));
                holder.numberText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof NumberViewHolder) {
                NumberViewHolder viewHolder = (NumberViewHolder) holder;
                viewHolder.numberText.setText(contact.labels.get(position) + " " +contact.numbers.get(position));
                viewHolder.numberText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the row, then keeps the list in step with it: selecting a row
                        // removes its position, and deselecting it adds the position.
                        v.setSelected(!v.isSelected());
                        // selectedIndexes holds the positions that are not selected
                        if (v.isSelected()) {
                            for (int i = selectedIndexes.size() - 1; i >= 0; i --) {
                                // Comparing an Integer with the int position unboxes the Integer,
                                // so this compares values, not references.
                                if (selectedIndexes.get(i) == position) {
                                    selectedIndexes.remove(i);
                                    break;
                                }
                            }
                        } else {
                            selectedIndexes.add(position);
                        }
                    }
                });
                // The row first defaults to selected, then turns off if its position is stored. A
                // recycled view therefore always shows the stored state rather than what it last
                // showed.
                viewHolder.numberText.setSelected(true);
                for (int i = selectedIndexes.size() - 1; i >= 0; i --) {
                    if (selectedIndexes.get(i) == position){
                        viewHolder.numberText.setSelected(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * numbers and labels are parallel lists, so labels.get(i) names numbers.get(i). The name is
     * null for a card that holds only a number, and the avatar may be null.
     */
    public static class ContactInfo {

        public String name;
        public CopyOnWriteArrayList<String> numbers;
        public CopyOnWriteArrayList<String> labels;
        public Bitmap avatar;

        public ContactInfo(String name, CopyOnWriteArrayList<String> numbers, CopyOnWriteArrayList<String> labels, Bitmap avatar) {
            this.name = name;
            this.numbers = numbers;
            this.labels = labels;
            this.avatar = avatar;
        }
    }

}
