/*
 * Runs one game of a sum puzzle on a 6-by-9 grid holding the digits 1 to 9 six times each,
 * shuffled. The player drags a path of cells, and cells whose values add up to the level sum are
 * removed. Touches go from pressed or dragged to press, which builds selectedList. Releasing,
 * leaving the grid, stepping to an empty cell or changing row and column at once calls
 * selectComplete, and checkTotal then removes a matching chain, drops the cells above and either
 * ends the level through checkEnd or calls checkRemaining. checkRemaining uses searchSum to find a
 * hint chain, or asks for a shuffle or ends the game. update drives the level clock, tips and
 * warning sounds, paint draws from the same state flags, and endGame saves through updateScore.
 */
package telrafen.game.sumup.screen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.view.MotionEvent;

import com.parse.ParseException;
import com.parse.SaveCallback;

import telrafen.game.sumup.R;
import telrafen.game.sumup.SumupActivity;
import telrafen.game.sumup.UpdateOrdersCallBack;
import telrafen.game.sumup.gameobject.Cell;
import telrafen.game.sumup.gameobject.Hand;
import telrafen.game.sumup.gameobject.Slot;

import java.util.ArrayList;
import java.util.Collections;

import fenrera.GameView;
import fenrera.Line;
import fenrera.Screen;

public class GameScreen extends Screen {
    SumupActivity sumact;
    Paint p1 = new Paint();
    Paint pText = new Paint();
    Paint pTrans = new Paint();
    Paint pAnim1 = new Paint();
    Paint pAnim2 = new Paint();
    Paint pCenter = new Paint();
    Paint pSW = new Paint();
    Paint pSG = new Paint();
    Paint sumPaint = new Paint();
    Paint pTime = new Paint();
    Paint pTime2 = new Paint();
    Paint pPoint = new Paint();

    Paint ps60 = new Paint();
    Paint ps80 = new Paint();
    Paint ps46 = new Paint();
    Paint pr80 = new Paint();
    Paint pr60 = new Paint();
    Paint ps50 = new Paint();
    Paint ps40 = new Paint();
    Paint ps60w = new Paint();
    Paint pr70 = new Paint();
    Paint ps60y = new Paint();

    Paint pScore;

    /**
     * Three image sets of the digits; the constructor fills each row in order 1 to 9, so a value v
     * sits at index v - 1.
     */
    public static Bitmap[][] numbers = new Bitmap[3][9] ;
    int totalPts, levelPts, levelTarget, levelSum, remSum;

    /**
     * Indexed as table[column][row]; a null entry is an empty slot left by removed cells.
     */
    Cell[][] table ;
    public static int tableWid = 6;
    public static int tableHeg = 9;
    public static int pauseWid, pauseHeg;

    /**
     * Top-left corner of the grid on screen; press measures touch positions from here in 154-pixel
     * cells.
     */
    public static int tableX = 77, tableY = 365;
    public static Bitmap levelbar, gamebg, pause, play, pauseImg, replay, shareScore,  topScoreImg, topLevelImg;
    public static Bitmap score, scoreRecord, up, down, shuffleComment, hand;
    public static int pauseX=440, pauseY=30;
    public static int nextX=617, nextY=142, nextWid, nextHeg;
    public static int backX = 50, backY = 10, backWid = 170, backHeg = 200;
    public static int bombY = 250, sparkleY = 245, heroY = 310;
    public static int timerX = 100, timerY = 280;
    public static int newLevelX = 220, newLevelY = 610;
    public static int shareScoreX = 160, shareScoreY = 610, shareScoreWid = 760, shareScoreHeg = 510;
    public static int transY = 325;
    public static int faceX = 220, twitX = 470, gpX = 710, ftY = 1190, ftWid = 150;
    public static int shuffleBubbleX = 610, shuffleBubbleY = 210;
    public static Bitmap timebg;

    public static int timeX = 447, timeY = 37;
    boolean paused, levelAnimation, finished;
    /**
     * The path the player is dragging, in selection order; press relies on this order to cut the
     * path back when the finger returns.
     */
    ArrayList<Cell> selectedList= new ArrayList<Cell>();
    int shuffleAmount = 5;
    int shuffle;
    public static Bitmap noMoves;
    RectF timeOval;
    Cell lastCell;
    /**
     * Time at which update shows the hint; it stays at the maximum until clearTips first schedules
     * it.
     */
    long tipTime = Long.MAX_VALUE;
    boolean tipOn, bt1, bt2, showRecord, showSumRecord;
    long pauseStart;
    /**
     * levelDuration is overwritten by prepareLevel for each level, so the value set here only
     * lasts until the first level starts.
     */
    long levelStart, levelEndTime, levelDuration = 70000;
    boolean askForMove;
    int tipSound, shuffleSound, dropSound, tictoc1, tictoc2, levelpass, lose, endSound, rechargeSound;
    /**
     * How long before the end of a level each warning sound plays: 13 seconds and 5 seconds.
     */
    long t1 = 13000, t2 = 5000;
    Paint timePaint = new Paint();
    int pointsEarned;
    int initialSum = 10;

