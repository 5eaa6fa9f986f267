package reactive;

/**
 * Accepts an Observer of any supertype of T, so an Observer<Object> can subscribe to a
 * Publisher<String>.
 */
public interface Publisher<T>
{

    /**
     * 订阅事件源
     *
     * @param sub
     */
    void subscribe(Observer<? super T> sub);
}
