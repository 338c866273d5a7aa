package com.galvovex.apabi.reader.readershelf;

import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.doc.info.FileLibInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.AppRun;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.testutil.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/**
 * A book borrowed earlier from the city library: return, renew and reborrow from the shelf's menu
 * reach the licence server, which refuses them.
 */
@RunWith(RobolectricTestRunner.class)
public class BorrowedBookTest {

    private static String select(ReaderShelf shelf, int id, int pos) throws Exception {
        Thread.sleep(1100); // ReaderToast drops a short toast within 1 s of the last one
        int shown = ShadowToast.shownToastCount();
        shelf.onContextItemSelected(Reader.menuItem(id, null, pos));
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void returnRenewAndReborrowFromTheMenuAreRefused() throws Exception {
        AppRun.device();
        ReaderShelf shelf = AppRun.shelf();
        // What a borrow left: the content, the voucher holding its licence address, the shelf record.
        JusCenter.resetOnlineShopApabiCurrentName();
        JusCenter.resetDefaultOnlineShopDirName();
        File content = new File(JusCenter.getContentFileName("b1006", JusCenter.getApabiCurrentDirName(), 2, 2, true));
        Books.epub(content.getParentFile(), content.getName(), "Winter Poems", "Zhang Wei", "Lantern Books", true);
        voucher(content, LocalDate.now().plusDays(27));
        FileInfo info = new FileInfo(content.getPath());
        info.setMetaId("b1006");
        info.setActionType("Borrow");
        ReaderDataEntry.getInstance().addFileToDatabase(info, true);
        FileLibInfo lib = new FileLibInfo();
        lib.orgName = "http://www.bookshop.example/citylib";
        lib.userName = "alice";
        lib.password = "alice123";
        DataBase.getInstance().saveFileLibRecord(content.getPath(), lib);
        shelf.showViewOfGroup(ConstantHolder.getInstance().getDownloadGroupId());
        int pos = shelf.getDataOperator().getCurDataset().indexOf(content.getPath());

        // While the loan runs, the menu offers return and renew.
        assertMenu(shelf, pos, true);
        // The return's reply is checked by ValidateReturn, the renewal's is refused by SaveLicense.
        assertEquals("The licence server issues no licence for this reader.", select(shelf, R.id.giveback, pos));
        assertEquals("Licence refused", select(shelf, R.id.renew, pos));
        // Once the loan has run out, the menu offers reborrow: alice signs in, the library gives
        // the trigger of b1006 and the licence server refuses the new voucher.
        voucher(content, LocalDate.now().minusDays(1));
        assertEquals(JusCenter.ERROR_REMAINTIME_OUT, ReaderDataEntry.getInstance().getTimeLeft(content.getPath()));
        assertMenu(shelf, pos, false);
        assertEquals("Licence refused", select(shelf, R.id.reborrow, pos));
    }

    @Test
    public void loanDaysCountAcrossYears() {
        assertEquals(27, JusCenter.getBetweenDays("2026-12-17", "2027-01-13"));
        assertEquals(366, JusCenter.getBetweenDays("2027-06-01", "2028-06-01"));
        assertEquals(JusCenter.ERROR_REMAINTIME_OUT, JusCenter.getBetweenDays("2027-01-13", "2026-12-17"));
    }

    /** The voucher a borrow leaves beside the content: the licence address and the loan's days. */
    private static File voucher(File content, LocalDate end) throws Exception {
        File voucher = new File(JusCenter.getVoucherPathByContentPath(content.getPath()));
        return Books.txt(voucher.getParentFile(), voucher.getName(), "<License><Agreement><Asset id=\"b1006\">"
                + "<RightsIssuerURI>http://license.bookshop.example/rights/voucher</RightsIssuerURI></Asset>"
                + "<Permission><View><Constraint><Datetime><Start>" + LocalDate.now().minusDays(3) + "</Start><End>"
                + end + "</End></Datetime></Constraint></View></Permission></Agreement></License>", "UTF-8");
    }

    private static void assertMenu(ReaderShelf shelf, int pos, boolean running) {
        ContextMenuBuilder menu = new ContextMenuBuilder(shelf);
        shelf.onCreateContextMenu(menu, null, new AdapterView.AdapterContextMenuInfo(null, pos, pos));
        assertEquals(running, menu.findItem(R.id.giveback) != null);
        assertEquals(running, menu.findItem(R.id.renew) != null);
        assertEquals(!running, menu.findItem(R.id.reborrow) != null);
    }
}