    int newSum;
    /**
     * startAnimDur is how long the new level number takes to fly into place, and startAnimX and
     * startAnimY are its start offsets from the final spot.
     */
    long animWait = 1000;
    int shuffleX = 860, shuffleY = 50, shWid = 160, shHeg = 160;
    long startAnimDur = 750;
    int startAnimX = -240, startAnimY = 190;
    Paint animPaint = new Paint();
    Hand tipHand;
    /**
     * Holds the chain that searchSum is building; after checkRemaining it holds the chain used as
     * the hint.
     */
    ArrayList<Cell> searchList = new ArrayList<Cell>();
    int win;

    int topChange, totalChange;

    /**
     * Loads the sounds, sets up the text and shape paints and loads every bitmap into the static
     * fields. The hit box for the pause and replay buttons is taken from the pause bitmap's size.
     */
    public GameScreen(final Activity ctx) {
        super(ctx);

        sumact = (SumupActivity) ctx;

        dropSound = loadSound(R.raw.drop);
        shuffleSound = loadSound(R.raw.shuffle);

        tictoc1 = loadSound(R.raw.clock);
        tictoc2 = loadSound(R.raw.tictoc);
        levelpass = loadSound(R.raw.levelpass);
        lose = loadSound(R.raw.lose);
        tipSound = loadSound(R.raw.tip);

        p1.setARGB(70, 200, 200, 50);
        pText.setTextSize(70);
        pText.setARGB(255, 10, 10, 10);

        pSW.setTextSize(70);
        pSW.setColor(Color.WHITE);

        pSG.setTextSize(70);
        pSG.setARGB(255, 130, 255, 50);

        pTrans.setARGB(178, 255, 255, 255);

        pAnim1.setTextSize(60);
        pAnim1.setColor(Color.WHITE);
        pAnim1.setTypeface(Typeface.DEFAULT_BOLD);

        pAnim2.setTextSize(110);
        pAnim2.setARGB(255, 238, 157, 36);
        pAnim2.setTypeface(Typeface.DEFAULT_BOLD);


        sumPaint.setTextSize(90);
        sumPaint.setColor(Color.WHITE);
        sumPaint.setTypeface(Typeface.DEFAULT_BOLD);
        sumPaint.setStrokeWidth(5);

        pCenter.setARGB(155, 255, 30, 30);
        pCenter.setStrokeWidth(5);


        pTime.setColor(Color.WHITE);
        pTime.setTextSize(50);

        pPoint.setARGB(100, 30, 30, 250);

        pTime2.setARGB(255, 0, 0, 255);


        Typeface signika = Typeface.createFromAsset(ctx.getAssets(), "signika.ttf");
        Typeface roboto = Typeface.createFromAsset(ctx.getAssets(), "roboto.ttf");

        ps60.setTypeface(signika);
        ps60.setTextSize(60);
        ps60.setARGB(255, 51, 70, 94);
        ps60.setAntiAlias(true);

        ps80.setTypeface(signika);
        ps80.setTextSize(80);
        ps80.setARGB(255, 51, 70, 94);
        ps80.setAntiAlias(true);

        ps46.setTypeface(signika);
        ps46.setTextSize(46);
        ps46.setARGB(255, 102, 102, 102);
        ps46.setAntiAlias(true);

        ps50.setTypeface(signika);
        ps50.setTextSize(50);
        ps50.setColor(Color.WHITE);
        ps50.setAntiAlias(true);

        ps40.setTypeface(signika);
        ps40.setTextSize(40);
        ps40.setColor(Color.WHITE);
        ps40.setAntiAlias(true);

        ps60w.setTypeface(signika);
        ps60w.setTextSize(60);
        ps60w.setColor(Color.WHITE);
        ps60w.setAntiAlias(true);

        ps60y.setTypeface(signika);
        ps60y.setTextSize(60);
        ps60y.setARGB(255, 240, 210, 90);
        ps60y.setAntiAlias(true);

        pr60.setTypeface(roboto);
        pr60.setTextSize(60);
        pr60.setColor(Color.WHITE);
        pr60.setAntiAlias(true);

        pr80.setTypeface(roboto);
        pr80.setTextSize(80);
        pr80.setColor(Color.WHITE);
        pr80.setAntiAlias(true);

        pr70.setTypeface(roboto);
        pr70.setTextSize(70);
        pr70.setARGB(255, 51, 70, 94);
        pr70.setAntiAlias(true);

        animPaint.setTypeface(signika);
        animPaint.setARGB(255, 255, 242, 0);
        animPaint.setAntiAlias(true);
        animPaint.setShadowLayer(3f, 1, 1, Color.BLACK);

        timePaint.setARGB(100, 255, 255, 255);

        // A 190-pixel square starting at timeX and timeY; paint sweeps a pie slice in it for the
        // time used.
        timeOval = new RectF(timeX, timeY, timeX + 190, timeY + 190);
        int count = 0;
        numbers[0][count++] = getImage(R.drawable.n1_01);
        numbers[0][count++] = getImage(R.drawable.n2_01);
        numbers[0][count++] = getImage(R.drawable.n3_01);
        numbers[0][count++] = getImage(R.drawable.n4_01);
        numbers[0][count++] = getImage(R.drawable.n5_01);
        numbers[0][count++] = getImage(R.drawable.n6_01);
        numbers[0][count++] = getImage(R.drawable.n7_01);
        numbers[0][count++] = getImage(R.drawable.n8_01);
        numbers[0][count++] = getImage(R.drawable.n9_01);

        count = 0;
        numbers[1][count++] = getImage(R.drawable.n1_02);
        numbers[1][count++] = getImage(R.drawable.n2_02);
        numbers[1][count++] = getImage(R.drawable.n3_02);
        numbers[1][count++] = getImage(R.drawable.n4_02);
        numbers[1][count++] = getImage(R.drawable.n5_02);
        numbers[1][count++] = getImage(R.drawable.n6_02);
        numbers[1][count++] = getImage(R.drawable.n7_02);
        numbers[1][count++] = getImage(R.drawable.n8_02);
        numbers[1][count++] = getImage(R.drawable.n9_02);

        count = 0;
        numbers[2][count++] = getImage(R.drawable.n1_03);
        numbers[2][count++] = getImage(R.drawable.n2_03);
        numbers[2][count++] = getImage(R.drawable.n3_03);
        numbers[2][count++] = getImage(R.drawable.n4_03);
        numbers[2][count++] = getImage(R.drawable.n5_03);
        numbers[2][count++] = getImage(R.drawable.n6_03);
        numbers[2][count++] = getImage(R.drawable.n7_03);
        numbers[2][count++] = getImage(R.drawable.n8_03);
        numbers[2][count++] = getImage(R.drawable.n9_03);

        pause = getImage(R.drawable.pause);
        play = getImage(R.drawable.play);
        pauseImg = pause;
        gamebg = getImage(R.drawable.gamebg);
        levelbar = getImage(R.drawable.levelbar);

        timebg = getImage(R.drawable.timebg);
        shareScore = getImage(R.drawable.sharescore);


        score = getImage(R.drawable.score);
        scoreRecord = getImage(R.drawable.score_record);
        up = getImage(R.drawable.up);
        down = getImage(R.drawable.down);
        shuffleComment = getImage(R.drawable.shufflecomment);

        topScoreImg = getImage(R.drawable.topscore);
        topLevelImg = getImage(R.drawable.toplevel);

        hand = getImage(R.drawable.gesture);
        replay = getImage(R.drawable.replay);
        pauseWid = pause.getWidth();
        pauseHeg = pause.getHeight();


    }

