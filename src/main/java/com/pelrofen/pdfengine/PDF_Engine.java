package com.pelrofen.pdfengine;

import android.content.Context;

public class PDF_Engine {
    /**
     * Created lazily by getInstance and never reset, so every caller shares one engine and its
     * single canvas state.
     */
    static PDF_Engine engine = null;

    /**
     * Return codes are zero on success and negative on failure, so a caller can test for a result
     * below zero to catch every error.
     */
    public final static int PDF_SUCCESS = 0;
    public final static int PDF_ERROR = -1;// Unspecified error
    public final static int PDF_ERROR_FILE_ACCESS = -2;
    public final static int PDF_ERROR_FILE_FORMAT = -3;
    public final static int PDF_ERROR_NO_MEMORY = -4;// Out of memory
    public final static int PDF_ERROR_WRITE_ERROR = -5;
    
    /**
     * Levels rise with verbosity; pass one of them to setLogLevel.
     */
    public final static int LOG_NULL = 0;// Don't log
    public final static int LOG_ERROR = 1;// Errors only
    public final static int LOG_DEBUG = 2;// All output
    
    /**
     * The fourteen standard font names, listed in four-style groups for Courier, Helvetica and
     * Times followed by Symbol and ZapfDingbats.
     */
    public final static String[] BaseEmbededFonts = {
    	"Courier",
    	"Courier-Bold",
    	"Courier-Oblique",
    	"Courier-BoldOblique",
    	"Helvetica",
    	"Helvetica-Bold",
    	"Helvetica-Oblique",
    	"Helvetica-BoldOblique",
    	"Times-Roman",
    	"Times-Bold",
    	"Times-Italic",
    	"Times-BoldItalic",
    	"Symbol",
    	"ZapfDingbats"
    };
    
    /**
     * The style values are single bits, so they can be combined with OR, for example TS_BOLD |
     * TS_ITALIC gives 0x3.
     */
    public final static int TS_NORMAL = 0x0;
    public final static int TS_BOLD = 0x1;
    public final static int TS_ITALIC = 0x2;
    public final static int TS_UNDERLINE = 0x4;
    
    /**
     * Values 0 to 7 are the text rendering modes accepted by setTextRenderingMode.
     */
    public final static int FILL = 0;
    public final static int STROKE = 1;
    public final static int FILL_THEN_STROKE = 2;
    public final static int INVISIBLE = 3;
    public final static int FILL_CLIPPING = 4;
    public final static int STROKE_CLIPPING = 5;
    public final static int FILL_STROKE_CLIPPING = 6;
    public final static int CLIPPING = 7;
    /**
     * The value 8 sits just past the eight modes 0 to 7 and is passed through setTextRenderingMode
     * like them; per the note it adds the even-odd clip operator to the clipping modes.
     */
    public final static int RENDERING_MODE_EOF = 8;// add "eoclip" operator in FILL_CLIPPING, STROKE_CLIPPING, FILL_STROKE_CLIPPING and CLIPPING

    private static boolean mInitialize = false;
    
    /**
     * Private so instances come only from getInstance.
     */
    private PDF_Engine() {
    	
    }
    
    /**
     * 获取操作句柄.
     * @return 操作句柄
     */
    public static PDF_Engine getInstance() {
		// Returns null whenever the library failed to load; callers must check for null before
		// calling any native method. The check is not synchronized, so two threads calling this at
		// once can each build an instance.
		if (engine == null && mInitialize) {
			engine = new PDF_Engine();
		} 
		return engine;
	}
    
    /**
     * 加载并设置默认字体.
     * @param fontDirPath 字体所在的目录路径.加载其下的字体.
     * @return 操作结果，-1:加载出错 0:加载成功 1:重复加载
     */
    public native int initEngine(Context context, String fontDirPath);
    
    /**
     * 文字渲染模式设置.
     * @param renderingMode {@link #FILL FILL}, {@link #STROKE STROKE}, {@link #FILL_THEN_STROKE FILL_THEN_STROKE}, {@link #INVISIBLE INVISIBLE}, {@link #FILL_CLIPPING FILL_CLIPPING}, {@link #STROKE_CLIPPING STROKE_CLIPPING}, {@link #FILL_STROKE_CLIPPING FILL_STROKE_CLIPPING}, {@link #CLIPPING CLIPPING}和 {@link #RENDERING_MODE_EOF RENDERING_MODE_EOF}.  
     */
    public native void setTextRenderingMode(int renderingMode);
    
    /**
     * 创建画布.
     * @param path PDF文件路径
     * @param pdfWidth PDF页面宽度(pt)
     * @param pdfHeight PDF页面高度(pt)
     */
    public native int createCanvas(Context context, String path, float pdfWidth, float pdfHeight);
    
    /**
     * 设置PPI (pixels per inch).
     * 
     * @param inkPPI 线框的PPI
     */
    public native void setPPI(float inkPPI);
    
    /**
     * 设置当前线框的颜色.
     * 
     * @param color 线框的颜色.
     */
    public native void setStrokeColor(int color);
    
    /**
     * 设置当前填充的颜色.
     * 
     * @param color 填充的颜色.
     */
    public native void setFillColor(int color);
    
    /**
     * 加载并设置字体.
     * @param fontString 字体字符串.
     * @param embed 是否内嵌字体.
     */
    public native String loadFont(String fontString, boolean embed);
    
    /**
     * 将image句柄对应的资源释放.
     * @param image 句柄.
     */
    public native void releaseSImage(int image);
    
    /**
     * Sets the current font.
     * @return 0:成功，非0:失败.
     */
    public native int setFont(String fontString, float fontSize);
    
