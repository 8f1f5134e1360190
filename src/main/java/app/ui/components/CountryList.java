/*
 * Supplies a fixed list of country names in Portuguese, which is read through
 * INSTANCE.getCountryNames().
 */
package app.ui.components;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CountryList {

    public static final CountryList INSTANCE = new CountryList();

    /**
     * Brasil comes first and Outro comes last, with the names between them in alphabetical order
     * when accents are ignored. An index of 0 therefore always means Brasil.
     */
    private static final List<String> countryNames = CollectionsKt.listOf(new String[]{"Brasil", "Afeganistão", "África do Sul", "Alemanha", "Angola", "Arábia Saudita", "Argentina", "Austrália", "Áustria", "Bélgica", "Bolívia", "Bulgária", "Cabo Verde", "Canadá", "Catar", "Chile", "China", "Cingapura", "Colômbia", "Coreia do Sul", "Costa Rica", "Croácia", "Cuba", "Dinamarca", "Egito", "Emirados Árabes Unidos", "Equador", "Eslováquia", "Espanha", "Estados Unidos", "Estônia", "Filipinas", "Finlândia", "França", "Grécia", "Guatemala", "Guiné-Bissau", "Holanda", "Honduras", "Hungria", "Índia", "Indonésia", "Irlanda", "Islândia", "Israel", "Itália", "Japão", "Líbano", "Luxemburgo", "Malásia", "Marrocos", "México", "Moçambique", "Noruega", "Nova Zelândia", "Panamá", "Paraguai", "Peru", "Polônia", "Portugal", "Reino Unido", "República Tcheca", "Romênia", "Rússia", "Sérvia", "Suécia", "Suíça", "Tailândia", "Timor-Leste", "Turquia", "Ucrânia", "Uruguai", "Venezuela", "Vietnã", "Outro"});
    public static final int $stable;

    static {
        $stable = 8;
    }

    private CountryList() {
    }

    /**
     * Returns the same list instance on every call, so callers share one object.
     */
    public final List<String> getCountryNames() {
        return countryNames;
    }
}
