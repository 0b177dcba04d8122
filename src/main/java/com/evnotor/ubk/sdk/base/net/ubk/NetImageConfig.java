package com.evnotor.ubk.sdk.base.net.ubk;

/**
 * Holds no fields or methods.
 */
public class NetImageConfig {
}
