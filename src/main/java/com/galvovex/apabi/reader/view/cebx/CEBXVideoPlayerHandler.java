/*
 * Finds the videos on a CEBX page. For each one it decodes the poster image and stores it with the
 * video's boundary, and for a touch point it writes the video under that point into the app cache
 * directory and keeps the file path. Both page-reading methods hold
 * FixedTypePageView4Animation.RENDER_LOCK while they use the page, and they return early when the
 * page or its page handle is missing. Callers read the results back through getVodeoList and
 * getVideoDataFilePath, and getFileFromBytes and getBitmapFromBytes are standalone helpers for
 * turning raw bytes into a file or an image.
 */
package com.galvovex.apabi.reader.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.ImageAndCommonRectFromVideoInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefEnumeratorWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXGraphicUnitWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CEBXVideoWrapper;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.CommonPoint;
import com.galvovex.commondef.CommonRect;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 视频处理部分
 * 功能：得到海报，根据触点坐标获取视频数据并保存为文件
 */
public class CEBXVideoPlayerHandler {
    private static final String tag = "CEBXVideoPlayerHandler";
    /**
     * Set only by a successful getVideoData, and null until then.
     */
    private String videoDataFilePath = null; //待播放的视频文件路径
    private Context context;

    /**
     * Poster and boundary pairs from getPoster. Entries build up over repeated calls, and this
     * class never removes any.
     */
    private ArrayList<ImageAndCommonRectFromVideoInfo> videoList = new ArrayList<>();

    public CEBXVideoPlayerHandler(Context context) {
        this.context = context;
    }

    public void getPoster(CEBXDocWrapper mDocWrapper, int pageNo) {
        // Page access is serialized with the animated page view's rendering through its shared
        // lock.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            CEBXPageWrapper curPage = mDocWrapper.GetPage(pageNo);
            // A missing page or a page handle of zero ends the call and leaves the list unchanged.
            if (curPage == null || curPage.GetXEKPage() == 0) {
                return;
            }
            //2.获取海报
            CEBXGraphicRefWrapper.XEK_UNIT_TYPE objType = CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_VIDEO;
            CEBXGraphicRefEnumeratorWrapper cebxGraphicRefEnumeratorWrapper = curPage.getPageGraphicRefEnumerator(objType);
            // Walks only the graphic references of video type.
            while (cebxGraphicRefEnumeratorWrapper.MoveNext()) {
                CEBXGraphicRefWrapper cebxGraphicRefWrapper = cebxGraphicRefEnumeratorWrapper.current();
                CommonRect commonRectVieoState = new CommonRect();
                cebxGraphicRefWrapper.GetBoundary(commonRectVieoState);
                if (cebxGraphicRefWrapper != null) {
                    //3.获取页面元素的引用(图片/视频)
                    CEBXGraphicUnitWrapper cebxGraphicUnitWrapper = cebxGraphicRefWrapper.getGraphicUnit();
                    if (cebxGraphicUnitWrapper != null) {
                        //4.查询图形对象的视频
                        CEBXVideoWrapper cebxVideoWrapper = cebxGraphicUnitWrapper.queryInterfaceVideo();
                        if (cebxVideoWrapper != null) {
                            //5.获取海报数据
                            CommonFileInfo commonFileInfo = cebxVideoWrapper.getPosterImageData();
                            if (commonFileInfo == null) {
                                // A video without poster info is skipped, and the scan goes on
                                // with later videos on the page.
                                continue;
                            }
                            long fileDataLength = commonFileInfo.filedatalength;
                            byte[] posterImageByte = commonFileInfo.filedataBuf;
                            // A poster of zero length is skipped, but a poster that fails to
                            // decode still adds an entry with a null bitmap.
                            if (fileDataLength > 0) {
                                //data-----bitmap-----display
                                Bitmap bitmap = getBitmapFromBytes(posterImageByte);
                                ImageAndCommonRectFromVideoInfo videoInfo = new ImageAndCommonRectFromVideoInfo(bitmap, commonRectVieoState);
                                videoList.add(videoInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, so later getPoster calls show up in it.
     */
    public ArrayList<ImageAndCommonRectFromVideoInfo> getVodeoList() {

        return videoList;
    }

    public boolean getVideoData(FloatPoint floatPoint, CEBXDocWrapper mDocWrapper, int pageNo) {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            CEBXPageWrapper curPage = mDocWrapper.GetPage(pageNo);
            if (curPage == null || curPage.GetXEKPage() == 0) {
                return false;
            }
            //顶层hittest
            CommonPoint pObjUnit = new CommonPoint(floatPoint.x, floatPoint.y);
            // Takes only the topmost graphic reference under the point, and a hit that is not a
            // video returns false without a toast.
            CEBXGraphicRefWrapper cebxGraphicRefWrapper = curPage.hitTestTop(pObjUnit, false);
            if (cebxGraphicRefWrapper != null) {
                CEBXGraphicUnitWrapper cebxGraphicUnitWrapper = cebxGraphicRefWrapper.getGraphicUnit();
                if (cebxGraphicUnitWrapper != null) {
                    CEBXVideoWrapper video = cebxGraphicUnitWrapper.queryInterfaceVideo();
                    if (video != null) {
                        //获取视频数据（数据保存为文件返回路径）
                        String path = cebxGraphicUnitWrapper.GetFile(context.getCacheDir().toString());
                        // A null or empty path counts as failure and shows a toast. On success the
                        // path is stored for getVideoDataFilePath.
                        if (path == null || path.length() == 0) {
                            ReaderToast.getInstance().show(context, context.getString(R.string.get_video_fail), false);
                            return false;
                        } else {
                            setVideoDataFilePath(path);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes the bytes to filePath, replacing any existing file, and returns the File. Any
     * exception while writing or closing makes it return null.
     */
    public File getFileFromBytes(byte[] byteData, String filePath) {
        BufferedOutputStream stream = null;
        File file = null;
        try {
            file = new File(filePath);
            FileOutputStream fstream = new FileOutputStream(filePath);
            stream = new BufferedOutputStream(fstream);
            stream.write(byteData);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
        }
        return file;
    }

    public Bitmap getBitmapFromBytes(byte[] byteData) {
        // Empty input returns null without decoding, and BitmapFactory also returns null for bytes
        // it cannot decode.
        if (byteData.length == 0) {
            return null;
        } else {
            return BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
        }
    }

    public String getVideoDataFilePath() {
        return videoDataFilePath;
    }

    public void setVideoDataFilePath(String videoDataFilePath) {
        this.videoDataFilePath = videoDataFilePath;
    }

}
