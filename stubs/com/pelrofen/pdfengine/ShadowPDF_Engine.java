/*
 * Stand-in for the native engine libpdfengine, which can't be had here: a Robolectric shadow of
 * PDF_Engine whose native methods do the engine's work with Apache PDFBox. It is registered with
 * shadows= in src/test/resources/robolectric.properties. Page sizes and font sizes are points;
 * coordinates and lengths are canvas pixels at the canvas's PPI (72 until setPPI).
 */
package com.pelrofen.pdfengine;

import android.content.Context;
import android.util.Log;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessRead;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.PDVectorFont;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.util.Matrix;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(value = PDF_Engine.class, isInAndroidSdk = false)
public class ShadowPDF_Engine {
    private static final String TAG = "PDF_Engine";

    /** A TrueType file loaded under its font name, embedded as a subset or whole. */
    private record FontFile(File file, boolean subset) {}

    private int logLevel = PDF_Engine.LOG_ERROR;
    private final Map<String, FontFile> fontFiles = new HashMap<>();
    private boolean fontsLoaded;
    private String defaultFont;
    private String fontName;
    private float fontSize = 12;
    private int strokeColor = Color.BLACK.getRGB();
    private int fillColor = Color.BLACK.getRGB();
    private float lineWidth = 1;
    private int textMode = PDF_Engine.FILL;

    // the open canvas
    private PDDocument doc;
    private PDPage page;
    private PDPageContentStream content;
    private String path;
    private float canvasWidth, canvasHeight, ppi;
    private final Map<String, PDFont> docFonts = new HashMap<>();
    private final List<PDImageXObject> images = new ArrayList<>();
    private final Map<String, Integer> imageHandles = new HashMap<>();

    private interface Work<T> {
        T run() throws IOException;
    }

    private void debug(String call) {
        if (logLevel >= PDF_Engine.LOG_DEBUG) Log.d(TAG, call);
    }

    private int fail(String message) {
        if (logLevel >= PDF_Engine.LOG_ERROR) Log.e(TAG, message);
        return PDF_Engine.PDF_ERROR;
    }

    /** Runs a call that needs the canvas; with none open, or when PDFBox fails, logs and returns refused. */
    private <T> T run(String call, T refused, Work<T> work) {
        debug(call);
        if (doc == null) {
            fail(call + ": no canvas");
            return refused;
        }
        try {
            return work.run();
        } catch (IOException | RuntimeException e) {
            fail(call + ": " + e.getMessage());
            return refused;
        }
    }

    private float pt(float px) {
        return px * 72 / ppi;
    }

    private float px(float pt) {
        return pt * ppi / 72;
    }

    private void dropCanvas() throws IOException {
        PDDocument old = doc;
        doc = null;
        page = null;
        content = null;
        docFonts.clear();
        images.clear();
        imageHandles.clear();
        if (old != null) old.close();
    }

    private Void startPage(float width, float height) throws IOException {
        if (content != null) content.close();
        page = new PDPage(new PDRectangle(width, height));
        doc.addPage(page);
        content = new PDPageContentStream(doc, page);
        return null;
    }

    private PDFont font() throws IOException {
        String name = fontName != null ? fontName : defaultFont != null ? defaultFont : "Helvetica";
        PDFont font = docFonts.get(name);
        if (font == null) {
            FontFile file = fontFiles.get(name);
            if (file == null) {
                font = new PDType1Font(Standard14Fonts.getMappedFontName(name));
            } else {
                try (InputStream in = new FileInputStream(file.file())) {
                    font = PDType0Font.load(doc, in, file.subset());
                }
            }
            docFonts.put(name, font);
        }
        return font;
    }

    private String loadFontFile(File file, boolean subset) {
        try (RandomAccessRead in = new RandomAccessReadBufferedFile(file);
             TrueTypeFont ttf = new TTFParser().parse(in)) {
            String name = ttf.getName();
            fontFiles.put(name, new FontFile(file, subset));
            docFonts.remove(name);
            return name;
        } catch (IOException | RuntimeException e) {
            fail("font " + file + ": " + e.getMessage());
            return null;
        }
    }

    /** Width in px of s in the current font and size. */
    private float width(String s) throws IOException {
        return px(font().getStringWidth(s) / 1000 * fontSize);
    }

