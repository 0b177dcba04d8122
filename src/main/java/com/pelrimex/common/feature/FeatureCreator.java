package com.pelrimex.common.feature;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * Feature创建的抽象工厂类
 */
public interface FeatureCreator {
    
    /**
     * 抽象工厂方式创建Feature的接口方法
     * @param type
     *          Feature的类型。
     * @param act
     *          参与创建的活动，会传给所创建的Feature。
     * @return 返回创建好的Feature对象，如果创建失败，则返回null。
     */
    public abstract Feature createFeature(int type, AbstractBaseActivity act);
}
