package it.cyvadex.comewithus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A coach registers, with the form's checks and the code's dialogs; log-in failures. */
public class RegistrationTest extends ScreenTest {

    /**
     * Reaches the form the way a user does, through the start screen's button, so the form is
     * built from the Intent that MainActivity actually sent; next fails the test if a different
     * screen was started.
     */
    private RegistrazioneActivity openForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btnRegistrazione);
        return next(main, RegistrazioneActivity.class).get();
    }

    /**
     * Fills every field with valid values, and only the username and the code vary, so a test can
     * blank them or overwrite single fields afterwards with type. The date picker's month is
     * zero-based, so 4 sets May.
     */
    private static void fill(RegistrazioneActivity form, String username, String codice) {
        type(form, R.id.txtUsernameRegistrazione, username);
        type(form, R.id.txtPasswordRegistrazione, "segreta");
        type(form, R.id.txtConfermaPasswordRegistrazione, "segreta");
        type(form, R.id.txtNomeRegistrazione, "Giulia");
        type(form, R.id.txtCognomeRegistrazione, "Rossi");
        type(form, R.id.txtEmailRegistrazione, "giulia.rossi@example.it");
        type(form, R.id.txtCellulareRegistrazione, "3401234567");
        type(form, R.id.txtCodiceIndividualeRegistrazione, codice);
        ((DatePicker) form.findViewById(R.id.pickerDataNascitaRegistrazione)).updateDate(1990, 4, 21);
    }

    /**
     * Reads an AlertDialog's body through the platform's android.R.id.message view, where the
     * dialog places its message text.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE and then runs the main looper, so
     * the button's listener and any dismissal have run before the caller checks the dialog or the
     * screen.
     */
    private static void answer(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void coachRegistersWithTheTrainersCodeAndIsLoggedIn() {
        RegistrazioneActivity form = openForm();
        fill(form, "giulia", "FORM2026");
        click(form, R.id.saveButtonRegistrazione);

        waitFor("the start screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        MainActivity main = next(form, MainActivity.class).get();
        // The user menu becoming visible marks the automatic log-in as handled, so
        // UMUtente.utenteLoggato can be read afterwards.
        waitFor("the automatic log-in", () -> main.findViewById(R.id.layoutMenuUtente).getVisibility() == View.VISIBLE);
        assertEquals("giulia", UMUtente.utenteLoggato.username);
        assertEquals("Giulia", UMUtente.utenteLoggato.nome);

        // The trainer who owns the code finds the new coach among theirs.
        main.deleteFile(Libreria.FILE_LOGIN);
        MainActivity trainer = login("formatore", "formatore");
        assertEquals(View.VISIBLE, trainer.findViewById(R.id.btnAllenatori).getVisibility());
        click(trainer, R.id.btnAllenatori);
        AllenatoriActivity allenatori = next(trainer, AllenatoriActivity.class).get();
        ListView lista = allenatori.findViewById(R.id.listViewAllenatori);
        // Waits for three rows, a count that holds once the list request has returned with the new
        // coach included; the loop below then looks for giulia in any position.
        waitFor("the coaches", () -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        boolean trovata = false;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // The |= keeps trovata true once any row matches, so the order of the rows does not
            // matter.
            trovata |= "giulia".equals(((UMUtente) lista.getAdapter().getItem(i)).username);
        }
        assertTrue(trovata);
    }

    @Test
    public void theFormsChecksStopTheRegistration() {
        RegistrazioneActivity form = openForm();
        // Blank username and code, mismatched passwords and a malformed e-mail, so the save has to
        // stop on the form itself.
        fill(form, "", "");
        type(form, R.id.txtPasswordRegistrazione, "abc");
        type(form, R.id.txtConfermaPasswordRegistrazione, "abd");
        type(form, R.id.txtEmailRegistrazione, "non-una-mail");
        click(form, R.id.saveButtonRegistrazione);

        // Each of the four invalid fields carries an error, the valid name has none, and no dialog
        // was opened, so the checks ran before the empty code's confirmation dialog.
        for (int id : new int[] {R.id.txtUsernameRegistrazione, R.id.txtPasswordRegistrazione,
                R.id.txtConfermaPasswordRegistrazione, R.id.txtEmailRegistrazione}) {
            assertNotNull(((EditText) form.findViewById(id)).getError());
        }
        assertNull(((EditText) form.findViewById(R.id.txtNomeRegistrazione)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCodesDialogsATakenUsernameAndATryAgain() {
        RegistrazioneActivity form = openForm();

        // An empty code asks for confirmation; "no" sends nothing.
        fill(form, "allenatore", "");
        click(form, R.id.saveButtonRegistrazione);
        Dialog conferma = dialog();
        assertEquals(form.getString(R.string.NessunCodice), message(conferma));
        answer(conferma, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(conferma.isShowing());

        // A wrong code shows its dialog; going on with a taken username fails.
        type(form, R.id.txtCodiceIndividualeRegistrazione, "SBAGLIATO");
        // With a non-empty code the dialog appears only after a round trip, so the test waits
        // until the latest dialog is a new one and not conferma.
        click(form, R.id.saveButtonRegistrazione);
        waitFor("the wrong code's dialog", () -> ShadowDialog.getLatestDialog() != conferma);
        Dialog codice = dialog();
        assertEquals(form.getString(R.string.CodiceNonValido), message(codice));
        // Going on past the wrong code still sends the registration. With the username allenatore
        // it comes back as RegistrazioneFallita, and no screen is started.
        answer(codice, DialogInterface.BUTTON_POSITIVE);
        waitFor("the failure's dialog", () -> ShadowDialog.getLatestDialog() != codice);
        assertEquals(form.getString(R.string.RegistrazioneFallita), message(dialog()));
        assertNull(shadowOf(form).peekNextStartedActivity());
        // Dismissed by hand, so a later dialog() call cannot return this dialog while it is still
        // showing.
        dialog().dismiss();

        // Offline, the code's check shows the error; online again, a free username registers.
        fill(form, "giulia", "FORM2026");
        erroreOffline(form, R.id.saveButtonRegistrazione);
        click(form, R.id.saveButtonRegistrazione);
        waitFor("the start screen", () -> shadowOf(form).peekNextStartedActivity() != null);
    }

    @Test
    public void aWrongPasswordShowsTheLogInFailure() {
        // Builds the start screen directly instead of calling login, because login waits for a
        // menu that a failed log-in never shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.txtUsernameLogin, "allenatore");
        type(main, R.id.txtPasswordLogin, "sbagliata");
        click(main, R.id.btnLogin);
        // After the LoginFallito dialog the menu stays hidden, no user is set in
        // UMUtente.utenteLoggato, and Libreria.readFromFile finds nothing stored.
        assertEquals(main.getString(R.string.LoginFallito), message(dialog()));
        assertEquals(View.GONE, main.findViewById(R.id.layoutMenuUtente).getVisibility());
        assertNull(UMUtente.utenteLoggato);
        assertNull(Libreria.readFromFile(main));
    }
}
