package b3;

public interface Disposable {
    void dispose();
}
