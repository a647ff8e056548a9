/*
 * Checks that ReviewRatingListActivity pages a buddy's reviews and ratings ten at a time. One
 * traveller rates without review text and eleven others review with text, so the review list
 * reaches eleven rows and the rating list twelve. open sets the type and heading extras and checks
 * that the heading becomes the toolbar title.
 */
package com.taltador.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.taltador.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReviewRatingListActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static RecyclerView open(String type, String heading) {
        ReviewRatingListActivity screen = Robolectric.buildActivity(ReviewRatingListActivity.class,
                new Intent().putExtra("Id", "0").putExtra("type", type).putExtra("HEADING", heading)).setup().get();
        assertEquals(heading, ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar_actionbar)).getTitle().toString());
        return screen.findViewById(R.id.recycler_review);
    }

    @Test
    public void ratingsAndReviewsOfTheBuddyArePaged() throws Exception {
        JSONObject buddy = Fixtures.buddy(Fixtures.email("Ravi"), "Ravi Kumar", "1,2", "1,9", "1,3", "", "2-5 Years");
        JSONObject silentTraveller = TestServer.user("2", Fixtures.email("Quiet"), "Quiet");
        String silentId = Fixtures.acceptedBooking(silentTraveller, buddy, 1, 1, 3);
        // A 3-star rating with an empty review counts toward the ratings but not the reviews.
        Fixtures.closeAndReview(silentTraveller, silentId, 3, "");
        for (int i = 0; i < 11; i++) {
            JSONObject bookingTraveller = TestServer.user("2", Fixtures.email("Guest " + i), "Guest " + i);
            String bookingId = Fixtures.acceptedBooking(bookingTraveller, buddy, 1, 1, 3);
            // the last one in paragraphs: over 250 characters, under 250 once the blank lines fold to spaces
            Fixtures.closeAndReview(bookingTraveller, bookingId, 5, "Lovely day number " + i + (i == 10 ? "\n\nWe saw the castle.".repeat(12) : ""));
        }
        TestServer.logIn(buddy);

        RecyclerView reviews = open("2", "Reviews");
        TestServer.await(() -> reviews.getAdapter().getItemCount() == 10);
        // Newest comes first: guest 10's paragraphed review is at row 0, and its blank lines are
        // still there in the displayed text.
        assertTrue(TestServer.texts(row(reviews, 0)).contains("Lovely day number 10\n\nWe saw the castle."));
        reviews.scrollToPosition(9);
        // Scrolling to the tenth row loads the second page, which holds the one remaining review,
        // guest 0's.
        TestServer.await(() -> reviews.getAdapter().getItemCount() == 11);
        assertTrue(TestServer.texts(row(reviews, 10)).contains("Lovely day number 0"));

        // ratings include the one given without a review
        RecyclerView ratings = open("1", "Ratings");
        TestServer.await(() -> ratings.getAdapter().getItemCount() == 10);
        ratings.scrollToPosition(9);
        // The second page of ratings adds two rows, and the last, oldest one is from the traveller
        // who wrote no review.
        TestServer.await(() -> ratings.getAdapter().getItemCount() == 12);
        assertTrue(TestServer.texts(row(ratings, 11)).contains("Quiet"));
    }
}
