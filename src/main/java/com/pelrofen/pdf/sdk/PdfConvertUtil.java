package com.pelrofen.pdf.sdk;

import android.app.Application;
import android.content.Context;

import com.pelrofen.pdf.sdk.key.ISBaseSDK;
import com.pelrofen.pdfengine.PDF_Engine;

/**
 * PDF 转换实例类
 */
public class PdfConvertUtil extends ISBaseSDK  {
    /**
     * Created once when the class loads. Init and release always act on this shared object,
     * whichever PdfConvertUtil they are called on.
     */
    private static PdfConvertUtil instance;
    static {
        instance = new PdfConvertUtil();
    }

    /**
     * 函数介绍：初始化 PDF 引擎
     * @param app  application 上下文
     * @param path 路径
     * @return 初始化结果代码
     */
    public  int initPDFEngine(Application app, String path) {
          // Runs on the shared instance, not on this, so every PdfConvertUtil object sees the same
          // engine state.
          return instance.a(app,path);
    }

    /**
     * 释放 PDF 引擎
     */
    public  void releasePDFEngine() {
        instance.a();
    }

    /**
     * 创建 pdf 会话
     * @param pPathName 存储路径
     * @param pWidth1 一级页面宽
     * @param pHeight1 一级页面高
     * @return    引擎返回的结果代码
     */
    public int createPDFCanvas(Context pcontext, String pPathName, float pWidth1, float pHeight1) {
        // This call and all the drawing calls below fetch PDF_Engine.getInstance() each time
        // rather than holding a reference. This class keeps no canvas state of its own.
        return PDF_Engine.getInstance().createCanvas(pcontext, pPathName, pWidth1, pHeight1);
    }

    /**
     * 保存pdf
     * @return  引擎返回的结果代码
     */
    public int save2PdfFile ()  {
        return PDF_Engine.getInstance().save2PdfFile();
    }


    /**
     * 新建一页
     * @param PageWidth   页宽
     * @param PageHeight  页高
     */
    public void newPage(float PageWidth, float PageHeight) {
        PDF_Engine.getInstance().newPage(PageWidth, PageHeight);
    }


    /**
     * 画图
     * @param ImagePath  图片存储路径
     * @param x   坐标X
     * @param y   坐标Y
     * @param w   图片宽度
     * @param h   图片高度
     */
    public  void drawImage(String ImagePath, float x, float y, float w, float h) {
        PDF_Engine.getInstance().drawImage(ImagePath, x, y, w, h);
    }

    /**
     * 设置文字渲染模式
     * @param mode  文字渲染模式
     */
    public void setTextRenderingMode(int mode) {
        PDF_Engine.getInstance().setTextRenderingMode(mode);
    }

    /**
     * 坐标系变换
     * @param ppi  点每英寸
     */
    public void setPPI(float ppi) {
        PDF_Engine.getInstance().setPPI(ppi);
    }

    /**
     * 设置笔的颜色
     * @param color  笔的颜色
     */
    public  void setStrokeColor(int color) {
        PDF_Engine.getInstance().setStrokeColor(color);
    }

    /**
     * 填充颜色
     * @param color 填充的颜色
     */
    public  void setFillColor(int color) {
        PDF_Engine.getInstance().setFillColor(color);
    }
    /**
     * 函数介绍：设置字体和字体大小
     * @param fontName 字体名称
     * @param fontSize 字体大小
     * @return  引擎返回的结果代码
     */
    public int setFont(String fontName, float fontSize) {
        return PDF_Engine.getInstance().setFont(fontName, fontSize);
    }
    /**
     * 画字符串
     * @param text 文本文字
     * @param x    坐标x
     * @param y   坐标y
     * @param align  对齐方式.-1:左对齐;0:居中对齐;1:右对齐
     */
    public void drawText(String text, float x , float y, int align) {
        // The fourth engine argument is always 0.0F here. Only the text, position and alignment
        // (-1 left, 0 centre, 1 right) come from the caller.
        PDF_Engine.getInstance().drawText(text, x, y, 0.0F, align);
    }

    /**
     * 设置笔宽度
     * @param width 笔宽度
     */
    public void setLineWidth(float width) {
        PDF_Engine.getInstance().setLineWidth(width);
    }

    /**
     * 画线
     * @param startx 起点 x
     * @param starty 起点 y
     * @param endx   终点 x
     * @param endy   终点 y
     */
    public void drawLine(float startx, float starty, float endx, float endy ) {
        PDF_Engine.getInstance().drawLine(startx, starty, endx, endy);
    }
}
