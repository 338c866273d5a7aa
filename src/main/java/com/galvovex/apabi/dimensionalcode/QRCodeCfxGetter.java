/*
 * Builds and runs a book download from a scanned QR-code address, saving the result as a .cfx
 * file. `init` either takes the address as the request URL and only pulls out the metaid, or
 * splits it into base URL, organization, metaid, user name and password and appends an MD5 sign.
 * `getCfxContent` and `getCfxFilePath` share the downloaded bytes in `mBuff`: the first of them to
 * succeed performs the HTTP GET, and later calls reuse those bytes. A failed download leaves
 * `mBuff` null, so the next call tries again.
 */
package com.galvovex.apabi.dimensionalcode;

import android.annotation.SuppressLint;

import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.DebugLog;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.MD5Util;
import com.galvovex.apabi.util.ReaderLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class QRCodeCfxGetter implements CfxGetter {

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds (30 s).
     */
    private static final int TIMEOUT = 30000;

    private final String PRIVATE_Key = "<PRIVATE_SIGN_KEY>";

    private String requestUrl = "";

    /**
     * Cached response body, filled lazily by `getBuff`; null until a download succeeds.
     */
    private byte[] mBuff = null;

    private String baseUrl = "";

    private String organization = "";

    private String userName = "";

    private String pwd = "";

    private String metaID = "";

    public QRCodeCfxGetter() {
    }

    public boolean init(String borrowUrl, boolean analyzeBorrowUrl) {
        // With analysis requested, a failed parse makes `init` return false and leaves
        // `requestUrl` empty. The parse must run before `getUrl`, because the sign is built from
        // the `metaID` and `userName` that the parse sets.
        if (!analyzeBorrowUrl || analyzeBorrowUrl(borrowUrl)) {
            if (!analyzeBorrowUrl) {
                requestUrl = borrowUrl;
                // The metaid is taken as is here; `FileUtil.filterInvalidChar` is applied to it
                // only later, when `getCfxFilePath` builds the file name.
                metaID = analyzeMetaID(borrowUrl);
            } else {
                requestUrl = getUrl(borrowUrl);
            }
            return true;
        }
        return false;
    }

    /**
     * 从二维码地址中抽离出metaId
     * 
     * @param borrowUrl
     * @return
     */
    private String analyzeMetaID(String borrowUrl) {
        // An address with no "&" gives "" even if it carries a metaid. Example:
        // "h/p/org?x=1&metaid=42" splits into "h/p/org?x=1" and "metaid=42", so the result is
        // "42", the text after the first "=".
        if (borrowUrl != null && borrowUrl.contains("&")) {
            String[] items = borrowUrl.split("&");
            for (String item : items) {
                if (item.contains("metaid=")) {
                    return item.substring(item.indexOf("=") + 1);
                }
            }
            return "";
        }
        return "";
    }

    /**
     * 分析下载地址，分离出组成数据
     * 
     * @param borrowUrl
     *            二维码返回的图片下载地址
     * @return 如果分离数据成功返回true, 否则返回false
     */
    private boolean analyzeBorrowUrl(String borrowUrl) {
        if (!borrowUrl.contains("&")) {
            return false;
        }
        String[] urlInfo = borrowUrl.split("&");
        if (urlInfo != null && urlInfo.length > 0) {
            String urlPart = urlInfo[0];
            if (urlPart != null && (urlPart.contains("/") && urlPart.contains("?"))) {
                baseUrl = urlPart.substring(0, urlPart.lastIndexOf("/"));
                organization = urlPart.substring(urlPart.lastIndexOf("/") + 1,
                        urlPart.indexOf("?"));
            } else {
                return false;
            }
            for (int i = 1; i < urlInfo.length; i++) {
                urlPart = urlInfo[i];
                if (urlPart != null && urlPart.contains("=")) {
                    // The keys are tested in this order by substring, so a segment naming both
                    // metaid and username counts as metaid. The value is everything after the
                    // first "=" in the segment.
                    if (urlPart.contains("metaid")) {
                        metaID = urlPart.substring(urlPart.indexOf("=") + 1);
                        metaID = FileUtil.filterInvalidChar(metaID);
                    } else if (urlPart.contains("username")) {
                        userName = urlPart.substring(urlPart.indexOf("=") + 1);
                    } else if (urlPart.contains("pwd")) {
                        pwd = urlPart.substring(urlPart.indexOf("=") + 1);
                    }
                }
            }
        }
        return true;
    }

    /**
     * 构造下载地址
     * 
     * @param borrowUrl 二维码返回的图片下载地址
     * @return 下载地址
     */
    private String getUrl(String borrowUrl) {
        String sign = getSign();
        return borrowUrl + "&sign=" + sign;
    }

    /**
     * 获取检验码
     */
    @SuppressLint("SimpleDateFormat")
    private String getSign() {
        // The sign is the upper-case MD5 of metaID + userName + the private key, in that order.
        // Empty fields simply add nothing to the string.
        StringBuffer sBuffer = new StringBuffer(metaID);
        sBuffer.append(userName);
        sBuffer.append(PRIVATE_Key);
        String serverSign = sBuffer.toString();
        String sign = MD5Util.MD5Encrypt(serverSign);
        return sign.toUpperCase();
    }

    @Override
    public String getCfxFilePath() {
        // This reuses the bytes that `getCfxContent` may already have fetched, so the file is
        // written without a second request.
        if (mBuff == null) {
            mBuff = getBuff();
        }
        if (mBuff == null) {
            return null;
        }
        try {
            // The file goes to <cache root>/cfxFiles/<filtered metaID>.cfx, so the same metaid
            // overwrites the same file.
            String cfxPath = ReaderDataEntry.getInstance()
                    .getApabiReaderCacheRoot() + "/cfxFiles";
            File cacheRootPath = new File(cfxPath);
            if (!cacheRootPath.exists()) {
                cacheRootPath.mkdirs();
            }
            String fileName = FileUtil.filterInvalidChar(metaID);
            File file = new File(cfxPath + "/" + fileName + ".cfx");
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                // drop any longer content left over from an earlier download
                raf.setLength(0);
                raf.write(mBuff);
            } finally {
                raf.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            DebugLog.e(e);
            e.printStackTrace();
        }
        return null;
    }

    private byte[] getBuff() {
        byte[] result = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setRequestProperty("User-Agent",
                    AndroidUtil.getUserAgentName(ReaderDataEntry.getInstance()
                            .getReaderShelfContext()));
            connection.setReadTimeout(TIMEOUT);
            connection.setConnectTimeout(TIMEOUT);
            int responseCode = connection.getResponseCode();
            // Only HTTP 200 is read; any other code is logged and returns null. Exceptions are
            // printed and fall through to return `result`, which stays null unless the body was
            // read before the failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                if (is != null) {
                    try {
                        result = input2byte(is);
                    } finally {
                        is.close();
                    }
                }
            } else {
                ReaderLog.e("doGet", "responseCode : " + responseCode);
                return null;
            }
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, including the early return for a non-200
            // response.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private byte[] input2byte(InputStream inStream) {
        return FileUtil.input2byte(inStream);
    }

    @Override
    public boolean isOnlineShop() {
        return true;
    }

    @Override
    public String getShopName() {
        return "UnknownSourceslib";
    }

    @Override
    public int getActionType() {
        return 2;
    }

    @Override
    public byte[] getCfxContent() {
        if (mBuff == null) {
            mBuff = getBuff();
        }
        return mBuff;
    }

    @Override
    public int getFailedReason() {
        return 0;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getOrganization() {
        return organization;
    }

    public String getMetaID() {
        return metaID;
    }

    public void setMetaID(String metaID) {
        this.metaID = metaID;
    }
}
