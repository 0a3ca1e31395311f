/*
 * Shows one search suggestion card for a recognized keyword and runs that search when tapped.
 * Binding shortens long keywords for display. The tap handler notifies the host card, clears the
 * editor's composing text and removes the card. It then sends the keyword either to the
 * in-keyboard search service, with a search type, or to a browser search. The context is kept in
 * the static Http2Wormhole.mContext field, which both inflation and string lookups read.
 */
package com.baidu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input_heisha.R;
import com.baidu.webkit.sdk.internal.wormholeSDK.Http2Wormhole;

public class SearchNluAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private String keyword;
    private BaseCardView listener;

    public SearchNluAdapter(Context context, final String keyword, BaseCardView searchNluCard) {
        // Writes a static field shared with any other code that uses it, not an instance field.
        Http2Wormhole.mContext = context;
        this.keyword = keyword;
        listener = searchNluCard;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchNluViewHolder(
                LayoutInflater.from(Http2Wormhole.mContext)
                        .inflate(R.layout.search_nlu_item,
                                parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Keywords longer than 7 characters show their first 6 characters plus an ellipsis; a
        // 10-character keyword shows 6 characters and the ellipsis, while a 7-character keyword is
        // shown whole.
        if(keyword.length() > 7){
            String abbreviate = keyword.substring(0, 6) + Http2Wormhole.mContext.getString(R.string.ellipsis);
            ((SearchNluViewHolder) holder).keywordText.setText(abbreviate);
        } else {
            ((SearchNluViewHolder) holder).keywordText.setText(keyword);
        }
        ((SearchNluViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCardClicked();
                // Setting empty composing text and then finishing it removes any uncommitted text
                // before the search starts.
                InputCoreManager.imeService.getCurrentInputConnection().setComposingText("",1);
                InputCoreManager.imeService.getCurrentInputConnection().finishComposingText();
                listener.remove();
                // If either flag is set, the keyword goes to the built-in search service;
                // otherwise a browser search opens.
                if(InputCoreManager.imeService.isSearchCandAvailable()
                        || InputCoreManager.imeService.isSearchServiceOn()){
                    // Type 1 is the default. The picture check runs first, so a keyword containing
                    // both resource strings gets type 2.
                    int typedSearch = 1;
                    if (keyword.contains(Http2Wormhole.mContext.getString(R.string.picture))) {
                        typedSearch = 2;
                    } else if (keyword.contains(Http2Wormhole.mContext.getString(R.string.emoji))) {
                        typedSearch = 3;
                    }
                    SearchServiceParams params = new SearchServiceParams.Builder()
                            .setContent(keyword).setType(typedSearch)
                            .setShowHint(false).build();
                    InputCoreManager.imeService.goToSearchService(params);
                } else {
                    // The browser search carries the keyword and the search source read from
                    // InputCoreManager.
                    BrowseParam clientBrowseParam = new BrowseParam.Builder(0)
                            .setKeyword(keyword)
                            .setSource(InputCoreManager.searchSource).build();
                    ActivityLauncher.openBrowseSearch(InputCoreManager.imeService, clientBrowseParam);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The adapter always shows exactly one card.
        return 1;
    }

    @Override
    public void onClick(View v) {

    }

    class SearchNluViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView searchIcon;
        TextView searchText;
        TextView keywordText;
        public SearchNluViewHolder(View itemView){
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.contacts_card_container);
            ViewGroup.LayoutParams containerParam = container.getLayoutParams();
            // Sizes scale with the display scale: at scale 3 the container is 570 px wide, the
            // icon margins are 15 px and the text is 45 px.
            containerParam.width = (int) (InputCoreManager.getDisplayScale() * 190.0F);
            container.setLayoutParams(containerParam);
            searchIcon = (ImageView) itemView.findViewById(R.id.voice_card_search_icon);
            searchIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int margin = (int) (InputCoreManager.getDisplayScale() * 5.0F);
            ((LinearLayout.LayoutParams)searchIcon.getLayoutParams()).setMargins(margin, margin, margin, margin);
            searchText = (TextView) itemView.findViewById(R.id.voice_card_search_text);
            // COMPLEX_UNIT_PX means the scaled value is used as raw pixels.
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, InputCoreManager.getDisplayScale() * 15.0F);
            keywordText = (TextView) itemView.findViewById(R.id.voice_card_search_keyword);
            keywordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, InputCoreManager.getDisplayScale() * 15.0F);
        }
    }
}
