// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

public interface Function3<A, B, C, R> {
    R call(A a, B b, C c) throws Exception;
}
