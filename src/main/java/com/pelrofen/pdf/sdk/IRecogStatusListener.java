package com.pelrofen.pdf.sdk;

/**
 * 识别时返回状态回调
 */
public interface IRecogStatusListener {
    /**
     * 识别时状态监听接口
     * @param recogMessage 返回信息
     * @param error_code 错误代码
     */
    void onRecognizeExp(String recogMessage,int error_code);

    /**
     * 识别时得到出错信息
     * @param e 错误代码
     */
    void onRecognizeError(int e);
}
