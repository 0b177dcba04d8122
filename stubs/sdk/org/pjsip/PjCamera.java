// Stand-in for org.pjsip.PjCamera (pjsip's Android camera capture, native side not available here): only the
// flag the chat screen reads and resets; it is set when the SIP video engine fails to open the camera.
package org.pjsip;

public class PjCamera {
    public static boolean isopencamraError = false;
}
