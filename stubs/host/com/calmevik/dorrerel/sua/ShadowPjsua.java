// Robolectric shadow standing in for the native SIP engine behind com.calmevik.dorrerel.sua.Pjsua (libraries
// "gnustl_shared", "voicechange", "sua", not available here; System.loadLibrary is a no-op under Robolectric).
// It keeps the engine's state in Java and answers through Pjsua.cb on the main looper, as the native side does:
// userLogin and onIPChanged (a new network) -> onRegisterStateNotify(200); makeCall/makeCall2 -> what the callee's side answers (calleeAnswers:
// 200 -> 7 ringing then 9 connected, 486 -> 5 busy, 603 -> 7 then 6 refused, 480 -> 7 and no answer; a connected call is
// billed each minute through billing, as the SIP server does);
// answerCall(200) -> 9, answerCall(other code) declines the incoming call (answers says what the caller got);
// endCall -> 10, peerHangsUp -> 10; sendMessage/sendMessageEx -> onMessageStatus(msgId, to, body, 200, 200, "", "") after handing the
// message to the relay (the backend stand-in). Messages and calls from other users come in through
// deliverMessage / deliverIncomingCall. Natives not implemented here keep Robolectric's default (0 / false / null).
package com.calmevik.dorrerel.sua;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(Pjsua.class)
public class ShadowPjsua {

    /** Where sent messages go (the backend stand-in sets it). */
    public interface Relay {
        /** A message userName sent to recvId: body is Base64 as the app passes it, headers the hdr_list JSON. */
        void onMessageSent(String userName, String recvId, String body, String headers);
    }

    /** One message handed to sendMessage/sendMessageEx, for a relay that polls. */
    public static final class SentMessage {
        public final String from;
        public final String to;
        public final String body;
        public final String headers;

        SentMessage(String from, String to, String body, String headers) {
            this.from = from;
            this.to = to;
            this.body = body;
            this.headers = headers;
        }
    }

    public static volatile Relay relay;

    /** The SIP server's billing of the calls it connects (the backend stand-in sets it): told of each minute a call lasts. */
    public interface Billing {
        void minute(String caller, String callee, boolean video);
    }

