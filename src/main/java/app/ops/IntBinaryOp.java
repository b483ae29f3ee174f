package app.ops;

import lib.func.core.ops.Ops.OpBase;

/**
 * Int-only two-argument operation, so arguments and result need no boxing.
 */
public abstract class IntBinaryOp  extends OpBase {

    /**
     * Applies this function to the given arguments.
     */
    public abstract int apply(int a, int b);
}
