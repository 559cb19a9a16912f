// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

public interface Function1<A, R> extends Callable1<A, R> {
}
