package it.cyvadex.comewithus;

import android.content.Context;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Helpers shared by every screen: the server's addresses, the current language, HTML decoding,
 * message dialogs and the saved credentials of the automatic log-in.
 */
public class Libreria {

    /** The server's base address; it points at this machine, where the server runs. */
    public static String baseUrl = "http://localhost:8080/";

    /** Set by a screen that changed or deleted data, so the screens behind it close. */
    public static boolean modificato = false;

    /** "it" when the device language is Italian, "en" otherwise. */
    public static String currentLang = Locale.getDefault().getLanguage().equals("it") ? "it" : "en";

    /**
     * A file in the app's private files directory holding one line of JSON with username and
     * password.
     */
    static final String FILE_LOGIN = "login.json";

    public static String getUrl(String area, String azione) {
        // baseUrl ends with "/", so getUrl("mobile", "login") gives baseUrl + "mobile/login".
        return baseUrl + area + "/" + azione;
    }

    /** The key of a localized field in the current language, e.g. Nome_it. */
    public static String nameInLang(String nome) {
        // For example, nameInLang("NomeTipo") is "NomeTipo_en" unless the device is Italian.
        return nome + "_" + currentLang;
    }

    /** Turns the HTML entities that the server may send (&amp;egrave;, &amp;sup2;...) into characters. */
    public static String decodeHtml(String testo) {
        return Html.fromHtml(testo).toString();
    }

    public static void showDialog(Context context, int idMessaggio) {
        new AlertDialog.Builder(context)
                .setMessage(idMessaggio)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Saves the credentials of the automatic log-in in the app's private storage. */
    public static void writeToFile(Context context, String dati) {
        // MODE_PRIVATE replaces any earlier file. A failure is only printed, so the automatic
        // log-in is simply not saved.
        try (FileOutputStream out = context.openFileOutput(FILE_LOGIN, Context.MODE_PRIVATE)) {
            out.write(dati.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The saved credentials, or null when none were saved. */
    public static String readFromFile(Context context) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(FILE_LOGIN), StandardCharsets.UTF_8))) {
            // Only the first line is read; writeToFile stores a single JSON line. A missing file
            // throws and gives null.
            return in.readLine();
        } catch (Exception e) {
            return null;
        }
    }
}
