/*
 * Callback receiving items, completion, a Disposable at subscription, and errors.
 */
package reactive;

public interface Observer<T>
{
    void onNext(T t);

    void onComplete();

    void onSubscribe(Disposable s);

    void onError(Throwable t);//Throwable被定义在java.lang包下，供errors和exceptions继承
}
