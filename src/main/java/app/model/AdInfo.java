/*
 * Plain data holder for one ad; all four fields start out null.
 */
package app.model;

/**
 * One ad entry: id, type (tp), destination (du: URL, package or mini program) and image (bg).
 */
public class AdInfo {
    public String id;
    public String tp;
    public String du;
    public String bg;
}
