/*
 * Main menu screen: the constructor loads bitmaps, a start sound, a looping GIF and text paints,
 * then empties the shared Slot list and asks for one active slot of value 10. paint draws the
 * layout, player name and score figures taken from SumupActivity statics, the slots, and, while
 * waiting is set, a translucent overlay with the GIF. pressed hit-tests fixed rectangles and
 * routes each hit to a SumupActivity action or a screen change, falling back to the slot under the
 * touch. The slot list is static, so removeSlot holds Slot.lock while changing it.
 */
package telrafen.game.sumup.screen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.view.MotionEvent;

import telrafen.game.sumup.R;
import telrafen.game.sumup.SumupActivity;
import telrafen.game.sumup.gameobject.Slot;

import java.io.InputStream;

import fenrera.GameView;
import fenrera.Line;
import fenrera.Screen;

public class MenuScreen extends Screen {
	/**
	 * Static, so every new MenuScreen replaces these bitmaps and they are reachable without an
	 * instance.
	 */
	public  static Bitmap activeSlot;
	public  static Bitmap inactiveSlot;
	public  static Bitmap menubg;
	public  static Bitmap username;
	public  static Bitmap soundOn;
	public  static Bitmap soundOff;
	public  static Bitmap supportUs;
	public  static Bitmap closeAds;
	public  static Bitmap help;


	public  static Paint pText=new Paint();
	public  static Paint pTrans=new Paint();
	public  static Paint pBanner=new Paint();
	public  static Paint ps60=new Paint();
	public  static Paint pr130=new Paint();
	public  static Paint ps50=new Paint();
	public  static Paint pr50=new Paint();
	public  static Paint pr70=new Paint();

	/**
	 * While true, paint covers the screen with the loading overlay and pressed ignores every
	 * touch.
	 */
	public boolean waiting;

	/**
	 * Touch rectangles for pressed; square buttons use their width for both sides, while the name
	 * field and the wide top area have their own heights.
	 */
	public int nameX=300;
	public int nameY=75;
	public int nameWid=708;
	public int nameHeg=158;
	public int soundX=110;
	public int soundY=80;
	public int soundWid=156;
	public int topX=400;
	public int topY=1470;
	public int topWid=270;
	
	public int top2X=0;
	public int top2Y=1200;
	public int top2Wid=1080;
	public int top2Heg=225;
	public int supportX=100;
	public int supportY=1480;
	public int supportWid=210;
	public int closeAdsX=990;
	public int closeAdsY=1680;
	public int closeAdsWid=100;

	public int helpX=800;
	public int helpY=1490;
	public int helpWid=165;

	public Movie loading;

	/**
	 * An inactive slot is refused before the fifth session, and nothing is created once the list
	 * already holds four or more; active slots skip the session check.
	 */
	public static void newSlot(int k,boolean active ){
		if(SumupActivity.sessionCounter<5 && active==false)return;
		if(Slot.slots.size()>3)return;
		new Slot(k,active);
	}



	/**
	 * Each slot after the match moves up by Slot.heg to close the gap; the match itself is not
	 * moved, because found is set only after its own shift check, e.g. with values 10, 20, 30,
	 * removing 20 moves only 30.
	 */
	public static void removeSlot(int i, boolean isActive){
		Slot found=null; 
		synchronized (Slot.lock) {
			for(Slot d:Slot.slots){
				if(found!=null){
					d.y-=Slot.heg;
				}
				if(d.value==i && isActive==d.active)
					found=d;  //slot to remove
			}
			Slot.slots.remove(found);
		}

	}

	SumupActivity sumact; 

	int startGameSound;


	public MenuScreen(Activity ctx) {
		super(ctx);
		sumact=(SumupActivity) ctx;

		this.startGameSound=loadSound(R.raw.startgame);

		this.activeSlot=getImage(R.drawable.slot);
		this.inactiveSlot=getImage(R.drawable.slot2);
		this.menubg=getImage(R.drawable.menu);
		this.username=getImage(R.drawable.username);
		this.soundOn=getImage(R.drawable.soundon);
		this.soundOff=getImage(R.drawable.soundoff);

		this.supportUs=getImage(R.drawable.supportus);
		this.closeAds=getImage(R.drawable.closeads);

		this.help=getImage(R.drawable.help);
		try (InputStream gif=ctx.getResources().getAssets().open("preloader2.gif")) {
			loading=Movie.decodeStream(gif);
		} catch (Exception e) {
			e.printStackTrace();
		} 

		pText.setTextSize(90);
		// Alpha is 70*255/100 = 178 by integer division, roughly 70 percent opaque white.
		pTrans.setARGB(70*255/100, 255, 255, 255);



		Typeface signika=Typeface.createFromAsset(ctx.getAssets(), "signika.ttf");
		Typeface roboto=Typeface.createFromAsset(ctx.getAssets(), "roboto.ttf");
		ps60.setTypeface(signika);
		ps60.setTextSize(60);
		ps60.setColor(Color.WHITE);
		ps60.setAntiAlias(true);

		pr130.setTypeface(roboto);
		pr130.setTextSize(130);
		pr130.setARGB(0xff, 0x6d,0xc7,0xbe);
		pr130.setAntiAlias(true);

		ps50.setTypeface(signika);
		ps50.setTextSize(50);
		ps50.setARGB(0xff, 0x33,0x46,0x5e);
		ps50.setAntiAlias(true);


		pr50.setTypeface(roboto);
		pr50.setTextSize(50);
		pr50.setColor(Color.WHITE);
		pr50.setAntiAlias(true);

		pr70.setTypeface(roboto);
		pr70.setTextSize(70);
		pr70.setARGB(0xff, 0x6d,0xc7,0xbe);
		pr70.setAntiAlias(true);


		pBanner.setARGB(0xff, 216,215,209);

		// Slots are static, so leftovers from an earlier MenuScreen would otherwise stay beside
		// the one requested below.
		synchronized (Slot.lock) {
			if(Slot.slots.size()!=0)
				Slot.slots.clear();
		}

		newSlot(10, true);

	}



