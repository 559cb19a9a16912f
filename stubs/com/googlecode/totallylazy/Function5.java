// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

public interface Function5<A, B, C, D, E, R> {
    R call(A a, B b, C c, D d, E e) throws Exception;
}
