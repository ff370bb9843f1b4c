/*
 * Holds one training parsed from a JSON object; allenamentoCorrente holds the one chosen for the
 * screen that opens next.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class Allenamento {
    /**
     * Shared selection: AllenamentiActivity sets it on a row tap and clears it on resume and
     * before a new training is created.
     */
    public static Allenamento allenamentoCorrente;

    int idAllenamento,idDisciplina;
    String disciplina,obiettivoTecnico1,obiettivoTecnico2,obiettivoTecnico3;
    String campoAperto,data,nomeSocieta;
    int gara;

    /**
     * A missing key or bad JSON is only logged; the fields from that point on keep their defaults
     * of 0 or null.
     */
    Allenamento(String oggetto){
        try {
            JSONObject jsonObject = new JSONObject(oggetto);
            idAllenamento = jsonObject.getInt("idAllenamento");
            idDisciplina = jsonObject.getInt("idDisciplina");
            // Gara is optional and defaults to 0 when absent.
            if(jsonObject.has("Gara"))  gara = jsonObject.getInt("Gara");
            else gara = 0;
            obiettivoTecnico1 = Libreria.decodeHtml(jsonObject.getString("ObbiettivoTecnico1"));
            obiettivoTecnico2 = Libreria.decodeHtml(jsonObject.getString("ObbiettivoTecnico2"));
            obiettivoTecnico3 = Libreria.decodeHtml(jsonObject.getString("ObbiettivoTecnico3"));
            campoAperto = Libreria.decodeHtml(jsonObject.getString("CampoAperto"));
            data = Libreria.decodeHtml(jsonObject.getString("Data"));
            nomeSocieta = Libreria.decodeHtml(jsonObject.getString("NomeSocieta"));
        } catch (Exception e){
            System.out.println(e.getMessage());
        }
    }
}
