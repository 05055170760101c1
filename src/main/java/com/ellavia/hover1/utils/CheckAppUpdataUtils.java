package com.ellavia.hover1.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.ellavia.hover1.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckAppUpdataUtils {
    /**
     * 检测应用的更新.
     * 应用的更新需要上传到google play.
     *
     * @param activity   Activity
     * @param updateUrl  更新的url 要求返回JSON数据
     */
    public static void checkUpdate(final Activity activity, String updateUrl){



        try {
            // If the package lookup throws, no request is sent and the exception is only printed.
            final String packageName = activity.getPackageName();
            final PackageInfo info=activity.getPackageManager().getPackageInfo(packageName, 0);

            Request request=new Request.Builder().url(updateUrl).build();
            OkHttpClient client=new OkHttpClient();
            // Only the read timeout is set here; connect and write timeouts keep OkHttp's
            // defaults.
            client.setReadTimeout(10, TimeUnit.SECONDS);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i("responseJSON","responseJSON---------onFailure");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Runs on an OkHttp background thread, so showUpdaDialog has to switch to the
                    // UI thread before building views.
                    String responseJSON=response.body().string();
                    showUpdaDialog(responseJSON,packageName,info,activity);

                }
            });

        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    private static void showUpdaDialog(final String responseJSON,final String packageName,final PackageInfo info,final Activity activity) {
        Log.i("responseJSON","responseJSON---------"+responseJSON);
        // Takes the first "softwareVersion" key followed by non-word characters, such as the quote
        // and colon, and then a run of digits and dots. A body without such a match shows nothing.
        Pattern versionPtn = Pattern.compile("\"softwareVersion\"\\W*([\\d\\.]+)");
        Matcher versionMc = versionPtn.matcher(responseJSON);
        if (versionMc.find()) {
            Log.v("ids", "ver.:" + versionMc.group(1) + "".compareTo(info.versionName));
            // Only a strictly higher remote version shows the dialog; equal versions compare as 0.
            if (compareVersion(versionMc.group(1), info.versionName) > 0) {//版本比对（按数字逐段比较）
                // Dialogs must be created on the UI thread, which the network callback is not.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 页面已关闭时不再弹框（窗口已不存在）
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        new AlertDialog.Builder(activity, R.style.MyDialog)
                        .setTitle("Update")
                        .setMessage("App have update,please update!")
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {

                            }
                        })
                        .setPositiveButton(R.string.label_common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i){

                                updateApp(activity,packageName);
                            }
                        })
                        .create()
                        .show();

                    }
                });
            }
        }
    }

    /** 按"."分段逐段比较数字版本号，如 1.10 > 1.9 */
    private static int compareVersion(String a, String b) {
        // Splits on literal dots and counts a missing or empty segment as 0. So "2.0.1" against
        // "2.0" compares 1 with 0 and is positive, while "1.2" against "1.2.0" is 0. Every present
        // segment must be a decimal integer that fits in int, or parseInt throws
        // NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
                    i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * 跳转的应用的详细页面,页面点击更新按钮就行.
     */
    private static void updateApp(Activity activity, String packageName) {
        Log.i("ids","packageName--"+packageName);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        activity.startActivity(intent);    }


    public interface startMainActivity{
    }
}
