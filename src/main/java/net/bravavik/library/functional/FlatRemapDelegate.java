/*
 * Adds nothing to raw Callable1; implementers supply only its call method.
 */
package net.bravavik.library.functional;

import com.googlecode.totallylazy.Callable1;

public interface FlatRemapDelegate extends Callable1 {

}
