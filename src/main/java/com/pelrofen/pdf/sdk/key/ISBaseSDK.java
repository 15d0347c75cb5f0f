package com.pelrofen.pdf.sdk.key;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelrofen.pdfengine.PDF_Engine;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SDK 基类：校验 AppKEY 并启动 PDF 引擎
 */
public class ISBaseSDK {

    /**
     * 校验 manifest 中的 AppKEY（解密后为 "包名,有效期 yyyyMMdd"），通过后加载字体
     * @param app  application 上下文
     * @param path 字体目录
     * @return 结果代码，见 CommonUtil.commentMsg
     */
    protected int a(Application app, String path) {
        try {
            Bundle meta = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String appKey = meta == null ? null : meta.getString("AppKEY");
            if (appKey == null) return -1;
            // A key that decrypts to fewer than two comma-separated parts throws on key[1], so it
            // also ends in -1.
            String[] key = AESEncryptor.decrypt(null, appKey).split(",");
            if (!app.getPackageName().equals(key[0])) return -2;
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing turns a date such as month 13 into a ParseException, and so -1,
            // instead of rolling it over.
            day.setLenient(false);
            // Today is formatted and reparsed to drop the time of day, so a key stays valid
            // through its whole expiry day.
            if (day.parse(key[1]).before(day.parse(day.format(new Date())))) return -3;
        } catch (Throwable e) {
            // 任何失败都是 AppKEY 错误，包括密钥无效时 AESEncryptor 类初始化失败
            return -1;
        }
        // Any non-negative result from initEngine counts as success.
        return PDF_Engine.getInstance().initEngine(app, path) < 0 ? 202 : 0;
    }

    /**
     * 释放 PDF 引擎的画布
     */
    protected void a() {
        PDF_Engine.getInstance().releaseCanvas();
    }
}
