/*
 * Holds one shop's login token and its end time, stored through SharedPrefrenceHistory under the
 * shop id with the TianyueTag keys. load replaces both fields with the stored values, or null, and
 * clean writes nulls. Call valid() before timeOut, because timeOut dereferences endTime.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import android.content.Context;

import com.galvovex.apabi.util.SharedPrefrenceHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Token{
    public String value;
    public String endTime;

    private String shopId;
    private final String gmtExt =" GMT";

    public Token(String shopId){
        this.shopId = shopId;
    }

    public Token(String shopId, String data, String endTime){
        this.shopId = shopId;
        this.value = data;
        this.endTime = endTime;
    }

    public void save(Context context){
        SharedPrefrenceHistory.saveData(context, shopId, TianyueTag.token, value);
        SharedPrefrenceHistory.saveData(context, shopId, TianyueTag.endTime, endTime);
    }

    public void load(Context context){
        value = SharedPrefrenceHistory.getData(context, shopId, TianyueTag.token, null);
        endTime = SharedPrefrenceHistory.getData(context, shopId, TianyueTag.endTime, null);
    }
    
    public boolean invalid(){
        return (value == null || value.length() == 0 || endTime == null || endTime.length() == 0);
    }

    public boolean valid(){
        return !invalid();
    }
    
    /**
     * Parses endTime as "yyyy-MM-dd HH:mm:ss" after stripping a trailing " GMT" from the field
     * itself. Unparseable text counts as expired.
     */
    public boolean timeOut(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (endTime.contains(gmtExt)) {
            endTime = endTime.substring(0, endTime.length()
                    - gmtExt.length());
        }
        
        Date d = null;
        try {
            d = df.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(d == null){
            return true;
        }
        
        Calendar rightNow = Calendar.getInstance();
        long currentTimeGMT = rightNow.getTimeInMillis();
        // Now is shifted back by the default zone's raw offset, ignoring DST; at +8h it is taken
        // eight hours earlier, then compared with the parsed instant.
        currentTimeGMT -= TimeZone.getDefault().getRawOffset();
        long endTimeGMT = d.getTime();
        return (currentTimeGMT > endTimeGMT);
    }
    
    public void clean(Context context){
        SharedPrefrenceHistory.saveData(context, shopId, TianyueTag.token, null);
        SharedPrefrenceHistory.saveData(context, shopId, TianyueTag.endTime, null);
    }
}
