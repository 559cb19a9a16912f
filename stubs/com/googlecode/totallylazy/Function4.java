// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

public interface Function4<A, B, C, D, R> {
    R call(A a, B b, C c, D d) throws Exception;
}
