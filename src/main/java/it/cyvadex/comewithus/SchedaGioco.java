/*
 * Holds one game card parsed from a JSON object: ids, four activity flags, language-specific text
 * fields, up to three image values, a complexity, and parallel lists of category ids and names.
 * The static schedaCorrente carries the selected card between screens. The list screen sets it on
 * tap and clears it before adding, and the detail screen reads it.
 */
package it.cyvadex.comewithus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedaGioco {

    public static SchedaGioco schedaCorrente;

    int idSGSchedaGioco;
    int idUMUtente;
    int tecnica;
    int tattica;
    int Preatletica;
    int Complementare;
    String nome;
    String descrizione;
    String spazio;
    String materiale;
    String regole;
    String osservazioni;
    String note;
    String video;
    String immagine1;
    String immagine2;
    String immagine3;
    String difficolta;
    int idSGComplessita;
    /**
     * Capacity 5 is only the starting size; the lists grow to hold however many categories the
     * JSON has.
     */
    ArrayList<String> categorie = new ArrayList<String>(5);
    ArrayList<Integer> idCategorie = new ArrayList<Integer>(5);

    /**
     * Any parse error is only logged and ends parsing, so later fields stay null or 0, the
     * category lists may stay empty, and the object is still used.
     */
    SchedaGioco(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            this.idSGSchedaGioco = obj.getInt("idSGSchedaGioco");

            // The owner id is optional: a missing or JSON-null value becomes 0 instead of ending
            // the parse.
            if(obj.has("idUMUtente") == true && obj.isNull("idUMUtente") == false)
                this.idUMUtente = obj.getInt("idUMUtente");
            else
                this.idUMUtente = 0;

            // SchedaActivity compares these four flags with 1, so any other value counts as unset.
            this.tecnica = obj.getInt("Tecnica");
            this.tattica = obj.getInt("Tattica");
            this.Preatletica = obj.getInt("Preatletica");
            this.Complementare = obj.getInt("Complementare");

            // Text keys are chosen per language through Libreria.nameInLang, while the image and
            // complexity keys below are fixed.
            this.nome = Libreria.decodeHtml(obj.getString(Libreria.nameInLang("Nome")));
            this.descrizione =  Libreria.decodeHtml(obj.getString(Libreria.nameInLang("Descrizione")));
            this.spazio =  Libreria.decodeHtml(obj.getString(Libreria.nameInLang("Spazio")));
            this.materiale =  Libreria.decodeHtml(obj.getString(Libreria.nameInLang("Materiale")));
            this.regole =  Libreria.decodeHtml(obj.getString(Libreria.nameInLang("Regole")));
            this.osservazioni =  Libreria.decodeHtml(obj.getString(Libreria.nameInLang("Osservazioni")));
            this.note =  Libreria.decodeHtml(obj.getString(Libreria.nameInLang("Note")));
            this.video =  Libreria.decodeHtml(obj.getString(Libreria.nameInLang("Video")));

            this.immagine1 = Libreria.decodeHtml(obj.getString("Immagine"));
            this.immagine2 = Libreria.decodeHtml(obj.getString("Immagine2"));
            this.immagine3 = Libreria.decodeHtml(obj.getString("Immagine3"));

            this.difficolta = Libreria.decodeHtml(obj.getString("NomeComplessita"));
            // idSGComplessita picks the row colour in SchedaAdapterElimina.
            this.idSGComplessita = obj.getInt("idSGComplessita");

            /*ATTRIBUTI CALCOLATI*/
            // idCategorie and categorie are filled in the same order, so index i in both refers to
            // the same category.
            JSONArray array = obj.getJSONArray("Categorie");
            for (int i = 0; i < array.length(); i++) {
                JSONObject cat = array.getJSONObject(i);
                // Category names are stored as read, without decodeHtml; the screens decode them
                // when they show them.
                String nomeCategoria = cat.getString(Libreria.nameInLang("Nome"));
                Integer idSGCategoria = cat.getInt("idSGCategoria");

                idCategorie.add(idSGCategoria);
                categorie.add(nomeCategoria);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
