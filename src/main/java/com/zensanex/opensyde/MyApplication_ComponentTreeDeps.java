/*
 * Marker class with no members; it declares nothing and holds no state.
 */
package com.zensanex.opensyde;

public final class MyApplication_ComponentTreeDeps {

}
