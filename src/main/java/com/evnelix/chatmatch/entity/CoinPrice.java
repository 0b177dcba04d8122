/*
 * Holds two price strings; SelectTopicFragment takes coin for chat code "0" and videoCoin
 * otherwise.
 */
package com.evnelix.chatmatch.entity;

public final class CoinPrice {

    public String coin = "";
    public String videoCoin = "";

    public CoinPrice() {
    }
}
