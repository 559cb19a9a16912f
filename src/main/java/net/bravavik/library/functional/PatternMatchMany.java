package net.bravavik.library.functional;

import com.googlecode.totallylazy.Function1;
import com.googlecode.totallylazy.Sequences;

/**
 * Pattern matching against any number of parameters.
 *
 * @param <TR> result
 */
public class PatternMatchMany<TR>
    extends PatternMatchBase
{
    /**
     * Retrieve a PatternMatch object with Any invoking param/predicate combos
     * @param parameters parameters, can be tuple or list
     * @return pattern match object ready for param(s) then combo
     */
    public static PatternMatchMany<Object>
        matchMany(Object ... parameters)
    {
        // Passing a single Object[] makes that array the parameter list itself rather than one
        // element of it.
        return
            new PatternMatchMany<Object>(parameters);
    }

    /**
     * Method used to specify return type when we know it in advance.
     * @param type The return class, no need to assign.
     * @return a match over the same parameters with the given result type
     */
    public <UR> PatternMatchMany<UR> returns(Class<UR> type)
    {
        // Fresh state over the same array: matched is false and result null, so call this before
        // any with().
        return new PatternMatchMany<UR>(parameters);
    }

    /**
     * Return the result of the search.  This might be unused if the
     * fluid invocation was never referenced
     * @return the glorious result
     */
    public TR result() { return result; }

    /**
     * Provide the predicate parameter list.  Each supplied parameter
     * must equal the corresponding match parameter for the then
     * invocation to act.
     * @param t template to match against the parameters
     * @return the then invocation object
     */
    public Then with(Object ... t)
    {
        // The comparison happens in the Then constructor, immediately, not when then() is called.
        return new Then(t);
    }

    /**
     * Construct representing the results of the test, and/or
     * the ability to proceed if a match was found
     */
    public class Then
    {
        /**
         * Construct a Then instance.
         * @param otherTemplates actual comparison template
         */
        Then(Object[] otherTemplates)
        {
            // if the match has already been found, or if this
            // template doesn't match...
            if (matched ||
                Sequences.sequence(otherTemplates)
                    .zip(Sequences.sequence(parameters))
                    .map(PatternMatchBase.areEqual)
                    .contains(false))
            {
            }
            else
            {
                // permit match callback invocation
                act = true;
                // Marking the owner here deactivates every later with(), so the first matching
                // template wins even if its then() is never called.
                matched = true;
            }
        }

        /**
         * Retrieve the output param/predicate object, in case we have any more
         * chaining to do.
         * @param result result to return in case of a match
         * @return param/predicate combo
         */
        public PatternMatchMany<TR> then(TR result)
        {
            if (act)
            {
                // Only the matching branch sets the result; all others leave it unchanged.
                PatternMatchMany.this.result = result;
            }

            return PatternMatchMany.this;// back up so we can do some more filtering
        }

        /**
         * Function alternative by which a more 'creative' target result may be
         * returned
         * @param Then function computing the result from the parameters
         * @return the owning match
         * @throws Exception when the function fails
         */
        public PatternMatchMany<TR> then(Function1<Object[], TR> Then)
            throws Exception
        {
            if (act)
            {
                // The function receives the stored parameter array itself, not a copy.
                result = Then.call(parameters);
            }

            return PatternMatchMany.this;
        }


        /**
         * true when a match has been found
         */
        private boolean act = false;
    }

    /**
     * Constructor
     * @param parameters parameters against which subsequent objects will be
     *                   matched
     */
    PatternMatchMany(Object[] parameters)
    {
        // Kept without copying, so later changes to the caller's array affect the comparison.
        this.parameters = parameters;
    }

    /**
     * The result of the match evaluation
     */
    private TR result;

    /**
     * Flag to indicate whether a match has already been found
     */
    private boolean matched = false;

    /**
     * The setup parameters against which subsequent parameters will
     * be compared
     */
    private final Object[] parameters;
}
