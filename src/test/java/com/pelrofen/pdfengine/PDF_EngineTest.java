/*
 * Robolectric tests that call PDF_Engine directly through getInstance. Each test builds a canvas
 * in a temporary folder, saves it, and reads the file back with PDFBox to check text positions,
 * raw content-stream operators, image XObjects, fonts and metrics, document info, notes and
 * encryption. A separate test watches log output through ShadowLog. Tests that first need no open
 * canvas call releaseCanvas themselves.
 */
package com.pelrofen.pdfengine;

import static com.pelrofen.pdf.sdk.PdfConvertUtilTest.image;
import static com.pelrofen.pdf.sdk.PdfConvertUtilTest.imageWidths;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PDF_EngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PDF_Engine engine = PDF_Engine.getInstance();
    private File pdf;

    @Before
    public void setUp() {
        pdf = new File(tmp.getRoot(), "out.pdf");
    }

    /**
     * Opens a 400 by 400 canvas at the per-test output path and asserts success, so a later
     * failure cannot come from setup.
     */
    private void canvas() {
        assertEquals(PDF_Engine.PDF_SUCCESS,
                engine.createCanvas(RuntimeEnvironment.getApplication(), pdf.getPath(), 400, 400));
    }

    /** The x (pt) at which each line of text starts. */
    private List<Float> lineStarts(PDDocument doc) throws Exception {
        List<Float> xs = new ArrayList<>();
        // Overrides writeString to record the adjusted x of each string's first glyph;
        // PDFTextStripper does not sort by position by default, so the list follows content-stream
        // order, which is the order of the drawText calls.
        new PDFTextStripper() {
            @Override
            protected void writeString(String text, List<TextPosition> positions) {
                xs.add(positions.get(0).getXDirAdj());
            }
        }.getText(doc);
        return xs;
    }

    @Test
    public void alignmentAndPpiPlaceText() throws Exception {
        canvas();
        // At 144 PPI, x 100 px is 50 pt and alignWidth 200 px is 100 pt, and w comes back in
        // pixels, so the text is w/2 pt wide. With Courier 12, "abc" is 3 × 0.6 × 12 = 21.6 pt, so
        // centred text starts at 50 + 78.4/2 = 89.2 and right-aligned text at 128.4.
        engine.setPPI(144);
        engine.setFont("Courier", 12);
        float w = engine.getStringWidth("abc");
        // Aligns -1, 0 and 1 give left, centre and right; the y values 600, 400 and 200 px are
        // 300, 200 and 100 pt, so all three lines fall inside the page.
        engine.drawText("abc", 100, 600, 200, -1);
        engine.drawText("abc", 100, 400, 200, 0);
        engine.drawText("abc", 100, 200, 200, 1);
        assertEquals(PDF_Engine.PDF_SUCCESS, engine.save2PdfFile());
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            List<Float> xs = lineStarts(doc);
            assertEquals(50, xs.get(0), 0.1);
            assertEquals(50 + (100 - w / 2) / 2, xs.get(1), 0.1);
            assertEquals(50 + 100 - w / 2, xs.get(2), 0.1);
        }
    }

    @Test
    public void refusedCallsTextModeRectAndWriteError() throws Exception {
        // With no canvas open, drawing is ignored, saving and getTrimStringNum return PDF_ERROR,
        // and getCharBox returns null.
        engine.releaseCanvas();
        engine.drawLine(0, 0, 10, 10);
        assertEquals(PDF_Engine.PDF_ERROR, engine.save2PdfFile());
        assertEquals(PDF_Engine.PDF_ERROR, engine.getTrimStringNum("abc", 100));
        assertNull(engine.getCharBox('a'));

        canvas();
        // An unknown font name is refused, but the canvas stays open for the rest of the test.
        assertEquals(PDF_Engine.PDF_ERROR, engine.setFont("NoSuchFont", 12));
        engine.setTextRenderingMode(PDF_Engine.STROKE);
        // RENDERING_MODE_EOF is out of range and ignored, so the stroke mode set just before stays
        // in force; the check expects "1 Tr" and no "8 Tr".
        engine.setTextRenderingMode(PDF_Engine.RENDERING_MODE_EOF);
        engine.drawText("x", 10, 10, 0, -1);
        // The PPI is still the default 72 here, so pixels equal points and the rectangle appears
        // as "10 10 50 50 re".
        engine.drawRect(10, 10, 50, 50);
        assertEquals(PDF_Engine.PDF_SUCCESS, engine.save2PdfFile());
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            // getContents returns the decoded stream, so the operators can be matched as plain
            // text.
            String ops = new String(doc.getPage(0).getContents().readAllBytes());
            assertTrue(ops, ops.contains("1 Tr") && !ops.contains("8 Tr") && ops.contains("10 10 50 50 re"));
        }

        // The parent folder does not exist; creating the canvas is not checked, and the failure
        // only shows at save, as PDF_ERROR_WRITE_ERROR rather than PDF_ERROR.
        engine.createCanvas(RuntimeEnvironment.getApplication(), tmp.getRoot() + "/missing/out.pdf", 100, 100);
        assertEquals(PDF_Engine.PDF_ERROR_WRITE_ERROR, engine.save2PdfFile());
    }

    @Test
    public void imageHandlesAreReusedUntilReleased() throws Exception {
        File png = image(tmp.newFile("a.png"), 2);
        canvas();
        // Handle 0 is assumed to belong to this first image. The path is then overwritten with a
        // 3-pixel image, but the draw at 273 reuses the loaded 2-pixel one. After release, the
        // draw at 276 loads the file again and gets 3 pixels, so the page holds widths 2, 5 and 3.
        engine.drawImage(png.getPath(), 0, 0, 50, 50, 30);
        image(png, 3);
        engine.drawImage(png.getPath(), 100, 0, 50, 50);
        engine.releaseSImage(0);
        engine.drawImage(image(tmp.newFile("b.jpg"), 5).getPath(), 0, 100, 50, 50);
        engine.drawImage(png.getPath(), 100, 100, 50, 50);
        engine.save2PdfFile();
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            List<Integer> widths = imageWidths(doc, 0);
            widths.sort(null);
            assertEquals(List.of(2, 3, 5), widths);
        }
    }

    @Test
    public void loadedFontsAreSetDrawnAndMeasured() throws Exception {
        File fonts = tmp.newFolder("fonts");
        // A folder with no .ttf file is an initEngine failure.
        assertEquals(PDF_Engine.PDF_ERROR, engine.initEngine(RuntimeEnvironment.getApplication(), fonts.getPath()));
        File ttf = new File(fonts, "a.ttf");
        // Uses the LiberationSans font bundled in the PDFBox jar as a real TrueType file.
        try (InputStream in = PDFTextStripper.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
            Files.copy(in, ttf.toPath());
        }
        assertEquals(0, engine.initEngine(RuntimeEnvironment.getApplication(), fonts.getPath()));
        // The first successful call returns 0; once fonts are loaded, a repeat returns 1.
        assertEquals(1, engine.initEngine(RuntimeEnvironment.getApplication(), fonts.getPath()));
        assertEquals("LiberationSans", engine.loadFont(ttf.getPath(), false));
        // Nothing has been saved at the pdf path yet, so it holds no font: loadFont gives null and
        // setDefaultFont gives PDF_ERROR.
        assertNull(engine.loadFont(pdf.getPath(), true));
        assertEquals(PDF_Engine.PDF_ERROR, engine.setDefaultFont(pdf.getPath()));
        assertEquals(PDF_Engine.PDF_SUCCESS, engine.setDefaultFont(ttf.getPath()));

        canvas();
        assertEquals(PDF_Engine.PDF_SUCCESS, engine.setFont("LiberationSans", 10));
        float w = engine.getStringWidth("Wm");
        assertTrue(w > engine.getStringWidth("il"));
        // The string width equals the sum of its character widths, and with room 0.1 px short of
        // both, getTrimStringNum fits only "W".
        assertEquals(w, engine.getCharWidth('W') + engine.getCharWidth('m'), 0.001);
        assertEquals(1, engine.getTrimStringNum("Wm", w - 0.1f));
        // The box is minX, minY, maxX, maxY in pixels. At 10 pt and 72 PPI, 'x' sits on the
        // baseline (minY about 0) and its top lies between 3 and 7 px.
        float[] box = engine.getCharBox('x');
        assertEquals(box[3] - box[1], engine.getCharHeight('x'), 0.001);
        assertTrue(box[1] >= -0.01 && box[3] > 3 && box[3] < 7);
        engine.setPPI(144);
        // Doubling the PPI doubles every width returned in pixels.
        assertEquals(2 * w, engine.getStringWidth("Wm"), 0.001);
        // The non-ASCII text must survive extraction, which needs the loaded TrueType font rather
        // than a standard 14 font.
        engine.drawText("Grüße", 10, 10, 0, -1);
        engine.save2PdfFile();
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals("Grüße", new PDFTextStripper().getText(doc).trim());
        }
    }

    @Test
    public void infoNoteAndPasswordAreSaved() throws Exception {
        canvas();
        // The six strings are title, author, subject, keywords, creator and producer, in that
        // order; 0 means success.
        assertEquals(0, engine.setProperties("T", "A", "S", "K", "C", "P"));
        // newPage without a size reuses the canvas size, so page 1 is 400 high.
        engine.newPage();
        // The note goes on the current page, page 1. Its rectangle runs from bottom 10 to top 90,
        // so at 72 PPI it is 80 pt high.
        engine.addNote("a note", 10, 90, 90, 10);
        assertEquals(0, engine.setPassword("user", "owner"));
        engine.save2PdfFile();
        // Opening without a password throws, since a user password is set.
        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(pdf).close());
        try (PDDocument doc = Loader.loadPDF(pdf, "owner")) {
            assertTrue(doc.isEncrypted());
        }
        try (PDDocument doc = Loader.loadPDF(pdf, "user")) {
            assertEquals("T", doc.getDocumentInformation().getTitle());
            assertEquals("P", doc.getDocumentInformation().getProducer());
            assertEquals(400, doc.getPage(1).getMediaBox().getHeight(), 0.01);
            assertEquals("a note", doc.getPage(1).getAnnotations().get(0).getContents());
            assertEquals(80, doc.getPage(1).getAnnotations().get(0).getRectangle().getHeight(), 0.01);
        }
    }

    @Test
    public void logLevels() {
        // Releases the canvas so that each drawLine below is refused and logs an error.
        engine.releaseCanvas();
        ShadowLog.clear();
        engine.setLogLevel(PDF_Engine.LOG_NULL);
        engine.drawLine(0, 0, 1, 1);
        assertTrue(ShadowLog.getLogsForTag("PDF_Engine").isEmpty());
        engine.setLogLevel(PDF_Engine.LOG_ERROR);
        engine.drawLine(0, 0, 1, 1);
        // At LOG_ERROR only the refusal is logged, as one error entry.
        assertEquals(1, ShadowLog.getLogsForTag("PDF_Engine").size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("PDF_Engine").get(0).type);
        engine.setLogLevel(PDF_Engine.LOG_DEBUG);
        engine.drawLine(0, 0, 1, 1);
        engine.setLogLevel(PDF_Engine.LOG_ERROR);
        // Entry 0 is the earlier error. At debug level, entry 1 is the setLogLevel call itself and
        // entries 2 and 3 are drawLine's debug line and its error. Switching back to LOG_ERROR
        // logs nothing, which leaves four entries.
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("PDF_Engine").get(2).type);
        assertEquals(4, ShadowLog.getLogsForTag("PDF_Engine").size());
    }
}
