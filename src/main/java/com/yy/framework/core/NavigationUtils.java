package com.yy.framework.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.utils.FP;
import com.yy.base.utils.PackageUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.framework.R;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

public class NavigationUtils {
    private static final String TAG = "NavigationUtils";
    private static final String FALLBACK_KEY = "browser_fallback_url";

    /**
     * context must be an Activity; a failed cast or a launch failure such as an oversized parcel
     * is caught and logged, not rethrown.
     */
    public static void slideStartActivity(Context context, Intent intent) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context,
                R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_from_left);
        try {
            ActivityCompat.startActivity((Activity) context, intent, options.toBundle());
        } catch (Throwable throwable) {
            MLog.error(context, "[kaede][start activity exception] parcel data too large!", throwable);
        }
    }

    public static void slideStartActivityForResult(Context context, Intent intent, int requestCode) {
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_from_left);
        try {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, options.toBundle());
        } catch (Throwable throwable) {
            MLog.error(context, "[kaede][start activity exception] parcel data too large!", throwable);
        }
    }

    public static void fadeStartActivity(Context context, Intent intent) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_fade_in, R.anim.activity_fade_out);
        try {
            ActivityCompat.startActivity((Activity) context, intent, options.toBundle());
        } catch (Throwable throwable) {
            MLog.error(context, "[kaede][start activity exception] parcel data too large!", throwable);
        }
    }


    /**
     * Wrapping the VIEW intent in a chooser with no title makes the system show its app picker,
     * which is then launched with the slide animation.
     */
    public static void navToBrower(Context context, String url) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse(url));
        it = Intent.createChooser(it, null);
        slideStartActivity(context, it);
    }

    /**
     * 跳转到Play Store
     */
    public static boolean openGooglePlay(Context context) {
        if (context == null) {
            return false;
        }
        String appId = context.getPackageName();
        //primary action: Launch Play Store app to display the page associated with our app
        String scheme = "market://details?id=" + appId;
        return openGooglePlayWithScheme(context, scheme);
    }

    /**
     * 跳转到Google Play首页
     */
    public static boolean openGooglePlayHome(Context context) {
        String scheme = "https://play.google.com/store";
        return openGooglePlayWithScheme(context, scheme);
    }

    /**
     * Restricts the launch to the Play Store package com.android.vending, so it returns false when
     * that app cannot handle the URI.
     */
    public static boolean openGooglePlayWithScheme(Context context, String scheme) {
        return openAppWithScheme(context, "com.android.vending", scheme);
    }


    public static boolean openAppWithScheme(Context context, String packageName, String scheme) {
        if (context == null || TextUtils.isEmpty(scheme)) return false;
        Uri uri = null;
        try {
            uri = Uri.parse(scheme);
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Among all activities that resolve the intent, only one belonging to packageName is
            // used, and it becomes the explicit component below.
            ResolveInfo otherApp = findAppInfo(context, packageName, rateIntent);
            if (otherApp == null) {
                return false;
            }
            ActivityInfo otherAppActivity = otherApp.activityInfo;
            ComponentName componentName = new ComponentName(
                    otherAppActivity.applicationInfo.packageName,
                    otherAppActivity.name
            );
            // NEW_TASK lets this start from a non-Activity context; CLEAR_TOP brings an existing
            // instance of the target forward instead of stacking another.
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            rateIntent.setComponent(componentName);
            context.startActivity(rateIntent);
            return true;
        } catch (Exception e) {
            MLog.error(TAG, e);
        }

        return false;
    }

    /**
     * 开启第三方应用
     */
    public static boolean openAppWithScheme(Context context, String uri) {
        // No web view is passed, so an http(s) fallback cannot be loaded and ends in false.
        return openAppWithScheme(null, context, uri);
    }

    public static boolean openAppWithScheme(IWebView web, Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) return false;
        Intent rateIntent = null;
        if (uri.startsWith("intent://")) {
            //处理intent
            try {
                rateIntent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                rateIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                rateIntent.setComponent(null);
                rateIntent.setSelector(null);
            } catch (URISyntaxException e) {
                MLog.error(TAG, e);
                // When the intent URI cannot be parsed, the whole string is used as plain VIEW
                // data instead.
                rateIntent = createNewTaskIntent(uri);
            }
        } else {
            //处理scheme
            rateIntent = createNewTaskIntent(uri);
        }
        try {
            String packageName = rateIntent.getPackage();
            // A package named by the intent, for example through an intent URI's package field,
            // must be installed, or the fallback is tried.
            if (!TextUtils.isEmpty(packageName) && !PackageUtils.isAppInstalled(context, packageName)) {
                MLog.error(TAG, "no install app %s", packageName);
                return tryFallbackUrl(web, context, rateIntent, uri);
            }
            List<ResolveInfo> infoList = getResolveInfos(context, rateIntent);
            if (FP.empty(infoList)) {
                MLog.error(TAG, "no app handle scheme %s", uri);
                return tryFallbackUrl(web, context, rateIntent, uri);
            }
            context.startActivity(rateIntent);
            return true;
        } catch (Exception e) {
            MLog.error(TAG, e);
        }
        // Reached only when building or starting the intent threw.
        return tryFallbackUrl(web, context, rateIntent, uri);
    }

    private static boolean tryFallbackUrl(IWebView web, Context context, Intent rateIntent, String uri) {
        try {
            // Extras are checked first because Intent.parseUri turns an S.browser_fallback_url
            // field into a string extra; the text scan covers URIs that were not parsed that way.
            String fallbackUrl = rateIntent.getStringExtra(FALLBACK_KEY);
            if (TextUtils.isEmpty(fallbackUrl)) {
                fallbackUrl = parseFallback(uri);
            }
            if (TextUtils.isEmpty(fallbackUrl)) {
                return false;
            }
            // An http(s) fallback with no web view leaves this branch and ends in false.
            if (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://")) {
                if (web != null) {
                    web.loadUrl(fallbackUrl);
                    return true;
                }
            } else {
                // A non-http fallback is treated as another app link and goes through the full
                // open-and-fallback path again.
                return openAppWithScheme(web, context, fallbackUrl);
            }
        } catch (Exception e) {
            MLog.error(TAG, "tryFallbackUrl", e);
        }
        return false;
    }

    /**
     * Returns the url after the key's '=' up to the next ';', or "" when either is missing.
     */
    private static String parseFallback(String uri) {
        String fallbackUrl = "";
        int startKey = uri.indexOf(FALLBACK_KEY);
        if (startKey >= 0) {
            int endKey = uri.indexOf(";", startKey);
            if (endKey > 0 && endKey < uri.length()) {
                fallbackUrl = uri.substring(startKey + FALLBACK_KEY.length() + 1, endKey);
            }
        }
        return fallbackUrl;
    }

    @Nullable
    private static ResolveInfo findAppInfo(Context context, final String packageName, Intent rateIntent) {
        try {
            List<ResolveInfo> otherApps = getResolveInfos(context, rateIntent);
            for (ResolveInfo otherApp : otherApps) {
                if (packageName.equals(otherApp.activityInfo.applicationInfo.packageName)) {
                    return otherApp;
                }
            }
        } catch (Exception e) {
            MLog.error(TAG, e);
        }
        return null;
    }

    private static List<ResolveInfo> getResolveInfos(Context context, Intent rateIntent) {
        return context.getPackageManager().queryIntentActivities(rateIntent, 0);
    }

    /**
     * A URI that fails to parse is logged, and the intent is returned with no data set.
     */
    private static Intent createNewTaskIntent(String uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            intent.setData(Uri.parse(uri));
        } catch (Exception e) {
            MLog.error(TAG, e);
        }
        return intent;
    }

    public static void startDownload(Activity context, String url) {
        if (StringUtils.isEmpty(url) || context == null)
            return;

        Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Resolution uses the application context's package manager; when no activity can view the
        // URL, a download-failure toast is shown instead.
        PackageManager manager = RuntimeContext.sApplicationContext.getPackageManager();
        if (intent.resolveActivity(manager) != null) {
            if (context instanceof Activity) {
                context.startActivity(intent);
            }
        } else {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("startDownload", "can not found activity by this intent:" + intent);
            }
            ToastUtils.showToast(context, ResourceUtils.getString(R.string.download_game_fail),
                    Toast.LENGTH_SHORT);
        }
    }

    //判断指定包名的应用是否已安装
    public static boolean isInstallApp(Context context, String packageName) {
        // context must be non-null. The check walks every installed package and compares names
        // ignoring case, so a null or empty name returns false at once.
        if (TextUtils.isEmpty(packageName))
            return false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName.toLowerCase(Locale.ENGLISH);
                if (pn.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Callback used to load an http(s) fallback URL inside the caller's own web view.
     */
    public interface IWebView {
        void loadUrl(String url);
    }

}