    /**
     * Sets the starting sum for this run. Because prepareLevel resets the score only when its sum
     * equals initialSum, this assignment must come first.
     */
    public void initGame(int isum) {
        initialSum = isum;
        prepareLevel(initialSum);
    }

    /**
     * Builds a new board for the given sum and resets the timers and selections. It keeps the
     * score and shuffles when moving up a level, and resets them only when restarting at
     * initialSum.
     */
    void prepareLevel(int sum) {

        finished = false;
        // The hint waits longer as the sum grows: 13000 ms at sum 10 and 16000 ms at sum 12.
        waitingForTip = 13000 + (sum - 10) * 1500;
        if (sum == 10) {
            levelDuration = 90000;
        } else if (sum == 11) {
            levelDuration = 80000;
        } else if (sum == 12) {
            levelDuration = 70000;
        } else {
            levelDuration = 60000;
        }

        levelStart = System.currentTimeMillis();
        bt1 = true;
        bt2 = true;
        pScore = pSW;
        showRecord = false;
        showSumRecord = false;
        // clearTips schedules the hint from waitingForTip. The early five-second hint below has to
        // come after it, or clearTips would overwrite it.
        clearTips();

        if (sum == 10 && SumupActivity.sessionCounter < 3) {
            tipTime = System.currentTimeMillis() + 5000;
        }

        selectedList.clear();
        searchList.clear();
        // Only a fresh game, started at initialSum, resets the points and refills the shuffles;
        // moving up a level keeps both.
        if (sum == initialSum) {
            totalPts = 0;
            levelPts = 0;
            shuffle = shuffleAmount;
        }

        System.out.println("level prepared...............");
        table = new Cell[tableWid][tableHeg];
        remSum = 0;
        ArrayList<Integer> al = new ArrayList<Integer>();

        // Six copies of each digit 1 to 9 give 54 values, exactly one for each of the 6 times 9
        // cells, so remSum always starts at 6 times 45, which is 270.
        for (int i = 1; i < 10; i++) {
            al.add(i);
            al.add(i);
            al.add(i);
            al.add(i);
            al.add(i);
            al.add(i);
        }

        Collections.shuffle(al);

        for (int i = 0; i < tableWid; i++) {
            for (int j = 0; j < tableHeg; j++) {
                int v = al.remove(0);
                table[i][j] = new Cell(v, i, j);
                table[i][j].startSlide();
                remSum += v;
            }

        }

        // The target is half the board total, rounded up to a multiple of the sum, plus one more
        // sum. For sum 10 that is 135, rounded to 140, plus 10, giving 150. For sum 11 it is 143
        // plus 11, giving 154.
        levelTarget = remSum / 2;
        while (levelTarget % sum != 0) {
            levelTarget++;
        }

        levelTarget += sum;
        levelPts = 0;
        levelSum = sum;

        // Fills searchList with a first hint chain, or flags that a shuffle is needed when the new
        // board has no move.
        checkRemaining();

    }

