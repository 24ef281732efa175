/*
 * Static helpers for on-screen feedback and logging. One shared Toast is reused, so a new message
 * replaces the text of the current toast instead of queueing another. A single static slot holds
 * the last CustomDialogFragment, which serves both as the progress indicator and as a typed
 * dialog. An AlertDialog builder makes two-button confirmations, and error logging runs only while
 * isDebug is true.
 */
package com.Priverel.GiftMarkeyNew.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.Priverel.GiftMarkeyNew.view.CustomDialogFragment;

public class DialogUtils {
    /**
     * While false, both logE overloads do nothing; any code can flip it because it is public and
     * mutable.
     */
    public static boolean isDebug = false;
    /**
     * Created by the first showToast call with that call's context and kept afterwards; later
     * calls only swap its text.
     */
    private static Toast mToast;
    private static ProgressDialog progressDialog;
    public static final int DIALOG_TYPE_CALL = 0;
    public static final int DIALOG_TYPE_EXIT = 1;
    public static final int DIALOG_TYPE_LOGIN_OUT = 2;
    public static final int DIALOG_TYPE_VIP_CARD = 3;
    public static final int DIALOG_TYPE_ORDER_CANCLE = 4;
    public static final int DIALOG_TYPE_ADDRESS_DEL = 5;
    /**
     * Holds only the most recent fragment from showCustomDialogFragment, so dismissProgress can
     * reach that one alone.
     */
    private static CustomDialogFragment callDialog;

    // Toast
    public static void showToast(Context context, String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        // Gravity is reapplied on every call, centring the toast with zero x and y offsets.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showToast(Context context, int msgId) {
        if (mToast == null) {
            // Same reuse as the String overload, here with a string resource id.
            mToast = Toast.makeText(context, msgId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msgId);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showProgress(Context context, String msg) {
        // Dismissing first keeps a single progress dialog on screen; the dialog then shown is the
        // DIALOG_TYPE_CALL fragment.
        dismissProgress();
        showCustomDialogFragment(context,DIALOG_TYPE_CALL);
    }


    public static void dismissProgress() {
        // A no-op before any dialog has been shown.
        if (callDialog != null) {
            callDialog.dismiss();
        }
    }

    /**
     * Builds the dialog but does not show it; the caller must call show() on the result.
     */
    public static Dialog createConfirmDialog(Context context, int iconId, String title,
                                             String message, String positiveBtnName, String negativeBtnName,
                                             DialogInterface.OnClickListener positiveBtnListener,
                                             DialogInterface.OnClickListener negativeBtnListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(iconId);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnName, positiveBtnListener);
        builder.setNegativeButton(negativeBtnName, negativeBtnListener);
        return builder.create();
    }

    //自定义dialogfragment，按type区分弹窗种类
    public static void showCustomDialogFragment(Context context, int type) {
        // The context is cast to FragmentActivity to reach the support FragmentManager, so any
        // other Context type throws ClassCastException; every fragment shown here uses the tag
        // "custom".
        callDialog = CustomDialogFragment.newInstance(type);
        callDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "custom");
    }

    public static void logE(String from, String msg) {
        if (isDebug) {
            // Concatenating with an empty string turns a null tag or message into the text "null"
            // before it reaches Log.e.
            Log.e(from + "", msg + "");
        }
    }

    public static void logE(String msg) {
        if (isDebug) {
            // Same gating as the two-argument overload, with a fixed tag.
            Log.e("lxq", msg + "");
        }
    }
}
