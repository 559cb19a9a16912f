// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

public interface Callable2<A, B, C> {
    C call(A a, B b) throws Exception;
}
