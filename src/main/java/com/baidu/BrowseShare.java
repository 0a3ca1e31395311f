/*
 * Shares a page title and URL with no network step: the text comes from the browse_share string
 * resource formatted with the title, and the request's cache file serves as image and thumb.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input_heisha.R;

public class BrowseShare extends BaseShare
{
    public BrowseShare(ShareController.ShareCallback shareListener, Context context, ShareTaskDispatcher.ShareRequest shareRequest)
    {
        this.shareRequest = shareRequest;
        mContext = context;
        this.shareListener = shareListener;
    }

    @Override
    public void startShare()
    {
        // super.startShare clears cancelled, so this returns early only when cancel runs during
        // that call; otherwise it dispatches even if the base step reported failure.
        super.startShare();
        if(cancelled)
        {
            return;
        } else
        {
            dispatchShare();
            return;
        }
    }

    /**
     * Slots 1 to 5 hold per-platform infos; slots 0 and 6 both start from code 6 and are renamed
     * "more" and "sms".
     */
    @Override
    protected ShareInfo[] buildAllShareInfos()
    {
        ShareInfo shareInfos[] = new ShareInfo[7];
        for(byte b = 1; b <= 5; b ++)
            shareInfos[b] = buildShareInfo(b);

        ShareInfo info = buildShareInfo((byte)6);
        info.setPlatformName("more");
        shareInfos[0] = info;
        ShareInfo info1 = buildShareInfo((byte)6);
        info1.setPlatformName("sms");
        shareInfos[6] = info1;
        return shareInfos;
    }

    @Override
    protected ShareInfo buildShareInfo(byte platform)
    {
        ShareInfo shareInfo = new ShareInfo();
        String platformName = getPlatformName(platform);
        shareInfo.setPlatformName(platformName);
        String format = ImeEnv.getApplication().getResources().getString(R.string.browse_share);
        String description;
        String title = null;
        String url;
        // Codes other than 1 and 2 put the URL inside the description and leave url null; 1 and 2
        // keep it separate, with 2 formatting the title as well. With a format "Read %s ", title
        // "News" and URL "u", code 3 gets the description "Read News u".
        switch (platform) {
            default:
                description = String.format(format, shareRequest.mTitle) + shareRequest.mUrl;
                url = null;
                break;
            case 3:
                description = String.format(format, shareRequest.mTitle) + shareRequest.mUrl;
                url = null;
                break;
            case 4:
                description = String.format(format, shareRequest.mTitle) + shareRequest.mUrl;
                url = null;
                break;
            case 5:
                description = String.format(format, shareRequest.mTitle) + shareRequest.mUrl;
                url = null;
                break;
            case 1:
                title = shareRequest.mTitle;
                description = String.format(format, shareRequest.mTitle);
                url = shareRequest.mUrl;
                break;
            case 2:
                title = String.format(format, shareRequest.mTitle);
                description = String.format(format, shareRequest.mTitle);
                url = shareRequest.mUrl;
                break;
        }
        shareInfo.setTitle(title);
        shareInfo.setDescription(description);
        // Code 3 alone gets no image or thumb.
        if (platform != 3) {
            shareInfo.setThumb(shareRequest.cacheFile);
            shareInfo.setImage(shareRequest.cacheFile);
        }
        shareInfo.setUrl(url);
        return shareInfo;
    }
}
