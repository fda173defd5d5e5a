/*
 * Drives frame animations for several ImageViews at once: getFrameObj gathers each view's
 * AnimationDrawable into an array, and the start and stop methods loop over it. getFrameObj must
 * run before starting; stopping before it does nothing.
 */
package com.selrivel.philipswelcomeeye.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

public class AnimationUtils {
	
	private AnimationDrawable[] animationDrawables;
	private Context context;
	public AnimationUtils(Context context){
		this.context= context;
	}
	/**
	 * Each view's drawable must already be an AnimationDrawable, or the cast throws
	 * ClassCastException; calling again replaces the whole set.
	 */
	public void getFrameObj(ImageView[] imgs){
		animationDrawables = new AnimationDrawable[imgs.length];
		for(int i=0;i<imgs.length;i++){
			// 通过imageview得到AnimationDrawable对象
			animationDrawables[i] = (AnimationDrawable) imgs[i].getDrawable();
		}
	}

    /**
     * 开始帧动画
     */
    public void startFrameAnimation(){
    	if(animationDrawables.length>0){
    		for(int i =0;i<animationDrawables.length;i++){
    			animationDrawables[i].start();
    		}
    	}
    	
    }

    /**
     * 结束帧动画
     */
    public void stopFrameAnimation(){
    	if(animationDrawables!=null){
    		for(int i =0;i<animationDrawables.length;i++){
    			animationDrawables[i].stop();
    		}
    	}
    	
    }
}
