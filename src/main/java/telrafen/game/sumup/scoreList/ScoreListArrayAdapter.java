package telrafen.game.sumup.scoreList;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import telrafen.game.sumup.R;

/**
 * Turns the parallel arrays of one ranking into list rows, with the row count taken from the names
 * array. Every other array is read at the same position, so each must be at least as long as
 * userNames. For each position, getView() inflates a fresh row, fills four text fields and sets
 * the background. The row at userLine is gold, and the other rows alternate light grey on even
 * positions and white on odd ones. Example: with userLine 3, rows 0 to 4 are grey, white, grey,
 * gold, grey.
 */
public class ScoreListArrayAdapter extends ArrayAdapter<String> {
	private final Activity context;
	/**
	 * Holds the order strings passed in by ScoreListActivity.
	 */
	private final String[] userRanges;
	private final String[] userNames;
	private final String[] userScores;
	private final String[] userSums;
	private final Integer userLine;

	public ScoreListArrayAdapter(Activity context, String[] userRanges,
			String[] userNames, String[] userScores, String[] userSums,
			Integer userLine) {
		// userNames is the backing list, so its length sets getCount().
		super(context, R.layout.score_list_cell, userNames);
		this.context = context;
		this.userLine = userLine;
		this.userSums = userSums;
		this.userNames = userNames;
		this.userRanges = userRanges;
		this.userScores = userScores;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call, and the recycled view parameter is not reused.
		View rowView = inflater.inflate(R.layout.score_list_cell, null, true);
		TextView userRange = rowView.findViewById(R.id.userRange);
		TextView userName = rowView.findViewById(R.id.userName);
		TextView userScore = rowView.findViewById(R.id.userScore);
		TextView userSum = rowView.findViewById(R.id.userSum);
		userSum.setText(userSums[position]);
		userName.setText(userNames[position]);
		userRange.setText(userRanges[position]);
		userScore.setText(userScores[position]);
		// highlight the user's own row, alternate the others
		if (position == userLine) {
			rowView.setBackgroundColor(Color.parseColor("#FFC800"));
		} else {
			if (position % 2 == 0)
				rowView.setBackgroundColor(Color.parseColor("#f1f1f1"));
			else
				rowView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		return rowView;
	}

}