    long waitingForTip;

    @Override
    protected void update(float dt) {

        if (paused) return;

        long now = System.currentTimeMillis();


        // The hint lights every cell of the chain that checkRemaining found, and the hand gesture
        // runs from the chain's first cell to its last. tipOn stops it from firing again until
        // clearTips resets it.
        if (!levelAnimation && !finished && !tipOn && now > tipTime) {
            tipOn = true;
            for (Cell c : searchList) c.tip = true;
            playSound(tipSound);
            if (searchList.size() > 0)
                tipHand = new Hand(searchList.get(0), searchList.get(searchList.size() - 1));
            GameView.vibrate(50);

        }

        // This is an else-if chain, so running out of time ends the game before any warning sound
        // is considered. bt1 and bt2 let each warning sound play once per level.
        if (now > levelStart + levelDuration && !finished && !levelAnimation) {
            endGame();
        }else
        if (now > levelStart + levelDuration - t1 && bt1 && !levelAnimation && !finished) {
            bt1 = false;
            playSound(tictoc1);
        }else
        if (now > levelStart + levelDuration - t2 && bt2 && !levelAnimation && !finished) {
            bt2 = false;
            playSound(tictoc2);
        }


    }

    @Override
    protected void paint(Canvas c) {

        c.drawBitmap(gamebg, 0, 0, null);
        c.drawText(ctx.getString(R.string.score), 80, 275, ps60);
        c.drawText(totalPts + "", 250, 280, ps80);
        c.drawText(levelSum + "", 100, 165, pr80);
        c.drawText(shuffle + "", 978, 75, pr60);

        if (finished) c.drawBitmap(replay, pauseX, pauseY, null);
        else c.drawBitmap(pauseImg, pauseX, pauseY, null);

        long timePassed = System.currentTimeMillis() - levelStart;

        // Once the level is over, the elapsed time is frozen at the moment the level ended, so the
        // bars stop moving.
        if (levelAnimation || finished) timePassed = levelEndTime - levelStart;

        // The points bar grows to 869 pixels at the target. For example, 75 of 150 points reveals
        // 434.5 pixels of the levelbar image.
        float pointLen = 869 * (levelPts * 1.0f / levelTarget);
        int tpassed = (int) (255 * timePassed * 1.0f / levelDuration);
        int trem = 255 - tpassed;
        pTime2.setARGB(255, tpassed, 0, trem);
        // The time arc sweeps in proportion to the time used: 45 seconds of a 90-second level
        // draws 180 degrees, starting from the top.
        float timeAngle = 360 * timePassed * 1.0f / levelDuration;

        if (!paused && !finished)
            c.drawArc(timeOval, -90, timeAngle, true, timePaint);

        c.drawBitmap(levelbar, new Rect(0, 0, (int) pointLen, 40), new RectF(105, 300, 105 + pointLen, 340), null);


        // While paused, the board is hidden and only the header is drawn.
        if (paused) return;
        for(int i = 0; i < tableWid; i++){
            for(int j = 0; j < tableHeg; j++){
                if (table[i][j]!=null)
                table[i][j].paint(c);
            }
        }

        if (tipHand != null) {
            tipHand.draw(c);
        }

        if (levelAnimation) {
            if (showSumRecord) c.drawBitmap(scoreRecord, newLevelX, newLevelY, null);
            else c.drawBitmap(score, newLevelX, newLevelY, null);


            // Counts the earned points up over one second. totalPts already includes pointsEarned,
            // so the shown total starts at the old score and rises to the new one.
            long pts = System.currentTimeMillis() - levelEndTime;
            float p = pts / 1000.0f;
            float f = p * pointsEarned;

            if (f > pointsEarned) f = pointsEarned;
            int shift = 0;
            // Moves the score left by 18 pixels for each extra digit to keep it roughly centred.
            // For example, a total of 250 gives a shift of 36, so it is drawn at x = 483.
            if (totalPts < 10) shift = 0;
            else if (totalPts < 100) shift = 18;
            else if (totalPts < 1000) shift = 36;
            else shift = 54;

            c.drawText((totalPts + (int) f - pointsEarned) + "", 519 - shift, 735, pr70);

            c.drawText("Level Points", 290, 895, ps50);
            c.drawText("+" + (int) f, 610, 895, ps60w);
            c.drawText("New Sum", 290, 980, ps50);
            c.drawText((levelSum + 1) + "", 610, 980, ps60y);

            c.drawText("Highest Sum", 290, 1065, ps50);
            c.drawText(SumupActivity.highestSum + "", 610, 1065, ps60y);

            if (showSumRecord) c.drawBitmap(topLevelImg, newLevelX + 540, newLevelY + 410, null);

            long now = System.currentTimeMillis();

            // For the first 750 ms, interp falls from 1 to 0. The new sum shrinks from size 480 to
            // 60 and moves from (370, 1170) to its place at (610, 980).
            if (now < levelEndTime + startAnimDur) {

                float interp = 1 - (now - levelEndTime) * 1.0f / startAnimDur;
                animPaint.setTextSize(60 + 420 * interp);

                c.drawText((levelSum + 1) + "", 610 + startAnimX * interp, 980 + startAnimY * interp, animPaint);
            }
        }else if(finished){

            c.drawRect(0, transY, 1080, 1920, pTrans);

            c.drawBitmap(shareScore, shareScoreX, shareScoreY, null);

            int shift = 0;
            if (totalPts < 10) shift = 0;
            else if (totalPts < 100) shift = 18;
            else if (totalPts < 1000) shift = 36;
            else shift = 54;


            c.drawText(totalPts + "", shareScoreX+355 - shift, shareScoreY+150, pr70);
            c.drawText("Total Score", shareScoreX + 25, shareScoreY+304, ps40);
            c.drawText(SumupActivity.totalScore + "", shareScoreX + 235, shareScoreY+312, ps60w);
            c.drawText("#"+SumupActivity.totalScoreOrder, shareScoreX + 405, shareScoreY+312, ps60y);
            c.drawText(totalChange + "", shareScoreX + 660, shareScoreY+312, ps60w);
            // The arrow points up only when the rank improved. A change of zero or less shows the
            // down arrow.
            c.drawBitmap(totalChange > 0 ? up : down, shareScoreX + 600, shareScoreY + 270, null);

            if (showRecord)c.drawBitmap(topScoreImg, shareScoreX + 195, shareScoreY + 345, null);
            c.drawText("Top Score", shareScoreX + 25, shareScoreY+390, ps40);
            c.drawText(SumupActivity.topScore + "", shareScoreX + 235, shareScoreY+400, ps60w);
            c.drawText("#"+SumupActivity.topScoreOrder, shareScoreX + 405, shareScoreY+400, ps60y);
            c.drawText(topChange + "", shareScoreX + 660, shareScoreY+400, ps60w);
            c.drawBitmap(topChange > 0 ? up : down, shareScoreX + 600, shareScoreY + 365, null);

            c.drawText("Level", shareScoreX + 50, shareScoreY+470, ps40);
            c.drawText(levelSum + "", shareScoreX + 220, shareScoreY+480, ps60y);

        } else if (askForMove) {
            c.drawRect(0, transY, 1080, 1920, pTrans);
            c.drawBitmap(shuffleComment, shuffleBubbleX, shuffleBubbleY, null);
        }



    }

