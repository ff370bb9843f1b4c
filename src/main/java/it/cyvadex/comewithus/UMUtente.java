/*
 * Holds a user's account fields parsed from a JSON string or object, plus static slots for the
 * logged-in user and trainer that screens share.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class UMUtente {

    int idUMUtente;
    int idUMTipologia;
    String nome;
    String cognome;
    String username;
    String token;
    String dataNascita;
    String cellulare;
    String email;

    /**
     * Other screens read idUMUtente and token from this to authenticate their requests, so it must
     * be set before they send them.
     */
    public static UMUtente utenteLoggato;
    public static UMUtente trainerLoggato;

    /**
     * Fields are read in order; if a key is missing, the fields after it keep their defaults (0 or
     * null) and only the message is printed, so callers get a partly filled object rather than an
     * exception.
     */
    UMUtente(String json)
    {
        try {
            JSONObject utente = new JSONObject(json);
            idUMUtente = utente.getInt("idUMUtente");
            idUMTipologia = utente.getInt("idUMTipologia");
            nome = utente.getString("Nome");
            cognome = utente.getString("Cognome");
            username = utente.getString("Username");
            token = utente.getString("Token");
            dataNascita = utente.getString("DataNascita");
            cellulare = utente.getString("Cellulare");
            email = utente.getString("Email");
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Same key mapping as the String constructor, for an already parsed object.
     */
    UMUtente(JSONObject utente)
    {
        try {
            idUMUtente = utente.getInt("idUMUtente");
            idUMTipologia = utente.getInt("idUMTipologia");
            nome = utente.getString("Nome");
            cognome = utente.getString("Cognome");
            username = utente.getString("Username");
            token = utente.getString("Token");
            dataNascita = utente.getString("DataNascita");
            cellulare = utente.getString("Cellulare");
            email = utente.getString("Email");
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
    }
}
