package com.pelrimex.common.feature;

import android.os.Message;
import android.view.ViewGroup;

import com.pelrimex.common.activities.AbstractBaseActivity;

public abstract class Feature {

    /**
     * Assigned once in the constructor; subclasses reach the host activity through this field.
     */
    protected AbstractBaseActivity activity = null;

    /**
     * 初始化应该执行的运行方法
     */
    public void initViews(){};
    
    // For life cycle
    public void onResume() {};
    public void onPause() {};
    public void onDestroy() {};
    public void onStop() {}
    
    public Feature(AbstractBaseActivity act) {
        
        this.activity = act;
    }//Feature
    
    /**
     * 获得Feature的优先级。
     * @return
     */
    public int getPriority(){
        // The default priority is -1; subclasses that return higher values, such as TitleFeature's
        // 100, override it.
        return -1;
    };
    
    /**
     * 获得包含有这种Feature的所有容器
     * @return
     */
    public Containers getContainers() {
        // By default a feature has no containers; callers must handle null.
        return null;
    }
    
    /**
     * Each subclass returns a fixed code, and that code must match the one FeatureFactory uses to
     * build it.
     */
    public abstract int getFeatureType();
    
    // For Message passing
    public void handleMessage(Message msg) {};
    
    
    public void setTitle(CharSequence title) {};
    
    /**
     * A entity class to contain the inner and outer container.
     */
    public static final class Containers {
        // outer container holds all the content of the page
        private ViewGroup outerContainer = null;
        // inner container holds the content body.
        private ViewGroup innerContainer = null;
        
        /**
         * The setter accepts any value; nothing here checks that the container is not null.
         */
        public final void setOuterContainer(ViewGroup container) {
            this.outerContainer = container;
        }
        
        public final ViewGroup getOuterContainer() {
            return this.outerContainer;
        }
        
        public final void setInnerContainer(ViewGroup container) {
            this.innerContainer = container;
        }
        
        public final ViewGroup getInnerContainer() {
            return this.innerContainer;
        }
    }//Containers
    
}
