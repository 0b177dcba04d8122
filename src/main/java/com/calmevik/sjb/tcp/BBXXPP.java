/*
 * Java binding to native string methods in the library ve04, which is loaded when the class
 * initializes, plus one lazily created shared instance.
 */
package com.calmevik.sjb.tcp;

public class BBXXPP {
    public native String Amu(int a);
    public native String CustAmuEncrypt(String sMsg);

    public native String CustAmExt(String sKey, String sMsg);
    
    public native String CustAmuOExt(String sKey, String sMsg);
    
    public native String CustAmuIExt(String sKey, String sMsg);

    static{
        System.loadLibrary("ve04");
    }

    /**
     * Created on the first getTest or getInstance call, then reused.
     */
    static BBXXPP Instance = null;

    /**
     * Ensures the instance exists, then passes key to the native Amu.
     */
    public static String getTest(int key){
        if(Instance == null){
            Instance = new BBXXPP();
        }
        
        return Instance.Amu(key);
    }

    public static BBXXPP getInstance(){
        if(Instance == null){
            Instance = new BBXXPP();
        }
        return Instance;
    }
}
