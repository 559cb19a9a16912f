/*
 * Static numeric helpers: summing ints, integer log base 2, wrapping degrees into [0, 360) and
 * clamping scalars and 2D vectors. The vector clamps reuse the scalar clamps on each component.
 * The Ref<Vector2d> form passes both components through one shared Ref<Double> while holding its
 * lock.
 */
package net.bravavik.library;

import com.googlecode.totallylazy.Callable2;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.numbers.Numbers;

import net.bravavik.library.geometry.Vector2d;
import net.bravavik.library.geometry.Vector2i;
import net.bravavik.library.outtypes.Ref;


/**
 * A utility class that anything can call statically on.
 */
public enum Maths
{
    /**
     * The enum has no constants, so it is never instantiated and only holds static methods.
     */
    ;

    /**
     * Scratch holder for the Ref<Vector2d> bound, shared by all callers and only touched while
     * locked.
     */
    private static final Ref<Double> mRefDoub = new Ref<Double>(Double.valueOf(0));

    /**
     * Sums the given ints.
     */
    public static int sum(int... ints)
    {
        Sequence<Number> numbersInt = Numbers.numbers(ints);
        // With no arguments the result is the seed 0; int addition wraps past Integer.MAX_VALUE.
        Number numberInt = numbersInt.fold(Integer.valueOf(0), new SumCallable());
        return numberInt.intValue();
    }

    /**
     * Integer log base 2, found by testing successively smaller groups of bits.
     */
    public static int log2(long v)
    {
        // r collects the index of the highest set bit, and each test halves the width still
        // searched. For 1000 (0x3E8), the 0xFF00 test shifts by 8 leaving 3, so r = 8; then the
        // 0x2 test gives r = 9. Both 0 and 1 give 0, and any negative v gives 63.
        long r = 0;

        if ((v & 0xFFFFFFFF00000000L) != 0)
        {
            v >>= 32;
            r |= 32;
        }
        if ((v & 0xFFFF0000L) != 0)
        {
            v >>= 16;
            r |= 16;
        }
        if ((v & 0xFF00) != 0)
        {
            v >>= 8;
            r |= 8;
        }
        if ((v & 0xF0) != 0)
        {
            v >>= 4;
            r |= 4;
        }
        if ((v & 0xC) != 0)
        {
            v >>= 2;
            r |= 2;
        }
        if ((v & 0x2) != 0)
        {
            v >>= 1;
            r |= 1;
        }
        return (int) r;
    }

    public static int wrapDegrees(int yin)
    {
        // Java's % keeps the dividend's sign, so a negative remainder is moved up one turn: -30
        // becomes 330, and 720 becomes 0.
        int yang = yin % 360;
        if (yang < 0)
            yang = 360 + yang;
        return yang;
    }

    public static float wrapDegrees(float yin)
    {
        float yang = yin % 360;
        if (yang < 0)
            yang = 360 + yang;
        return yang;
    }

    public static double wrapDegrees(double yin)
    {
        double yang = yin % 360;
        if (yang < 0)
            yang = 360 + yang;
        return yang;
    }

    public static int bound(int yin, int min, int max)
    {
        if (yin < min)
        {
            return min;
        }
        else if (yin > max)
        {
            return max;
        }
        else
        {
            return yin;
        }
    }

    public static double bound(double yin, double min, double max)
    {
        if (yin < min)
        {
            return min;
        }
        else if (yin > max)
        {
            return max;
        }
        else
        {
            return yin;
        }
    }

    /**
     * Clamps the referenced value in place and returns true only when it had to change.
     */
    public static boolean bound(double min, double max, Ref<Double> unsafe)
    {
        if (unsafe.value < min)
        {
            unsafe.value = min;
            return true;
        }
        else if (unsafe.value > max)
        {
            unsafe.value = max;
            return true;
        }
        else
        {
            return false;
        }
    }

    public static Vector2d bound(Vector2d unsafe, Vector2d min, Vector2d max)
    {
        double x = bound(unsafe.x, min.x, max.x);
        double y = bound(unsafe.y, min.y, max.y);
        return new Vector2d(x, y);
    }

    public static Vector2i bound(Vector2i unsafe, Vector2i min, Vector2i max)
    {
        int x = bound(unsafe.x, min.x, max.x);
        int y = bound(unsafe.y, min.y, max.y);
        return new Vector2i(x, y);
    }

    /**
     * The lock stops two callers from overwriting the shared scratch between a write and its read.
     * The Ref gets a new vector only when a component was clamped.
     */
    public static boolean bound(Vector2d min, Vector2d max, Ref<Vector2d> unsafe)
    {
        boolean changesMade = false;
        double x;
        double y;
        synchronized (mRefDoub)
        {
            mRefDoub.value = unsafe.value.x;
            changesMade |= bound(min.x, max.x, mRefDoub);
            x = mRefDoub.value;

            mRefDoub.value = unsafe.value.y;
            changesMade |= bound(min.y, max.y, mRefDoub);
            y = mRefDoub.value;

        }
        if (changesMade)
        {
            unsafe.value = new Vector2d(x, y);
        }
        return changesMade;
    }

    /**
     * Fold step for sum; intValue truncates any fractional Number.
     */
    static class SumCallable implements Callable2<Number, Number, Integer>
    {

        @Override
        public Integer call(Number sum, Number next) throws Exception
        {
            int sumInt = sum.intValue() + next.intValue();
            return Integer.valueOf(sumInt);

        }
    }
}
