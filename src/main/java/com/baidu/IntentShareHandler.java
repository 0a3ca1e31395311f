/*
 * Shares content through Android ACTION_SEND intents, with one method per content type. Each
 * method checks ShareContent.getType against its own code: 1 in shareText, 2 in shareImage, 3 in
 * shareVideo, 4 in shareWebPage, 5 in shareLocalVideo and 6 in shareFile. File-based shares turn a
 * path into a content Uri, through the configured FileUriProvider or otherwise FileProvider,
 * attach it as EXTRA_STREAM and use an intent that grants read access. startShare then routes by
 * platform: platform 6 opens the system chooser, filtered by excludedPackages when that is
 * non-empty, and any other value targets one package's share activity.
 */
package com.baidu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.baidu.input.common.utils.Scheme;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntentShareHandler implements ShareHandler {

    /**
     * startShare uses the filtered chooser only when this array is non-null and non-empty;
     * otherwise it falls back to the plain chooser.
     */
    private String[] excludedPackages;

    /**
     * 分享文本信息
     *
     * @param context  上下文
     * @param content  分享内容
     * @param listener 分享监听器
     * @return 是否已发起分享
     */
    @Override
    public boolean shareText(Context context, ShareContent content, ShareListener listener) {
        // The return value is true once startShare has run, even if startShareForChannel finds no
        // target activity and starts nothing.
        if (content != null && content.getType() == 1) {
            Intent e = this.newSendIntent(context);
            e.setType("text/plain");
            e.putExtra("android.intent.extra.TEXT", content.getContent());
            this.startShare(context, e, content);
            return true;
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    /**
     * 分享图片
     *
     * @param context  上下文
     * @param content  分享内容
     * @param listener 分享监听器
     * @return 是否已发起分享
     */
    @Override
    public boolean shareImage(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 2) {
            Intent intent = this.newSendIntentWithGrant(context);
            // The title takes priority for EXTRA_TEXT, and the description is used only when the
            // title is empty.
            if (!TextUtils.isEmpty(content.getTitle())) {
                intent.putExtra("android.intent.extra.TEXT", content.getTitle());
            } else if (!TextUtils.isEmpty(content.getDescription())) {
                intent.putExtra("android.intent.extra.TEXT", content.getDescription());
            }

            String shareImgPath = null;
            if (content.getImage() == null) {
                shareImgPath = content.getThumb();
            } else {
                shareImgPath = content.getImage();
            }
            if (!TextUtils.isEmpty(shareImgPath)) {
                File imgFile = new File(shareImgPath);
                Uri uri = null;
                FileUriProvider provider = ShareHelper.getShareParams().getFileUriProvider();
                if (provider != null) {
                    // getImagePath from the share params is passed where
                    // FileProvider.getUriForFile expects its authority string; the custom provider
                    // receives the same value, with the file given twice.
                    uri = provider.getUriForFiles(context, ShareHelper.getShareParams().getImagePath(), imgFile, imgFile);
                } else {
                    uri = FileProvider.getUriForFile(context, ShareHelper.getShareParams().getImagePath(), imgFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
            } else {
                // With no image path, the intent still goes out, carrying only the title or
                // description as text.
                intent.setType("text/*");
            }

            this.startShare(context, intent, content);
            return true;
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    /**
     * 分享视频
     */
    @Override
    public boolean shareVideo(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 3) {
            // This check uses failure code 3, unlike the type mismatch, which uses 1. http and
            // https URLs, empty paths and files under the app's external files directory are all
            // refused here.
            if (!isOutsideAppFiles(context, content.getVideoUrl())) {

                if (listener != null) {
                    listener.onShareFailed(3);
                }
                return false;
            }

            Intent intent = this.newSendIntentWithGrant(context);
            if (!TextUtils.isEmpty(content.getTitle())) {
                intent.putExtra("android.intent.extra.TEXT", content.getTitle());
            } else if (!TextUtils.isEmpty(content.getDescription())) {
                intent.putExtra("android.intent.extra.TEXT", content.getDescription());
            }

            String shareVideoPath = content.getVideoUrl();
            if (!TextUtils.isEmpty(shareVideoPath)) {
                File videoFile = new File(shareVideoPath);
                Uri uri = null;
                FileUriProvider provider = ShareHelper.getShareParams().getFileUriProvider();
                if (provider != null) {
                    // The video goes through the same Uri lookup as images, including the
                    // getImagePath value.
                    uri = provider.getUriForFiles(context, ShareHelper.getShareParams().getImagePath(), videoFile, videoFile);
                } else {
                    uri = FileProvider.getUriForFile(context, ShareHelper.getShareParams().getImagePath(), videoFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("video/*");
            } else {
                intent.setType("text/*");
            }

            this.startShare(context, intent, content);
            return true;
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    /**
     * 分享文章
     */
    @Override
    public boolean shareWebPage(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 4) {
            Intent intent = this.newSendIntent(context);
            intent.setType("text/plain");
            // The title, description and URL are joined on separate lines; string concatenation
            // turns a null field into the text "null".
            intent.putExtra("android.intent.extra.TEXT", content.getTitle() + "\n" + content.getDescription() + "\n" + content.getUrl());
            this.startShare(context, intent, content);
            return true;
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    /**
     * 分享本地视频
     */
    @Override
    public boolean shareLocalVideo(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 5) {
            Intent intent = this.newSendIntentWithGrant(context);
            if (!TextUtils.isEmpty(content.getTitle())) {
                intent.putExtra("android.intent.extra.TEXT", content.getTitle());
            } else if (!TextUtils.isEmpty(content.getDescription())) {
                intent.putExtra("android.intent.extra.TEXT", content.getDescription());
            }

            String localVideoPath = content.getLocalVideoPath();
            // An empty local path still starts a text-only share, where LocalShareHandler would
            // report failure instead.
            if (!TextUtils.isEmpty(localVideoPath)) {
                File imgFile = new File(localVideoPath);
                Uri uri = null;
                FileUriProvider provider = ShareHelper.getShareParams().getFileUriProvider();
                if (provider != null) {
                    uri = provider.getUriForFiles(context, ShareHelper.getShareParams().getImagePath(), imgFile, imgFile);
                } else {
                    uri = FileProvider.getUriForFile(context, ShareHelper.getShareParams().getImagePath(), imgFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
            } else {
                intent.setType("text/*");
            }

            this.startShare(context, intent, content);
            return true;
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    /**
     * 分享本地文件
     */
    @Override
    public boolean shareFile(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 6) {
            // Unlike the other types, a null or mismatched content returns false without notifying
            // the listener, and an empty file path reports code 3.
            Intent intent = this.newSendIntentWithGrant(context);

            String filePath = content.getFilePath();
            if (!TextUtils.isEmpty(filePath)) {

                File file = new File(filePath);
                Uri uri = null;
                FileUriProvider provider = ShareHelper.getShareParams().getFileUriProvider();
                if (provider != null) {
                    uri = provider.getUriForFiles(context, ShareHelper.getShareParams().getImagePath(), file, file);
                } else {
                    uri = FileProvider.getUriForFile(context, ShareHelper.getShareParams().getImagePath(), file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                // The MIME type is looked up by MimeTypes from the file path, so the intent
                // carries that lookup's type instead of a wildcard.
                String mimeType = MimeTypes.getMimeType(filePath);
                intent.setType(mimeType);

                startShare(context, intent, content);
                return true;
            } else {
                if (listener != null) {
                    listener.onShareFailed(3);
                }
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * A plain send intent without a Uri grant, used for text-only shares. FLAG_ACTIVITY_NEW_TASK
     * is added when the context is not an Activity, because Android requires it to start an
     * activity from such a context.
     */
    private Intent newSendIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.addCategory("android.intent.category.DEFAULT");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Same as newSendIntent plus FLAG_GRANT_READ_URI_PERMISSION, so the receiving app can read the
     * content Uri placed in EXTRA_STREAM.
     */
    private Intent newSendIntentWithGrant(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.addCategory("android.intent.category.DEFAULT");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        //临时授权，截止到页面销毁
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    private void startShare(Context context, Intent intent, ShareContent content) {
        // Only platform 6 goes to the system chooser; every other value is passed on as a channel
        // to startShareForChannel.
        if (content.getPlatform() == 6) {
            if (excludedPackages != null && excludedPackages.length != 0) {
                this.startChooserExcluding(context, intent);
            } else {
                this.startChooser(context, intent);
            }
        } else {
            this.startShareForChannel(context, intent, content.getPlatform());
        }

    }

    private void startChooser(Context context, Intent intent) {
        // The chooser intent needs its own FLAG_ACTIVITY_NEW_TASK because it is a separate intent
        // from the one it wraps.
        Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.share_to_title));
        if (!(context instanceof Activity)) {
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooserIntent);
    }

    private void startShareForChannel(Context context, Intent intent, int channel) {
        // The channel is resolved to a package, and AppChecker is asked for that package's share
        // activity. If none is found the share is dropped without starting anything, and the
        // listener is not told because it is not passed here.
        String pkgName = PackageNames.getPackageName(channel);
        String activityName = AppChecker.getShareActivityName(context, intent, pkgName);
        if (activityName == null) {
            return;
        }
        // setClassName makes the intent explicit, aimed at that package's activity, before it is
        // wrapped in the chooser.
        intent.setClassName(pkgName, activityName);
        Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.share_to_title));
        if (!(context instanceof Activity)) {
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooserIntent);
    }

    /**
     * 弹出分享选择框，排除 excludedPackages 中的应用
     */
    private void startChooserExcluding(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Lists the activities that can handle the send intent and builds one explicit
        // LabeledIntent for each activity whose package is not excluded, using that activity's own
        // label and icon.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);

        List intentList = new ArrayList<Intent>();
        for (int i = 0; i < resInfo.size(); ++i) {
            ResolveInfo info = resInfo.get(i);
            String packageName = info.activityInfo.packageName;
            // Matching is on the exact package name, so every activity of an excluded package is
            // left out.
            if (!Arrays.asList(excludedPackages).contains(packageName)) {
                Intent targetIntent = (Intent) intent.clone();
                targetIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                intentList.add(new LabeledIntent(targetIntent, packageName, info.loadLabel(pm), info.icon));
            }
        }

        // The first remaining intent becomes the chooser's main target and the rest go into
        // EXTRA_INITIAL_INTENTS, so the chooser is built only from the filtered activities.
        Intent chooserIntent = Intent.createChooser((Intent) intentList.remove(0), context.getString(R.string.share_to_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (LabeledIntent[]) intentList.toArray(new LabeledIntent[intentList.size()]));
        context.startActivity(chooserIntent);
    }

    /**
     * 判断路径是否为本地文件且不在应用的外部文件目录内
     *
     * @param context 上下文
     * @param path    文件路径
     * @return true：本地文件且不在应用外部文件目录内    false：路径为空、http(s)地址或在应用外部文件目录内
     */
    private static boolean isOutsideAppFiles(Context context, String path) {
        // An empty path counts as not outside, which makes shareVideo reject it.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Scheme scheme = Scheme.fromUri(path);
        if (scheme == Scheme.HTTP || scheme == Scheme.HTTPS) {
            return false;
        }
        File file = context.getExternalFilesDir(null);
        // A prefix test on the absolute path of getExternalFilesDir(null). For example, if that
        // directory is /ext/files, then /ext/files/a.mp4 gives false and /dcim/a.mp4 gives true.
        return !path.startsWith(file.getAbsolutePath());
    }
}
