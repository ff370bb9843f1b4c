/*
 * Holds a study title's id and name from JSON, with the name key chosen through
 * Libreria.nameInLang.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class TitoloStudio {

    int idTitoloStudio;
    String nome;

    public TitoloStudio(JSONObject titolo)
    {
        try {
            idTitoloStudio = titolo.getInt("idTitoloStudio");
            nome = titolo.getString(Libreria.nameInLang("Nome"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
