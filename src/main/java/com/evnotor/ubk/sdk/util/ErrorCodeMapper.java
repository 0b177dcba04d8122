package com.evnotor.ubk.sdk.util;

/**
 * Maps a server retcode to the codes the SDK acts on: 0 ok, 102 accepted, 103 device unknown. Any
 * other code is a plain failure, -1.
 */
public class ErrorCodeMapper {

    public static int mapErrorCode(int retcode) {
        switch (retcode) {
            // These three pass through unchanged. Any other code, such as 500, becomes -1.
            case 0:
            case 102:
            case 103:
                return retcode;
            default:
                return -1;
        }
    }
}
