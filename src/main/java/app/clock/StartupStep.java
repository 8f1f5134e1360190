/*
 * Lists startup phases in order, each pairing a text label with a progress fraction that rises
 * from 0.12 to 1.0 at Ready.
 */
package app.clock;

public enum StartupStep {
    Starting("Preparando abertura segura", 0.12f),
    CheckingClock("Validando hor\u00e1rio do aparelho", 0.32f),
    SyncingDevice("Sincronizando dispositivo", 0.55f),
    RefreshingAccount("Atualizando conta e acesso", 0.78f),
    PreparingApp("Liberando cat\u00e1logo", 0.92f),
    Ready("Tudo pronto", 1.0f);

    /**
     * Built once from values(), so the entries keep declaration order.
     */
    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String label;
    private final float progress;

    StartupStep(String label, float progress) {
        this.label = label;
        this.progress = progress;
    }
}
