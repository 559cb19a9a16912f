package net.bravavik.library.functional;

import com.googlecode.totallylazy.Callable2;

/**
 * Raw Callable2 type for fold functions; it adds no methods.
 */
public interface FoldDelegate extends Callable2 {

}
