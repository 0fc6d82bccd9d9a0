// Stand-in for the Countly analytics SDK: it counts the sessions it is told of and sends nothing.
package telrafen.game.sumup;

import android.content.Context;

public class Countly {

    static final Countly instance = new Countly();

    String serverURL, appKey;
    int activityCount;

    public static Countly sharedInstance() {
        return instance;
    }

    public void init(Context context, String serverURL, String appKey) {
        this.serverURL = serverURL;
        this.appKey = appKey;
    }

    public void onStart() {
        activityCount++;
    }

    public void onStop() {
        activityCount--;
    }
}
