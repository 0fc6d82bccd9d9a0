package telrafen.game.sumup.scoreList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import telrafen.game.sumup.R;

/**
 * Shows two rankings, top and total, that arrive in the launching Intent as parallel string
 * arrays, each with the index of the user's row. The two buttons switch which ranking is shown.
 * Each switch makes setData() build a new adapter and scroll to the user's row. The static fields
 * hold placeholder arrays until onCreate replaces them. getStringArrayExtra returns null for a
 * missing key, so any array the launcher omits becomes null.
 */
public class ScoreListActivity extends Activity {
	/**
	 * The four arrays of a table are parallel: index i gives row i's order, name, score and sum.
	 */
	public static String[] TOTAL_ORDERS = new String[] { "a", "b", "c" };
	public static String[] TOTAL_NAMES = new String[] { "a", "b", "c" };
	public static String[] TOTAL_SCORES = new String[] { "a", "b", "c" };
	public static String[] TOTAL_SUMS = new String[] { "a", "b", "c" };
	/**
	 * Index of the user's own row in the total table, used for highlighting and scrolling.
	 */
	public static Integer TOTAL_LINE = 0;
	public static String[] TOP_ORDERS = new String[] { "a", "b", "c" };
	public static String[] TOP_NAMES = new String[] { "a", "b", "c" };
	public static String[] TOP_SCORES = new String[] { "a", "b", "c" };
	public static String[] TOP_SUMS = new String[] { "a", "b", "c" };
	public static Integer TOP_LINE = 0;

	Button topScoreBtn;
	Button totalScoreBtn;
	TextView score;
	ScoreListArrayAdapter adapter;
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scorelist_layout);
		Intent intent = getIntent();

		// This log uses -1 as the default so an absent extra shows up, while the stored values
		// below default to 0.
		Log.d("user positions",
				intent.getIntExtra("totalline", -1) + "    "
						+ intent.getIntExtra("topline", -1));

		// When absent, the default 0 makes the first row the highlighted and scrolled-to one.
		ScoreListActivity.TOTAL_LINE = intent.getIntExtra("totalline", 0);
		ScoreListActivity.TOTAL_SUMS = intent.getStringArrayExtra("totalsum");
		ScoreListActivity.TOTAL_NAMES = intent.getStringArrayExtra("totalname");
		ScoreListActivity.TOTAL_ORDERS = intent.getStringArrayExtra("totalorder");
		ScoreListActivity.TOTAL_SCORES = intent.getStringArrayExtra("totalscore");
		ScoreListActivity.TOP_LINE = intent.getIntExtra("topline", 0);
		ScoreListActivity.TOP_SUMS = intent.getStringArrayExtra("topsum");
		ScoreListActivity.TOP_NAMES = intent.getStringArrayExtra("topname");
		ScoreListActivity.TOP_ORDERS = intent.getStringArrayExtra("toporder");
		ScoreListActivity.TOP_SCORES = intent.getStringArrayExtra("topscore");
		Log.e("topline", String.valueOf(ScoreListActivity.TOP_LINE));
		Log.e("totalline", String.valueOf(ScoreListActivity.TOTAL_LINE));
		Log.e("topline", String.format("value = %d",
				intent.getIntExtra("topline", 0)));
		Log.e("totalline", String.format("value = %d",
				intent.getIntExtra("totalline", 0)));

		topScoreBtn = findViewById(R.id.topScoreBtn);
		totalScoreBtn = findViewById(R.id.totalScoreBtn);
		topScoreBtn.setOnClickListener(changeTable);
		totalScoreBtn.setOnClickListener(changeTable);
		// Must come before setData(), which picks the table by topScoreBtn.isSelected(), so the
		// top ranking is shown first.
		topScoreBtn.setSelected(true);
		score = findViewById(R.id.score);
		list = findViewById(R.id.list);
		setData();
		// Row clicks are accepted but do nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
			}

		});

	}

	private View.OnClickListener changeTable = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The pressed button becomes selected with white text, and the other is deselected
			// with #7092be text.
			switch (v.getId()) {
			case R.id.totalScoreBtn:
				topScoreBtn.setSelected(false);
				topScoreBtn.setTextColor(Color.parseColor("#7092be"));
				totalScoreBtn.setSelected(true);
				totalScoreBtn.setTextColor(Color.parseColor("#ffffff"));
				break;
			case R.id.topScoreBtn:
				totalScoreBtn.setSelected(false);
				totalScoreBtn.setTextColor(Color.parseColor("#7092be"));
				topScoreBtn.setSelected(true);
				topScoreBtn.setTextColor(Color.parseColor("#ffffff"));
				break;
			}
			// setData() runs after the selection change because it reads the new selected state.
			setData();
		}
	};

	public void setData() {
		int userLine;
		if (topScoreBtn.isSelected()) {
			userLine = TOP_LINE;
			score.setText(R.string.top_score);
			adapter = new ScoreListArrayAdapter(this, TOP_ORDERS, TOP_NAMES,
					TOP_SCORES, TOP_SUMS, TOP_LINE);
		} else {
			userLine = TOTAL_LINE;
			score.setText(R.string.total_score);
			adapter = new ScoreListArrayAdapter(this, TOTAL_ORDERS, TOTAL_NAMES,
					TOTAL_SCORES, TOTAL_SUMS, TOTAL_LINE);
		}
		list.setAdapter(adapter);
		// Scrolls the list so the user's row is at the top.
		list.setSelection(userLine);
	}
}
