/*
 * Reads a country id and localized name from a JSONObject; any read failure is printed and leaves
 * the remaining fields at their defaults.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class Nazione {
    int idNazione;
    String nome;


    public Nazione(JSONObject j) {
        try {
            idNazione = j.getInt("idNazione");
            nome = j.getString(Libreria.nameInLang("NomeNazione"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
