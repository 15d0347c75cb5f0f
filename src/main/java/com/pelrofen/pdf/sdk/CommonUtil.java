/*
 * Deletes a file or a whole directory tree recursively, and maps numeric result codes from engine
 * initialisation and from recognition to Chinese description strings.
 */
package com.pelrofen.pdf.sdk;

import java.io.File;

/**
 * 通用函数
 */
public class CommonUtil  {

     public static void deleteAll(File f) {
         // Returns at once for null, or for a path that is neither a file nor a listable
         // directory, such as one that does not exist.
         if (f == null || (!f.isFile() && f.list() == null)) {
             return;
         }
         // A non-empty directory is emptied depth-first, with each child removed by the recursive
         // call, and then the directory itself is deleted.
         if (!f.isFile() && f.list().length != 0) {
             File[] lsFiles = f.listFiles();
             for (int i = 0; i < lsFiles.length; i++) {
                 deleteAll(lsFiles[i]);
                 lsFiles[i].delete();
             }
             if (f.exists()) f.delete();
         } else {
             f.delete();
         }
    }
    /**
     * 返回信息的描述
     */
    public static String commentMsg(int code) {
        // A code outside the listed cases leaves str null, so an unknown code such as 102 returns
        // null.
        String str = null;
        switch (code) {
            case -1: str = "AppKEY错误";break;
            case -2: str = "包名有误"; break;
            case -3: str = "超过时间限制"; break;
            case 0:  str = "初始化成功"; break;
            case 101: str = "包名有误" ; break;
            case 104: str = "达到设备限制" ; break;
            case 201: str = "签名有误" ; break;
            case 202: str = "其他错误" ; break;
            case 203: str = "服务器错误" ; break;
            case 204: str = "网络错误" ; break;
            case 205: str = "包名/签名错误" ; break;
        }
        return str;
    }
    public static String commentMsgRecg(int code) {
        // This default text is returned for any unlisted code, such as 7, and also for 0, whose
        // case only breaks.
        String str ="证件无法识别";
        switch (code) {
            case 0: break;
            case -1: str = "指针内存错误";break;
            case -2: str = "队列内存错误"; break;
            case -3: str = "内存分配错误"; break;
            case -4: str = "不可识别的证件"; break;
            case -5: str = "在证件中没有文字内容"; break;
            case -6: str = "临时数据错误";break;
        }
        return str;
    }
}
