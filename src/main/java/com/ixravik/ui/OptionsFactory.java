/*
 * Drives the dialogs shown when a font's key is fetched again from the server. showDialog with the
 * get-key id calls getKey, which sends the device id from getRid to Tools.RequestServer and stores
 * a non-empty returned actcode and time through updateDB. The reply's state then picks the offer,
 * success or expired dialog by calling showDialog again. Each dialog button dismisses its dialog
 * and refreshes mainView.typeAdapter, so the list redraws from what the font records now hold. The
 * expired path also resets the font record through buy unless its install state is "3".
 */
package com.ixravik.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class OptionsFactory {

    /**
     * Dialog ids dispatched by showDialog; an id outside these four matches no case and shows
     * nothing.
     */
    private static final int CON_GETKEY = 101;
    private static final int CON_OFFER = 102;
    private static final int CON_SUCCESS = 103;
    private static final int CON_TIMEOUT = 104;

    public static void showDialog(final MainView mainView, int id) {
        final Context ctx = mainView;
        // Read once at entry and used by the state-1 update below, while the success dialog's
        // click handler reads mainView.fontIndex again at tap time.
        final int fontIndex = mainView.fontIndex;

        switch (id) {
        case CON_GETKEY:
            // A null reply is treated as a failed fetch and gets the error dialog; a non-null
            // reply has already been written to the font records by updateDB inside getKey.
            HashMap<String, String> map = getKey(mainView);
            if (map == null) {
                // ProgressDialog.show opens a dialog with no title or message, then setContentView
                // swaps in the custom layout; the ids looked up below must belong to customdialog,
                // whose second text and button ids (diaTextView02, diabutton01) differ from those
                // in the exit layout.
                final ProgressDialog lDialog = ProgressDialog.show(ctx,
                        null, null);
                lDialog.setContentView(R.layout.customdialog);
                lDialog.show();
                TextView message01 = (TextView) lDialog
                        .findViewById(R.id.dialogTextView01);
                message01.setText(ctx.getString(R.string.geterr));
                message01.setTextColor(Color.BLACK);
                TextView message02 = (TextView) lDialog
                        .findViewById(R.id.diaTextView02);
                message02.setText(ctx.getString(R.string.reloadkey));
                Button ok = (Button) lDialog
                        .findViewById(R.id.diabutton01);
                ok.setText(ctx.getString(R.string.IxraVik_ok));
                ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	lDialog.dismiss();
                        // Refreshing the adapter lets the font list show any record change made
                        // while fetching.
                        mainView.typeAdapter.notifyDataSetChanged();
                    }

                });

            } else {
                // The state field picks the follow-up dialog: 0 opens the offer, 1 the success and
                // 2 the expired dialog; any other number shows nothing more, and a missing or
                // non-numeric state throws here.
                int state = Integer.parseInt(map.get("state").trim());
                if (state == 0) {// 账号未订购
                    showDialog(mainView, CON_OFFER);
                    return;
                } else if (state == 1) {// 账号有效
                    // Key and time are written through a fresh FontLifeTimeDAO for the index read
                    // at entry, before the success dialog opens.
                    String key = map.get("actcode").trim();
                    String time = map.get("time").trim();
                    FontLifeTimeDAO dao = new FontLifeTimeDAO(ctx);
                    dao.updateFontKeyTime(key, fontIndex, time);// 更新数据库key
                    showDialog(mainView, CON_SUCCESS);
                    break;
                } else if (state == 2) { // 账号过期
                    showDialog(mainView, CON_TIMEOUT);
                }
            }
            break;
        case CON_OFFER:// 未订购
        {
            final ProgressDialog lDialog = ProgressDialog.show(ctx,
                    null, null);
            // The exit layout supplies the two buttons dialogbutton01 and dialogbutton02; here
            // both only dismiss and refresh.
            lDialog.setContentView(R.layout.exit);
            lDialog.show();
            TextView message01 = (TextView) lDialog
                    .findViewById(R.id.dialogTextView01);
            message01.setText(ctx.getString(R.string.tiptitle));
            message01.setTextColor(Color.BLACK);
            TextView message02 = (TextView) lDialog
                    .findViewById(R.id.dialogTextView02);
            message02.setText(ctx.getString(R.string.reloadkey));
            Button ok = (Button) lDialog
                    .findViewById(R.id.dialogbutton01);
            ok.setText(ctx.getString(R.string.IxraVik_ok));
            Button cancel = (Button) lDialog
                    .findViewById(R.id.dialogbutton02);
            cancel.setText(ctx.getString(R.string.IxraVik_cancel));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lDialog.dismiss();
                    mainView.typeAdapter.notifyDataSetChanged();
                }
            });
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lDialog.dismiss();
                    mainView.typeAdapter.notifyDataSetChanged();
                }
            });
        }

            break;

        case CON_SUCCESS:// 重新获取成功
        {
            final ProgressDialog lDialog = ProgressDialog.show(ctx,
                    null, null);
            lDialog.setContentView(R.layout.customdialog);
            lDialog.show();
            TextView message01 = (TextView) lDialog
                    .findViewById(R.id.dialogTextView01);
            message01.setText(ctx.getString(R.string.getok));
            message01.setTextColor(Color.BLACK);
            TextView message02 = (TextView) lDialog
                    .findViewById(R.id.diaTextView02);
            message02.setText(ctx.getString(R.string.getokmessage));
            Button ok = (Button) lDialog
                    .findViewById(R.id.diabutton01);
            ok.setText(ctx.getString(R.string.IxraVik_ok));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On tap, a font whose installstate is "0" is marked bought by updateBuy
                    // before the list refresh, so the adapter draws the new state.
                    FontLifeTimeDAO dao = new FontLifeTimeDAO(ctx);
                    Map<?, ?> keyValue = dao.query(mainView.fontIndex);
                    String isInstalled = (String) keyValue.get("installstate");
                    if ("0".equals(isInstalled)) {
                        mainView.dao.updateBuy(mainView.fontIndex);
                    }
                    mainView.typeAdapter.notifyDataSetChanged();
                    lDialog.dismiss();
                }
            });
        }
            break;

        case CON_TIMEOUT:// 付费超时
        {
            final ProgressDialog lDialog = ProgressDialog.show(ctx,
                    null, null);
            lDialog.setContentView(R.layout.exit);
            lDialog.show();
            TextView message01 = (TextView) lDialog
                    .findViewById(R.id.dialogTextView01);
            message01.setText(ctx.getString(R.string.outdatekey));
            message01.setTextColor(Color.BLACK);
            TextView message02 = (TextView) lDialog
                    .findViewById(R.id.dialogTextView02);
            message02.setText(ctx.getString(R.string.outdatekeymessage));
            Button ok = (Button) lDialog
                    .findViewById(R.id.dialogbutton01);
            ok.setText(ctx.getString(R.string.IxraVik_ok));
            Button cancel = (Button) lDialog
                    .findViewById(R.id.dialogbutton02);
            cancel.setText(ctx.getString(R.string.IxraVik_cancel));

            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lDialog.dismiss();
                    mainView.typeAdapter.notifyDataSetChanged();
                }
            });
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lDialog.dismiss();
                    mainView.typeAdapter.notifyDataSetChanged();
                }
            });
            // This lookup runs as soon as the dialog is built, not on a button tap; open and close
            // bracket the single query.
            FontLifeTimeDAO dao = new FontLifeTimeDAO(ctx);
            dao.open(); 
            Map<?, ?> keyValue = dao.query(mainView.fontIndex);
            String isInstalled = (String) keyValue.get("installstate");
            dao.close();
            // Any install state other than "3", null included, resets the font record through buy.
            if (!"3".equals(isInstalled)) {
                buy(mainView);
            }
        }
            break;
        }
    }

    public static HashMap<String, String> getKey(MainView mainView) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The request carries the act code and the device id from getRid.
        hashMap.put("act", "gactmms");
        // 上行获取rid
        String rid = getRid(mainView);
        hashMap.put("rid", rid);
        // 获取密钥的map
        HashMap<String, String> resp = Tools.RequestServer(hashMap);
        // 返回获取密钥状态
        if (resp != null) {
            updateDB(resp,  mainView);
        }
        return resp;
    }

    public static String getRid(MainView mainView) {
        TelephonyManager telephonyManager = (TelephonyManager) (mainView)
                .getSystemService(Context.TELEPHONY_SERVICE);
        String rid;
        // The telephony manager goes to BuyFactory.getMid, whose result is sent as rid.
        rid = BuyFactory.getMid(telephonyManager, mainView);
        return rid;
    }

    public static void updateDB(HashMap<String, String> hashMap, MainView mainView) {
        String atcode = null;
        String time = null;
        atcode = hashMap.get("actcode");
        time = hashMap.get("time");
        // Both fields must be present and non-empty; for example an actcode of "" with a time set
        // writes nothing.
        if (atcode != null && time != null && atcode.length() != 0
                && time.length() != 0) {
            mainView.dao.updateKey(mainView.fontIndex, atcode, time);
        }
    }

    static void buy(MainView mainView) {
        // initFont runs between open and close on the shared mainView.dao, the same bracketing the
        // expired dialog uses for its query.
        mainView.dao.open();
        mainView.dao.initFont(mainView.fontIndex);
        mainView.dao.close();
    }


}
