/*
 * Receives one value of type T to act on, returning nothing.
 */
package common.ui;

interface ResultHandler<T> {
    void handle(T t);
}
