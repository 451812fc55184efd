/*
 * Exercises MySQLiteHelper on Robolectric's application context. The first test runs add, get,
 * update, delete and clear in turn. The other two pin down how getRandomBanner filters by user age
 * and by time, with CursorIndexOutOfBoundsException as the sign that no banner passed the filter.
 */
package garvedex.ideadevelopment.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.CursorIndexOutOfBoundsException;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garvedex.ideadevelopment.bingo.model.Banner;
import garvedex.ideadevelopment.bingo.sqlite.MySQLiteHelper;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {

	MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());

	/**
	 * Reads the banner back as the last entry of getAllBanners, so the returned object carries the
	 * id the helper stored; this relies on getAllBanners listing the newest row last.
	 */
	private Banner add(int bannerId, String minAge, String minTime) {
		db.addBanner(new Banner(bannerId, "t" + bannerId, "d", "http://app.example/" + bannerId, "h", "http://contest-api.example/images/" + bannerId + ".png", minAge, minTime));
		List<Banner> all = db.getAllBanners();
		return all.get(all.size() - 1);
	}

	@Test
	public void addGetUpdateDeleteAndClear() {
		Banner first = add(3, "0", "0");
		Banner second = add(4, "30", "0");
		assertEquals("t3", db.getBanner(first.getId()).getTitle());
		assertEquals("http://app.example/4", db.getBanner(second.getId()).getNavigateUrl());

		second.setTitle("new");
		assertEquals(1, db.updateBanner(second));
		assertEquals("new", db.getBanner(second.getId()).getTitle());
		// A banner that was never read back from the database updates zero rows.
		assertEquals(0, db.updateBanner(new Banner(5, "x", "", "", "", "", "0", "0")));

		assertEquals(1, db.getRandomBanners().size());
		db.deleteBanner(first);
		assertEquals(1, db.getAllBanners().size());
		db.clearDB();
		assertTrue(db.getAllBanners().isEmpty());
	}

	@Test
	public void randomBannerFiltersByAgeAndAboveSixByTime() {
		// At time 4 the minimum time "8" does not exclude this banner, but at time 7 it does, so
		// the time limit applies only above six.
		Banner late = add(1, "0", "8");
		assertEquals(late.getId(), db.getRandomBanner(20, 4).getId());
		assertThrowsNoRow(20, 7);
		Banner early = add(2, "0", "0");
		// Both banners are stored here, so drawing the late banner on any of five draws at time 7
		// would fail the test.
		for (int i = 0; i < 5; i++) {
			assertEquals(early.getId(), db.getRandomBanner(20, 7).getId());
		}
		db.clearDB();
		Banner adult = add(3, "25", "0");
		// A minimum age of 25 excludes age 20 but admits age 30.
		assertThrowsNoRow(20, 4);
		assertEquals(adult.getId(), db.getRandomBanner(30, 4).getId());
	}

	@Test
	public void ageAndTimeCompareAsNumbers() {
		// Compared as strings this banner would be rejected, because "10" sorts before "9" and
		// "8"; as numbers, age 10 ≥ 9 and time 10 ≥ 8 both pass.
		Banner nine = add(1, "9", "8");
		assertEquals(nine.getId(), db.getRandomBanner(10, 10).getId());
		Banner three = add(2, "3", "0");
		assertEquals(three.getId(), db.getRandomBanners().get(1).getId());
		db.clearDB();
		add(3, "18", "0");
		// String order would let age 9 pass "18"; compared as numbers, 9 < 18, so no row passes.
		assertThrowsNoRow(9, 4);
	}

	private void assertThrowsNoRow(int age, int time) {
		try {
			db.getRandomBanner(age, time);
			// This is thrown inside the try but not caught there, since only
			// CursorIndexOutOfBoundsException is caught, so a returned banner fails the test.
			throw new AssertionError("a banner passed the filter");
		} catch (CursorIndexOutOfBoundsException e) {
			// no row passes the filter
		}
	}
}
