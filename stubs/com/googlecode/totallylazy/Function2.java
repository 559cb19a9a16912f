// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

public interface Function2<A, B, R> extends Callable2<A, B, R> {
}
