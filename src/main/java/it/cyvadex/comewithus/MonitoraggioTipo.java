/*
 * Parses a JSON string into a monitoring type id and a localized name; if parsing fails, the trace
 * is printed and unset fields keep their defaults.
 */
package it.cyvadex.comewithus;

import org.json.JSONObject;

public class MonitoraggioTipo {

    int idMonitoraggioTipo;
    String nome;

    MonitoraggioTipo(String json) {
        try {
            JSONObject j = new JSONObject(json);
            idMonitoraggioTipo = j.getInt("idATSchedaMonitoraggioTipo");
            nome = j.getString(Libreria.nameInLang("Nome"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
