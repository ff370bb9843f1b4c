/*
 * Holds one athlete record built from a JSON reply string, with its text fields passed through
 * Libreria.decodeHtml. The static atletaCorrente carries one athlete between screens:
 * AggiungiAtletaActivity reads it to prefill its form, to send that athlete's id when saving and
 * to offer deletion.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class ATAtleta {
    /**
     * When non-null, the form screen edits this athlete and shows the delete button; when null, it
     * creates a new one.
     */
    public static ATAtleta atletaCorrente;
    int idATAtleta;
    int idTitoloMadre, idTitoloPadre;
    int idSesso;
    int presente;
    String dataNascita, note, sesso, titoloMamma, titoloPapa;
    /**
     * Hour and sport values stay strings as received, so the form can put them back into its text
     * fields unchanged.
     */
    String codice, sportPraticati, sportVorrestiPraticare, sportPratichi,
            oretv, orescuola, orefisicascuola, oreattivitalibera, oreattivitasportiva, oreattivitastrutturata,
            oregiocononmotorio, orestudio, orespostamenti, oresonno;


    ATAtleta(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            idATAtleta = jsonObject.getInt("idATAtleta");
            idTitoloMadre = jsonObject.getInt("idTitoloStudioMamma");
            idTitoloPadre = jsonObject.getInt("idTitoloStudioPapa");
            idSesso = jsonObject.getInt("idSesso");
            // Presente may be absent from the reply; in that case it is set to 0 rather than left
            // to the exception handler.
            if(jsonObject.has("Presente")) presente = jsonObject.getInt("Presente");
            else presente = 0;
            // The form parses this with the pattern dd/MM/yyyy, so it is expected in that shape.
            dataNascita = Libreria.decodeHtml(jsonObject.getString("DataNascita"));
            note = Libreria.decodeHtml(jsonObject.getString("Note"));
            sesso = Libreria.decodeHtml(jsonObject.getString("sesso"));
            titoloMamma = Libreria.decodeHtml(jsonObject.getString("titoloMamma"));
            titoloPapa = Libreria.decodeHtml(jsonObject.getString("titoloPapa"));
            codice = Libreria.decodeHtml(jsonObject.getString("NomeCodiceAtleta"));

            sportPraticati= Libreria.decodeHtml(jsonObject.getString("SportAnniPrecedenti"));
            sportVorrestiPraticare= Libreria.decodeHtml(jsonObject.getString("SportDesiderato"));
            sportPratichi= Libreria.decodeHtml(jsonObject.getString("SportPraticato"));
            // The form sends these values back under the same keys.
            oretv= Libreria.decodeHtml(jsonObject.getString("OrePC"));
            orescuola= Libreria.decodeHtml(jsonObject.getString("OreScuola"));
            orefisicascuola= Libreria.decodeHtml(jsonObject.getString("OreEducazioneFisica"));
            oreattivitalibera= Libreria.decodeHtml(jsonObject.getString("OreMotoriaLibera"));
            oreattivitasportiva= Libreria.decodeHtml(jsonObject.getString("OreSport"));
            oreattivitastrutturata= Libreria.decodeHtml(jsonObject.getString("OreAltraAttivita"));
            oregiocononmotorio= Libreria.decodeHtml(jsonObject.getString("OreGiocoLibero"));
            orestudio= Libreria.decodeHtml(jsonObject.getString("OreStudio"));
            orespostamenti= Libreria.decodeHtml(jsonObject.getString("OreSpostamenti"));
            oresonno= Libreria.decodeHtml(jsonObject.getString("OreSonno"));

        } catch (Exception e) {
            // A missing key or a non-numeric id stops parsing at that key; fields assigned before
            // it keep their values, and later ones stay 0 or null.
            System.out.println(e.getMessage());
        }
    }
}