    private float[] box(char chr) throws IOException {
        PDFont font = font();
        int code = font.readCode(new ByteArrayInputStream(font.encode(String.valueOf(chr))));
        Rectangle2D r = ((PDVectorFont) font).getNormalizedPath(code).getBounds2D();
        float k = px(fontSize / 1000);
        return new float[] {(float) r.getMinX() * k, (float) r.getMinY() * k,
                (float) r.getMaxX() * k, (float) r.getMaxY() * k};
    }

    /** Sets the colours and line width for what is drawn next. */
    private void pen() throws IOException {
        content.setStrokingColor(new Color(strokeColor));
        content.setNonStrokingColor(new Color(fillColor));
        content.setLineWidth(pt(lineWidth));
    }

    @Implementation
    protected int initEngine(Context context, String fontDirPath) {
        debug("initEngine");
        if (fontsLoaded) return 1;
        File[] files = new File(fontDirPath).listFiles(
                (dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".ttf"));
        String first = null;
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = loadFontFile(file, true);
                if (first == null) first = name;
            }
        }
        if (first == null) return fail("initEngine: no readable font in " + fontDirPath);
        defaultFont = first;
        fontsLoaded = true;
        return PDF_Engine.PDF_SUCCESS;
    }

    @Implementation
    protected void setTextRenderingMode(int renderingMode) {
        debug("setTextRenderingMode");
        if (renderingMode < PDF_Engine.FILL || renderingMode > PDF_Engine.CLIPPING) {
            fail("setTextRenderingMode: no mode " + renderingMode);
        } else {
            textMode = renderingMode;
        }
    }

    @Implementation
    protected int createCanvas(Context context, String path, float pdfWidth, float pdfHeight) {
        debug("createCanvas");
        try {
            dropCanvas();
            doc = new PDDocument();
            this.path = path;
            canvasWidth = pdfWidth;
            canvasHeight = pdfHeight;
            ppi = 72;
            startPage(pdfWidth, pdfHeight);
            return PDF_Engine.PDF_SUCCESS;
        } catch (IOException e) {
            return fail("createCanvas: " + e.getMessage());
        }
    }

    @Implementation
    protected void setPPI(float inkPPI) {
        run("setPPI", null, () -> ppi = inkPPI);
    }

    @Implementation
    protected void setStrokeColor(int color) {
        debug("setStrokeColor");
        strokeColor = color;
    }

    @Implementation
    protected void setFillColor(int color) {
        debug("setFillColor");
        fillColor = color;
    }

    @Implementation
    protected String loadFont(String fontString, boolean embed) {
        debug("loadFont");
        return loadFontFile(new File(fontString), embed);
    }

    @Implementation
    protected void releaseSImage(int image) {
        debug("releaseSImage");
        if (!imageHandles.values().remove(image)) fail("releaseSImage: no image " + image);
    }

    @Implementation
    protected int setFont(String fontString, float fontSize) {
        debug("setFont");
        if (!fontFiles.containsKey(fontString)
                && !Arrays.asList(PDF_Engine.BaseEmbededFonts).contains(fontString)) {
            return fail("setFont: unknown font " + fontString);
        }
        fontName = fontString;
        this.fontSize = fontSize;
        return PDF_Engine.PDF_SUCCESS;
    }

    @Implementation
    protected void drawText(String str, float pdfX, float pdfY, float alignWidth, int align) {
        run("drawText", null, () -> {
            PDFont font = font();
            float room = pt(alignWidth) - font.getStringWidth(str) / 1000 * fontSize;
            float x = pt(pdfX) + (align == 0 ? room / 2 : align == 1 ? room : 0);
            pen();
            content.beginText();
            content.setFont(font, fontSize);
            content.setRenderingMode(RenderingMode.fromInt(textMode));
            content.newLineAtOffset(x, pt(pdfY));
            content.showText(str);
            content.endText();
            return null;
        });
    }

    @Implementation
    protected void setLineWidth(float width) {
        debug("setLineWidth");
        lineWidth = width;
    }

    @Implementation
    protected void drawLine(float startPdfX, float startPdfY, float endPdfX, float endPdfY) {
        run("drawLine", null, () -> {
            pen();
            content.moveTo(pt(startPdfX), pt(startPdfY));
            content.lineTo(pt(endPdfX), pt(endPdfY));
            content.stroke();
            return null;
        });
    }

    @Implementation
    protected void drawRect(float pdfX, float pdfY, float pdfWidth, float pdfHeight) {
        run("drawRect", null, () -> {
            pen();
            content.addRect(pt(pdfX), pt(pdfY), pt(pdfWidth), pt(pdfHeight));
            content.stroke();
            return null;
        });
    }

    @Implementation
    protected float getStringWidth(String str) {
        return run("getStringWidth", 0f, () -> width(str));
    }

    @Implementation
    protected int getTrimStringNum(String str, float width) {
        return run("getTrimStringNum", PDF_Engine.PDF_ERROR, () -> {
            int n = 0;
            float used = 0;
            while (n < str.length() && (used += width(str.substring(n, n + 1))) <= width) n++;
            return n;
        });
    }

    @Implementation
    protected float getCharWidth(char chr) {
        return run("getCharWidth", 0f, () -> width(String.valueOf(chr)));
    }

    @Implementation
    protected float getCharHeight(char chr) {
        return run("getCharHeight", 0f, () -> {
            float[] box = box(chr);
            return box[3] - box[1];
        });
    }

    @Implementation
    protected float[] getCharBox(char chr) {
        return run("getCharBox", null, () -> box(chr));
    }

    @Implementation
    protected void drawImage(String pdfImagePath, float pdfX, float pdfY, float pdfWidth, float pdfHeight, float pdfAngle) {
        run("drawImage", null, () -> {
            Integer handle = imageHandles.get(pdfImagePath);
            if (handle == null) {
                images.add(PDImageXObject.createFromFileByContent(new File(pdfImagePath), doc));
                handle = images.size() - 1;
                imageHandles.put(pdfImagePath, handle);
            }
            float w = pt(pdfWidth), h = pt(pdfHeight);
            Matrix m = Matrix.getRotateInstance(Math.toRadians(pdfAngle), pt(pdfX) + w / 2, pt(pdfY) + h / 2);
            m.translate(-w / 2, -h / 2);
            m.scale(w, h);
            content.drawImage(images.get(handle), m);
            return null;
        });
    }

    @Implementation
    protected int setDefaultFont(String fontString) {
        debug("setDefaultFont");
        String name = loadFontFile(new File(fontString), true);
        if (name == null) return PDF_Engine.PDF_ERROR;
        defaultFont = name;
        return PDF_Engine.PDF_SUCCESS;
    }

    @Implementation
    protected void newPage(float pdfWidth, float pdfHeight) {
        run("newPage", null, () -> startPage(pdfWidth, pdfHeight));
    }

    @Implementation
    protected void newPage() {
        run("newPage", null, () -> startPage(canvasWidth, canvasHeight));
    }

    @Implementation
    protected int save2PdfFile() {
        return run("save2PdfFile", PDF_Engine.PDF_ERROR, () -> {
            try {
                content.close();
                doc.save(path);
                return PDF_Engine.PDF_SUCCESS;
            } catch (IOException e) {
                fail("save2PdfFile: " + e.getMessage());
                return PDF_Engine.PDF_ERROR_WRITE_ERROR;
            } finally {
                dropCanvas();
            }
        });
    }

    @Implementation
    protected int setProperties(String title, String author, String subject, String keywords, String creator, String producer) {
        return run("setProperties", PDF_Engine.PDF_ERROR, () -> {
            PDDocumentInformation info = doc.getDocumentInformation();
            info.setTitle(title);
            info.setAuthor(author);
            info.setSubject(subject);
            info.setKeywords(keywords);
            info.setCreator(creator);
            info.setProducer(producer);
            return PDF_Engine.PDF_SUCCESS;
        });
    }

    @Implementation
    protected void addNote(String string, float left, float top, float right, float bottom) {
        run("addNote", null, () -> {
            PDAnnotationText note = new PDAnnotationText();
            note.setContents(string);
            note.setRectangle(new PDRectangle(pt(left), pt(bottom), pt(right - left), pt(top - bottom)));
            return page.getAnnotations().add(note);
        });
    }

    @Implementation
    protected void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        debug("setLogLevel");
    }

    @Implementation
    protected int setPassword(String userPass, String ownerPass) {
        return run("setPassword", PDF_Engine.PDF_ERROR, () -> {
            StandardProtectionPolicy policy = new StandardProtectionPolicy(ownerPass, userPass, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            doc.protect(policy);
            return PDF_Engine.PDF_SUCCESS;
        });
    }

    @Implementation
    protected void releaseCanvas() {
        debug("releaseCanvas");
        try {
            dropCanvas();
        } catch (IOException e) {
            fail("releaseCanvas: " + e.getMessage());
        }
    }
}
