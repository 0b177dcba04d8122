package com.evnelix.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for a registration gift payload. Every field stays null until its setter
 * runs, so callers must check before use.
 */
public class RegisterGift implements Serializable {
	
	
	
    private List<String> get_before;
    private String get_later;
    private List<Gift> gift;

    public List<String> getGet_before(){
        return get_before;
    }

    public void setGet_before(List<String> get_before){
        this.get_before = get_before;
    }

    public String getGet_later(){
        return get_later;
    }

    public void setGet_later(String get_later){
        this.get_later = get_later;
    }

    public List<Gift> getGift(){
        return gift;
    }

    public void setGift(List<Gift> gift){
        this.gift = gift;
    }

}
