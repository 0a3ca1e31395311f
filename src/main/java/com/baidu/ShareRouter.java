/*
 * Routes one share request to a target picked by a numeric type: the two Weixin variants, three
 * platforms addressed by number through the share manager, or an email intent. A caller stores a
 * ShareData with setShareData and then calls share, which reports the start, prepares the cache
 * directory and dispatches. dispatchShare copies the ShareData into a ShareInfo. Each route then
 * sends image content when an image is present, or else text built from the title and description,
 * which limitContent may shorten by platform name. Start and result go through the base class's
 * notify methods.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.layout.share.ShareInfo;

public class ShareRouter extends ShareBase {
    protected Context mContext;
    private ShareData shareData;
    protected boolean sharing2;

    /**
     * Values a caller fills in for one share. shareType 1 to 6 picks the route in dispatchShare,
     * and any other value ends in a failure result; the other fields are copied unchanged into a
     * ShareInfo.
     */
    public static class ShareData{
        public byte shareType;
        public String title;
        public String description;
        public String thumbUrl;
        public String imagePath;
        public String url;
    }


    public ShareRouter(final Context context, final ShareApi.ShareListener shareListener) {
        this.mContext = context;
        this.shareListener = shareListener;
    }

    /**
     * Must be called before share, since dispatchShare and createShareInfo read shareData's fields
     * directly.
     */
    public void setShareData(ShareData shareData){
        this.shareData = shareData;
    }

    /**
     * The start is notified before anything else, and when prepareCacheDir fails the failure is
     * reported without dispatching.
     */
    public void share(){
        sharing2 = false;
        notifyShareStart();
        if (prepareCacheDir())
            dispatchShare();
        else notifyShareResult(false);
    }

    protected void dispatchShare() {
        //防止重复分享
        if(sharing)return;
        ShareInfo shareInfo = createShareInfo(shareData.shareType);
        // For the two Weixin types, content with no image, description or title is rejected here.
        // Otherwise the Weixin methods would return silently and the success below would still be
        // sent.
        if ((shareData.shareType == 1 || shareData.shareType == 2) && TextUtils.isEmpty(shareInfo.getImage())
                && TextUtils.isEmpty(shareInfo.getDescription()) && TextUtils.isEmpty(shareInfo.getTitle())) {
            notifyShareResult(false);
            return;
        }
        switch (shareData.shareType) {
            case 1: {
                shareToWeixin(shareInfo);
                break;
            }
            case 2:
                shareToWeixinCircle(shareInfo);
                break;

            // Types 3, 4 and 5 pass the type number itself as the platform number to the share
            // manager.
            case 3: {
                shareWithPlatform(mContext, shareInfo, 3);
                break;
            }
            case 4: {
                shareWithPlatform(mContext, shareInfo, 4);
                break;
            }
            case 5: {
                shareWithPlatform(mContext, shareInfo, 5);
                break;
            }
            case 6: {
                shareByEmail(mContext, shareInfo);
                break;
            }
            default:
                notifyShareResult(false);
                return;
        }
        // Success is reported on every path that reaches here; an unknown shareType and empty
        // content without an image report failure above.
        notifyShareResult(true);
    }


    /**
     * limitContent compares the platform name set here, so the truncation limit depends on what
     * getPlatformName returns for the type.
     */
    protected ShareInfo createShareInfo(final byte shareType) {
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setPlatform(getPlatformName(shareType));
        shareInfo.setTitle(shareData.title);
        shareInfo.setDescription(shareData.description);
        shareInfo.setThumbUrl(shareData.thumbUrl);
        shareInfo.setImagePath(shareData.imagePath);
        shareInfo.setUrl(shareData.url);
        return shareInfo;
    }

    /**
     * "title\ndescription", the title alone without a description, or the description alone when
     * the title is empty.
     */
    private static String shareText(ShareInfo shareInfo) {
        String text;
        if (!TextUtils.isEmpty(text = shareInfo.getTitle())) {
            // The description is appended whenever it is non-null, so an empty one still adds a
            // newline: title "Hi" with description "" gives "Hi\n".
            if (shareInfo.getDescription() != null) text = text + "\n" + shareInfo.getDescription();
        }else text = shareInfo.getDescription();
        return text;
    }

    @Override
    protected void shareToWeixin(final ShareInfo shareInfo) {
        if (shareInfo == null)return;

        // With an image, the whole share is handed to ShareBase's implementation; the text path
        // below runs only without one.
        if (!TextUtils.isEmpty(shareInfo.getImage())) {
            super.shareToWeixin(shareInfo);
        } else {
            if(TextUtils.isEmpty(shareInfo.getDescription()) && TextUtils.isEmpty(shareInfo.getTitle()))return;
            // Truncation runs before the text is joined, so the limit counts title and description
            // lengths but not the joining newline.
            limitContent(shareInfo);
            String text = shareText(shareInfo);
            if(TextUtils.isEmpty(text))return;
            ShareHelper.createShareManager(this.mContext).shareText(1, text, null);
        }
    }

    @Override
     protected void shareToWeixinCircle(final ShareInfo shareInfo) {
        if (shareInfo == null)return;
        if (!TextUtils.isEmpty(shareInfo.getImage())) {
            //发送图文
            final ShareContent content = shareInfo.toShareContent().setPlatform(2).setType(2);
            ShareHelper.createShareManager(this.mContext).share(content);
        }else{
            if(TextUtils.isEmpty(shareInfo.getDescription()) && TextUtils.isEmpty(shareInfo.getTitle()))return;
            limitContent(shareInfo);
            String text = shareText(shareInfo);
            if(TextUtils.isEmpty(text))return;
            ShareHelper.createShareManager(this.mContext).shareText(2, text, null);
        }
    }

    private void shareWithPlatform(final Context context, final ShareInfo shareInfo, final int platform) {
        if (shareInfo == null)return;
        String title = null;
        if (!TextUtils.isEmpty(shareInfo.getTitle())){
            title = shareInfo.getTitle();
        }
        if (!TextUtils.isEmpty(shareInfo.getImage())) {
            //发送图文
            final ShareContent content = shareInfo.toShareContent().setPlatform(platform).setType(2);
            ShareHelper.createShareManager(context).share(content);
        }
        else {
            limitContent(shareInfo);
            if(!TextUtils.isEmpty(shareInfo.getDescription())) {
                // Unlike shareText, an empty description is skipped rather than added after a
                // newline. When both title and description are empty, title stays null and is
                // passed as is.
                title = title == null ? shareInfo.getDescription() : title + "\n" + shareInfo.getDescription();
            }
            ShareHelper.createShareManager(context).shareText(platform, title, null);
        }
    }

    /**
     * A null title or description counts as length zero. Platforms other than the four named ones
     * are not truncated.
     */
    private void limitContent(final ShareInfo shareInfo){
        final int titleLength = shareInfo.getTitle() == null ? 0 : shareInfo.getTitle().length();
        final int descriptionLength = shareInfo.getDescription() == null ? 0 : shareInfo.getDescription().length();
        if ("weibo".equals(shareInfo.getPlatform())) {
            //weibo
            truncateDescription(shareInfo, 2000, titleLength, descriptionLength);
        }else if("qq".equals(shareInfo.getPlatform())){
            //qq
            truncateDescription(shareInfo, 10000, titleLength, descriptionLength);
        }else if("weixin".equals(shareInfo.getPlatform())){
            //weixin
            truncateDescription(shareInfo, 999, titleLength, descriptionLength);
        }else if("weixincircle".equals(shareInfo.getPlatform())){
            //weixincircle
            truncateDescription(shareInfo, 999, titleLength, descriptionLength);
        }
    }

    private void truncateDescription(final ShareInfo shareInfo, final int maxLength, final int titleLength, final int descriptionLength) {
        // Only the description is shortened, to maxLength minus the title length. With the limit
        // of 999, a 10-character title and a 1000-character description total 1010, so the
        // description is cut to its first 989 characters. A total of exactly 999 is left
        // unchanged.
        if (descriptionLength + titleLength > maxLength) {
            shareInfo.setDescription(shareInfo.getDescription().substring(0, maxLength - titleLength));
        }
    }

    public void shareByEmail(final Context context, final ShareInfo shareInfo) {
        // Uses the standard send action with the RFC 822 message type. The title becomes the
        // subject and the description the body, with no length limit applied and no image
        // attached.
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        final String description = shareInfo.getDescription();
        intent.putExtra("android.intent.extra.SUBJECT", shareInfo.getTitle());
        intent.putExtra("android.intent.extra.TEXT", description);
        context.startActivity(intent);
    }
}
