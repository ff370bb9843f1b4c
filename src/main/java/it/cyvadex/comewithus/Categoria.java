/*
 * Holds a category parsed from a JSON string: its id and its name, taken from the key that
 * Libreria.nameInLang picks and HTML-decoded. A second constructor sets only the name.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class Categoria {
    String Nome;
    boolean selezionato;
    int idSGCategoria;

    public static Categoria categoriaCorrente;

    Categoria(String stringa){
        try{
            JSONObject jsonObj = new JSONObject(stringa);
            this.idSGCategoria = jsonObj.getInt("idSGCategoria");
            this.Nome = Libreria.decodeHtml(jsonObj.getString(Libreria.nameInLang("Nome")));
            this.selezionato = false;

        } catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    Categoria(String nome, boolean selezionato){
        this.Nome = nome;
    }
}
