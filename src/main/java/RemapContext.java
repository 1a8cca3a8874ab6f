/**
 * Context of one remapping pass.
 * 
 */
public final class RemapContext {
}
