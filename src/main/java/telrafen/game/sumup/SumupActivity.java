/*
 * Main game activity that ties the game screens to the backend score table, in-app billing and a
 * banner ad. onCreate loads saved stats from preferences into static fields. It then starts
 * billing setup, whose inventory query unlocks level slots and ad removal. A background health
 * check against the server then loads or registers the player's record and caches the three best
 * players for each ranking. getTopList refreshes the player's ranks, then runs two paged queries
 * and opens ScoreListActivity with the rows. The lifecycle callbacks write the stats back to
 * preferences and forward pause, resume and back presses to the current screen.
 */
package telrafen.game.sumup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import telrafen.game.sumup.billingutil.IabHelper;
import telrafen.game.sumup.billingutil.IabResult;
import telrafen.game.sumup.billingutil.Inventory;
import telrafen.game.sumup.billingutil.Purchase;
import telrafen.game.sumup.gameobject.Slot;
import telrafen.game.sumup.scoreList.ScoreListActivity;
import telrafen.game.sumup.screen.GameScreen;
import telrafen.game.sumup.screen.MenuScreen;
import telrafen.game.sumup.screen.SplashScreen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fenrera.GameView;
import fenrera.Screen;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Other classes reach this activity for scores, purchases, sharing and the player name dialog,
 * while the static fields below are read directly without an instance.
 */
public class SumupActivity extends Activity {

    /**
     * Its current screen receives back presses and pause/resume events, and its scale factors map
     * game coordinates to pixels when sharing.
     */
    public GameView gv;

    public GameScreen gs;
    public RelativeLayout mainLayout;
    
    public AdView admobView;
	public SharedPreferences prefs;
	public  static final String TAG ="SumUp";


	String initialName;
	boolean registering;

	/**
	 * Shared game stats, loaded from preferences in onCreate, overwritten from the server record
	 * in takeData and saved back in onPause.
	 */
	public static int highestSum, topScore, totalScore;
	/**
	 * One-based ranks, set by updateOrders as the number of players with a strictly greater score
	 * plus one; getTopList centres its paged lists on them.
	 */
	public static int topScoreOrder, totalScoreOrder;

	/**
	 * Set only by removeAd; openAd checks it, so a banner already shown is hidden by removeAd
	 * rather than by this flag.
	 */
	public boolean adRemoved;
	/**
	 * Becomes true only after a player record has been read from the server, so isOnline returning
	 * true also means player is non-null.
	 */
	public static boolean connected ;
	public static String playerName;

	
	/**
	 * Incremented once per onCreate, persisted in onPause and sent to the server by informServer.
	 */
	public static int sessionCounter ;

	
	/**
	 * Server object id of the player record, or "-" when no record has been stored in preferences
	 * yet.
	 */
	public static String id;
	public ParseObject player;

	public MenuScreen ms;

	
	/**
	 * Indexed by level number, with entries 0 to 10 left empty so that each level's product sits
	 * at its own index, e.g. skus[25] is "sumuplevel25"; the inventory loop relies on this to pass
	 * the index straight to MenuScreen.newSlot.
	 */
	public static final String[] skus = { "", "", "", "", "", "", "", "", "", "", "", "sumuplevel11", "sumuplevel12",
		"sumuplevel13", "sumuplevel14", "sumuplevel15", "sumuplevel16", "sumuplevel17", "sumuplevel18", "sumuplevel19",
		"sumuplevel20", "sumuplevel21", "sumuplevel22", "sumuplevel23", "sumuplevel24", "sumuplevel25",
		"sumuplevel26", "sumuplevel27", "sumuplevel28", "sumuplevel29", "sumuplevel30", "sumuplevel31","sumuplevel32", "sumuplevel33",
		"sumuplevel34", "sumuplevel35", "sumuplevel36", "sumuplevel37", "sumuplevel38", "sumuplevel39", "sumuplevel40","sumuplevel41", "sumuplevel42",
		"sumuplevel43", "sumuplevel44", "sumuplevel45", "sumuplevel46", "sumuplevel47", "sumuplevel48", "sumuplevel49","sumuplevel50", "sumuplevel51",
		"sumuplevel52", "sumuplevel53", "sumuplevel54", "sumuplevel55", "sumuplevel56", "sumuplevel57", "sumuplevel58","sumuplevel59", "sumuplevel60",
		"sumuplevel61", "sumuplevel62", "sumuplevel63", "sumuplevel64", "sumuplevel65", "sumuplevel66", "sumuplevel67","sumuplevel68", "sumuplevel69", "sumuplevel70"	};


	
    // The helper object
    public IabHelper mHelper;
  
    
    /**
     * Name of the backend class that holds one record per player.
     */
    public static String scoreTable ="PlayerScores";
    /**
     * Rows fetched per ranking page; the page starts listSize / 2 = 10 ranks above the player.
     */
    public static int listSize = 20;
    
