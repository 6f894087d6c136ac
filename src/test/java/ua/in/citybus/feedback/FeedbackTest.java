package ua.in.citybus.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.app.NavUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import res.IdRes;
import res.StringRes;
import server.CityServer;
import ua.in.citybus.MainActivity;
import ua.in.citybus.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private CityServer server;
    private FeedbackActivity activity;

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    @Before
    public void open() throws Exception {
        server = TestSupport.server();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        CheckBox privacy = activity.findViewById(IdRes.privacyCheckBox);
        // A click toggles the box, so it is clicked only when unticked; clicking a box that was
        // already ticked would untick it.
        if (!privacy.isChecked()) {
            privacy.performClick();
        }
        View send = activity.findViewById(IdRes.sendButton);
        // The button does not enable at once, so the looper is pumped until it does, for up to 30
        // seconds.
        TestSupport.waitFor(send::isEnabled);
    }

    /**
     * All three fields are set before the click, so validation sees the new values together.
     */
    private void fill(String name, String email, String text) {
        ((EditText) activity.findViewById(IdRes.name)).setText(name);
        ((EditText) activity.findViewById(IdRes.email)).setText(email);
        ((EditText) activity.findViewById(IdRes.message)).setText(text);
        activity.findViewById(IdRes.sendButton).performClick();
    }

    @Test
    public void theUpArrowLeadsToTheMainScreen() {
        // clickMenuItem returns true only if the activity handled the home item.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // This checks the parent declared for the activity; it does not check that an intent was
        // started.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }

    @Test
    public void aValidMessageIsSentAndTheSuccessViewShows() throws Exception {
        // The size before sending is the index this test's post will take. For example, with two
        // posts from earlier tests, the new one is at index 2.
        int before = server.feedback().size();
        fill("Ann", "ann@example.com", "The tram 3 is late");
        View success = activity.findViewById(IdRes.success);
        TestSupport.waitFor(() -> success.getVisibility() == View.VISIBLE);
        Map<String, String> post = server.feedback().get(before);
        assertEquals("Ann", post.get("name"));
        assertEquals("ann@example.com", post.get("email"));
        assertEquals("The tram 3 is late", post.get("text"));
    }

    @Test
    public void theFormRefusesMissingFieldsAndAMalformedEmail() {
        int before = server.feedback().size();
        // The sends run in order, and each one fixes the field that failed before it, so each
        // assertion sees a single error.
        fill("", "ann@example.com", "Hello");
        assertEquals(activity.getString(StringRes.errorFieldRequired),
                ((EditText) activity.findViewById(IdRes.name)).getError().toString());
        fill("Ann", "ann@", "Hello");
        assertEquals(activity.getString(StringRes.errorInvalidEmail),
                ((EditText) activity.findViewById(IdRes.email)).getError().toString());
        // A message of only spaces gets the same "field required" error as an empty one.
        fill("Ann", "ann@example.com", "  ");
        assertEquals(activity.getString(StringRes.errorFieldRequired),
                ((EditText) activity.findViewById(IdRes.message)).getError().toString());
        // This is compared right after the clicks without idling the looper; it asserts that none
        // of the three sends posted anything.
        assertEquals(before, server.feedback().size());
    }

    @Test
    public void aPostWithAnExpiredCaptchaShowsTheServersMessage() throws Exception {
        // expireSessions is called on the shared server, so the next post is answered with the
        // expired-captcha message.
        server.expireSessions();
        fill("Ann", "ann@example.com", "Hello");
        TestSupport.waitFor(() -> "The captcha has expired, reload the form".equals(ShadowToast.getTextOfLatestToast()));
        // After that failure the success view is not visible.
        assertTrue(activity.findViewById(IdRes.success).getVisibility() != View.VISIBLE);
    }
}
