/*
 * Opens a file path in an installed app that can view its type. The constructor stores the context
 * and path. openFile then builds a view intent whose MIME type getMIMEType looks up from the file
 * extension in a small table, using the wildcard type when nothing matches.
 */
package com.a007.robot.icanhelp.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用系统中能打开该类型文件的应用打开文件
 */
public class OpenFileUtil {

    private Context context;
    private String filePath;

    /**
     * 文件扩展名与 MIME 类型
     */
    private static final String[][] MIME_MAP = {
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".pdf", "application/pdf"},
    };

    public OpenFileUtil(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    public void openFile() {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
        // startActivity throws ActivityNotFoundException when no installed app accepts this data
        // and type.
        context.startActivity(intent);
    }

    private String getMIMEType(File file) {
        String type = "*/*";
        String name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }
        String end = name.substring(dotIndex).toLowerCase();
        for (String[] mime : MIME_MAP) {
            if (end.equals(mime[0])) {
                type = mime[1];
            }
        }
        return type;
    }
}
