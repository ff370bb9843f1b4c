/*
 * Holds one sex option's id and language-specific name from JSON; a parse error is printed and
 * leaves later fields unset.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class Sesso {
    int idSesso;
    String nome;

    public Sesso(JSONObject obj) {
        try {
            idSesso = obj.getInt("idSesso");
            nome = obj.getString(Libreria.nameInLang("Nome"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
