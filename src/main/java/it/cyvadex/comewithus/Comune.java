/*
 * Maps one JSON object to a municipality's id, country id and HTML-decoded name; a missing or
 * mistyped key is printed and leaves that field and later ones at their defaults.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class Comune {
    int idComune;
    int idNazione;
    String nome;

    public Comune(JSONObject jsonObj){
        try {
            this.idComune = jsonObj.getInt("idComune");
            this.idNazione = jsonObj.getInt("idNazione");
            this.nome = Libreria.decodeHtml(jsonObj.getString("NomeComune"));

            System.out.println(nome);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
