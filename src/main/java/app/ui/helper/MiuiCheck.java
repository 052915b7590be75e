/*
 * Treats the device as MIUI when a file or folder named MIUI exists at the root of external
 * storage.
 */
package app.ui.helper;

import android.os.Environment;

import java.io.File;

public class MiuiCheck {
    public static boolean isMiui() {
        boolean ret = false;
        File file = new File(Environment.getExternalStorageDirectory(), "MIUI");
        if (file.exists()) {
            ret = true;
        }
        return ret;
    }
}
