/*
 * Four-page tutorial: each tap outside the close box advances one page, and tapping close or
 * passing the last page exits. Exiting starts a level-10 game directly for sessions under 3 and
 * returns to the menu otherwise.
 */
package telrafen.game.sumup.screen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.MotionEvent;

import telrafen.game.sumup.R;
import telrafen.game.sumup.SumupActivity;

import fenrera.Line;
import fenrera.Screen;

public class TutorialScreen extends Screen{
	int current;
	Bitmap[] tutorials=new Bitmap[4];
	Bitmap close;


	public TutorialScreen(Activity ctx) {
		super(ctx);
		// Requests garbage collection before the page bitmaps are loaded.
		Runtime.getRuntime().gc();

		tutorials[0]=getImage(R.drawable.t1);
		tutorials[1]=getImage(R.drawable.t2);
		tutorials[2]=getImage(R.drawable.t3);
		tutorials[3]=getImage(R.drawable.t4);
		close=getImage(R.drawable.close);


	}


	@Override
	protected void update(float dt) {

	}

	@Override
	protected void paint(Canvas c) {
		c.drawBitmap(tutorials[current], 0,0, null); 
		c.drawBitmap(close, 920,70,null);

	}




	@Override
	protected void pressed(float x, float y, MotionEvent e) {
		// Close hit box, 150 by 140 from 900,70, starting left of where the close bitmap is drawn
		// at 920.
		if(Line.isInside(x, y,900,70, 150, 140)){
			if(SumupActivity.sessionCounter<3){
				((SumupActivity)ctx).gs.initGame(10);
				setScreen("GameScreen");
			}else
				setScreen("MenuScreen");	

		}else{
			current++;
			// Checked right after the increment, so the exit happens on the tap that would pass
			// the last page, e.g. the fourth tap from page 0.
			if(current>=tutorials.length){

				if(SumupActivity.sessionCounter<3){
					((SumupActivity)ctx).gs.initGame(10);
					setScreen("GameScreen");
				}else
					setScreen("MenuScreen");	
			}	
		}


	}




	@Override
	protected void released(float x, float y, MotionEvent e) {}

	@Override
	protected void dragged(float x, float y, MotionEvent e) {}

	@Override
	protected void sensorChanged(SensorEvent event) {}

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
