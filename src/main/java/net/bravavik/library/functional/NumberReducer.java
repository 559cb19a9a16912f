package net.bravavik.library.functional;

import com.googlecode.totallylazy.Reducer;

public abstract class NumberReducer implements Reducer<Number, Number>
{
    /**
     * Return identity
     * @return identity --> integer zero
     */
    @Override
    public Number identity()
    {
        // Reductions start from Integer zero; subclasses supply the combining step.
        return 0;
    }
}
