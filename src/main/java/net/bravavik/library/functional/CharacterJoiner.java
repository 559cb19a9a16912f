/*
 * Builds a string from a run of characters: identity hands out a fresh StringBuilder, call appends
 * one character to it in place, and combine joins two partial results into a new builder.
 */
package net.bravavik.library.functional;

import com.googlecode.totallylazy.ReducerCombinerFunction;

public class CharacterJoiner extends ReducerCombinerFunction<Character, CharSequence> {

    public static final CharacterJoiner characterJoiner = new CharacterJoiner();

    public static CharSequence newStr() {
        return new StringBuilder();
    }

    @Override
    public CharSequence call(CharSequence characters, Character i) throws Exception {
        // The cast needs the accumulator to be a StringBuilder, which identity and combine always
        // supply.
        StringBuilder stringBuilder = (StringBuilder)characters;
        stringBuilder.append(i);
        return characters;
    }

    @Override
    public CharSequence identity() {
        return newStr();
    }

    @Override
    public CharSequence combine(CharSequence characters1, CharSequence characters2) throws Exception {
        // A new builder leaves both inputs unchanged.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(characters1);
        stringBuilder.append(characters2);
        return stringBuilder;
    }
}