	/**
	 * Each entry is {rank, name, score, highestsum}; takeTop3 fills it and stops adding once it
	 * holds three, so later reconnects keep the first three received.
	 */
	final  ArrayList<String[]> totalFirst3 = new ArrayList<String[]>();  // order . name, totalscore, sum
	final ArrayList<String[]>  topFirst3 = new ArrayList<String[]>();
	/**
	 * Row index of the player inside the arrays passed to ScoreListActivity; it keeps its previous
	 * value when the player is not in the fetched page.
	 */
	int topLine=0 , totalLine=0;
    
	
	/**
	 * Returns a whole number from 0 to 9999 as text, e.g. Math.random() = 0.12345 gives 1234, used
	 * to build default names such as "Player1234".
	 */
	String rand() {
		double d = Math.random();
		d *= 10000;
		return (int) d + "";
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Android requires window features to be requested before setContentView, which is why
        // this happens here and the content is set at the end of onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		ParseAnalytics.trackAppOpenedInBackground(getIntent());

		// Activity-private preferences; every key used here carries the "sumup" prefix.
		prefs = getPreferences(Activity.MODE_PRIVATE);
		// A fresh default name is generated each launch but is only kept when no name is stored or
		// when a new player is registered.
		initialName = "Player" + rand();
		playerName = prefs.getString("sumupusername", initialName);
		topScore = prefs.getInt("sumuptopscore", 0);
		totalScore = prefs.getInt("sumuptotalscore", 0);
		// New players start with a highest sum of 10, matching the value takeData writes into new
		// server records.
		highestSum = prefs.getInt("sumuphighestsum", 10);
		topScoreOrder = 0;
		totalScoreOrder = 0;
		connected = false;
		// The counter is read and then incremented in memory; it is written back only when onPause
		// saves the stats.
		sessionCounter = prefs.getInt("sumupsessioncounter", 0) ;
		sessionCounter++;

		

        // compute your public key and store it in base64EncodedPublicKey
	String	base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    	
        Log.d(TAG, "Creating IAB helper.");
        // Billing setup itself starts asynchronously in takeMarketData, and its inventory result
        // arrives later through mGotInventoryListener.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        
       	takeMarketData();

    	// Passing true selects the startup message if the server cannot be reached.
    	connectAndTakeData(true);

        // Both screens are built before the view so that the splash screen can hand over to them.
        ms = new MenuScreen(this);
        gs = new GameScreen(this);
        
        gv = new GameView(this, new SplashScreen(this));
		
        mainLayout= new RelativeLayout(this);
        
        // The game view is added first so that the ad banner added by openAd is drawn on top of
        // it.
        mainLayout.addView(gv);

        
		Countly.sharedInstance().init(this, "https://cloud.count.ly", "YOUR_COUNTLY_APP_KEY");

        
        // Must run after mainLayout exists because openAd adds the banner to it.
        openAd();

        // Analytics setup is wrapped so that any failure there is printed and onCreate still
        // reaches setContentView.
        try {
            Tracker t = ((SumupApplication) getApplication()).getTracker(
                SumupApplication.TrackerName.APP_TRACKER);
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            t.enableAdvertisingIdCollection(true);
            
            t.setScreenName("SumUpActivity");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch(Exception e){
        	System.out.println("analitik error: ");
        	e.printStackTrace();
        }

        setContentView(mainLayout);
    }


    /**
     * Checks that the score server answers before any backend query is made. The check runs on a
     * new thread because Android forbids network calls on the main thread. Only an HTTP 200 from
     * the server's "health" path counts as reachable, with a 3000 ms connection timeout. Any
     * exception counts as unreachable. On success, takeData and takeTop3 are started from this
     * thread; on failure, a toast is posted whose text depends on start.
     */
    void connectAndTakeData(final boolean start){
 	   
	     new Thread() { 
	    public void run() {
			boolean reachable = false;

			System.out.println("trying.................");
			try {
				// The health path is appended to the server address from resources, so that
				// address must end with a slash.
				HttpGet httpRequest = new HttpGet(getString(R.string.parse_server_url) + "health");
				HttpParams httpParams = new BasicHttpParams();
				// Set connection timeout
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				// A new client is created per check and its connection manager is shut down once
				// the status is read.
				HttpClient httpClient = new DefaultHttpClient(httpParams);

				// Call for response
				HttpResponse response = httpClient.execute(httpRequest);

				int status = response.getStatusLine().getStatusCode();
				httpClient.getConnectionManager().shutdown();
				if (status == 200)
					reachable = true;

				System.out.println("status:      xxxxxxxxxxxxx     " + reachable);

			} catch (Exception e) {
				reachable = false;

			}
			System.out.println("reachable: ---------------------" + reachable);

			// showToast(int) posts to the UI thread, which is required because this code runs on
			// the worker thread.
			if (!reachable) {
				if (start)
					showToast(R.string.no_connection_start);
				else
					showToast(R.string.no_connection_warning);
			} else {
				// Both calls only start background queries, so the worker thread ends right after
				// them.
				takeData();
				takeTop3();
			}
		}
	    }.start();

    }
    

    /**
     * Runs two independent queries for the three best players by total score and by top score.
     * Each callback appends rows with ranks 1 to 3 to its own list. The rows are later shown above
     * the "..." separator in getTopList. Errors are only logged, leaving the lists as they were.
     */
    public void takeTop3(){
    	
		ParseQuery<ParseObject> totalQuery = ParseQuery.getQuery(scoreTable);
				totalQuery.orderByDescending("totalscore");
				totalQuery.setLimit(3);
				totalQuery.findInBackground(new FindCallback<ParseObject>() {
				    public void done(List<ParseObject> scoreList, com.parse.ParseException e) {
				        if (e == null) {
				            Log.d("score", "Retrieved " + scoreList.size() + " scores");
				            int order=0;
				            for (ParseObject obj : scoreList){
				            	order++;
				            	// Checked before adding so the list never exceeds three entries,
				            	// even when this runs again after a reconnect.
				            	if(totalFirst3.size()>=3)
				            		break;
				            	totalFirst3.add(new String[]{order+"", obj.getString("playername"), obj.getInt("totalscore")+"", obj.getInt("highestsum")+""});
				            	 Log.i("score", order+"  "+obj.getString("playername") + "   " +obj.getInt("totalscore"));
				            	 
				            }
				        } else {
				            Log.d("score", "Error: " + e.getMessage());
				        }
				    }
				});
			
			
				ParseQuery<ParseObject> topQuery = ParseQuery.getQuery(scoreTable);
				topQuery.orderByDescending("topscore");
				topQuery.setLimit(3);
				topQuery.findInBackground(new FindCallback<ParseObject>() {
				    public void done(List<ParseObject> scoreList, ParseException e) {
				        if (e == null) {
				            int order=0;
				            for (ParseObject obj : scoreList){
				            	order++;
				            	if(topFirst3.size()>=3)
				            		break;
				            	topFirst3.add(new String[]{order+"", obj.getString("playername"), obj.getInt("topscore")+"", obj.getInt("highestsum")+""});
				            	 Log.i("score", order+"  "+obj.getString("playername") + "   " +obj.getInt("totalscore"));
				            	 
				            }
				        } else {
				            Log.d("score", "Error: " + e.getMessage());
				        }
				    }
				});
    	
    	

    }
    
    /**
     * Collects both ranking pages and opens the score list. When offline, it retries the
     * connection (warning toast on failure) and returns. Otherwise it sets ms.waiting and
     * refreshes the ranks with updateOrders. In ordersUpdated, the total-score query runs first,
     * and the top-score query is nested inside its callback so both sets of arrays exist before
     * openTopList is called. Any failure along the way clears ms.waiting.
     */
    public void getTopList(){
    	
		if(!isOnline()){
			connectAndTakeData(false);
			return;
		}
		else{
			ms.waiting = true;
			
			SumupActivity.this.updateOrders(new UpdateOrdersCallBack() {
				
					@Override
					public void ordersUpdated() {
						
						ParseQuery<ParseObject> totalQuery = ParseQuery.getQuery(scoreTable);
						totalQuery.orderByDescending("totalscore");
						// Starts the page ten ranks above the player, e.g. rank 57 gives skip 47
						// and ranks 48 to 67, while rank 4 gives skip 0.
						final int totalSkip = Math.max(totalScoreOrder - listSize / 2, 0);
						totalQuery.setSkip(totalSkip);
						totalQuery.setLimit(listSize);
						totalQuery.findInBackground(new FindCallback<ParseObject>() {
						    public void done(List<ParseObject> scoreList, com.parse.ParseException e) {
						        if (e == null) {
						            int index = 0;
						            int size = scoreList.size();

						            // When more than three ranks are skipped, the cached top three
						            // and one "..." separator row are placed before the fetched
						            // rows, so the arrays grow by totalFirst3.size() + 1.
						            if(totalSkip>3) size+=totalFirst3.size()+1;
						            
						            String[] totalOrders = new String[size];
						            String[] totalNames = new String[size];
						            String[] totalScores = new String[size];
						            String[] totalSums = new String[size];
						            int dots=0;
						            System.out.println("skip "+ totalSkip);
						            if(totalSkip > 3){
						            	for(String[] s : totalFirst3 ){
						            		totalOrders[index] = s[0]+".";
						            		totalNames[index] = s[1] ; 
						            		totalScores[index] = s[2];
						            		totalSums[index] = s[3];
						            		index++;
						            	}
						            	totalOrders[index] = "...";
						        		totalNames[index] = "..." ; 
					            		totalScores[index] = "...";
					            		totalSums[index] = "...";
					            		index++;
					            		dots = index;
					            		
						            }
						            
						            for (ParseObject obj : scoreList){
						            	// dots counts the prepended rows, so with skip 47 and
						            	// three cached rows the first fetched row at index 4 gets
						            	// 47 + 4 + 1 - 4 = 48.
						            	totalOrders[index] = totalSkip+index+1-dots+".";
					            		totalNames[index] = obj.getString("playername") ; 
					            		totalScores[index] = obj.getInt("totalscore")+"";
					            		totalSums[index] = obj.getInt("highestsum")+"";
					            		// Marks the player's own row by matching the stored object
					            		// id.
					            		if(id.equals(obj.getObjectId()))
				            				totalLine = index;
					            		index++;
					            		Log.i("score", index+"  "+obj.getString("playername") + "   " +obj.getInt("totalscore"));					            		
						            }
						            
									ParseQuery<ParseObject> topQuery = ParseQuery.getQuery(scoreTable);
									topQuery.orderByDescending("topscore");
										// Same windowing as the total list, using the top-score
										// rank instead.
										final int topSkip = Math.max(topScoreOrder - listSize / 2, 0);
										topQuery.setSkip(topSkip);
										topQuery.setLimit(listSize);
										topQuery.findInBackground(new FindCallback<ParseObject>() {
										    public void done(List<ParseObject> scoreList, ParseException e) {
										        if (e == null) {
										            int index = 0;
										            
										            int size = scoreList.size();

										            if(topSkip>3) size+=topFirst3.size()+1;
										            
										            String[] topOrders = new String[size];
										            String[] topNames = new String[size];
										            String[] topScores = new String[size];
										            String[] topSums = new String[size];
										            int dots = 0;
								
										            if(topSkip > 3){
										            	for(String[] s : topFirst3 ){
										            		topOrders[index] = s[0]+".";
										            		topNames[index] = s[1] ; 
										            		topScores[index] = s[2];
										            		topSums[index] = s[3];
										            		index++;
										            	}
										            	topOrders[index] = "...";
										        		topNames[index] = "..." ; 
									            		topScores[index] = "...";
									            		topSums[index] = "...";
									            		index++;
									            		dots = index;
										            }
										            
										            for (ParseObject obj : scoreList){
										            	topOrders[index] = topSkip+index+1-dots+".";
									            		topNames[index] = obj.getString("playername") ; 
									            		topScores[index] = obj.getInt("topscore")+"";
									            		topSums[index] = obj.getInt("highestsum")+"";
									            		if(id.equals(obj.getObjectId()))
									            			topLine=index;
									            		index++;
									            		Log.i("score", index+"  "+obj.getString("playername") + "   " +obj.getInt("topscore"));
										            }
										            
										            // Called only here, after both pages have arrived;
										            // openTopList clears ms.waiting.
										            openTopList(totalLine, totalOrders, totalNames, totalScores, totalSums, topLine, topOrders, topNames, topScores, topSums );
										            
										        
										        } else {
										        	// Clearing the flag on failure releases the menu
										        	// from its waiting state.
										        	SumupActivity.this.ms.waiting = false;
										            Log.d("score", "Error: " + e.getMessage());
										        }
										    }
										});
						            
						        
						        } else {
						        	SumupActivity.this.ms.waiting = false;
						            Log.d("score", "Error: " + e.getMessage());
						        }
						    }
						});
					
					}// of ordersUpdated
				// Called from updateOrders when either rank count fails, so no list is opened.
				@Override
				public void problemOccurred() {
					ms.waiting = false;
				}
			});
		}
		
    }
    
	/**
	 * Packs both rankings into extras whose keys ScoreListActivity must read back. It then clears
	 * the menu's waiting flag once the activity has been started.
	 */
	private void openTopList(int totalLine, String[] totalOrders, String[] totalNames,
			String[] totalScores, String[] totalSums, int topLine, String[] topOrders,
			String[] topNames, String[] topScores, String[] topSums) {

		Intent intent = new Intent(this, ScoreListActivity.class);
		intent.putExtra("totalline", totalLine);
		intent.putExtra("totalorder", totalOrders);
		intent.putExtra("totalname", totalNames);
		intent.putExtra("totalscore", totalScores);
		intent.putExtra("totalsum", totalSums);
		
		intent.putExtra("topline", topLine);
		intent.putExtra("toporder", topOrders);
		intent.putExtra("topname", topNames);
		intent.putExtra("topscore", topScores);
		intent.putExtra("topsum", topSums);
		
		startActivity(intent);
		ms.waiting = false;
	}




    

    /**
     * Creates the bottom-centred banner unless ads were removed. The banner is added hidden, and
     * the listener shows it only when an ad has loaded. Its size is 320x50 dp converted to pixels
     * with the screen density, e.g. density 2 gives 640x100 px.
     */
    public void openAd() {
        if (!adRemoved) {
        	
        	admobView = new AdView(getApplicationContext());
        	
         admobView.setAdUnitId("YOUR_AD_UNIT_ID");
        	
            admobView.setAdSize(AdSize.BANNER);
            
        	admobView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					System.out.println("ad loaded");
					admobView.setVisibility(View.VISIBLE);
				}
			});
        	
