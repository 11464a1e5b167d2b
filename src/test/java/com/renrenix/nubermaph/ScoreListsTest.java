/*
 * Two Robolectric checks: a CustomAdapter row for a one-user list, and the top-scores button on
 * ScoreActivity starting TopScoreActivity.
 */
package com.renrenix.nubermaph;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import Util.CustomAdapter;
import Util.User;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreListsTest {

	@Test
	public void customAdapterRowsShowTheNameAndTheScore() {
		ArrayList<User> users = new ArrayList<User>();
		users.add(new User("ace", 900, 1));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new CustomAdapter(RuntimeEnvironment.getApplication(), users));
		View row = list.getAdapter().getView(0, null, list);
		// The row shows the list position, 0, not the user's id of 1.
		assertEquals("0 - ace", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("900", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		// The first row is passed back as the convertView; the reused row must show the same text.
		row = list.getAdapter().getView(0, row, list);
		assertEquals("0 - ace", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void topScoresButtonOpensTheRanking() {
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		score.findViewById(R.id.buttonTop).performClick();
		assertEquals(TopScoreActivity.class.getName(),
				shadowOf(score).getNextStartedActivity().getComponent().getClassName());
	}
}
