/*
 * Reads a whole file as UTF-8 text for callers that treat a missing or unreadable file the same as
 * an empty one.
 */
package app.ui.helper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    // 读取文本文件, 失败时返回空串
    public static String readText(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
