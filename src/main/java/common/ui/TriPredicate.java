/*
 * Tests three values of possibly different types together, returning a boolean.
 */
package common.ui;

interface TriPredicate<T1,T2,T3> {
    boolean test(T1 t1, T2 t2,T3 t3);
}
