// Stand-in for an unidentified library class, kept under its obfuscated name i.a.a.k (no registry serves it): its one called member does nothing here.
package i.a.a;

public class k {

    public static void g() {
    }
}
