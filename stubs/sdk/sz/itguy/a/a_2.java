// Stand-in for the closed WXLikeVideo recorder library (sz.itguy, obfuscated file helper): a(path) deletes the file.
package sz.itguy.a;

import java.io.File;

public class a_2 {
    public static boolean a(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
