/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evnotor.ubk.sdk.base.net;

class EmptyHolder {
}
