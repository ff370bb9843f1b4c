/*
 * Holds one team as sent by the server, built from a JSON string. The static squadraCorrente marks
 * the team other screens work with, and PresenzeActivity sends its idSQSquadra.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class SQSquadra {

    int idSQSquadra;
    int idDisciplina;
    int idNazione;
    int idComune;
    int schedaFinaleCompilata;
    int minEta;
    int maxEta;

    String disciplina;
    String nomeSquadra;
    String nomeSocieta;
    String note;
    String fasceEta;
    String nazione;
    String comune;

    public static SQSquadra squadraCorrente;

    SQSquadra(String EncodedString){
        // Keys are read in order, and any missing or mistyped one throws. Fields from that key
        // onward then keep their defaults, 0 or null, and the error is only printed.
        try{
            JSONObject encoded_object = new JSONObject(EncodedString);

            this.idSQSquadra = encoded_object.getInt("idSQSquadra");
            this.idDisciplina = encoded_object.getInt("idDisciplina");
            this.idNazione = encoded_object.getInt("idNazione");
            this.idComune = encoded_object.getInt("idComune");
            this.schedaFinaleCompilata = encoded_object.getInt("schedaFinaleCompilata");
            // The discipline and country names come from keys built by Libreria.nameInLang, and
            // every text field is passed through Libreria.decodeHtml.
            this.disciplina = Libreria.decodeHtml(encoded_object.getString(Libreria.nameInLang("Nome")));
            this.nomeSquadra = Libreria.decodeHtml(encoded_object.getString("NomeSquadra"));
            this.nomeSocieta = Libreria.decodeHtml(encoded_object.getString("NomeSocieta"));
            this.note = Libreria.decodeHtml(encoded_object.getString("Note"));
            this.fasceEta = Libreria.decodeHtml(encoded_object.getString("fasceEta"));
            this.nazione = Libreria.decodeHtml(encoded_object.getString(Libreria.nameInLang("NomeNazione")));
            this.comune = Libreria.decodeHtml(encoded_object.getString("NomeComune"));
            this.minEta = encoded_object.getInt("minEta");
            this.maxEta = encoded_object.getInt("maxEta");
        }
        catch(Exception e){
            System.out.println(e.getMessage());
        }
    }

}
