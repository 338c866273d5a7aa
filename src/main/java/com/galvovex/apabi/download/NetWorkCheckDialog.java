/*
 * Shows a download confirmation dialog with the book size and forwards the user's choice to a
 * caller-supplied callback. The constructor inflates the layout, fills the prompt and wires both
 * buttons to onClick, which reports continue or stop and then dismisses. Releasing the back key
 * reports stop without dismissing. setNetWorkCheckCallBack must be called before any button press
 * or back-key release, because both paths call the callback without a null check.
 */
package com.galvovex.apabi.download;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.StringUtil;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

public class NetWorkCheckDialog extends Dialog implements View.OnClickListener
{
    /**
     * Receives the user's decision; exactly one method fires per button press, and onStop also
     * fires on each back-key release.
     */
    interface NetWorkCheckCallBack
    {
        void onContinueDownload();
        void onStop();
    }

    private NetWorkCheckCallBack callBack = null;
    /**
     * fileSize is in the unit the prompt shows and is only formatted, never checked, so zero or
     * negative values appear as given.
     */
    NetWorkCheckDialog(Context context, int theme, float fileSize)
    {
        super(context, theme);
        View scanFileLayout = getLayoutInflater().inflate(R.layout.net_work_check_dlg, null);
        setContentView(scanFileLayout);

        TextView prompt = (TextView) scanFileLayout.findViewById(R.id.net_work_check_prompt);
        // The "0.00" pattern always gives two decimals, for example 12.5 becomes "12.50" and 0.5
        // becomes "0.50".
        DecimalFormat decFormat = new DecimalFormat("0.00");
        prompt.setText("下载图书" + decFormat.format(fileSize) + "M, 目前网络状态3G, 是否继续?");
        // This second setText replaces the first, so the visible prompt is built by
        // StringUtil.replace from the net_work_check_status resource, the '%' character and the
        // formatted size.
        prompt.setText(StringUtil.replace(getStrinRes(context, R.string.net_work_check_status),'%', decFormat.format(fileSize)));
        Button continueDownload = (Button) scanFileLayout.findViewById(R.id.net_work_check_continue);
        Button stop = (Button) scanFileLayout.findViewById(R.id.net_work_check_stop);

        Window window = getWindow();
        if (window != null)
        {
            // application panel window type
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        }


        continueDownload.setOnClickListener(this);
        stop.setOnClickListener(this);

    }

    /**
     * Casts the CharSequence from Context.getText to String.
     */
    private String getStrinRes(Context context, int resID)
    {
        return (String) context.getText(resID);
    }

    void setNetWorkCheckCallBack(NetWorkCheckCallBack callBack)
    {
        this.callBack = callBack;
    }



    /**
     * 计算状态栏高度
     */
    protected int getBarHeight(Context mContext) {

        Class<?> c = null;

        Object obj = null;

        Field field = null;

        int statusBarHeightId = 0, barHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");

            obj = c.newInstance();

            field = c.getField("status_bar_height");

            statusBarHeightId = Integer.parseInt(field.get(obj).toString());       //状态栏高度的资源ID

            barHeight = mContext.getResources().getDimensionPixelSize(statusBarHeightId);    // 取得像素值

        } catch (Exception e1) {

            e1.printStackTrace();

        }

        return barHeight;

    }

    public void onClick(View v)
    {
        // Dismissing only after the callback runs means the callback still sees the dialog
        // showing; ids other than the two buttons are ignored.
        switch(v.getId())
        {
        case R.id.net_work_check_continue:
            callBack.onContinueDownload();
            dismiss();
            break;

        case R.id.net_work_check_stop:
            callBack.onStop();
            dismiss();
            break;

        default:
            break;

        }

    }

    /**
     * Releasing the back key reports onStop; the dialog is not dismissed here.
     */
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            callBack.onStop();
        }
        // Passing the event on to super keeps Dialog's default key handling after onStop has been
        // reported.
        return super.onKeyUp(keyCode, event);
    }
}
