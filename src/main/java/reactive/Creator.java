/*
 * Declares one method that receives a Single of the same element type.
 */
package reactive;

public interface Creator<T> {
    void subscribe(Single<T> single) ;
}
