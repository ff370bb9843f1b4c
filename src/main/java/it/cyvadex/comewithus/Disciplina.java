/*
 * Reads a discipline's id and its name, under the key Libreria.nameInLang gives, from one JSON
 * object; on a missing key the trace is printed and later fields stay unset.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class Disciplina {
    int idDisciplina;
    String nome;

    public Disciplina(JSONObject jsonObj){
        try {
            this.idDisciplina = jsonObj.getInt("idDisciplina");
            this.nome = jsonObj.getString(Libreria.nameInLang("Nome"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
