/*
 * Looks up a service-type code in a fixed static table and returns the label "debito" or
 * "credito"; any code not in the table, null included, yields "credito".
 */
package com.selnolia.integrations.tef.sitef;

import java.util.HashMap;
import java.util.Map;

public class TefPaymentMapper {
    private static Map<String, String> map= new HashMap<>();

    static {
        map.put("0100", "debito");
        map.put("0200", "credito");
        map.put("0300", "debito");
    }

    public static String get(String tipoServicoSitef) {
        String tipo = map.get(tipoServicoSitef);
        if(tipo == null)
            tipo = "credito";
        return tipo;
    }
}
