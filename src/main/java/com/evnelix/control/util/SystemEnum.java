/*
 * Groups the app's enums for network, dialog, loading, update-message, packet and layout states.
 * Several have a parse helper that maps a name to a constant and returns null instead of throwing
 * when the input is null or matches no constant.
 */
package com.evnelix.control.util;

public final class SystemEnum {
    public static enum NetWorkChangeStatus {
        Unavailable,
        Available,
        Connection;
    }

    public static enum NetWorkStatus {
        load,
        success,
        error,
        approve,
        updata;
    }

    public static enum DialogPick {
        ok, cancel, retry,set;
        /**
         * Parses obj.toString() by exact, case-sensitive constant name: "ok" gives ok, while "OK"
         * or null gives null.
         */
        public static DialogPick valueOfObject(Object obj) {
            DialogPick hi = null;
            if (obj != null) {
                try {
                    hi = valueOf(obj.toString());
                } catch (Exception ex) {
                }
            }
            return hi;
        }
    }

    public static enum DialogType {
        ok, cancel, ok_cancel, ok_cancel_retry, None;
    }

    public static enum DialogsIco {
        Error, General, Warning, LoadIng, Logo, None;
    }

    public static enum DataLoadStatus {
        None, Load, Success, Error;

        /**
         * Same parsing rule as DialogPick.valueOfObject, for strings only; an unknown name gives
         * null, not the None constant.
         */
        public static DataLoadStatus valueOfString(String obj) {
            DataLoadStatus hi = null;
            if (obj != null) {
                try {
                    hi = valueOf(obj);
                } catch (Exception ex) {
                }
            }
            return hi;
        }
    }

    public static enum MessageType {
        update, check_update, down_update, sure_install;
        public static MessageType valueOfString(String obj) {
            MessageType hi = null;
            if (obj != null) {
                try {
                    hi = valueOf(obj);
                } catch (Exception ex) {
                }
            }
            return hi;
        }
    }

    public static enum PacketStatus {
        load_process, down_process, down_done, install_process, install_done, error, None;

        /**
         * An unknown name gives null here too, not None.
         */
        public static PacketStatus valueOfString(String obj) {
            PacketStatus hi = null;
            if (obj != null) {
                try {
                    hi = valueOf(obj);
                } catch (Exception ex) {
                }
            }
            return hi;
        }
    }

    public static enum OrderType {
        DESC, ASC;
    }

    public static enum ControlSummit {
        Left, Right, Top, Bottom, None, LostFocus, First;

        /**
         * Matching is case-sensitive, so "left" does not give Left.
         */
        public static ControlSummit valueOfString(String obj) {
            ControlSummit hi = null;
            if (obj != null) {
                try {
                    hi = valueOf(obj);
                } catch (Exception ex) {
                }
            }
            return hi;
        }
    }

    /**
     * Each constant carries a numeric packet code read through getCode, such as 10001 for LOGIN
     * and -1 for NONE. No lookup from code back to constant is provided here.
     */
    public enum IMMessagePacketType {
        NONE(-1),
        LOGIN(10001),
        LOGIN_KEEP_ALIVE(10002),
        GET_FRIEND(10003),
        TRANSFER(10004),

        P2P_ACCPET(5000),
        P2P_RESPONSE(5001),
        P2P_KEEP_ALIVE(5002),
        P2P_PUBLIC(5003),

        MSG_PUBLIC(1001),
        MSG_TALK(1002),
        MSG_SMS(1003),;

        private int code = -1;

        private IMMessagePacketType(int c) {
            code = c;
        }

        public final int getCode() {
            return code;
        }

    }

    public static enum FillDirection {
        LeftToRight, TopToBottom;
    }

    public static enum ActivityStatus {
        Runing, Paused, Stoped, Killed, Create;
    }
}
