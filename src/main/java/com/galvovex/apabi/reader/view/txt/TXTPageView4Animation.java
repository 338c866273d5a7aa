/*
 * Renders one text page into the bitmap in mPageData by walking a character layout enumerator and
 * drawing each visible character through the text renderer, then sets up selection for the page.
 * onDraw lets the parent draw and then applies the brightness setting, while drawSelectContent
 * overlays the selector and the extra drawer. renderPage must call BeginEnum, BeginPaintOnBitmap,
 * the character loop, EndPaint and EndEnum in that order, and on failure it closes whichever of
 * these were opened. cloneContent and getRenderResult copy offsets and scale between page views
 * through a TxtRenderResult.
 */
package com.galvovex.apabi.reader.view.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.txt.selection.ContentSelector;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.internal.CEBXTextRendererWrapper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.mercury.MpCharInfo;
import com.galvovex.mercury.SimpleBlockLayoutEnumeratorWrapper;
import com.galvovex.mercury.SimpleBlockProcessorWrapper;

public class TXTPageView4Animation extends TXTPageViewParent {

    public TXTPageView4Animation(Context context) {
        super(context);
    }

    public TXTPageView4Animation(Context context, final TXTFileReader fileReader,
                                 CEBXTextRendererWrapper textRenderWrapper, SimpleBlockProcessorWrapper processorWrapper,
                                 VolumeView volumeView, int width, int height) {
        super(context, fileReader, textRenderWrapper, processorWrapper, width, height);

        mVolumeView = volumeView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Brightness is applied after the parent draws so that it covers the page content.
        super.onDraw(canvas);
        int bright = SettingsInfo.getInstance().getCommonSettings()
                .getScreenLightState();
        setBrightness(canvas, bright);
    }

    @Override
    public void drawSelectContent(Canvas canvas) {
        if (mContentSelector != null) {
            mContentSelector.draw(canvas);
        }

        if (mExtraDrawer != null) {
            mExtraDrawer.draw(canvas);
        }
    }

    @Override
    protected boolean renderPage(SimpleBlockLayoutEnumeratorWrapper
                                         pResult, String strText, boolean bInvalidate, boolean bPrompt) {
        // These early returns happen before BeginEnum, so no EndEnum is needed on these paths.
        if (mPageData == null) {
            return false;
        }
        if (mPageData.isRecycled()) {
            return false;
        }
        mPageData.eraseColor(Color.WHITE);
        pResult.BeginEnum();
        // The bookmark excerpt is up to 20 characters, capped by the page's character count. For
        // example, with nCount 12 and 50 characters of text it takes the first 12, and with nCount
        // 100 and 8 characters of text it takes the whole text.
        int nBookMarkCount = 20;
        long nCount = pResult.GetCharCount();
        if (nCount < 20) {
            nBookMarkCount = (int) nCount;
        }
        mBookMarkContent = strText.length() > nBookMarkCount ? strText.substring(0, nBookMarkCount) : strText;
        CommonBitmapInfoDev infoDev = new CommonBitmapInfoDev();
        infoDev.biWidth = mPageBoxWidth;
        infoDev.biHeight = mPageBoxHeight;
        infoDev.biPixelFormat = 2;
        infoDev.biStride = 4 * mPageBoxWidth;
        infoDev.biDPI = ReadingViewActivity.densityDpi;
        // This flag is true only while a paint session is open, so the cleanup after the catches
        // calls EndPaint only when BeginPaintOnBitmap succeeded. It is cleared after the normal
        // EndPaint so that EndPaint is never called twice.
        boolean bPainting = false;
        try {
            mPageData.eraseColor(Color.TRANSPARENT);
            mTextRenderWrapper.BeginPaintOnBitmap(
                    mPageData, ReadingViewActivity.densityDpi, 1f, 0, 0, 1, 0, 0,
                    8L);
            bPainting = true;
            // The night theme draws white text and any other theme draws black text.
            if (SettingsInfo.getInstance().getCommonSettings()
                    .getTheme() == SettingsBaseInfo.REFLOW_THEME_NIGHT) {
                mTextRenderWrapper.SetTextColor(0xFF, 0xFF, 0xFF, 0xFF);
            } else {
                mTextRenderWrapper.SetTextColor(0xFF, 0x00, 0x00, 0x00);
            }

            MpCharInfo charInfo = new MpCharInfo();

            // The cursor is advanced before each read, so each of the nCount passes moves once and
            // then reads that character. Characters that are not visible are still consumed but
            // are not drawn.
            for (long i = 0; i < nCount; i++) {
                pResult.MoveToNextChar();
                pResult.GetCurrentChar(charInfo);
                if (charInfo.bVisible) {
                    mTextRenderWrapper.DrawCharacter(charInfo.ch, charInfo.x, charInfo.y);
                }
            }
            // Selection is set up over the full page box while the paint session is still open.
            initSelection(new Size(mPageBoxWidth, mPageBoxHeight), strText);


            mTextRenderWrapper.EndPaint();
            bPainting = false;
            fixPageData();
            pResult.EndEnum();
            return true;

        } catch (Exception e) {
            if (bPrompt) {
                ReaderToast.getInstance().show(this.getContext(), R.string
                        .error_data_parse_error, false);
            }
            e.printStackTrace();
        } catch (Error e) {
            if (bPrompt) {
                ReaderToast.getInstance().show(this.getContext(), R.string
                        .error_memory_exhausted, false);
            }
            e.printStackTrace();
        }
        if (bPainting) {
            mTextRenderWrapper.EndPaint();
        }
        pResult.EndEnum();
        return false;
    }

    @Override
    public boolean isDocBegin() {
        return isBeginReached();
    }

    @Override
    public boolean isDocEnd() {
        return isEndReached();
    }

    @Override
    public void setMargin(int left, int right, int top, int bottom) {
        super.setMargin(left, right, top, bottom);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void cloneContent(CxFlowRenderResult renderResult) {
        // Results of any other type are ignored and leave this view unchanged.
        if (!(renderResult instanceof TxtRenderResult)) {
            return;
        }
        TxtRenderResult txtResult = (TxtRenderResult) renderResult;
        setScale(txtResult.mScale);
        // When mPre is set, the page starts at the source's start offset; otherwise it starts at
        // the source's current offset. In both cases the start and current offsets are set to the
        // same value.
        if (txtResult.mPre) {
            setStartOffset(txtResult.mStartOffset);
            setCurrentOffset(txtResult.mStartOffset);
        } else {
            setStartOffset(txtResult.mCurrentOffset);
            setCurrentOffset(txtResult.mCurrentOffset);
        }
    }

    @Override
    public CxFlowRenderResult getRenderResult() {
        TxtRenderResult renderResult = new TxtRenderResult();
        renderResult.mCurrentOffset = getCurrentOffset();
        // The font size is captured, but cloneContent reads back only the scale and offsets.
        renderResult.mFontSize = getFontSize();
        renderResult.mStartOffset = getStartOffset();
        renderResult.mScale = getScale();
        return renderResult;
    }

    @Override
    public ContentSelector getContentSelector() {
        return mContentSelector;
    }

    @Override
    public void setContentSelector(ContentSelector selector) {
        mContentSelector = selector;
    }
}
