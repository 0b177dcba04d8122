// Stand-in for the closed Tencent call SDK (com.tencent.callsdk.ILVCallManager). There is no Tencent relay here:
// calls are book-kept and the callee's side answers an outgoing call as the call service would relay it
// (calleeAnswers: accept -> onCallEstablish, refuse -> onCallEnd, no answer -> it rings until ended); accepting a
// call establishes it for the listeners; a call ended or rejected on this side is dropped without callbacks;
// peerEnds() is the other side hanging up. incomingCall() lets a host raise a call.
package com.tencent.callsdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ILVCallManager {
    private static final ILVCallManager instance = new ILVCallManager();
    public static final int CALLEE_ACCEPTS = 0;
    public static final int CALLEE_REFUSES = 1;
    public static final int CALLEE_NO_ANSWER = 2;
    private static volatile int calleeAnswer = CALLEE_ACCEPTS;
    private final List<ILVCallListener> callListeners = new ArrayList<ILVCallListener>();
    private final List<ILVIncomingListener> incomingListeners = new ArrayList<ILVIncomingListener>();
    private final Map<Integer, ILVCallOption> calls = new HashMap<Integer, ILVCallOption>();
    private AVRootView avRootView;
    private int nextCallId = 1;
    private int cameraId;

    public static ILVCallManager getInstance() {
        return instance;
    }

    public void addCallListener(ILVCallListener listener) {
        if (!callListeners.contains(listener)) {
            callListeners.add(listener);
        }
    }

    public void removeCallListener(ILVCallListener listener) {
        callListeners.remove(listener);
    }

    public void addIncomingListener(ILVIncomingListener listener) {
        if (!incomingListeners.contains(listener)) {
            incomingListeners.add(listener);
        }
    }

    public void removeIncomingListener(ILVIncomingListener listener) {
        incomingListeners.remove(listener);
    }

    public void initAvView(AVRootView view) {
        avRootView = view;
        view.createSubViews();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
        avRootView = null;
    }

    public int makeCall(String to, ILVCallOption option, ILiveCallBack callBack) {
        if (to == null || to.length() == 0) {
            if (callBack != null) {
                callBack.onError("ILVCall", 1, "no callee");
            }
            return 0;
        }
        final int id = nextCallId++;
        calls.put(id, option);
        if (callBack != null) {
            callBack.onSuccess(id);
        }
        final int answer = calleeAnswer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == CALLEE_ACCEPTS && calls.containsKey(id)) {
                    acceptCall(id, null);
                } else if (answer == CALLEE_REFUSES && calls.remove(id) != null) {
                    for (ILVCallListener l : new ArrayList<ILVCallListener>(callListeners)) {
                        l.onCallEnd(id, 2, "refused");
                    }
                }
            }
        });
        return id;
    }

    /** Forgets the listeners and calls (a new process of the app, for a host that runs several in one). */
    public static void reset() {
        instance.callListeners.clear();
        instance.incomingListeners.clear();
        instance.calls.clear();
        calleeAnswer = CALLEE_ACCEPTS;
    }

    /** How the callee's side answers the next outgoing calls: CALLEE_ACCEPTS, CALLEE_REFUSES or CALLEE_NO_ANSWER. */
    public static void calleeAnswers(int answer) {
        calleeAnswer = answer;
    }

    /** The other side hangs up: every call in progress ends for the listeners. */
    public void peerEnds() {
        for (Integer id : new ArrayList<Integer>(calls.keySet())) {
            calls.remove(id);
            for (ILVCallListener l : new ArrayList<ILVCallListener>(callListeners)) {
                l.onCallEnd(id, 1, "hangup");
            }
        }
    }

    /** Raises an incoming call to the incoming listeners (what the relay would do); returns its call id. */
    public int incomingCall(String sender, int callType, String userInfo) {
        int id = nextCallId++;
        calls.put(id, new ILVCallOption(sender).setCallType(callType).customParam(userInfo));
        ILVIncomingNotification notification = new ILVIncomingNotification(sender, userInfo,
                System.currentTimeMillis() / 1000L);
        for (ILVIncomingListener l : new ArrayList<ILVIncomingListener>(incomingListeners)) {
            l.onNewIncomingCall(id, callType, notification);
        }
        return id;
    }

    public int acceptCall(int callId, ILVCallOption option) {
        for (ILVCallListener l : new ArrayList<ILVCallListener>(callListeners)) {
            l.onCallEstablish(callId);
        }
        return 0;
    }

    public int rejectCall(int callId) {
        return calls.remove(callId) != null ? 0 : -1;
    }

    public int endCall(int callId) {
        return calls.remove(callId) != null ? 0 : -1;
    }

    public int switchCamera(int cameraId) {
        this.cameraId = cameraId;
        return 0;
    }
}
