package co

import org.jetbrains.kotlin.builtins.functions.FunctionClassDescriptor
import vp.n_2

class d_2(
    storageManager: n_2,
    containingClass: FunctionClassDescriptor,
) : pp.e_2(storageManager, containingClass) {

    // Only function and suspend-function classes get a declared invoke.
    override fun i(): List<e_2> {
        val classDescriptor = l()
        // Casts l() unchecked; a descriptor of another type throws ClassCastException here.
        return when ((classDescriptor as FunctionClassDescriptor).b1()) {
            c_2.Function -> listOf(e_2.E.a(classDescriptor as FunctionClassDescriptor, false))
            // Same factory as above, with true passed only for the suspend kind.
            c_2.SuspendFunction -> listOf(e_2.E.a(classDescriptor as FunctionClassDescriptor, true))
            else -> emptyList()
        }
    }
}