    /**
     * Pausing is ignored once the level is over. On resume, the length of the pause is added to
     * levelStart and tipTime, so the remaining level time and the hint countdown continue where
     * they stopped.
     */
    void togglePause() {
        if (finished || levelAnimation) return;
        paused = !paused;
        if (paused) {
            pauseStart = System.currentTimeMillis();
            pauseImg = play;
        } else {
            long dif = System.currentTimeMillis() - pauseStart;
            levelStart += dif;
            tipTime += dif;
            pauseImg = pause;
        }
    }

    @Override
    protected void pressed(float x, float y, MotionEvent e) {

        if(levelAnimation){
            levelAnimation=false;
            // The pre-increment raises levelSum before prepareLevel reads it, so the next board
            // uses the next sum.
            prepareLevel(++levelSum);
        }else
        if(askForMove && !paused){
            // askForMove is cleared before shuffling, because shuffleTable may call
            // checkRemaining, which sets it again if the shuffled board still has no move.
            if(Line.isInside(x, y, shuffleX, shuffleY, shWid, shHeg)) {
                askForMove = false;
                shuffleTable();
            }
        }else if (finished) {

            if (Line.isInside(x, y, faceX, ftY, ftWid, ftWid)) sumact.shareFace();
            else if (Line.isInside(x, y, twitX, ftY, ftWid, ftWid)) sumact.shareTwit(totalPts);

            else if (Line.isInside(x, y, gpX, ftY, ftWid, ftWid)) sumact.shareGP(totalPts);
            else if(Line.isInside(x, y, shareScoreX, shareScoreY, shareScoreWid, shareScoreHeg)){
                sumact.getTopList();

            }else if (Line.isInside(x, y, pauseX, pauseY, pauseWid, pauseHeg)) {
                prepareLevel(initialSum);
                finished = false;
            }else
            if (Line.isInside(x, y, backX, backY, backWid, backHeg)) {
                GameView.vibrate(15);
                setScreen("MenuScreen");
            }
        } else if (paused) {
            if (Line.isInside(x, y, pauseX, pauseY, pauseWid, pauseHeg)) togglePause();
            if (Line.isInside(x, y, backX, backY, backWid, backHeg)) {
               GameView.vibrate(15);
                setScreen("MenuScreen");
            }
        } else {
            if(Line.isInside(x, y, shuffleX, shuffleY, shWid, shHeg)) shuffleTable();
            else{
            if (Line.isInside(x, y, pauseX, pauseY, pauseWid, pauseHeg)) togglePause();
            if (Line.isInside(x, y, backX, backY, backWid, backHeg)) {
                GameView.vibrate(15);
                setScreen("MenuScreen");
            }else press(x, y);

            }

        }


    }

