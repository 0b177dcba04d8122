/*
 * Maps an integer feature type code to a new Feature bound to the given activity, through one
 * lazily created shared factory. Unknown codes return null. Code 226 also returns null, after a
 * logged warning, when the activity is not a FlashBaseActivity.
 */
package com.pelrimex.common.feature;

import android.util.Log;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.activities.FlashBaseActivity;

/**
 * This is the feature factories which provides the methods to create the
 * feature.
 */
public final class FeatureFactory implements FeatureCreator {
    
    /**
     * Singleton Instance
     */
    private static FeatureFactory instance = null;
    
    private FeatureFactory(){}
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FeatureFactory getInstance() {
        if (instance == null){
            instance = new FeatureFactory();
        }
        return instance;
    }
    
    @Override
    public final Feature createFeature(int type, AbstractBaseActivity act) {
        Feature feature = null;
        
        if (type == 225) {
            feature = new AdLayoutComponent(act);
        } else if (type == 224) {
            feature = new TitleFeature(act);
        } else if (type == 226) {
            // FlashFeature's constructor takes a FlashBaseActivity, so any other activity type is
            // turned away here instead of being cast.
            if (!(act instanceof FlashBaseActivity)) {
                Log.w("PelrimexAndroidCommon","功能工厂无法制造Flash功能点，Flash功能点要求传入的Activity是FlashBaseActivity。");
            } else {
                feature = new FlashFeature((FlashBaseActivity)act);
            }
        } else if (type == 228) {
            feature = new TabComponent(act);
        }
        
        return feature;
    }
}
