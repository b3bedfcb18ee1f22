/*
 * Shows Android toasts from a string or a string resource, in short or long duration, and uses the
 * application context from MyApplication when no context is passed. Every overload ends in
 * showToast(Context, int, String), which builds the toast, puts the toast_frame drawable behind
 * its view when it has one, and shows it. showToastOnUiThread posts that same call to an
 * activity's UI thread.
 */
package com.melsatix.he.vitamio;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.melsatix.he.MyApplication;
import com.melsatix.he.R;

public class ToastUtils {

    public static void showToast(int resID) {
        showToast(MyApplication.getContext(), Toast.LENGTH_SHORT, resID);
    }

    public static void showToast(String text) {
        showToast(MyApplication.getContext(), Toast.LENGTH_SHORT, text);
    }

    public static void showToast(Context ctx, int resID) {
        showToast(ctx, Toast.LENGTH_SHORT, resID);
    }

    public static void showToast(Context ctx, String text) {
        showToast(ctx, Toast.LENGTH_SHORT, text);
    }

    public static void showLongToast(Context ctx, int resID) {
        showToast(ctx, Toast.LENGTH_LONG, resID);
    }

    public static void showLongToast(int resID) {
        showToast(MyApplication.getContext(), Toast.LENGTH_LONG, resID);
    }

    public static void showLongToast(Context ctx, String text) {
        showToast(ctx, Toast.LENGTH_LONG, text);
    }

    public static void showLongToast(String text) {
        showToast(MyApplication.getContext(), Toast.LENGTH_LONG, text);
    }

    /**
     * Turns the resource id into text through the given context, so ctx must not be null; the
     * String overload then builds and shows the toast.
     */
    public static void showToast(Context ctx, int duration, int resID) {
        showToast(ctx, duration, ctx.getString(resID));
    }

    public static void showToast(Context ctx, int duration, String text) {
        Toast toast = Toast.makeText(ctx, text, duration);
        final View mNextView = toast.getView();
        // getView may return null, so the background is restyled only when a view exists.
        if (mNextView != null) {
            mNextView.setBackgroundResource(R.drawable.toast_frame);
        }
        toast.show();
    }

    public static void showToastOnUiThread(final Activity ctx,
                                           final String text) {
        // A null activity makes the call do nothing instead of failing; the toast uses the short
        // duration.
        if (ctx == null)
            return;
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                showToast(ctx, text);
            }
        });
    }

}