    /**
     * Reuses the values of the remaining cells in a new random order. Empty slots stay where they
     * are, and the collect and refill loops scan the grid in the same order, so every value is
     * placed again. Nothing happens when no shuffles are left.
     */
    void shuffleTable(){
        if(shuffle>0) {

            clearTips();
            playSound(shuffleSound);
            shuffle--;
            ArrayList<Integer> arl = new ArrayList<Integer>();
            for(int i = 0; i < tableWid; i++)
                for(int j = 0; j < tableHeg; j++){
                    if(table[i][j]!=null)
                    arl.add(table[i][j].value);
                }

            Collections.shuffle(arl);
            for(int i = 0; i < tableWid; i++)
                for(int j = 0; j < tableHeg; j++){
                    if(table[i][j]!=null) table[i][j].value = arl.remove(0);
                }

            checkRemaining();
        }

    }

    /**
     * Maps a touch to a grid cell and grows or cuts back the selection. Each cell is 154 pixels
     * square, so a touch at (300, 700) gives local (223, 335), which is column 1, row 2.
     */
    void press(float x, float y){

        if (Line.isInside(x, y, tableX, tableY, tableWid * 154 - 1, tableHeg * 154 - 1)) {

            float localX = x - tableX;
            float localY = y - tableY;

            int i = (int) (localX / 154);
            int j = (int) (localY / 154);


            // a diagonal step ends the current selection
            if (lastCell!=null && lastCell.x!=i && lastCell.y!=j) {
                selectComplete();
                return;
            }

            Cell c = table[i][j];
            // lastCell is updated even when the slot is empty; selectComplete then sets it back to
            // null.
            lastCell = c;
            if (c == null) {
                selectComplete();
            }
            else
            if (c.selected) {
                // moving back onto a selected cell deselects everything after it
                int index = selectedList.indexOf(c);
                for (int k = selectedList.size() - 1; k > index; k--) {
                    Cell s = selectedList.get(k);
                    s.selected = false;
                    selectedList.remove(s);
                }
            } else if (!c.selected) {
                c.selected = true;
                selectedList.add(c);
                GameView.vibrate(15);
            }

        } else {
            selectComplete();
        }
    }