	@Override
	protected void update(float dt) {}

	@Override
	protected void paint(Canvas c) {
		c.drawBitmap(menubg, 0, 0,null);
		c.drawBitmap(username,nameX,nameY, null);

		if(GameView.sound)
			c.drawBitmap(soundOn,soundX,soundY, null);
		else 
			c.drawBitmap(soundOff,soundX,soundY, null);

		Slot.drawSlots(c);


		c.drawText(SumupActivity.playerName.contains("Player")?"Set Username":SumupActivity.playerName, 400, 175, ps60);
		c.drawText("Top Score", 300, 1275, ps50);
		c.drawText("Total Score", 300, 1385, ps50);
		// Moves the rank left 13 pixels per extra digit so wider numbers stay aligned, e.g. an
		// order of 42 gives 13 and draws at x 629.
		int topShift=0;
		if(SumupActivity.topScoreOrder<10)topShift=0;
		else if(SumupActivity.topScoreOrder<100)topShift=13;
		else topShift=26;
		int totalShift=0;
		if(SumupActivity.totalScoreOrder<10)totalShift=0;
		else if(SumupActivity.totalScoreOrder<100)totalShift=13;
		else totalShift=26;

		c.drawText(""+SumupActivity.topScoreOrder, 642-topShift, 1275, pr50);
		c.drawText(""+SumupActivity.totalScoreOrder, 642-totalShift, 1390, pr50);
		
		c.drawText(""+SumupActivity.topScore, 840, 1280, pr70);
		c.drawText(""+SumupActivity.totalScore, 840, 1400, pr70);




		c.drawBitmap(supportUs, supportX+10,supportY+10, null);
		c.drawBitmap(help, helpX,helpY, null);

		// The close-ads button and the banner strip are drawn only while ads are not removed.
		if(!sumact.adRemoved){
			c.drawBitmap(closeAds, closeAdsX+10,closeAdsY+11, null);
			c.drawRect(0, 1770, 1080, 1920, pBanner);
		}

		if(waiting){
			c.drawRect(0, 0, 1080, 1920, pTrans);

			// A zero duration becomes 1000 so the modulo never divides by zero; taking the clock
			// modulo the duration makes the GIF loop.
			int dur=loading.duration();
			if(dur==0)dur=1000;
			int time=(int) (System.currentTimeMillis() % dur);
			loading.setTime(time);
			loading.draw(c, 390, 770);
		}
	}





	@Override
	protected void pressed(float x, float y, MotionEvent e) {

		if(waiting)return;

		// The first matching rectangle wins, so overlaps resolve in this order and slots are only
		// checked when no button was hit.
		if(Line.isInside(x,y, nameX,nameY, nameWid, nameHeg)){//name
			sumact.showNameDialog();
		}else if(Line.isInside(x, y, soundX,soundY, soundWid,soundWid)){//sound
			GameView.sound=!GameView.sound;
		}else if(Line.isInside(x, y, helpX,helpY, helpWid,helpWid)){//tutorial
			new TutorialScreen(ctx);
			setScreen("TutorialScreen");

		}else if(Line.isInside(x, y, topX,topY, topWid,topWid) ||
				(Line.isInside(x, y, top2X,top2Y, top2Wid,top2Heg) ) ){//top
			sumact.getTopList();
			
			

		}else if(Line.isInside(x, y, supportX,supportY, supportWid,supportWid)){//support us
			sumact.supportUs();

		}else if(Line.isInside(x, y, closeAdsX,closeAdsY, closeAdsWid,closeAdsWid)){
			sumact.removeAdDialog();
		}else{
			// Active slots start a game at the slot's value, inactive ones open the purchase flow
			// for it; both vibrate for 30.
			Slot pressedSlot=Slot.getPressedSlot(x,y);
			if(pressedSlot!=null){
				if(pressedSlot.active){  
					playSound(startGameSound);
					startGame(pressedSlot.value);
				}else
					sumact.openPurchase(pressedSlot.value);
				GameView.vibrate(30);
			}

		}




	}




	/**
	 * The game is set up before the screen name changes, the same order TutorialScreen uses.
	 */
	void startGame(int level){
		sumact.gs.initGame(level);
		setScreen("GameScreen");
	}



	@Override
	protected void released(float x, float y, MotionEvent e) {}

	@Override
	protected void dragged(float x, float y, MotionEvent e) {}

	@Override
	protected void sensorChanged(SensorEvent event) {}

	/**
	 * Halts the game view before finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		System.out.println("finished...................");
		sumact.gv.halt();
		ctx.finish();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}



}
