/*
 * Robolectric tests that drive PdfConvertUtil and check its results: a licence refused with and
 * without an AppKEY in the manifest meta-data, recursive deletion through CommonUtil.deleteAll,
 * and a two-page document that is saved and read back with PDFBox. The static helpers image and
 * imageWidths make test images and read back embedded image sizes, and PDF_EngineTest uses them
 * too.
 */
package com.pelrofen.pdf.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.pelrofen.pdfengine.PDF_Engine;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PdfConvertUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PdfConvertUtil sdk = new PdfConvertUtil();

    /**
     * Writes an all-black size-by-size RGB image to file, as PNG when the name ends in .png and as
     * JPEG otherwise, overwriting what was there, and returns the same file so the call can be
     * nested into a path argument.
     */
    public static File image(File file, int size) throws Exception {
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB),
                file.getName().endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    /**
     * Collects the pixel width of every XObject in the page's resources; the cast throws if the
     * page holds a form XObject, and the order follows resource names, so callers with several
     * images sort the list.
     */
    public static List<Integer> imageWidths(PDDocument doc, int page) throws Exception {
        List<Integer> widths = new ArrayList<>();
        for (var name : doc.getPage(page).getResources().getXObjectNames()) {
            widths.add(((PDImageXObject) doc.getPage(page).getResources().getXObject(name)).getWidth());
        }
        return widths;
    }

    @Test
    public void placeholderKeyRefusesTheLicenceWithOrWithoutAppKey() throws Exception {
        File fonts = tmp.newFolder("fonts");
        // No meta-data has been set yet, so the AppKEY lookup finds nothing and the result is -1.
        assertEquals(-1, sdk.initPDFEngine(app, fonts.getPath()));

        Bundle meta = new Bundle();
        meta.putString("AppKEY", "bm20AOZud7S9ZSHlqlG0sIlpLVYgkR==");
        // The shadow package manager's mutable package info is what getApplicationInfo with
        // GET_META_DATA later returns, so this puts the AppKEY into the app's meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        // An AppKEY that is present but not a valid licence for this app still gives -1.
        assertEquals(-1, sdk.initPDFEngine(app, fonts.getPath()));

        // releasing the engine drops the open canvas unsaved
        File pdf = new File(tmp.getRoot(), "dropped.pdf");
        sdk.createPDFCanvas(app, pdf.getPath(), 100, 100);
        sdk.releasePDFEngine();
        // The canvas was released, so saving is refused with PDF_ERROR and no file appears at the
        // path.
        assertEquals(PDF_Engine.PDF_ERROR, sdk.save2PdfFile());
        assertFalse(pdf.exists());
    }

    @Test
    public void deleteAllRemovesAFolderTreeAndASingleFile() throws Exception {
        File root = tmp.newFolder("a");
        new File(root, "b/c").mkdirs();
        assertTrue(new File(root, "b/c/d.txt").createNewFile());
        assertTrue(new File(root, "e.txt").createNewFile());
        // The root holds both a nested folder with a file and a direct file, and the root itself
        // must be gone afterwards.
        CommonUtil.deleteAll(root);
        assertFalse(root.exists());

        File single = tmp.newFile("f.txt");
        CommonUtil.deleteAll(single);
        assertFalse(single.exists());
    }

    @Test
    public void twoPageDocumentWithTextLineAndImage() throws Exception {
        File pdf = new File(tmp.getRoot(), "out.pdf");
        assertEquals(PDF_Engine.PDF_SUCCESS, sdk.createPDFCanvas(app, pdf.getPath(), 300, 200));
        // At 144 PPI each canvas pixel is half a point, so the line from x 10 to 400 px ends at
        // 200 pt and fits inside the 300 pt page.
        sdk.setPPI(144);
        sdk.setStrokeColor(0xFFFF0000);
        sdk.setLineWidth(2);
        sdk.drawLine(10, 10, 400, 10);
        sdk.setFillColor(0xFF0000FF);
        assertEquals(PDF_Engine.PDF_SUCCESS, sdk.setFont("Helvetica", 14));
        sdk.drawText("Hello page one", 40, 200, -1);
        // A 4-pixel image is stretched into an 80 by 80 px box; the check at the end reads the
        // image's own pixel width, 4, and not the size it was drawn at.
        sdk.drawImage(image(tmp.newFile("a.png"), 4).getPath(), 40, 60, 80, 80);
        // The second page has its own size, and the check reads its height, 500, from the media
        // box.
        sdk.newPage(400, 500);
        sdk.setTextRenderingMode(PDF_Engine.FILL_THEN_STROKE);
        sdk.drawText("Page two", 40, 200, -1);
        assertEquals(PDF_Engine.PDF_SUCCESS, sdk.save2PdfFile());

        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals(2, doc.getNumberOfPages());
            assertEquals(300, doc.getPage(0).getMediaBox().getWidth(), 0.01);
            assertEquals(500, doc.getPage(1).getMediaBox().getHeight(), 0.01);
            String text = new PDFTextStripper().getText(doc);
            // The extracted text is passed as the failure message so a mismatch shows what was
            // actually found.
            assertTrue(text, text.contains("Hello page one") && text.contains("Page two"));
            assertEquals(List.of(4), imageWidths(doc, 0));
        }
    }
}
