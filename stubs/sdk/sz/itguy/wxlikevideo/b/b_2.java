// Stand-in for the closed WXLikeVideo recorder (sz.itguy.wxlikevideo, JavaCV-based; obfuscated names):
// b_2(context, dir), c() init, a(maxMs) length limit, a(preview) preview to record from, a(filter)/f()/g() the
// crop filter, i() start (false when busy or the file can't be made), j() stop, a() recording?, h() output path,
// d()/e() start/stop time in ms, static a(w, h, toolsHeight, degree) the crop filter text.
// No encoder here: a recording is the output file with no frames in it.
package sz.itguy.wxlikevideo.b;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import sz.itguy.wxlikevideo.views.CameraPreviewView;

public class b_2 {
    private final Context context;
    private final File dir;
    private long maxRecordMs = 9000L;
    private CameraPreviewView previewView;
    private String filter;
    private String appliedFilter;
    private boolean recording;
    private String outputPath;
    private long startTime;
    private long stopTime;

    public b_2(Context context, String dir) {
        this.context = context;
        this.dir = new File(dir);
    }

    public void c() {
        dir.mkdirs();
    }

    public void a(long maxRecordMs) {
        this.maxRecordMs = maxRecordMs;
    }

    public void a(CameraPreviewView previewView) {
        this.previewView = previewView;
    }

    public void a(String filter) {
        this.filter = filter;
    }

    public void f() {
        appliedFilter = null;
    }

    public void g() {
        appliedFilter = filter;
    }

    public boolean a() {
        return recording;
    }

    public boolean i() {
        if (recording) {
            return false;
        }
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + ".mp4");
        try {
            if (!out.exists() && !out.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        outputPath = out.getAbsolutePath();
        startTime = System.currentTimeMillis();
        stopTime = startTime;
        recording = true;
        return true;
    }

    public void j() {
        if (recording) {
            recording = false;
            stopTime = Math.min(System.currentTimeMillis(), startTime + maxRecordMs);
        }
    }

    public String h() {
        return outputPath;
    }

    public long d() {
        return startTime;
    }

    public long e() {
        return stopTime;
    }

    public static String a(int width, int height, int toolsHeight, String degree) {
        return "crop=" + width + ":" + height + ":0:" + toolsHeight + ",transpose=" + degree;
    }
}
