package com.dorrerel.entity;

import java.io.Serializable;

/**
 * 描述:AudioConfigInfo 服务器下发的音频适配参数（gkconfig 的 adapter，P1..P20），由 SipManager 设到 AudioConfig
 */
public class AudioConfigInfo implements Serializable {

    /**
     * Keep serialVersionUID fixed. Changing a field's type makes instances serialized before the
     * change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The fields have no setters. P9, P10, P17 and P18 are float and the rest are int, so each
     * getter must keep its field's type.
     */
    private int P1;
    private int P2;
    private int P3;
    private int P4;
    private int P5;
    private int P6;
    private int P7;
    private int P8;
    private float P9;
    private float P10;
    private int P11;
    private int P12;
    private int P13;
    private int P14;
    private int P15;
    private int P16;
    private float P17;
    private float P18;
    private int P19;
    private int P20;

    public int getP1() {
        return P1;
    }

    public int getP2() {
        return P2;
    }

    public int getP3() {
        return P3;
    }

    public int getP4() {
        return P4;
    }

    public int getP5() {
        return P5;
    }

    public int getP6() {
        return P6;
    }

    public int getP7() {
        return P7;
    }

    public int getP8() {
        return P8;
    }

    public float getP9() {
        return P9;
    }

    public float getP10() {
        return P10;
    }

    public int getP11() {
        return P11;
    }

    public int getP12() {
        return P12;
    }

    public int getP13() {
        return P13;
    }

    public int getP14() {
        return P14;
    }

    public int getP15() {
        return P15;
    }

    public int getP16() {
        return P16;
    }

    public float getP17() {
        return P17;
    }

    public float getP18() {
        return P18;
    }

    public int getP19() {
        return P19;
    }

    public int getP20() {
        return P20;
    }
}
