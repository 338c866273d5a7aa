package com.galvovex.apabi.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.view.epub.EPUBRenderResult;
import com.galvovex.apabi.testutil.Books;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The rules the reading jobs rest on: where a book's voucher lies, and how EPUB pages count across chapters. */
@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aShopBookHasItsVoucherBesideItAndAFileOpenedBookHasNone() throws Exception {
        File root = tmp.getRoot();
        File cebx = Books.cebx(new File(root, "EBook/CEBX"), "b.cebx", "B", "drm");
        File epub = Books.epub(new File(root, "ELib/EPUB"), "b.epub", "B", "A", "P");
        File pdf = Books.pdf(new File(root, "EBuyOntime/PDF"), "b.pdf", "B", "A", 1);
        assertEquals(new File(root, "EBook/Voucher/b.cvx").getPath(), JusCenter.getVoucherPathByContentPath(cebx.getPath()));
        assertEquals(new File(root, "ELib/Voucher/b.epub.cvx").getPath(), JusCenter.getVoucherPathByContentPath(epub.getPath()));
        assertEquals(new File(root, "EBuyOntime/Voucher/b.pdf.cvx").getPath(), JusCenter.getVoucherPathByContentPath(pdf.getPath()));
        assertEquals(pdf.getPath(), JusCenter.getContentPathByVoucherPath(new File(root, "EBuyOntime/Voucher/b.pdf.cvx").getPath()));
        assertNull(JusCenter.getVoucherPathByContentPath(Books.cebx(new File(root, "document"), "b.cebx", "B", "drm").getPath()));
    }

    @Test
    public void epubPagesCountOnAcrossChapters() {
        PreparePageInfoHandler pages = new PreparePageInfoHandler(2);
        pages.updatePageInfo(Arrays.asList(14, 28, 42));
        EPUBRenderResult at = new EPUBRenderResult();
        pages.getGotoDest(20, at);
        assertEquals(2, at.mCurChapterNo);
        assertEquals(6, at.mCurPageNo);
        assertEquals(20, pages.getCurpageNum(at));
        pages.getGotoDest(14, at);
        assertEquals(1, at.mCurChapterNo);
        assertEquals(14, pages.getCurpageNum(at));
    }
}
