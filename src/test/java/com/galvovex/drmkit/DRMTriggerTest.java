package com.galvovex.drmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvovex.apabikit.juscenter.DRMProcessorAssistant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A borrow trigger read through the DRM processor: its fields and request come from the XML, and the licence is refused. */
@RunWith(RobolectricTestRunner.class)
public class DRMTriggerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void triggerIsReadAndLicenceRefused() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-16\"?><Trigger><RORequestTrigger><ROTips id=\"meta-42\"><Asset>"
				+ "<RightsIssuerURI type=\"Borrow\">http://drm.bookshop.example/ri</RightsIssuerURI>"
				+ "<ContentURI>http://drm.bookshop.example/book.epub</ContentURI><FileFormat>EPUB</FileFormat>"
				+ "</Asset></ROTips></RORequestTrigger></Trigger>";
		byte[] trigger = Arrays.copyOf(xml.getBytes(StandardCharsets.UTF_16LE), 64 * 1024);
		DRMProcessorWrapper drm = DRMProcessorAssistant.create(tmp.getRoot().getPath(), "device-1");
		assertTrue(drm.isInitialized());
		assertEquals(0, DRMProcessorAssistant.SetCFXStream(drm, trigger));

		DmString value = new DmString();
		assertEquals(0, DRMProcessorAssistant.GetCFXData(drm, "/Trigger/RORequestTrigger/ROTips/@id", value));
		assertEquals("meta-42", value.result);
		DRMProcessorAssistant.GetCFXData(drm, "/Trigger/RORequestTrigger/ROTips/Asset/RightsIssuerURI/@type", value);
		assertEquals("Borrow", value.result);
		assertNotEquals(0, DRMProcessorAssistant.GetCFXData(drm, "/Trigger/RORequestTrigger/ROTips/Asset/CoverUrl", value));
		DmList urls = new DmList();
		assertEquals(0, DRMProcessorAssistant.GetContentUrl(drm, urls));
		assertEquals("http://drm.bookshop.example/book.epub", urls.getItem(0));

		DRMProcessorAssistant.AddExtentionData(drm, "/RORequest/ReaderData", "$UserID=$Action=Borrow");
		DmBytesArray request = new DmBytesArray();
		assertEquals(0, DRMProcessorAssistant.GetRequest(drm, request));
		String sent = new String(request.result, StandardCharsets.UTF_8);
		assertTrue(sent, sent.contains("id=\"meta-42\"") && sent.contains("$Action=Borrow") && sent.contains("device-1"));

		DmString error = new DmString();
		assertNotEquals(0, DRMProcessorAssistant.SaveLicense(drm, "<License/>".getBytes(StandardCharsets.UTF_8), error));
		assertTrue(error.result.length() > 0);
		assertNotEquals(0, DRMProcessorAssistant.ValidateReturn(drm, new byte[1], new DmString()));
		assertNull(DRMProcessorAssistant.OpenEPUBDoc(drm, tmp.newFile("book.epub").getPath(), tmp.newFile("book.evx").getPath()));
		DRMProcessorAssistant.Destroy(drm);
	}
}
