// Stand-in for the maker's functional-ops library (lib.func.core.ops.Ops), which no registry
// serves: only the base class that app.ops.IntBinaryOp extends. Nothing calls a member of it.
package lib.func.core.ops;

public final class Ops {

    private Ops() {
    }

    /** Base of the library's operations. */
    public abstract static class OpBase {
    }
}