    @Override
    protected void released(float x, float y, MotionEvent e) {

        if (levelAnimation || paused) return;
        selectComplete();
    }

    /**
     * Scores the selection through checkTotal first and then clears the selection flags and list,
     * so checkTotal still sees the full path.
     */
    void selectComplete() {

        checkTotal();
        for (Cell c : selectedList) c.selected = false;
        selectedList.clear();
        lastCell = null;
    }

    /**
     * Restarts the hint countdown at waitingForTip from now and removes the current hint. It is
     * called on every match and shuffle, so the hint appears only after a pause in progress.
     */
    void clearTips() {
        tipTime = System.currentTimeMillis() + waitingForTip;
        tipOn = false;
        tipHand = null;
        for (Cell c : searchList) c.tip = false;
        searchList.clear();
    }

    /**
     * Does nothing unless the selected values add up exactly to levelSum. On a match it removes
     * those cells, updates the points, and either ends the level or looks for the next hint.
     */
    void checkTotal() {

        int sum = 0;
        for (Cell c : selectedList) sum += c.value;

        if (sum == levelSum) {
            clearTips();

            GameView.vibrate(15);
            for (Cell c : selectedList) {

                // shift the cells above down by one
                int i;
                // Each cell above the removed one moves down a row, and its y is updated on the
                // Cell itself. That keeps later selected cells in the same column pointing at
                // their new slots. For example, removing row 2 of a full column moves row 1 to 2
                // and row 0 to 1, and then row 0 is cleared.
                for (i = c.y; i > 0; i--) {
                    if (table[c.x][i - 1] != null) {
                        table[c.x][i] = table[c.x][i - 1];
                        table[c.x][i].y++;
                        table[c.x][i].updatePos();
                        table[c.x][i].startSlide();
                    } else {
                        table[c.x][i] = null;
                        break;
                    }
                }
                table[c.x][i] = null;
            }

            // remSum tracks the value left on the board and levelPts the value removed, so the two
            // always add up to 270.
            remSum -= levelSum;
            levelPts += levelSum;

            if (levelPts > remSum) {
                pScore = pSG;
            }
            // When the level is passed, the function returns before checkRemaining, so no hint
            // search or shuffle prompt starts during the level-complete panel.
            if (checkEnd()) { playSound(levelpass); return;}

            playSound(dropSound);
            checkRemaining();


        }
    }

    /**
     * Returns true when levelPts has reached the target. It also computes pointsEarned, adds it to
     * totalPts and starts the level-complete animation, so callers must not call it twice for the
     * same level.
     */
    boolean checkEnd() {

        boolean ended = true;
        if (levelPts >= levelTarget) {


            long timeLeft = levelDuration - (System.currentTimeMillis() - levelStart);
            System.out.println("timeleft: " + timeLeft + "  lduration: " + levelDuration);
            // The reward is ten times the sum, scaled by the share of time left, plus the sum. For
            // sum 10 with 45 of 90 seconds left, that is 100 times 0.5 plus 10, which is 60.
            pointsEarned = (int) ((levelSum * 10) * (timeLeft * 1.0f / levelDuration)) + levelSum;
            if(timeLeft > levelDuration){
                pointsEarned *= -1;
            }
            totalPts += pointsEarned;


            levelEndTime = System.currentTimeMillis();
            levelAnimation = true;

            if (levelSum >= SumupActivity.highestSum) {

                showSumRecord = true;
            }

            // newSum is set only here. updateScore compares it with the stored highest sum.
            newSum = levelSum + 1;


        } else ended = false;

        return ended;
    }

    // looks for a possible move, starting from a random column and wrapping around
    void checkRemaining() {

        boolean noMoves = true;
        int start = (int)(Math.random() * tableWid);

        l1:
        for (int i = start; i < tableWid; i++) {
            for (int j = 0; j < tableHeg; j++) {
                searchList.clear();
                if (searchSum(table[i][j])) {
                    noMoves = false;
                    break l1;
                }
            }
        }

        if (noMoves) {
            l2:
            for (int i = 0; i < start; i++) {
                for (int j = 0; j < tableHeg; j++) {
                    searchList.clear();
                    if (searchSum(table[i][j])) {
                        noMoves = false;
                        break l2;
                    }
                }
            }

        }

        // With shuffles left, the player is asked to shuffle. Otherwise the game ends with a
        // no-moves message.
        if(noMoves){
            if(shuffle>0){
                askForMove = true;
            }else{
                sumact.showToast(R.string.no_moves);
                endGame();

            }

        }


    }

    public static Bitmap firstOpenBubble;


