/*
 * Builds the row of share-target views. A fixed list of entries, each holding a target package or
 * activity name, a label, a drawable name and a tint colour, is matched against the activities
 * that accept an image/jpeg SEND intent. Each match becomes a tinted, labelled text view from
 * createTargetView. Views keep the list's order and carry the entry's index as their id, so a
 * click handler can map a view back to its entry.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.baidu.input.acgfont.ImeTextView;

import java.util.ArrayList;
import java.util.List;

public class ShareTargetFactory {
    /**
     * Each entry must split on single spaces into exactly four tokens; a label containing a space
     * would yield more tokens and the entry would be skipped.
     */
    private static final String[] shareTargets = {"com.tencent.mm.ui.tools.ShareImgUI 微信好友 skin_detail_share_weixin #6BD32D",
                                                  "com.tencent.mm.ui.tools.ShareToTimeLineUI 朋友圈 skin_detail_share_weixincircle #02BB84",
                                                  "com.sina.weibo 微博 skin_detail_share_weibo #ED4026",
                                                  "com.tencent.mobileqq.activity.JumpActivity QQ好友 skin_detail_share_qq #2793E6"
                                                 };

    public static List<View> createShareTargetViews(final Context context) {
        ArrayList<View> views = new ArrayList<>();
        if (shareTargets != null && shareTargets.length > 0) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setType("image/jpeg");
            // Queried once and reused for every entry; an entry with no matching activity yields
            // no view.
            List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
            for (int i = 0; i < shareTargets.length; i++) {
                String[] shareTargetInfo = shareTargets[i].split(" ");
                if (shareTargetInfo != null && shareTargetInfo.length == 4) {
                   for (ResolveInfo resInfo : resolveInfo) {
                       String pkgName = resInfo.activityInfo.packageName;
                       String className = resInfo.activityInfo.name;
                       // Token 0 may name either a package or an activity class, so both are
                       // compared; the break keeps one view per entry even if several activities
                       // match.
                       if (pkgName.equals(shareTargetInfo[0]) || className.equals(shareTargetInfo[0])) {
                           ImeTextView textView =
                               createTargetView(context, shareTargetInfo[1], context.getResources().getIdentifier(shareTargetInfo[2], "drawable", context.getPackageName()), shareTargetInfo[3].trim());
                           // The id is the entry index, not the position in the result, so missing
                           // targets leave gaps: if only entries 0 and 2 match, the ids are 0 and
                           // 2.
                           textView.setId(i);
                           views.add(textView);
                           break;
                       }
                   }
                }
            }
        }
        return views;
    }

    public static ImeTextView createTargetView(final Context context, final String targetText, final int drawableResId, final String drawableColor) {
        ImeTextView textView = new ImeTextView(context);
        textView.setTextColor(Color.parseColor("#212121"));
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the 10.5 size is scaled by display density.
        textView.setTextSize(1, 10.5F);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(targetText);
        // The gap between icon and label is 7 scaled by AppContext.density and truncated to an
        // int, e.g. density 3.0 gives 21 pixels.
        textView.setCompoundDrawablePadding((int)(7.0F * AppContext.density));
        // The icon sits above the text and is tinted with the entry's colour; Color.parseColor
        // throws IllegalArgumentException for a malformed colour string.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, ResourceUtils.getTintedDrawable(context, drawableResId, Color.parseColor(drawableColor)), null, null);
        return textView;
    }
}