        	AdRequest adRequest = new AdRequest.Builder()
        	        .addTestDevice("YOUR_TEST_DEVICE_ID")
        	        .build();

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            		 (int) (320 * metrics.density),  (int) (50 * metrics.density) );
            
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	
    		admobView.setLayoutParams(params);            
    		
        	admobView.loadAd(adRequest);
            mainLayout.addView(admobView);

            
            // Hidden right after loadAd so nothing blank shows; onAdLoaded switches it to visible.
            admobView.setVisibility(View.GONE);

        }
    }


    /**
     * Hides and destroys the banner; admobView keeps its reference, so the lifecycle methods still
     * call pause, resume and destroy on it.
     */
    public void removeAd() {
        adRemoved = true;
        if (admobView != null ) {
        	admobView.setVisibility(View.GONE);
        	admobView.destroy();
        }
    }

    /**
     * Starts the purchase for the level's product with request code 10001. The developer payload
     * is "name objectId date", or "offline" in place of the id when no player is loaded.
     * verifyPayload later checks that payload for the player's id.
     */
    public void openPurchase(int level) {
    	
    		String playerObId =  player==null ? "offline" : player.getObjectId();
    		System.out.println("purchase: ----------  "+ skus[level]);
  			mHelper.launchPurchaseFlow(this, skus[level], 10001,   
		    mPurchaseFinishedListener, playerName+" "+playerObId+" "+ new Date());

    	
    }
    
    /**
     * Starts the ad-removal purchase with request code 10002. If launching throws, the player is
     * asked to wait and flagEndAsync ends the helper's pending operation so that a later attempt
     * can start.
     */
    public void removeAdDialog(){
    	
    		try{
    			String playerObId =  player==null ? "offline" : player.getObjectId();
	  			mHelper.launchPurchaseFlow(this, "sumupremovead", 10002,   
			    mPurchaseFinishedListener, playerName+" "+playerObId+" "+ new Date());
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			showToast(R.string.wait_purchase);
    			mHelper.flagEndAsync();
    		}
    	
    }
    

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Handles both purchase flows. It returns early when the helper was disposed in onDestroy,
        // when the result failed, or when verifyPayload rejects the purchase. A level product adds
        // an active slot for its level; the ad product removes the banner. Either way, when
        // online, the product and order id are appended to the player's "purchase" array on the
        // server.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                  
                return;
            }
            if (!verifyPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Level products are recognised by their first ten characters, and the rest is the
            // level, e.g. "sumuplevel25" gives 25.
            if(purchase.getSku().substring(0, 10).equals("sumuplevel")) { 
                Slot.removeInactiveSlot();
                
                int sum = Integer.parseInt(purchase.getSku().substring(10));

            	MenuScreen.newSlot(sum, true);
            	
            	// isOnline implies connected, which is only set once player is loaded, so player
            	// is non-null here.
            	if(isOnline()) {
            		player.add("purchase", purchase.getSku()+" "+
            			purchase.getOrderId()+ "  ---  ");
            		player.saveInBackground();
            	}

            }
            else if(purchase.getSku().equals( "sumupremovead") ){ 
                removeAd();
              
            	if(isOnline()) {
            		player.add("purchase", purchase.getSku()+" "+
            			purchase.getOrderId()+ "  ---  ");
            		player.saveInBackground();
            	}

            }
     
        }
    };

	

    // Listener that's called when we finish querying the items and subscriptions we own
   IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Restores owned products after billing setup. Even when the query fails, a non-purchased
        // slot for highestSum is created so the game still has its current level. On success, each
        // verified level purchase creates an active slot at its index, the highestSum slot
        // follows, and a verified ad-removal purchase removes the banner.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                Log.d(TAG, "result "+result);
                MenuScreen.newSlot(highestSum, false);
              return;
            }

            
            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyPayload().
             */

            for(int i =0; i< skus.length; i++){
            	// The index i doubles as the level number because of how skus is laid out.
            	if( inventory.hasPurchase(skus[i]) && verifyPayload(inventory.getPurchase(skus[i])) ){
	                	MenuScreen.newSlot(i, true);
            	}

            }
            
            MenuScreen.newSlot(highestSum, false);
            
			Purchase ad = inventory.getPurchase("sumupremovead");
            if(ad != null ){
	            if(verifyPayload(ad)){ 
	            	System.out.println("reklam kaldiriliyor...");

	            	removeAd();
                }
            }
        }
    };

    /**
     * Empty body, so every message passed here is dropped without being shown or logged.
     */
    public   void complain(String message) {
    }

    
    /**
     * The billing helper gets the first chance at the result; only results it does not handle
     * reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	System.out.println("--------- onactivityresult");
        if (!mHelper.handleActivityResult(requestCode, 
                resultCode, data)) {  
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true without any check when no player record is loaded. Otherwise, an order id
     * containing neither of the two fixed substrings is logged to the "payloadlog" class and
     * rejected. An order whose payload lacks the player's object id is logged the same way but
     * still accepted.
     */
    private boolean verifyPayload(Purchase purchase){
    	System.out.println("orderid: "+purchase.getOrderId());
    	if(player!= null){
    	if(!purchase.getOrderId().contains("12999763169054705758") &&
    			!purchase.getOrderId().contains("GPA")  ){		
    		
    		
    		final ParseObject suspectObject = new ParseObject("payloadlog");

    		suspectObject.put("playerid", player.getObjectId());
    		suspectObject.put("playername", playerName);
    		suspectObject.put("payload", purchase.getDeveloperPayload());
    		suspectObject.put("orderid", purchase.getOrderId());
    		suspectObject.saveInBackground();
    		return false;
    	}
    	else if(!purchase.getDeveloperPayload().contains(player.getObjectId()) ){
    		final ParseObject suspectObject = new ParseObject("payloadlog");
    		suspectObject.put("playerid", player.getObjectId());
    		suspectObject.put("playername", playerName);
    		suspectObject.put("payload", purchase.getDeveloperPayload());
    		suspectObject.put("orderid", purchase.getOrderId());
    		suspectObject.saveInBackground();
    	}
    	}
    	return true;
    }
  


    
    /**
     * Starts billing setup asynchronously; on success the owned products are queried through
     * mGotInventoryListener. Exceptions thrown while starting setup are caught and passed to
     * complain.
     */
    public void takeMarketData(){
   
        Log.d(TAG, "Starting setup.");
      try{
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
      } // end try
      catch(Exception e){
    	  e.printStackTrace();
    	  complain("Could not connect to market");
      }
    }
    /**
     * Loads the player record, or creates it on first run. With no stored id, the registering flag
     * blocks a second registration while the first save is pending, e.g. when a later reconnect
     * calls this again. A UUID-tagged record with default stats is saved, read back by that UUID
     * to learn its object id, and the id is stored in preferences. With a stored id, the record is
     * fetched, its values replace the local stats, the ranks are refreshed and the version and
     * session count are sent.
     */
    public void takeData(){
 	   final String generatedId;

    	id = prefs.getString("sumupid", "-");
    	if(id.equals("-")){   // player not registered, create the new player
    		
    		if(registering) return;   // its first save is still running
    		registering = true;
    		generatedId  = java.util.UUID.randomUUID().toString();
    		System.out.println("generated id: "+generatedId);
    		
    		ParseObject playerObject = new ParseObject(scoreTable);
    		playerObject.put("uuid", generatedId);
    		playerObject.put("topscore", 0);
    		playerObject.put("totalscore", 0);
    		playerObject.put("highestsum", 10);
    		playerObject.put("playername", initialName);
    		playerObject.saveInBackground(new SaveCallback() {
    			
    			@Override
    			public void done(ParseException arg0) {
    				System.out.println("callback id: "+generatedId);

    				// The lookup by UUID runs whatever the save result was; if it fails,
    				// registering is cleared so a later call can try again.
    				ParseQuery<ParseObject> query = ParseQuery.getQuery(scoreTable);
    				query.whereEqualTo("uuid", generatedId);

    				// Retrieve the object by its uuid
    				query.getFirstInBackground(new GetCallback<ParseObject>() {
    				  public void done(ParseObject object, ParseException e) {
    				    if (e == null) {
    				    	player= object;
    				    	connected = true;
    				    	System.out.println("retreived object: "+ object.getString("uuid") );
    				    	System.out.println("retreived object: "+ object.getObjectId() );
					    	id = object.getObjectId();
    				    	SharedPreferences.Editor edit = prefs.edit();
    		 	    	    edit.putString("sumupid", id);
    		 			   	edit.commit();
    		
    				    } else {
    				    	e.printStackTrace();
    				    	registering = false;
    				    	showToast(R.string.no_connection_warning);
    				    }
    				  }
    				});//end of getfirstInBackground
    			}

    		}); // end of saveInBackground   			

    		// Set right away while the save is still in flight, so the local name matches the one
    		// written to the new record.
    		playerName = initialName ;
    	
    	} // end of id not -
       
    	else{  // registered player
  
			ParseQuery<ParseObject> query = ParseQuery.getQuery(scoreTable);

			// Retrieve the object by id
			query.getInBackground(id, new GetCallback<ParseObject>() {
			  public void done(ParseObject object, ParseException e) {
			    if (e == null) {
			    	player= object;
			    	connected = true;
			    	topScore = player.getInt("topscore");
					totalScore = player.getInt("totalscore");
					playerName = player.getString("playername");
					highestSum =player.getInt("highestsum");
					System.out.println("data retreived:....... "+topScore);

					// A null callback only refreshes the static ranks, and no list is opened.
					updateOrders(null);
			    	
			    	informServer();
			    } else {
			    	e.printStackTrace();
			    	showToast(R.string.no_connection_warning);
			    }
			  }
			});
			

		
    	}	
			
	}
	    
    /**
     * Requires player to be loaded; takeData calls it only after a successful fetch.
     */
    void informServer(){
    	player.put("version", getVersionName(SumupActivity.this));
    	player.put("sessions", sessionCounter);
    	player.saveInBackground();
    }
		
 /**
  * Returns null when the package cannot be found.
  */
 public static String getVersionName(Context activity) {
   String versionName = null;
   try {
 	  ComponentName comp = new ComponentName(activity, SumupActivity.class);
 	    PackageInfo pinfo = activity.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
 	  versionName = pinfo.versionName;
   } catch (PackageManager.NameNotFoundException e) {
   }
   return versionName;
 }

    
    /**
     * Refreshes both ranks with two count queries that run in parallel. Each counts the records
     * with a strictly greater score, so a count of 5 gives rank 6. Each success calls
     * callback.count() and each failure calls problemOccurred, so the callback hears from both
     * queries. When offline, nothing runs and the callback is never called. The comparison uses
     * the server record's scores, not the local static fields.
     */
    public void updateOrders(final UpdateOrdersCallBack callback){
    	
    	if(isOnline()){ // double check
			
			final ParseQuery<ParseObject> topQuery = ParseQuery.getQuery(scoreTable);
			topQuery.whereGreaterThan("topscore", player.getInt("topscore"));
			topQuery.countInBackground(new CountCallback() {
				
				@Override
				public void done(int count, ParseException e) {
					if (e == null) {
						if(callback!= null)
							System.out.println("counter: "+callback.counter+ String.valueOf(callback));
						topScoreOrder = count + 1;
						if(callback!= null)
							callback.count();
					}
					else if(callback!= null) callback.problemOccurred();
				}
			});
		
			
			ParseQuery<ParseObject> totalQuery = ParseQuery.getQuery(scoreTable);
			totalQuery.whereGreaterThan("totalscore", player.getInt("totalscore"));
			totalQuery.countInBackground(new CountCallback() {
				
				@Override
				public void done(int count, ParseException e) {
					if (e == null) {
						if(callback!= null)
							System.out.println("counter: "+callback.counter+ String.valueOf(callback));
						
						totalScoreOrder = count + 1;
						if(callback!= null)
							callback.count();
					}
					else if(callback!= null) callback.problemOccurred();
				}
			});
    	} // of isOnline
    }
    
    
    /**
     * Only checks that an active network exists; it says nothing about whether the server is
     * reachable.
     */
    public boolean isNetworkAvailable() {
    	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        return connectivityManager.getActiveNetworkInfo() != null;
    }

	
	/**
	 * Shows the toast directly, so callers must already be on the UI thread.
	 */
	public void showToast(String text){
	    Toast.makeText(getApplicationContext() , text, Toast.LENGTH_LONG).show();
	}
	/**
	 * Posts to the UI thread, so it can be called from background work such as
	 * connectAndTakeData's thread or backend callbacks.
	 */
	public void showToast(final int stringId){
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	    	    Toast.makeText(getApplicationContext() , getString(stringId), Toast.LENGTH_LONG).show(); 
	        }
		});
	}
	
	
	/**
	 * When offline, only retries the connection. When online, it asks for a new player name. Empty
	 * input is ignored, and longer input is cut to its first 30 characters. The name is saved to
	 * the server record and to preferences. The dialog is shown through runOnUiThread, so this can
	 * be called from any thread.
	 */
	public void showNameDialog() {
		
		if(!isOnline())
			connectAndTakeData(false);

		else{
		   final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		   alert.setTitle(getString(R.string.choose_name)); 

		   // Set an EditText view to get user input 
		   final EditText input = new EditText(this);
		   alert.setView(input);

		   alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
		   Editable value = input.getText();
		   String n = value.toString();
		   if(!n.equals("")){
		
		   				if(n.length()>30)
		   					n = n.substring(0, 30);
		  
		   				player.put("playername", n);
		   				player.saveInBackground();
		   				playerName = n;
		   				
		   				SharedPreferences.Editor edit = prefs.edit();
		    	    	    edit.putString("sumupusername", playerName);
		   				edit.commit();
		   				
		   			
		   		}// end if     
		  
		   } // end onclick
		   });

		   alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		  	  @Override
		  	  public void onClick(DialogInterface arg0, int arg1) {
		  	  }
		    });
		  
		   runOnUiThread(new Runnable() {
		        @Override
		        public void run() {		   
		        	alert.show();
		        }
			});
		}	   
	}
	

	   /**
	    * Requires both a loaded player record and an active network.
	    */
	   public boolean isOnline(){
	    	if(connected == false)
	    		return false;
	    	return isNetworkAvailable();
	}
	   
	   
	 public void supportUs() {
			openMarket("telrafen.game.sumup");
		}
	 /**
	  * Opens the store page of the given package through a market URI.
	  */
	 public void openMarket(String packageName){
	     Intent intent = new Intent(Intent.ACTION_VIEW);
	    	     intent.setData(Uri.parse("market://details?id="+packageName));
	    	startActivity(intent);
		}
	 
	/**
	 * Always passes a score of 0 to the share text.
	 */
	public void shareFace() {
			shareScore("com.facebook.katana", 0);
		}

	public void shareTwit(int score) {
				shareScore("com.twitter.android", score);
		}
	public void shareGP(int score) {
			shareScore("com.google.android.apps.plus", score);
		}

	/**
	 * Shares a cropped screenshot with one app. The root view's drawing cache is cropped to the
	 * share rectangle defined by GameScreen in game units and scaled by the view's factors, e.g.
	 * shareScoreX 100 with scaleX 1.5 starts at pixel 150. It is saved as share.jpg in a "sumup"
	 * folder on external storage, then only the image-sending activities of the given package are
	 * kept. If none match, a toast asks to install the app and its store page opens. Otherwise a
	 * chooser is started with the first intent and the rest as initial intents. File errors are
	 * only printed.
	 */
	public void shareScore(String packageName, final int score) {

		View rootView = mainLayout.getRootView();
		rootView.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache(), (int)(GameScreen.shareScoreX * gv.scaleX), 
						(int)(GameScreen.shareScoreY * gv.scaleY), ( int)(GameScreen.shareScoreWid * gv.scaleX), (int) (GameScreen.shareScoreHeg * gv.scaleY) );  

	        
		rootView.setDrawingCacheEnabled(false);
		try {
			String folder = Environment.getExternalStorageDirectory().toString();
			folder += "/sumup/";

			File dir = new File(folder);
	        if (!dir.exists()) {
	        	dir.mkdir();
	        }
			OutputStream fout = new FileOutputStream(folder + "share.jpg");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();
			final List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("image/jpeg");
			List<ResolveInfo> resInfo = getPackageManager()
					.queryIntentActivities(share, 0);

		     
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND);
					targetedShare.setType("image/jpeg");  
					Uri picUri = Uri.fromFile( new File(folder+"share.jpg"));


					targetedShare.putExtra(android.content.Intent.EXTRA_STREAM, picUri);
					targetedShare.putExtra(android.content.Intent.EXTRA_TEXT,
					getString(R.string.sharedesc, score));

		     
					if (info.activityInfo.packageName.equals(packageName)
							) {
		     
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}

				}

				// Any package other than the first share target gets the second install message.
				if(targetedShareIntents.size() == 0){
					if(packageName.equals("com.facebook.katana") )
						showToast(R.string.install_facebook  );
					else
						showToast(R.string.install_twitter  );
					openMarket(packageName  );
					return;
				}
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), getString(R.string.share)
								+ " [SumUp]");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));
		     
				startActivity(chooserIntent);
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
	    
    
    

    /**
     * Back presses go to whichever screen the game view is showing.
     */
    @Override
	public void onBackPressed() {
    	 gv.screen.onBackPressed();
	}

   
    
    /**
     * Halts the game view and saves the four stats to preferences before pausing the current
     * screen. The player name is not written here; showNameDialog saves it when changed.
     */
    @Override
     protected void onPause() {
    	 
    	 super.onPause();
    	 if(admobView != null)
    		 admobView.pause();
    	 
    	 if(gv!= null){
	    	 gv.halt();
	    	 
	    	 SharedPreferences.Editor edit = prefs.edit();
	    	 edit.putInt("sumuptopscore", topScore);
	    	 edit.putInt("sumuptotalscore", totalScore);
	    	 edit.putInt("sumuphighestsum", highestSum);
	    	 edit.putInt("sumupsessioncounter", sessionCounter);
	    	 
	    	 edit.commit();
	    	 
	    	 gv.screen.onPause();
    	 }
    	 System.out.println(" onpause");
     }
    

     /**
      * The screen is resumed before the game view restarts, in the reverse order of onPause.
      */
     @Override
     protected void onResume() {
    	 
    	 super.onResume();
    	 if(admobView != null)
    		 admobView.resume();
    	 
    	 if(gv!= null){
    		 gv.screen.onResume();
    		 gv.resume();
    	 }
    	 
    	 System.out.println(" onresume");
    	 
     }

     @Override
     protected void onRestart(){

    	 super.onRestart();
    	 // onResume follows onRestart, so the game view's resume is called by both after a
    	 // restart.
    	 gv.resume();

    	 System.out.println(" onrestart");
    	 
     }
     
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("destroy...");
		if (admobView != null)
			admobView.destroy();
		// Static sound manager is released and cleared here, when the activity is destroyed.
		if(Screen.soundManager!= null){
			Screen.soundManager.cleanup();
			Screen.soundManager = null;
		}
        // Clearing mHelper makes the billing listeners return early if their callbacks arrive
        // after disposal.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

		
	}

	   /**
	    * Starts the app-statistics session and reports the activity start to analytics; onStop
	    * ends both.
	    */
	   @Override
		public void onStart() {
		   super.onStart();
		   Countly.sharedInstance().onStart();

			GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	   @Override
	public void onStop() {
		   super.onStop();
		   Countly.sharedInstance().onStop();

			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	
}
