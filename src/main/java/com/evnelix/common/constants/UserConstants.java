/*
 * Holds process-wide mutable state in static collections: two string maps, a string-to-boolean map
 * with a getter and setter, and a string list that any code can read or change.
 */
package com.evnelix.common.constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户常量<br/>
 */
public class UserConstants implements Serializable{

    private static final long serialVersionUID = 1L;

    public static Map<String, String> userGuradGoldmap = new HashMap<String, String>();

    public static Map<String, String> userWatchName = new HashMap<String, String>();

    public static Map<String, Boolean> questionAsAnswer = new HashMap<String, Boolean>();

    public static  List<String> secretaryID=new ArrayList<String>();

    /**
     * Returns the live shared map, so changes made through it are seen by every other reader.
     */
    public static Map<String, Boolean> getQuestionAsAnswer() {
        return questionAsAnswer;
    }

    /**
     * Replaces the whole map, and references taken earlier from the getter still point at the old
     * one.
     */
    public static void setQuestionAsAnswer(Map<String, Boolean> questionAsAnswer) {
        UserConstants.questionAsAnswer = questionAsAnswer;
    }

}
