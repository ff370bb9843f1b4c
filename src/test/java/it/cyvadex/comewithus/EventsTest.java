/*
 * Checks the public events list reached from the start screen without logging in, one event's
 * detail groups and downloaded image, and the video screen. Each screen is reached by clicking a
 * button and taking the next started activity, and loads are awaited with waitFor before anything
 * is read.
 */
package it.cyvadex.comewithus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The public events, before the log-in, and the video screen. */
public class EventsTest extends ScreenTest {

    @Test
    public void publicEventShowsItsDetailsAndImage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, the events button still opens the list, but the request ends in the error. The
        // same click is then repeated while online.
        offline();
        click(main, R.id.btnEventi);
        next(main, EventiActivity.class);
        erroreRichiesta();
        online();
        click(main, R.id.btnEventi);
        EventiActivity eventi = next(main, EventiActivity.class).get();
        ListView lista = eventi.findViewById(R.id.EventiListView);
        waitFor("the events", () -> lista.getAdapter() != null);
        assertEquals(2, lista.getCount());
        View riga = lista.getAdapter().getView(1, null, lista);
        assertEquals("Refresher course for coaches", testo(riga, R.id.EventoTitolo));
        assertEquals("09/05/2026", testo(riga, R.id.EventoDataFine));

        // The row view passed in is null. Only the position chooses the event.
        lista.performItemClick(null, 0, 0);
        EventoActivity evento = next(eventi, EventoActivity.class).get();
        assertEquals("Spring multi-sport tournament", testo(evento.getWindow().getDecorView(), R.id.EventoTitolo));
        ExpandableListView dettagli = evento.findViewById(R.id.EventoListView);
        String[] attesi = {"Categorie", "Football, Volleyball, Athletics", "Data di inizio", "18/04/2026", "Data di fine", "19/04/2026",
                "Descrizione", "Two days of play for teams aged 9 to 12: football, volleyball and relays at the Como sports centre.", "Immagine"};
        // The five detail groups are expanded, then the list is measured and laid out at a fixed
        // size, so the ExpandableListView creates child views that getChildAt can return.
        for (int g = 0; g < 5; g++) {
            dettagli.expandGroup(g);
        }
        dettagli.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        dettagli.layout(0, 0, 1000, 5000);
        // The laid-out children alternate header and item. Even indexes are read from
        // lblListHeader and odd ones from lblListItem, so "Immagine" at index 8 is the last
        // header.
        for (int i = 0; i < attesi.length; i++) {
            assertEquals(attesi[i], testo(dettagli.getChildAt(i), i % 2 == 0 ? R.id.lblListHeader : R.id.lblListItem));
        }
        // Child 9 is the image item under the "Immagine" header. Its drawable becomes a
        // BitmapDrawable only once the image has been downloaded.
        ImageView immagine = (ImageView) dettagli.getChildAt(9);
        waitFor("the image", () -> immagine.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) immagine.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void videoScreenOpensFromTheStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btnVideo);
        ViewGroup schermo = next(main, ActivityVideo.class).get().findViewById(android.R.id.content);
        // The texts sit two levels inside the content view: the first child of the content's first
        // child holds the title and the description.
        ViewGroup testi = (ViewGroup) ((ViewGroup) schermo.getChildAt(0)).getChildAt(0);
        assertEquals("Video", ((TextView) testi.getChildAt(0)).getText().toString());
        assertTrue(((TextView) testi.getChildAt(1)).getText().toString().startsWith("I video dei giochi si aprono dalle schede gioco"));
    }

    private static String testo(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
