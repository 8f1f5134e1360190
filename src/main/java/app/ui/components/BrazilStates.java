/*
 * Holds Brazil's 27 federative units as name-to-abbreviation pairs in a fixed alphabetical order.
 * When the class is initialised, it derives a list of just the names. The singleton exposes only
 * that name list.
 */
package app.ui.components;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

public final class BrazilStates {
    public static final BrazilStates INSTANCE = new BrazilStates();
    private static final List stateNames;
    private static final List states;
    /**
     * Matches the number of pairs listed in the static block.
     */
    public static final int STATE_COUNT = 27;

    static {
        List stateList = CollectionsKt.listOf(new Pair[]{TuplesKt.to("Acre", "AC"), TuplesKt.to("Alagoas", "AL"), TuplesKt.to("Amapá", "AP"), TuplesKt.to("Amazonas", "AM"), TuplesKt.to("Bahia", "BA"), TuplesKt.to("Ceará", "CE"), TuplesKt.to("Distrito Federal", "DF"), TuplesKt.to("Espírito Santo", "ES"), TuplesKt.to("Goiás", "GO"), TuplesKt.to("Maranhão", "MA"), TuplesKt.to("Mato Grosso", "MT"), TuplesKt.to("Mato Grosso do Sul", "MS"), TuplesKt.to("Minas Gerais", "MG"), TuplesKt.to("Pará", "PA"), TuplesKt.to("Paraíba", "PB"), TuplesKt.to("Paraná", "PR"), TuplesKt.to("Pernambuco", "PE"), TuplesKt.to("Piauí", "PI"), TuplesKt.to("Rio de Janeiro", "RJ"), TuplesKt.to("Rio Grande do Norte", "RN"), TuplesKt.to("Rio Grande do Sul", "RS"), TuplesKt.to("Rondônia", "RO"), TuplesKt.to("Roraima", "RR"), TuplesKt.to("Santa Catarina", "SC"), TuplesKt.to("São Paulo", "SP"), TuplesKt.to("Sergipe", "SE"), TuplesKt.to("Tocantins", "TO")});
        states = stateList;
        // Uses the list's size, 27, as the initial capacity; 10 would apply only to an iterable
        // that is not a collection.
        int capacity = CollectionsKt.collectionSizeOrDefault(stateList, 10);
        ArrayList arrayList = new ArrayList(capacity);
        Iterator it = stateList.iterator();
        while (it.hasNext()) {
            // Takes the first element of each pair, so entries are full names such as "Acre".
            arrayList.add((String) ((Pair) it.next()).getFirst());
        }
        stateNames = arrayList;
    }

    private BrazilStates() {
    }

    /**
     * Returns the same mutable ArrayList on every call, so a caller that modifies it changes what
     * every other caller sees.
     */
    public final List getStateNames() {
        return stateNames;
    }
}
