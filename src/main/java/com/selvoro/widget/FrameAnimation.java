package com.selvoro.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * Plays the drawables <name><index>_<n> of each name in an ImageView, frame after frame. The
 * suffix width of n is found as in BatteryService: widget_battery5_0 gives width 1, _00 width 2.
 */
public class FrameAnimation {
	
	private static final int FRAME_DURATION = 500;
	
	private Context context;
	private ImageView imageView;
	private String[] names;
	private AnimationDrawable animation;
	
	public FrameAnimation(Context context, ImageView imageView, String[] names) {
		this.context = context;
		this.imageView = imageView;
		this.names = names;
	}
	
	/**
	 * Replaces the running animation. A repeat of -1 loops until stop(); any other value plays the
	 * frames once.
	 */
	public void play(int index, int repeat) {
		stop();
		
		animation = new AnimationDrawable();
		animation.setOneShot(repeat != -1);
		
		for(String name : names) {
			String resName = name+index+"_";
			int blanks = 1;
			
			while(blanks < 4 && getDrawableId(resName+String.format("%0"+blanks+"d", 0)) == 0) {
				blanks++;
			}
			
			// Stops at the first missing frame
			int id;
			
			for(int i = 0; (id = getDrawableId(resName+String.format("%0"+blanks+"d", i))) != 0; i++) {
				animation.addFrame(context.getResources().getDrawable(id), FRAME_DURATION);
			}
		}
		
		imageView.setImageDrawable(animation);
		animation.start();
	}
	
	public void stop() {
		if(animation != null) {
			animation.stop();
		}
	}
	
	private int getDrawableId(String resName) {
		return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}
}