    /**
     * Ends the game, checks for a new top score against the stored one, and sends the result to
     * the server through updateScore.
     */
    void endGame() {
        finished = true;
        askForMove = false;
        tipHand = null;
        if (SumupActivity.topScore < totalPts) showRecord = true;
        levelEndTime = System.currentTimeMillis();

        playSound(lose);

        updateScore();

    }

    /**
     * Reads the current ranks, updates the player's top score, highest sum and total score, saves
     * them in the background, and then reads the ranks again. Each step runs in the callback of
     * the one before it, so the ranks read first are the values from before the save.
     */
    public void updateScore() {

        if (sumact.isOnline()) {
            System.out.println("updatescore started");
            sumact.updateOrders(new UpdateOrdersCallBack() {
                @Override
                public void ordersUpdated() {

                    final int topOrderBefore = SumupActivity.topScoreOrder;
                    final int totalOrderBefore = SumupActivity.totalScoreOrder;

                    if (SumupActivity.topScore < totalPts) {
                        SumupActivity.topScore = totalPts;
                        sumact.player.put("topscore", SumupActivity.topScore);
                    }

                    System.out.println("level update: " + SumupActivity.highestSum + "   " + newSum);

                    // A higher sum replaces the inactive slot on the menu with a new one for
                    // newSum.
                    if (SumupActivity.highestSum < newSum) {
                        Slot.removeInactiveSlot();
                        SumupActivity.highestSum = newSum;
                        sumact.player.put("highestsum", SumupActivity.highestSum);
                        MenuScreen.newSlot(newSum, false);
                    }
                    SumupActivity.totalScore += totalPts;
                    sumact.player.put("totalscore", SumupActivity.totalScore);
                    sumact.player.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                sumact.showToast(R.string.score_not_saved);
                                return;
                            }

                            sumact.updateOrders(new UpdateOrdersCallBack() {
                                @Override
                                public void ordersUpdated() {

                                    // The change is the old rank minus the new rank, so moving
                                    // from #12 to #8 gives +4, which paint shows with the up
                                    // arrow.
                                    totalChange = totalOrderBefore - SumupActivity.totalScoreOrder;
                                    topChange = topOrderBefore - SumupActivity.topScoreOrder;

                                    if(totalPts > 0)
                                    sumact.showToast(R.string.score_saved);

                                }

                                @Override
                                public void problemOccurred() {

                                }
                            });


                        }
                    });

                }

                @Override
                public void problemOccurred() {
                    sumact.showToast(R.string.score_not_saved);
                }
            });
        } else {
            sumact.showToast(R.string.score_not_saved);

        }

    }


    // depth-first search for a chain of neighbouring cells that adds up to levelSum
    boolean searchSum(Cell c) {

        int total = 0;
        boolean found = true;
        if (c == null || searchList.contains(c)) return false;
        for (Cell t : searchList) total += t.value;

        // For example, with levelSum 10 and a path of 3 and 4, a cell of value 3 completes the
        // chain.
        if ((c.value + total) == levelSum) {

            searchList.add(c);

        } else if ((c.value + total) < levelSum) {

            searchList.add(c);

            Cell xr = null, yr = null, xl = null, yl = null;

            if (c.x + 1 < tableWid && (table[c.x + 1][c.y] != null)) xr = table[c.x + 1][c.y];
            if (c.y + 1 < tableHeg && (table[c.x][c.y + 1] != null)) yr = table[c.x][c.y + 1];

            if (c.x - 1 >= 0 && (table[c.x - 1][c.y] != null)) xl = table[c.x - 1][c.y];
            if (c.y - 1 >= 0 && (table[c.x][c.y - 1] != null)) yl = table[c.x][c.y - 1];

            // The right, down, left and up neighbours are tried, in that order. The || stops at
            // the first neighbour that completes a chain.
            if (!(searchSum(xr) || searchSum(yr) || searchSum(xl) || searchSum(yl))) found = false;

            if (!found) searchList.remove(c);

        } else if ((c.value + total) > levelSum) {
            found = false;

        } else {
            found = false;
            System.out.println("buraya gelmemeli.......... kontrol----------");
        }

        return found;
    }

    @Override
    protected void dragged(float x, float y, MotionEvent e) {

        if (levelAnimation || paused || finished) return;
        press(x, y);

    }

    @Override
    protected void sensorChanged(SensorEvent event) {

    }

    @Override
    public void onBackPressed() {
        // Leaving mid-game saves the points earned so far, but only when there are any. After
        // the game ended, endGame has saved them already.
        if (totalPts > 0 && !finished)

            updateScore();

        setScreen("MenuScreen");

    }

    @Override
    public void onPause() {
        if (!paused)
            togglePause();

    }

    @Override
    public void onResume() {

    }
}
