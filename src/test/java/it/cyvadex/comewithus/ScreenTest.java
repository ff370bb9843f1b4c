package it.cyvadex.comewithus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Base of the tests that run the app's screens under Robolectric against the server stand-in,
 * started afresh for each test on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Started anew for every test, so no test sees another's data.
     */
    protected StandInServer server;

    @Before
    public void startServer() {
        // Port 0 lets the system pick a free port; online() reads the port actually used.
        server = StandInServer.start(0);
        online();
        // These statics outlive a single test in the same JVM; clearing them keeps one test's
        // log-in or current selection from reaching the next.
        Libreria.modificato = false;
        UMUtente.utenteLoggato = null;
        UMUtente.trainerLoggato = null;
        SQSquadra.squadraCorrente = null;
        ATAtleta.atletaCorrente = null;
        Allenamento.allenamentoCorrente = null;
        SchedaGioco.schedaCorrente = null;
        Evento.eventoCorrente = null;
        Monitoraggio.monitoraggioCorrente = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where Volley delivers the answers, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Ten-second deadline; each pass first runs the main looper so delivered answers take
        // effect before the condition is read.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives the network thread time to answer between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Starts the launcher screen and logs in through its form. */
    protected static MainActivity login(String username, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.txtUsernameLogin, username);
        type(main, R.id.txtPasswordLogin, password);
        click(main, R.id.btnLogin);
        // The user menu becomes visible only once the log-in answer has been handled.
        waitFor("the log-in", () -> main.findViewById(R.id.layoutMenuUtente).getVisibility() == View.VISIBLE);
        return main;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work posted by the click before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        // Taking the next started Intent consumes it, so each started screen can be opened with
        // next() only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + screen.getName());
        }
        // Building from the Intent passes its extras to the screen, as a real start would.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The dialog shown last, waiting for it to appear. */
    protected static Dialog dialog() {
        // A dialog dismissed earlier is still the latest one, so it must also be showing.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the form's delete button: a cancelled confirmation keeps the form, a confirmed one deletes. */
    protected static void eliminaConConferma(Activity form, int bottone) {
        // First cancels, which must keep the form open, then taps again and confirms.
        click(form, bottone);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(form.isFinishing());
        click(form, bottone);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", form::isFinishing);
    }

    /** Points the app at a closed port, as when the device is offline. */
    protected static void offline() {
        // Nothing listens on port 1, so every request fails at once.
        Libreria.baseUrl = "http://localhost:1/";
    }

    protected void online() {
        Libreria.baseUrl = "http://localhost:" + server.port() + "/";
    }

    /** Waits for the dialog of a failed request, instead of a resend, and closes it. */
    protected static void erroreRichiesta() {
        Dialog d = dialog();
        // Only this exact message counts; a resend or another error fails the test.
        assertEquals("Si è verificato un errore nella richiesta.", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.dismiss();
    }

    /** Offline, the button's request shows the error instead of being resent; then back online. */
    protected void erroreOffline(Activity activity, int bottone) {
        // Always restores the server address, so the next request in the test reaches the server.
        offline();
        click(activity, bottone);
        erroreRichiesta();
        online();
    }

    /** Posts to the stand-in as the logged-in user; answers its body. */
    protected static String post(String azione, String... kv) {
        try {
            // Needs a logged-in user; kv holds key and value in turns, so it must have an even
            // length.
            StringBuilder b = new StringBuilder("idUMUtente=" + UMUtente.utenteLoggato.idUMUtente + "&token=" + UMUtente.utenteLoggato.token);
            for (int i = 0; i < kv.length; i += 2) {
                b.append('&').append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            // Built through Libreria.getUrl, so it follows baseUrl and fails while offline.
            HttpURLConnection c = (HttpURLConnection) new URL(Libreria.getUrl("mobile_auth", azione)).openConnection();
            // Writing a body turns the connection into a POST.
            c.setDoOutput(true);
            c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
            // The body is often the new record's id, which later posts use.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
