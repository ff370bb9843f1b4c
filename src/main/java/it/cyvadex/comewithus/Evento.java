/*
 * Parses one event from a JSON string into its id, localized title and text, dates, image and
 * categories, each HTML-decoded. Evento.eventoCorrente carries the tapped event from the list
 * screen to the detail screen.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class Evento {
    int idEVEvento;
    String Titolo;
    String Testo;
    String DataInizio;
    String DataFine;
    String Immagine;
    String Categorie;

    public static Evento eventoCorrente;

    Evento(String stringa){
        try{
            // Fields are filled in order, so a missing key stops the rest. For example, a reply
            // with no "Immagine" leaves Immagine and Categorie null, which EventoActivity checks
            // for.
            JSONObject jsonObj = new JSONObject(stringa);
            this.idEVEvento = jsonObj.getInt("idEVEvento");
            this.Titolo = Libreria.decodeHtml(jsonObj.getString(Libreria.nameInLang("Titolo")));
            this.Testo = Libreria.decodeHtml(jsonObj.getString(Libreria.nameInLang("Testo")));
            this.DataInizio = Libreria.decodeHtml(jsonObj.getString("DataInizio"));
            this.DataFine = Libreria.decodeHtml(jsonObj.getString("DataFine"));
            this.Immagine = Libreria.decodeHtml(jsonObj.getString("Immagine"));
            this.Categorie = Libreria.decodeHtml(jsonObj.getString("Categorie"));

        } catch (Exception e){
            System.out.println(e.getMessage());
        }
    }
}
