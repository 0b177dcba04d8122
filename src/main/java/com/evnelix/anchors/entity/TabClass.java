/*
 * Serializable pair of empty-default strings; the activity sends code when loading users.
 */
package com.evnelix.anchors.entity;

import java.io.Serializable;

public class TabClass implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name = "";
    public String code = "";

}
