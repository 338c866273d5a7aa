/*
 * Lets a shop web page in a WebView drive native login, logout, book download, opening and status
 * queries. It reports results by loading "javascript:" URLs that call JS function names the page
 * passed in. Each operation stores its callback name in a field, so the next call of that
 * operation overwrites it. The ui* methods pack their arguments into a Bundle tagged with a
 * callback type and queue it on a Handler made in the constructor, which unpacks it and calls the
 * matching js* method. Most js* methods do nothing while isCallBack is false. shopItem is cached
 * and replaced by initShopInfo when a different shop id arrives.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.galvovex.apabi.download.DownloadReceiver;
import com.galvovex.apabi.download.DownloadResult;
import com.galvovex.apabi.download.TianyueDownloadTask;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.FileDownloader;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.StringUtil;

public class TianyueInterface implements JsCallback{
    
    /**
     * Bundle keys shared by the ui* senders and the handler; the int under CallBackFuncType picks
     * the switch branch, and the numbered keys carry the arguments in order.
     */
    private static final String CallBackFuncType = "CallBackFuncType";
    private static final String Param1_TextData = "text1";
    private static final String Param2_TextData = "text2";
    private static final String Param3_TextData = "text3";
    private static final String Param4_TextData = "text4";
    private static final String Param1_IntData = "int1";
    private static final String Param2_IntData = "int2";
    private static final String Param3_IntData = "int3";
    private static final String Param4_IntData = "int4";
    private static final String Param1_BoolData = "bool1";
    
    /**
     * Message type codes: each ui* method writes one, and the handler's switch maps it back to a
     * js* method; a message with no matching code falls through the switch and is dropped.
     */
    private static final int LoginSucess_CallBackFuncType = 1;
    private static final int LoginFail_CallBackFuncType = 2;
    private static final int DownFail_CallBackFuncType = 3;
    private static final int QuerySucess_CallBackFuncType = 4;
    private static final int QueryFail_CallBackFuncType = 5;
    private static final int OnProgress_CallBackFuncType = 6;
    private static final int OnBookDeleted_CallBackFuncType = 7;
    private static final int Logout_CallBackFuncType = 8;
    
    /**
     * JS function names from the page, concatenated as given into the script URL; each one is
     * overwritten by the next call that sets it.
     */
    private String loginSucessCallBackFunc;
    private String loginFailCallBackFunc;
    private String logoutCallBackFunc;
    private String querySucessCallBackFunc;
    private String queryFailCallBackFunc;
    private String downFailCallBackFunc;
    
    private Handler handler;
    
    /**
     * Values for backType, set through setBackType; only LastWebPage_BackType is tested, by
     * isBackLastWebPage.
     */
    private static final int LastActivity_BackType = 1;
    private static final int LastWebPage_BackType = 2;
    
    private Context context;
    private WebView webview;
    private int backType;
    private ShopItem shopItem;
    
    /**
     * Gate for the js* callbacks, set in the constructor and toggled by initCallback and
     * unInitCallback.
     */
    private boolean isCallBack;
    
    /**
     * bookStatus codes sent to the query callback; queryBookStatus sends only Downloading,
     * Deleted, Expires and Existed.
     */
    private static final int BookStatus_Unknown = 0;
    private static final int BookStatus_Existed = 1;
    private static final int BookStatus_Expires = 2;
    private static final int BookStatus_Deleted = 3;
    private static final int BookStatus_WaitingDownload = 4;
    private static final int BookStatus_Downloading = 5;
    private static final int BookStatus_StopDownload = 6;
    private static final int BookStatus_DownloadError = 7;
    
    /**
     * JS names for progress and deletion events, set by the register methods and used by
     * jsOnProgress and jsOnDeleted.
     */
    public String onProgress;
    public String onBookDeleted;
    
    /**
     * lastTime starts at -1000 so the first openBook always passes the 1000 ms check, since any
     * positive curTime minus -1000 exceeds 1000.
     */
    private long lastTime = -1000;
    private long curTime = 0;
    
    public TianyueInterface(Context context, WebView webview, ShopItem shopItem){
        this.context = context;
        this.webview = webview;
        this.shopItem = shopItem;
        initCallback();
        
        // A Handler built without a Looper binds to the constructing thread's Looper, so the js*
        // calls it makes run on that thread.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bd = msg.getData();
                // getInt yields 0 for a missing key, and 0 matches no case.
                int callBackFuncType = bd.getInt(CallBackFuncType);
                String text1 = null;
                String text2 = null;
                int int1 = 0;
                switch(callBackFuncType){
                case LoginSucess_CallBackFuncType:
                    text1 = bd.getString(Param1_TextData);
                    jsLoginSucessCallBackFunc(text1);
                    break;
                case LoginFail_CallBackFuncType:
                    text1 = bd.getString(Param1_TextData);
                    jsLoginFailCallBackFunc(text1);
                    break;
                case DownFail_CallBackFuncType:
                    text1 = bd.getString(Param1_TextData);
                    text2 = bd.getString(Param2_TextData);
                    jsDownFailCallBackFunc(text1, text2);
                    break;                
                case QuerySucess_CallBackFuncType:
                    text1 = bd.getString(Param1_TextData);
                    // Status, read page and download progress, in the order
                    // uiJsQuerySucessCallBackFunc stored them.
                    int int1_QS = bd.getInt(Param1_IntData);
                    int int2_QS = bd.getInt(Param2_IntData);
                    int int3_QS = bd.getInt(Param3_IntData);
                    jsQuerySucessCallBackFunc(text1, int1_QS, int2_QS, int3_QS);
                    break;                
                case QueryFail_CallBackFuncType:
                    text1 = bd.getString(Param1_TextData);
                    text2 = bd.getString(Param2_TextData);
                    jsQueryFailCallBackFunc(text1, text2);
                    break;                
                case OnProgress_CallBackFuncType:
                    text1 = bd.getString(Param1_TextData);
                    int1 = bd.getInt(Param1_IntData);
                    jsOnProgress(text1, int1);
                    break;                
                case OnBookDeleted_CallBackFuncType:
                    text1 = bd.getString(Param1_TextData);
                    jsOnDeleted(text1);
                    break;                
                case Logout_CallBackFuncType:
                    boolean bool1 = bd.getBoolean(Param1_BoolData);
                    text1 = bd.getString(Param1_TextData);
                    jsLogoutCallBackFunc(bool1, text1);
                    break;
                }
            }
        };
    }
    
    public void registerOnProgressCallBack(String onProgress){
        this.onProgress = onProgress;
    }
    
    public void registerOnBookDeletedCallBack(String onBookDeleted){
        this.onBookDeleted = onBookDeleted;
    }
    
    /**
     * Steps run in order: check the arguments, resolve the shop, reuse a cached token unless a
     * refresh is forced, re-login with a stored account, and last show the login dialog. Success
     * goes through the handler, while the failure paths call js* directly on the calling thread.
     */
    public void login(boolean bForceRefresh, String shopId, String encryptType, String loginSucessJSfuncName, String loginFailJSfuncName){
        this.loginSucessCallBackFunc = loginSucessJSfuncName;
        this.loginFailCallBackFunc = loginFailJSfuncName;
        
        if(shopId == null || encryptType == null || shopId.length() == 0 || encryptType.length() == 0){
            jsLoginFailCallBackFunc("登录参数错误");
            return;
        }
        
        initShopInfo(shopId);
        if(shopItem == null || shopItem.invalid()){
            jsLoginFailCallBackFunc("获取地址失败");
            return;
        }
        
        TianyueInteraction util = new TianyueInteraction();
        
        // A cached token is used only when both its value and endTime are present and timeOut says
        // it has not expired.
        if(!bForceRefresh){
            Token t = new Token(shopId);
            t.load(context);
            if(t.valid()){
                if(!t.timeOut()){
                    uiJsLoginSucessCallBackFunc(t.value);
                    return;
                }
            }
        }
        
        Account a = new Account(shopId);
        a.load(context);
        if(a.valid()){
            LoginRequest reqLogin = new LoginRequest(shopItem.authentication, a);
            LoginResponse respLogin = util.login(reqLogin);
            // The new token and its end time are saved, so later non-forced logins can skip the
            // network call.
            if(respLogin != null && respLogin.success() && respLogin.tokenValid()){
                Token t = new Token(shopId, respLogin.token, respLogin.endTime);
                t.save(context);
                uiJsLoginSucessCallBackFunc(respLogin.token);
                return;
            }
        }
        
        // Reached when no account is stored or re-login fails; the dialog gets this object to
        // report back through.
        LoginDialog loginDialog = new LoginDialog(context, this);
        loginDialog.showDialog(shopId, shopItem.authentication, encryptType);
    }
    
    /**
     * Logout clears the stored token and account in every path that gets past the shop lookup; it
     * contacts the server only when a live token exists.
     */
    public void logout(String shopId, String logoutJSfuncName){
        this.logoutCallBackFunc = logoutJSfuncName;

        if(shopId == null || shopId.length() == 0){
            jsLogoutCallBackFunc(false, "登录参数错误");
            return;
        }
        
        initShopInfo(shopId);
        if(shopItem == null || shopItem.invalid()){
            jsLogoutCallBackFunc(false, "获取地址失败");
            return;
        }
        
        Token t = new Token(shopId);
        t.load(context);
        
        Account a = new Account(shopId);
        a.load(context);
        
        // Credentials are cleared before the task starts, so local state is logged out whatever
        // the server replies.
        if(t.valid()){
            if(!t.timeOut()){
                LogoutRequest reqLogout = new LogoutRequest(shopItem.authentication, t.value);
                t.clean(context);
                a.clean(context);
                
                LogoutTask logoutTask = new LogoutTask();
                logoutTask.init(this.context, reqLogout, this);
                logoutTask.execute();
                return;
            }
        }
        
        // No live token: clear locally and report success directly, with an empty message.
        t.clean(context);
        a.clean(context);
        jsLogoutCallBackFunc(true, "");
    }
    
    public void download(String shopId, String resourceId, String downloadUrl, String failJSfuncName){
        this.downFailCallBackFunc = failJSfuncName;
        final String strResourceId = resourceId;
        // metaId, the filtered id, keys the download center and the file lookup; strResourceId
        // keeps the page's id for the JS callbacks.
        final String metaId = FileUtil.filterInvalidChar(resourceId);
        
        // A task of type 2 already exists for this id: return without any callback.
        // queryBookStatus and finishDownload use the same type 2.
        if(ReaderDataEntry.getInstance().getDownloadCenter().getDownloadTask(2, metaId) != null){
            return;
        }
        
        final TianyueDownloadTask task = new TianyueDownloadTask(metaId);
        
        DownloadReceiver myReceiver = new DownloadReceiver(){
            //download progress
            public void onUpdateProgress(int progress) {
                jsOnProgress(strResourceId, progress);
            }
            
            public void onFinished(final int err, final DownloadResult result) {
                // Error text from the voucher takes priority; without it, finishDownload maps err
                // to a resource string.
                if(result == null || result.errorInfoInVoucher == null || result.errorInfoInVoucher.length() == 0){
                    finishDownload(strResourceId, metaId, err, null);
                }else{
                    finishDownload(strResourceId, metaId, err, result.errorInfoInVoucher);
                }
            }

            // The overload that takes a book id is ignored; progress is reported only through the
            // one-argument form.
            public void onUpdateProgress(String bookIDStr, int progress) {
            }
        };
        
        // The task is set up and started only if the download center accepts it.
        if (ReaderDataEntry.getInstance().getDownloadCenter().addDownloadTask(task)) {
            TianyueCfxGetter getter = new TianyueCfxGetter(shopId, strResourceId, downloadUrl);
            task.init(getter, myReceiver, context, metaId);
            task.execute(new String[0]);
        }
    }
    
    /**
     * Debounces repeated taps. With clicks at 5000 and 5600 ms the gap is 600, so the second is
     * ignored; lastTime moves only when an open is attempted.
     */
    public void openBook(String shopId, String resourceId){     
      curTime = System.currentTimeMillis();
      
     // 防止多次点击打开同一本书的情况
      if(curTime - lastTime > 1000 ){
              final String metaId = FileUtil.filterInvalidChar(resourceId);
              open(metaId);
              
              lastTime = curTime;
      }
        
    }
    
    /**
     * Does nothing when the file is missing. context must be an Activity for the cast, and the
     * reader starts with request code 1.
     */
    private void open(String metaId){
        String filePath = getContentFilePath(metaId);
        boolean isFileExist = FileUtil.isFileExist(filePath);
        if(!isFileExist){
            return;
        }
        if (filePath.length() > 0) {
        	Bundle bundle = new Bundle();
        	bundle.putString("FilePath", filePath);
        	Intent intent = new Intent(context, ReadingViewActivity.class);
        	intent.putExtras(bundle);
        	((Activity)context).startActivityForResult(intent, 1);
        }
    }
    
    private String getContentFilePath(String metaId){
        return ReaderDataEntry.getInstance().getDb().getFileInfoTableManager().getFilePathByMetaId(metaId);
    }
    
    //计算当前资源的状态
    public void queryBookStatus(String shopId, String resourceId, String querySucessJSfuncName){
        this.querySucessCallBackFunc = querySucessJSfuncName;

        final String metaId = FileUtil.filterInvalidChar(resourceId);
        
        // Any queued task is reported as Downloading with zero progress, whatever its actual
        // state.
        if(ReaderDataEntry.getInstance()
                .getDownloadCenter().getDownloadTask(2, metaId) != null){    //等待下载/下载中/停止下载/下载出错
            uiJsQuerySucessCallBackFunc(resourceId, BookStatus_Downloading, 0, 0);
            return;
        }
        
        String filePath = getContentFilePath(metaId);
        boolean isFileExist = FileUtil.isFileExist(filePath);
        if(!isFileExist){  //不存在/文件已删除
            uiJsQuerySucessCallBackFunc(resourceId, BookStatus_Deleted, 0, 0);
            
        }
        else{
            // A negative timeLeft means expired, so -1 gives Expires; zero or more counts as
            // existing.
            long timeLeft = ReaderDataEntry.getInstance().getTimeLeft(filePath);
            boolean isOverTime = false;
            if (timeLeft < 0) { // 过期
                isOverTime = true;
            }
            
            //已下载的资源返回阅读进度
            int lastReadingPageNo = ReaderDataEntry.getInstance().getDb().getLastReadingPageNoByFilePath(filePath);
            
            // The last reading page goes out as readProgress for both expired and existing books;
            // download progress is always 0.
            if(isOverTime){    //已过期
                uiJsQuerySucessCallBackFunc(resourceId, BookStatus_Expires, lastReadingPageNo, 0);
            }
            else{
                uiJsQuerySucessCallBackFunc(resourceId, BookStatus_Existed, lastReadingPageNo, 0);
            }
        }
    }
    
    public void setBackType(String shopId, int backType){
        // Stores the value read by isBackLastWebPage.
        this.backType = backType;
    }
    
    /**
     * The js* methods call loadUrl directly, so they must run on the WebView's thread; the ui*
     * wrappers exist to get there from other threads.
     */
    public void jsLoginSucessCallBackFunc(String token){
        if(!isCallBack()){
            return;
        }
        // With name onLogin and token ab'c the script is javascript:onLogin('ab\'c').
        webview.loadUrl("javascript:" + loginSucessCallBackFunc + "('" + escapeJs(token) + "')");
    }

    public void jsLoginFailCallBackFunc(String errorTip){
        if(!isCallBack()){
            return;
        }
     
        webview.loadUrl("javascript:" + loginFailCallBackFunc + "('" + escapeJs(errorTip) + "')");
    }
    
    public void jsOnProgress(String resourceId, int progress){
        // Progress is also skipped when the page has registered no onProgress name.
        if(!isCallBack() || onProgress == null || onProgress.length() <= 0){
            return;
        }
        
        // The id is passed through correctMetaId before it goes back to the page.
        resourceId = StringUtil.correctMetaId(resourceId);
        webview.loadUrl("javascript:" + onProgress + "('" + escapeJs(resourceId) + "', '" + progress + "')");
    }
    
    public void jsOnDeleted(String resourceId){
        if(!isCallBack()){
            return;
        }
        resourceId = StringUtil.correctMetaId(resourceId);
        webview.loadUrl("javascript:" + onBookDeleted + "('" + escapeJs(resourceId) + "')");
    }
    
    public void jsQuerySucessCallBackFunc(String resourceId, int bookStatus, int readProgress, int downlaodProgress){
        if(!isCallBack()){
            return;
        }
        resourceId = StringUtil.correctMetaId(resourceId);
        // Numbers are sent as quoted strings, for example ('id', '1', '12', '0').
        webview.loadUrl("javascript:" + querySucessCallBackFunc + "('" + escapeJs(resourceId) + "', '" + bookStatus + "', '" 
                + readProgress + "', '" + downlaodProgress + "')");
    }
    
    public void jsQueryFailCallBackFunc(String resourceId, String errorTip){
        if(!isCallBack()){
            return;
        }
        resourceId = StringUtil.correctMetaId(resourceId);
        webview.loadUrl("javascript:" + queryFailCallBackFunc + "('" + escapeJs(resourceId) + "', '" + escapeJs(errorTip) + "')");
    }
    
    public void jsDownFailCallBackFunc(String resourceId, String errorTip){
        if(!isCallBack()){
            return;
        }
        resourceId = StringUtil.correctMetaId(resourceId);
        webview.loadUrl("javascript:" + downFailCallBackFunc + "('" + escapeJs(resourceId) + "', '" + escapeJs(errorTip) + "')");
    }
    
    /**
     * err 0 means success: no toast and no JS callback. The task is removed in every case, so the
     * same id can be downloaded again.
     */
    private void finishDownload(String resourceId, String metaId, int err , String strErr){
        if(err != 0){
            String error = "";
            if(strErr != null && strErr.length() > 0){
                error = strErr;
            }else{
                error = getDownloadError(err);
            }
            ReaderToast.getInstance().show(context, error, true);
            jsDownFailCallBackFunc(resourceId, error);
        }
       
        ReaderDataEntry.getInstance().getDownloadCenter().delDownloadTask(2, metaId);
    }
    
    /**
     * Maps the translated result code to a string resource; any unlisted code gives an empty
     * string.
     */
    public String getDownloadError(int error){
        String ret = "";
        switch (FileDownloader.translateResultCode(error)) {
        case 2111:
            ret = context.getString(R.string.error_triggerfile_notexists);
            break;
        case 2311:
            ret = context.getString(R.string.error_access_triggerfile);
            break;
        case 2321:
            ret = context.getString(R.string.error_create_voucherfile);
            break;
        case 2411:
            ret = context.getString(R.string.error_parse_triggerfile);
            break;
        case 5151:
            ret = context.getString(R.string.error_download_contentfile);
            break;
        case 5152:
            ret = context.getString(R.string.error_download_voucherfile);
            break;
        case 7110:
            ret = context.getString(R.string.error_download_canclled);
            break;
        case 9999:
            ret = context.getString(R.string.error_download_triggerfile);
            break;
        case 5100:
            ret = context.getString(R.string.error_network);
            break;
        case 5112:
            ret = context.getString(R.string.error_network_timeout);
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * 通过Handler在UI线程中执行JS回调
     */
    public void uiJsLoginSucessCallBackFunc(String token){
        // Each ui* method builds a new Message; sendMessage queues it, so the JS call runs later,
        // in send order, on the handler's thread.
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt(CallBackFuncType, LoginSucess_CallBackFuncType);
        bd.putString(Param1_TextData, token);
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    
    public void uiJsLoginFailCallBackFunc(String errorTip){
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt(CallBackFuncType, LoginFail_CallBackFuncType);
        bd.putString(Param1_TextData, errorTip);
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    
    public void uiJsLogoutCallBackFunc(boolean ret, String errorTip){
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt(CallBackFuncType, Logout_CallBackFuncType);
        bd.putBoolean(Param1_BoolData, ret);
        bd.putString(Param1_TextData, errorTip);
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    
    public void uiJsDownFailCallBackFunc(String resourceId, String errorTip){
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt(CallBackFuncType, DownFail_CallBackFuncType);
        bd.putString(Param1_TextData, resourceId);
        bd.putString(Param2_TextData, errorTip);
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    
    public void uiJsQuerySucessCallBackFunc(String resourceId, int bookStatus, int readProgress, int downloadProgress){
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt(CallBackFuncType, QuerySucess_CallBackFuncType);
        bd.putString(Param1_TextData, resourceId);
        bd.putInt(Param1_IntData, bookStatus);
        bd.putInt(Param2_IntData, readProgress);
        bd.putInt(Param3_IntData, downloadProgress);
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    
    public void uiJsQueryFailCallBackFunc(String resourceId, String errorTip){
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt(CallBackFuncType, QueryFail_CallBackFuncType);
        bd.putString(Param1_TextData, resourceId);
        bd.putString(Param2_TextData, errorTip);
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    
    public void uiJsOnProgress(String resourceId, int progress){
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt(CallBackFuncType, OnProgress_CallBackFuncType);
        bd.putString(Param1_TextData, resourceId);
        bd.putInt(Param1_IntData, progress);
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    
    public void uiJsOnDeleted(String resourceId){
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt(CallBackFuncType, OnBookDeleted_CallBackFuncType);
        bd.putString(Param1_TextData, resourceId);
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    
    public void jsLogoutCallBackFunc(boolean ret, String errorTip){
        // Unlike the other js* methods, this one does not check isCallBack. The boolean arrives in
        // JS as the string 'true' or 'false'.
        webview.loadUrl("javascript:" + logoutCallBackFunc + "('" + ret + "', '" + escapeJs(errorTip) + "')");
    }
    
    // 转义JS单引号字符串中的特殊字符
    private static String escapeJs(String value){
        // A null value stays null, and string concatenation then puts the text null inside the
        // quotes.
        if(value == null){
            return null;
        }
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again: a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    /**
     * Keeps the cached shopItem when the ids match; otherwise it loads and parses the shop data.
     * An empty id or missing data sets shopItem to null, which callers treat as a failure.
     */
    private void initShopInfo(String shopId){
        if(shopId == null || shopId.length() == 0){
            shopItem = null;
            return;
        }
        
        if(shopItem != null && shopId.equals(shopItem.id)){
            return;
        }
        
        ShopList shopList = new ShopList();
        byte[] shopData = shopList.getShopData();
        if(shopData == null){
            shopItem = null;
            return;
        }
        
        shopList.parse(shopData);
        shopItem = shopList.get(shopId);
    }

    public boolean isBackLastWebPage(){
        // True only when setBackType last received LastWebPage_BackType.
        return (backType == LastWebPage_BackType);
    }
    
    public void unInitCallback(){
        isCallBack = false;
    }
    
    public void initCallback(){
        isCallBack = true;
    }
    
    public void initContext(Context ctx){
        // Later dialogs, toasts, preference access and activity starts use the new context.
        context = ctx;
    }
    
    public void initWebView(WebView view){
        // Later js* callbacks load into the new view.
        webview = view;
    }
    
    public boolean isCallBack(){
        return isCallBack;
    }

    public WebView getWebView(){
        return webview;
    }
}
