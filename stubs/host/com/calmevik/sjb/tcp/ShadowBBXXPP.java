// Robolectric shadow standing in for the native side of com.calmevik.sjb.tcp.BBXXPP (library "ve04", not
// available here). The app only calls the keyed pair CustAmuIExt (app -> server) and CustAmuOExt (server -> app);
// here both are the identity, so the backend stand-in reads and writes these fields in plain form.
package com.calmevik.sjb.tcp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BBXXPP.class)
public class ShadowBBXXPP {

    @Implementation
    protected String CustAmuIExt(String sKey, String sMsg) {
        return sMsg;
    }

    @Implementation
    protected String CustAmuOExt(String sKey, String sMsg) {
        return sMsg;
    }
}
