/*
 * Splash screen that draws one bitmap and, checked on each update, leaves once 1900 ms have passed
 * since construction: sessions under 2 go to a new TutorialScreen, later ones go to MenuScreen.
 */
package telrafen.game.sumup.screen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.MotionEvent;

import telrafen.game.sumup.R;
import telrafen.game.sumup.SumupActivity;

import fenrera.Screen;

public class SplashScreen extends Screen{
	long waitingTime=1900;
	long startTime;
	Bitmap splash;

	public SplashScreen(Activity ctx) {
		super(ctx);
		startTime=System.currentTimeMillis();
		splash=getImage(R.drawable.splash);
	}


	@Override
	protected void update(float dt) {
		// Time counts from the constructor, not from the first drawn frame.
		if(System.currentTimeMillis()>startTime+waitingTime){
			if(SumupActivity.sessionCounter<2){
				new TutorialScreen(ctx);
				setScreen("TutorialScreen");
			}else
			setScreen("MenuScreen");
		}
	}

	@Override
	protected void paint(Canvas c) {
		c.drawBitmap(splash, 0,0, null);
	}

	@Override
	protected void pressed(float x, float y, MotionEvent e) {}

	@Override
	protected void released(float x, float y, MotionEvent e) {}

	@Override
	protected void dragged(float x, float y, MotionEvent e) {}

	@Override
	protected void sensorChanged(SensorEvent event) {}

	/**
	 * Back halts the game view and finishes the activity, as on the other screens.
	 */
	@Override
	public void onBackPressed() {
		((SumupActivity)ctx).gv.halt();
		ctx.finish();
		
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

}
