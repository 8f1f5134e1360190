package app.pipeline;

/**
 * Transforma um {@link PipelineItem} e devolve o resultado.
 */
public interface Transformer {

    /**
     * Maps one item to its result; the interface fixes no null handling.
     */
    PipelineItem transform(PipelineItem item);
}