    public static volatile Billing billing;
    public static final List<SentMessage> sentMessages = Collections.synchronizedList(new ArrayList<SentMessage>());
    private static volatile Pjsua current;
    /** The SIP code the callee's side gives the next outgoing calls (200 until a test or peer chooses). */
    private static volatile int calleeAnswer = 200;
    /** Each registration the engine sent, "userName@domain", oldest first (what the SIP server saw). */
    public static final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());
    /** The codes this side answered incoming calls with, oldest first (what each caller got). */
    public static final List<Integer> answers = Collections.synchronizedList(new ArrayList<Integer>());

    @RealObject
    private Pjsua realPjsua;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String userName;
    private String domain;
    private boolean registered;
    private String peer;
    private boolean inCall;
    private int messageSeq;
    private int calls;

    /** The engine the app initialised last (null before Init). */
    public static Pjsua getCurrent() {
        return current;
    }

    /** A message to the engine's user arrives: body is Base64 of the JSON, messageDesc the extra JSON ("" if none). */
    public static void deliverMessage(final String from, final String to, final String body, final String messageDesc) {
        final Pjsua pjsua = current;
        if (pjsua == null || !to.equals(((ShadowPjsua) org.robolectric.shadow.api.Shadow.extract(pjsua)).userName)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pjsua.cb != null) {
                    pjsua.cb.onMessageRecieved(from, to, body, String.valueOf(System.currentTimeMillis() / 1000L),
                            messageDesc == null ? "" : messageDesc);
                }
            }
        });
    }

    /** Another user calls: raised as onIncomingCallNotify(commType, callerId, displayName, callId, "", callType, desc). */
    public static void deliverIncomingCall(final int commType, final String callerId, final String displayName,
                                           final String callId, final String callType, final String desc) {
        final Pjsua pjsua = current;
        if (pjsua == null) {
            return;
        }
        ShadowPjsua shadow = org.robolectric.shadow.api.Shadow.extract(pjsua);
        shadow.peer = callerId;
        shadow.post(new Runnable() {
            @Override
            public void run() {
                if (pjsua.cb != null) {
                    pjsua.cb.onIncomingCallNotify(commType, callerId, displayName, callId, "", callType, desc);
                }
            }
        });
    }

    @Resetter
    public static void reset() {
        calleeAnswer = 200;
        answers.clear();
        registrations.clear();
    }

    /** How the callee's side answers the next outgoing calls: 200 answers, 486 busy, 603 refuses, 480 rings unanswered. */
    public static void calleeAnswers(int sipCode) {
        calleeAnswer = sipCode;
    }

    /** The peer ends the call in progress. */
    public static void peerHangsUp() {
        ShadowPjsua shadow = org.robolectric.shadow.api.Shadow.extract(current);
        if (shadow.inCall) {
            shadow.inCall = false;
            shadow.peer = null;
            shadow.notifyCallState(Pjsua.CALL_STATE_END);
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private void notifyCallState(final int state) {
        post(new Runnable() {
            @Override
            public void run() {
                if (realPjsua.cb != null) {
                    realPjsua.cb.onCallStateNotify(state, "", "");
                }
            }
        });
    }

    @Implementation
    protected boolean InnerInit(Context ctx, String userAgentInfo, String deviceId, String soundFilesDir,
                                int logLevel, boolean openFileDebug) {
        initialized = true;
        current = realPjsua;
        return true;
    }

    @Implementation
    protected void Uninit() {
        initialized = false;
        registered = false;
        inCall = false;
    }

    @Implementation
    protected int userLogin(String userName, String password, String domainName, String token) {
        if (!initialized) {
            return Pjsua.PJSUA_E_UNINITIALIZED;
        }
        if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
            return Pjsua.PJSUA_E_LACKOF_USER_INFO;
        }
        if (registered) {
            return Pjsua.PJSUA_E_EXCESSIVE_USER_INFO;
        }
        this.userName = userName;
        this.domain = domainName;
        registered = true;
        register();
        return Pjsua.PJSUA_E_NO_ERROR;
    }

    /** The network changed: a registered account registers again over the new one. */
    @Implementation
    protected int onIPChanged(int newConnType) {
        if (registered && newConnType != Pjsua.NETWORK_TYPE_NONE) {
            register();
        }
        return Pjsua.PJSUA_E_NO_ERROR;
    }

    private void register() {
        registrations.add(userName + "@" + domain);
        post(new Runnable() {
            @Override
            public void run() {
                if (realPjsua.cb != null) {
                    realPjsua.cb.onRegisterStateNotify(200);
                }
            }
        });
    }

    @Implementation
    protected int userLogout() {
        registered = false;
        return Pjsua.PJSUA_E_NO_ERROR;
    }

    @Implementation
    protected int userDelQuietly() {
        registered = false;
        return Pjsua.PJSUA_E_NO_ERROR;
    }

    @Implementation
    protected boolean isUserRegistered() {
        return registered;
    }

    @Implementation
    protected int makeCall(String peerUserNumber) {
        return makeCall2(peerUserNumber, "", 0);
    }

    @Implementation
    protected int makeCall2(String peerUserNumber, String peerUserName, int hasVideo) {
        if (!registered) {
            return Pjsua.PJSUA_E_USER_UNREGISTERED;
        }
        if (inCall) {
            return Pjsua.PJSUA_E_MAKING_CALL;
        }
        int answer = calleeAnswer;
        if (answer == 486) {
            notifyCallState(Pjsua.CALL_STATE_CALLEE_BUSY);
            return Pjsua.PJSUA_E_NO_ERROR;
        }
        peer = peerUserNumber;
        inCall = answer != 603;
        calls++;
        notifyCallState(Pjsua.CALL_STATE_RINGING);
        if (answer == 200) {
            notifyCallState(Pjsua.CALL_STATE_BUILT);
            billEachMinute(calls, peerUserNumber, hasVideo != 0);
        } else if (answer == 603) {
            peer = null;
            notifyCallState(Pjsua.CALL_STATE_CALLEE_REFUSED);
        }
        return Pjsua.PJSUA_E_NO_ERROR;
    }

    /** While the call lasts, the SIP server bills each minute of it, on the engine's clock (the main looper's). */
    private void billEachMinute(final int call, final String callee, final boolean video) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inCall && call == calls && billing != null) {
                    billing.minute(userName, callee, video);
                    mainHandler.postDelayed(this, 60000);
                }
            }
        }, 60000);
    }

    @Implementation
    protected int answerCall(int code, int mediaDir) {
        if (peer == null) {
            return Pjsua.PJSUA_E_NO_PROPER_CALL_TO_ANSWER;
        }
        answers.add(code);
        if (code != 200) {
            peer = null;
            inCall = false;
            return Pjsua.PJSUA_E_NO_ERROR;
        }
        inCall = true;
        notifyCallState(Pjsua.CALL_STATE_BUILT);
        return Pjsua.PJSUA_E_NO_ERROR;
    }

    @Implementation
    protected int endCall() {
        if (!inCall && peer == null) {
            return Pjsua.PJSUA_E_NO_PROCESSING_CALL;
        }
        inCall = false;
        peer = null;
        notifyCallState(Pjsua.CALL_STATE_END);
        return Pjsua.PJSUA_E_NO_ERROR;
    }

    @Implementation
    protected boolean isInCall() {
        return inCall;
    }

    @Implementation
    protected boolean isEngagedInCall() {
        return inCall;
    }

    @Implementation
    protected int sendMessage(String msg, String recvId) {
        return sendMessageEx(msg, recvId, "");
    }

    @Implementation
    protected int sendMessageEx(final String msg, final String recvId, String msgDate) {
        if (!registered) {
            return Pjsua.PJSUA_E_USER_UNREGISTERED;
        }
        sentMessages.add(new SentMessage(userName, recvId, msg, msgDate));
        Relay r = relay;
        if (r != null) {
            r.onMessageSent(userName, recvId, msg, msgDate);
        }
        final String callId = userName + "-" + (++messageSeq);
        post(new Runnable() {
            @Override
            public void run() {
                if (realPjsua.cb != null) {
                    realPjsua.cb.onMessageStatus(callId, recvId, msg, 200, 200, "", "");
                }
            }
        });
        return Pjsua.PJSUA_E_NO_ERROR;
    }
}