    /**
     * 绘制文字.
     * @param str 文字.
     * @param pdfX 绘制起始点(正方向为x轴的正方向).
     * @param pdfY 绘制起始点(正方向为y轴的正方向).
     * @param alignWidth 对齐宽度.
     * @param align 对齐方式.-1:左对齐;0:居中对齐;1:右对齐.
     */
    public native void drawText(String str, float pdfX, float pdfY, float alignWidth, int align);
    
    
    /**
     * 设置线的宽度.<br/>
     * @param width 线宽度，单位为像素.
     */
    public native void setLineWidth(float width);
    
    /**
     * 绘制一条线.
     * @param startPdfX 线的开始点x.
     * @param startPdfY 线的开始点y.
     * @param endPdfX 线的结束点x.
     * @param endPdfY 线的结束点y.
     */
    public native void drawLine(float startPdfX, float startPdfY, float endPdfX, float endPdfY);
    
    /**
     * 绘制一个矩形.
     * @param pdfX 矩形的开始点x.
     * @param pdfY 矩形的开始点y.
     * @param pdfWidth 矩形的宽度.
     * @param pdfHeight 矩形的高度.
     */
    public native void drawRect(float pdfX, float pdfY, float pdfWidth, float pdfHeight);
    
    /**
     * 获取字符串的宽度，即占PDF画布上的像素数，与页面的PPI和DPI有关.
     * @param str 字符串.
     * @return 所占PDF画布上的像素数.
     */
    public native float getStringWidth(String str);
    
    /**
     * 计算最接近width的字符串，返回它的字符个数.
     * @param str 字符串.
     * @param width.
     * @return 满足width中最接近的字符串的字符个数.
     */
    public native int getTrimStringNum(String str, float width);
    
    
    /**
     * 获取字符字符宽度.
     * @param chr 字符.
     * @return 所占PDF画布上的像素数.
     */
    public native float getCharWidth(char chr);
    
    /**
     * 获取字符高度.
     * @param chr 字符.
     * @return 所占PDF画布上的像素数.
     */
    public native float getCharHeight(char chr);
    
    /**
     * 获取字符外框.
     * @param chr 字符.
     * @return 所占PDF画布上的像素数.
     */
    public native float[] getCharBox(char chr);

    /**
     * 绘制PDF版的图片.
     * @param pdfImagePath PDF版图片的绝对路径.
     * @param pdfX 起始点x（如果使用中心点做起始点的话，这个参数就是中心点x）.
     * @param pdfY 起始点y（如果使用中心点做起始点的话，这个参数就是中心点y）.
     * @param pdfWidth 图片的宽度.
     * @param pdfHeight 图片的高度.
     * @param pdfAngle 图片的旋转角度,中心点为图片的中心点.
     */
    public native void drawImage(String pdfImagePath, float pdfX, float pdfY, float pdfWidth, float pdfHeight, float pdfAngle);
    
    /**
     * Draw the pdf image of which angle is 0.  Please refer to {@link #drawImage(String, float, float, float, float, float)}.
     */
    public void drawImage(String pdfImagePath, float pdfX, float pdfY, float pdfWidth, float pdfHeight){
    	// An angle of 0 draws the image unrotated; the six-argument native call does the actual
    	// work.
    	this.drawImage(pdfImagePath, pdfX, pdfY, pdfWidth, pdfHeight, 0);
    }
    
    /**
     * 设置默认字体（ANSI路径径）.
     * @param fontString 字体字符串.
     * @return 操作结果:-1：读取字体文件失败; 0：设置成功
     */
    public native int setDefaultFont(String fontString);
    
    /**
     * 当前页面结束，开始一个新的页面.<br/> 
     * 必须在{@link #createCanvas(Context,String,float,float)
     * createCanvas}和{@link #setPPI(float)
     * setPPI}之后使用.
     * @param pdfWidth PDF页面宽度(pt)
     * @param pdfHeight PDF页面高度(pt)
     */
    public native void newPage(float pdfWidth, float pdfHeight);
    
    /**
     * 当前页面结束，开始一个新的页面.<br/> 
     * 必须在{@link #createCanvas(Context,String,float,float)
     * createCanvas}和{@link #setPPI(float)
     * setPPI}之后使用.
     */
    public native void newPage();
    
    /**
     * 保存PDF文件并释放内存.
     * @return 0成功,非0失败.
     */
    public native int save2PdfFile();

    /**
     * 保存pdf属性到文件, 在 {@link #save2PdfFile() save2PdfFile}. 调用之前使用.
     * @param title
     * @param author 
     * @param subject
     * @param keywords
     * @param creator
     * @param producer
     * @return 0成功,非0失败.
     */
    public native int setProperties(String title, String author, String subject, String keywords, String creator, String producer);
    
    /**
     * Add a note annotation .after page is created, before {@link #save2PdfFile() save2PdfFile}.
     * @param string: The content of note.
     */
    public native void addNote(String string, float left, float top, float right, float bottom);
    
    /**
     * Set Log Level 
     */
    public native void setLogLevel(int logLevel);
    
    
    /**
     * Encode this pdf document.
     * @param userPass The password to open.
     * @param ownerPass The password to change.The document can be open with either passwords. 
     */
    public native int setPassword(String userPass,String ownerPass);
    
    /**
     * 释放 Canvas 对操作句柄的引用.
     */
    public native void releaseCanvas();
    
 	static {
		try {
		    // Loading the library is the only place mInitialize becomes true, so a device without
		    // the native library makes getInstance return null for the life of the process.
		    System.loadLibrary("pdfengine");
		    mInitialize = true;
		} catch(UnsatisfiedLinkError e) {
			// Keeps mInitialize false so getInstance never builds an engine whose native methods
			// would throw UnsatisfiedLinkError on first use.
			mInitialize = false;
		    e.printStackTrace();
		}
	}
}
