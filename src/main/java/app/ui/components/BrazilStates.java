package app.ui.components;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stdlib.Pair;
import stdlib.Tuples;

import collections.CollectionsKt;

public final class BrazilStates {
    public static final BrazilStates INSTANCE = new BrazilStates();
    private static final List stateNames;
    private static final List states;
    public static final int STATE_COUNT = 8;

    static {
        // Pairs of full name and two-letter code, in alphabetical order of name; callers see
        // entries in this order.
        List stateList = CollectionsKt.listOf(new Pair[]{Tuples.of("Acre", "AC"), Tuples.of("Alagoas", "AL"), Tuples.of("Amapá", "AP"), Tuples.of("Amazonas", "AM"), Tuples.of("Bahia", "BA"), Tuples.of("Ceará", "CE"), Tuples.of("Distrito Federal", "DF"), Tuples.of("Espírito Santo", "ES"), Tuples.of("Goiás", "GO"), Tuples.of("Maranhão", "MA"), Tuples.of("Mato Grosso", "MT"), Tuples.of("Mato Grosso do Sul", "MS"), Tuples.of("Minas Gerais", "MG"), Tuples.of("Pará", "PA"), Tuples.of("Paraíba", "PB"), Tuples.of("Paraná", "PR"), Tuples.of("Pernambuco", "PE"), Tuples.of("Piauí", "PI"), Tuples.of("Rio de Janeiro", "RJ"), Tuples.of("Rio Grande do Norte", "RN"), Tuples.of("Rio Grande do Sul", "RS"), Tuples.of("Rondônia", "RO"), Tuples.of("Roraima", "RR"), Tuples.of("Santa Catarina", "SC"), Tuples.of("São Paulo", "SP"), Tuples.of("Sergipe", "SE"), Tuples.of("Tocantins", "TO")});
        states = stateList;
        // Presizes to the list size, 27 here; the default of 10 applies only to a non-collection.
        int capacity = CollectionsKt.collectionSizeOrDefault(stateList, 10);
        ArrayList arrayList = new ArrayList(capacity);
        Iterator it = stateList.iterator();
        while (it.hasNext()) {
            // Takes the second element of each pair, so entries are codes such as "AC".
            arrayList.add((String) ((Pair) it.next()).getSecond());
        }
        stateNames = arrayList;
    }

    private BrazilStates() {
    }

    /**
     * Returns the same shared list on every call.
     */
    public final List getStateNames() {
        return stateNames;
    }
}
