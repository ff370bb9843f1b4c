/*
 * Parses one monitoring record from a JSON string into package-visible fields. The localized names
 * are read from keys built by Libreria.nameInLang, and the text fields are decoded from HTML
 * entities. Numbers are read as int or double by key, several of which are named differently from
 * their fields.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

/**
 * One monitoring of an athlete parsed from the server's JSON. Every record carries every key,
 * with 0 or "" where its type has none. monitoraggioCorrente is the monitoring opened from the
 * list: when it is set, NuovoMonitoraggioActivity edits it.
 */
public class Monitoraggio {

    public static Monitoraggio monitoraggioCorrente;

    int idMonitoraggio;
    int idMonitoraggioTipo;
    int idDisciplina;
    String monitoraggioTipoNome;
    String disciplina;
    String dataRilevamento;

    int allenamentiSettimanali, oreAllenamentoSettimanali, numeroPartite;
    double peso, altezza, IMC;
    int mancino;
    double corsa, saltoInLungo, vortex;
    String denominazione, descrizione, unita;
    double valore;

    Monitoraggio(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            idMonitoraggio = obj.getInt("idMonitoraggio");
            // The JSON key for the type id is idATSchedaMonitoraggioTipo, not the field's name.
            idMonitoraggioTipo = obj.getInt("idATSchedaMonitoraggioTipo");
            idDisciplina = obj.getInt("idDisciplina");
            // With currentLang "en" this reads the key NomeTipo_en; with "it", NomeTipo_it.
            monitoraggioTipoNome = Libreria.decodeHtml(obj.getString(Libreria.nameInLang("NomeTipo")));
            disciplina = Libreria.decodeHtml(obj.getString(Libreria.nameInLang("NomeDisciplina")));
            dataRilevamento = Libreria.decodeHtml(obj.getString("DataRilevamento"));

            allenamentiSettimanali = obj.getInt("AllenamentiSettimanali");
            oreAllenamentoSettimanali = obj.getInt("AllenamentiSettimanaliOre");
            numeroPartite = obj.getInt("NumeroPartiteGare");

            peso = obj.getDouble("Peso");
            altezza = obj.getDouble("Altezza");
            // The JSON key BMI fills IMC.
            IMC = obj.getDouble("BMI");
            mancino = obj.getInt("Mancino");

            corsa = obj.getDouble("Corsa");
            saltoInLungo = obj.getDouble("SaltoInLungo");
            // The JSON key Lancio fills vortex.
            vortex = obj.getDouble("Lancio");

            denominazione = Libreria.decodeHtml(obj.getString("Denominazione"));
            descrizione = Libreria.decodeHtml(obj.getString("Descrizione"));
            unita = Libreria.decodeHtml(obj.getString("Unita"));
            valore = obj.getDouble("Valutazione");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
