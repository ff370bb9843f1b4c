/*
 * Checks the start screen before and after logging in, and the automatic log-in on the next start.
 */
package it.cyvadex.comewithus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start, log in, automatic log-in from the saved credentials, the menu. */
public class LoginTest extends ScreenTest {

    @Test
    public void coachLogsInAndIsLoggedInAutomaticallyOnTheNextStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.getSupportActionBar());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutMenuUtente).getVisibility());

        main = login("allenatore", "allenatore");
        assertEquals("allenatore", UMUtente.utenteLoggato.username);
        // This coach has no trainerLoggato, and the trainers button stays gone.
        assertNull(UMUtente.trainerLoggato);
        assertEquals(View.GONE, main.findViewById(R.id.btnAllenatori).getVisibility());

        // Clearing the logged-in user and starting MainActivity again tests the automatic log-in.
        // The menu layout becomes visible only once the saved credentials have logged in again.
        UMUtente.utenteLoggato = null;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the automatic log-in", () -> again.findViewById(R.id.layoutMenuUtente).getVisibility() == View.VISIBLE);
        assertEquals("allenatore", UMUtente.utenteLoggato.username);
    }
}
